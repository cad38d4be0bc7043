// Stand-in for the Sleep language's ScriptEnvironment: a script's functions by their &name.
package sleep.runtime;

import java.util.Hashtable;

public class ScriptEnvironment {
    private final Hashtable environment = new Hashtable();

    public Hashtable getEnvironment() {
        return environment;
    }
}
