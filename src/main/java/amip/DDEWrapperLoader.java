/*
 * Gives each loading Sleep script a set of DDE functions and keeps every live script in a shared
 * static set. When a script's arrival leaves the set with one entry, it loads jawt and the native
 * jdde.dll, then starts native init on a background thread. When the last script unloads while the
 * loaded flag is set, it runs native uninit and clears the flag. DdeJniWrapper reads the same set
 * to pass incoming commands to every script.
 */
package amip;

import amip.functions.DdeEval;
import amip.functions.DdeExec;
import amip.functions.FlashWindow;
import amip.functions.InitDde;
import amip.functions.UninitDde;

import java.util.HashSet;
import java.util.Hashtable;

import rero.gui.GlobalCapabilities;

import sleep.interfaces.Loadable;
import sleep.runtime.ScriptInstance;

public class DDEWrapperLoader implements Loadable {

    private static DDEWrapperLoader ourinstance;
    private static boolean loaded = false;
    /**
     * Read by DdeJniWrapper.execCommand to reach every script; being a set, adding an instance
     * that is already present does not grow it.
     */
    private static HashSet ourScriptInstances = new HashSet();

    public DDEWrapperLoader() {
        super();
        ourinstance = this;
    }

    /**
     * Returns the most recently constructed instance, or builds one, which the constructor then
     * records.
     */
    public static DDEWrapperLoader getInstance() {
        if (ourinstance != null) {
            return ourinstance;
        }
        return new DDEWrapperLoader();
    }

    public static void setLoaded(boolean arg) {
        DDEWrapperLoader.loaded = arg;
    }

    public static boolean isLoaded() {
        return DDEWrapperLoader.loaded;
    }

    public static  HashSet getScriptInstances() {
        return ourScriptInstances;
    }

    @Override
    public boolean scriptLoaded(ScriptInstance si) {

        ourScriptInstances.add(si);

        // Native setup runs only when this instance is the sole entry, normally the first script
        // loaded.
        if (ourScriptInstances.size() == 1) {

            try {
                // A failed jawt load is ignored so the jdde.dll load below still runs.
                System.loadLibrary("jawt");
            } catch (Exception | UnsatisfiedLinkError e) {

            }

            try {
                // jdde.dll must sit in the directory
                // holding this class or its jar.
                LoadLibraryHack.loadLibrary(DdeJniWrapper.class, LoadLibraryHack.getClassDir(this) + "jdde.dll");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returns right away, since initLibrary runs the native init on a new thread.
            DdeJniWrapper.initLibrary(GlobalCapabilities.frame);
        }

        Hashtable env = si.getScriptEnvironment().getEnvironment();

        env.put("&ddecall", new DdeExec());
        env.put("&uninitdde", new UninitDde());
        env.put("&initdde", new InitDde());
        env.put("&flashwindow", new FlashWindow());
        env.put("&ddeeval", new DdeEval());

        return true;
    }

    @Override
    public boolean scriptUnloaded(ScriptInstance si) {
        ourScriptInstances.remove(si);
        // Teardown needs both an empty set and the loaded flag; this class only ever clears the
        // flag, so setting it true is up to callers of setLoaded.
        if (ourScriptInstances.size() == 0 && loaded) {
            DdeJniWrapper.uninit();
            loaded = false;
        }
        return true;
    }
}
