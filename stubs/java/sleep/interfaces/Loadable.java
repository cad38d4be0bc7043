// Stand-in for the Sleep language's Loadable: a plug-in that the host hands each script.
package sleep.interfaces;

import sleep.runtime.ScriptInstance;

public interface Loadable {
    boolean scriptLoaded(ScriptInstance si);

    boolean scriptUnloaded(ScriptInstance si);
}
