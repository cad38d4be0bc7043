// Stand-in for the Sleep language's BridgeUtilities: reads a function's arguments.
package sleep.bridges;

import java.util.Stack;

public class BridgeUtilities {
    /**
     * The next argument's string, popped, or the default when none is left.
     */
    public static String getString(Stack args, String defaultValue) {
        return args.isEmpty() ? defaultValue : args.pop().toString();
    }
}
