/*
 * The &uninitdde function unregisters the calling script. With "all" it first drops every other
 * script, so the native library shuts down.
 */
package amip.functions;

import amip.DDEWrapperLoader;

import java.util.HashSet;
import java.util.Stack;

import sleep.bridges.BridgeUtilities;
import sleep.interfaces.Function;
import sleep.runtime.Scalar;
import sleep.runtime.ScriptInstance;
import sleep.runtime.SleepUtils;

public class UninitDde implements Function {

    public Scalar evaluate(String functionName, ScriptInstance anInstance, Stack passedInLocals) {

        // With no argument this is "one", which removes only the caller.
        String allOrOne = BridgeUtilities.getString(passedInLocals, "one");

        //"all" drops every other script instance so that the library is unloaded
        if ("all".equals(allOrOne)) {

            final HashSet ourScriptInstances = DDEWrapperLoader.getScriptInstances();
            // With three scripts loaded, only the caller stays, so the next call empties the set
            // and calls uninit if loaded.
            ourScriptInstances.clear();
            ourScriptInstances.add(anInstance);

        }
        DDEWrapperLoader.getInstance().scriptUnloaded(anInstance);
        return SleepUtils.getEmptyScalar();
    }
}
