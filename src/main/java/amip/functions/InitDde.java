/*
 * The &initdde function starts the native server once. It takes the server name from the first
 * argument and sets the loader's loaded flag.
 */
package amip.functions;

import amip.DDEWrapperLoader;
import amip.DdeJniWrapper;

import java.util.Stack;

import sleep.bridges.BridgeUtilities;
import sleep.interfaces.Function;
import sleep.runtime.Scalar;
import sleep.runtime.ScriptInstance;
import sleep.runtime.SleepUtils;

public class InitDde implements Function {
    public Scalar evaluate(String functionName, ScriptInstance anInstance, Stack passedInLocals) {

        // It acts only if no server is loaded and exactly one script is registered. With two
        // scripts loaded the call does nothing.
        if(!DDEWrapperLoader.isLoaded() && DDEWrapperLoader.getScriptInstances().size() == 1) {
            // Defaults to "jIRCii" when no argument is passed.
            String servername = BridgeUtilities.getString(passedInLocals, "jIRCii");

            DdeJniWrapper.startServer(servername);
            DDEWrapperLoader.setLoaded(true);
        }
        return SleepUtils.getEmptyScalar();
    }
}
