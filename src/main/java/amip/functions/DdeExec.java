package amip.functions;

import amip.DdeJniWrapper;

import java.util.Stack;

import sleep.bridges.BridgeUtilities;
import sleep.interfaces.Function;
import sleep.runtime.Scalar;
import sleep.runtime.ScriptInstance;
import sleep.runtime.SleepUtils;

public class DdeExec implements Function {
    /**
     * Sends its one argument to the player as a DDE execute and returns the empty scalar.
     */
    public Scalar evaluate(String functionName, ScriptInstance anInstance, Stack passedInLocals) {

        DdeJniWrapper.sendString(BridgeUtilities.getString(passedInLocals, ""));

        return SleepUtils.getEmptyScalar();
    }
}
