/*
 * The &flashwindow function ignores its arguments, calls the native flashWindow and returns an
 * empty scalar.
 */
package amip.functions;

import amip.DdeJniWrapper;

import java.util.Stack;

import sleep.interfaces.Function;
import sleep.runtime.Scalar;
import sleep.runtime.ScriptInstance;
import sleep.runtime.SleepUtils;

public class FlashWindow implements Function {
    public Scalar evaluate(String functionName, ScriptInstance anInstance, Stack passedInLocals) {

        DdeJniWrapper.flashWindow();

        return SleepUtils.getEmptyScalar();
    }
}
