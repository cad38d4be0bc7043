// Stand-in for the Sleep language's ScriptInstance: one loaded script and its environment.
package sleep.runtime;

import java.util.Stack;

import sleep.interfaces.Function;

public class ScriptInstance {
    private final ScriptEnvironment environment = new ScriptEnvironment();

    public ScriptEnvironment getScriptEnvironment() {
        return environment;
    }

    /**
     * Runs the function stored under name in this script's environment; null when there is none.
     */
    public Scalar callFunction(String name, Stack args) {
        Function function = (Function) environment.getEnvironment().get(name);
        return function == null ? null : function.evaluate(name, this, args);
    }
}
