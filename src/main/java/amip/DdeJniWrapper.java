/*
 * Declares JNI entry points into jdde and two Java helpers around them. These natives only resolve
 * after DDEWrapperLoader has loaded jdde.dll. initLibrary runs the native init on its own thread.
 * execCommand passes a command string to the Sleep function &processInput in every script held by
 * DDEWrapperLoader.
 */
package amip;

import java.awt.Component;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Stack;

import sleep.runtime.ScriptInstance;
import sleep.runtime.SleepUtils;

public class DdeJniWrapper {

    public native static void init(final Component comp);

    public native static void uninit();

    public native static void sendString(final String data);

    public native static String getString(String data);

    public native static void startServer(String serverName);

    public native static void flashWindow();

    public static void execCommand(String cstData) {
        if (cstData == null || cstData.length() <= 0) {
            return;
        }

        // For example, "//join" becomes "/join", and only the first pair of slashes is collapsed.
        if (cstData.startsWith("//")) {
            cstData = cstData.replaceFirst("//", "/"); //collapse a leading double slash
        }

        //call the sleep function &processInput in every loaded script
        final HashSet scriptInstances = DDEWrapperLoader.getScriptInstances();
        final Iterator iterator = scriptInstances.iterator();
        while (iterator.hasNext()) {
            final ScriptInstance scriptInstance = (ScriptInstance) iterator.next();
            // Each script gets its own stack holding one scalar, the command text.
            Stack args = new Stack();
            args.push(SleepUtils.getScalar(cstData));

            scriptInstance.callFunction("&processInput", args);
        }
    }

    public static void initLibrary(final Component comp) {
        // Init runs off the caller's thread, so errors thrown there do not reach the caller.
        new Thread(new Runnable() {

            public void run() {
                DdeJniWrapper.init(comp);

            }
        }).start();
    }
}
