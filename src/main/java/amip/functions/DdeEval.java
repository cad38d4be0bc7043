package amip.functions;

import amip.DdeJniWrapper;

import java.util.Stack;

import sleep.bridges.BridgeUtilities;
import sleep.interfaces.Function;
import sleep.runtime.Scalar;
import sleep.runtime.ScriptInstance;
import sleep.runtime.SleepUtils;

public class DdeEval implements Function {
    /**
     * Asks the player for its one argument with a DDE request and returns the answer.
     */
    public Scalar evaluate(String functionName, ScriptInstance anInstance, Stack passedInLocals) {

        return SleepUtils.getScalar(DdeJniWrapper.getString(BridgeUtilities.getString(passedInLocals, "")));
    }
}
