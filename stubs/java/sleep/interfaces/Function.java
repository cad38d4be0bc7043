// Stand-in for the Sleep language's Function: what a script calls by its &name.
package sleep.interfaces;

import java.util.Stack;

import sleep.runtime.Scalar;
import sleep.runtime.ScriptInstance;

public interface Function {
    Scalar evaluate(String functionName, ScriptInstance anInstance, Stack passedInLocals);
}
