/*
 * The start: a short stand-in for the IRC client's part. It shows a main window, makes one script
 * whose &processInput prints the text it is given and loads the plug-in into it, then reads typed
 * lines "function [argument]", calls &function in that script and prints what comes back. At the
 * end of its input it unloads the script, as the client does, and ends.
 */
import amip.DDEWrapperLoader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Stack;

import javax.swing.JFrame;

import rero.gui.GlobalCapabilities;

import sleep.interfaces.Function;
import sleep.runtime.Scalar;
import sleep.runtime.ScriptInstance;
import sleep.runtime.SleepUtils;

public class Host {

    public static void main(String[] args) throws Exception {
        GlobalCapabilities.frame = new JFrame("Host");
        GlobalCapabilities.frame.setSize(320, 120);
        GlobalCapabilities.frame.setVisible(true);

        ScriptInstance script = new ScriptInstance();
        script.getScriptEnvironment().getEnvironment().put("&processInput", new Function() {
            public Scalar evaluate(String functionName, ScriptInstance anInstance, Stack passedInLocals) {
                System.out.println("&processInput: " + passedInLocals.pop());
                return SleepUtils.getEmptyScalar();
            }
        });
        DDEWrapperLoader loader = new DDEWrapperLoader();
        loader.scriptLoaded(script);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split(" ", 2);
            Stack arguments = new Stack();
            if (words.length > 1) {
                arguments.push(SleepUtils.getScalar(words[1]));
            }
            try {
                System.out.println("&" + words[0] + " returned: " + script.callFunction("&" + words[0], arguments));
            } catch (Throwable e) {
                // Like the client, report a failing function and go on.
                System.out.println("&" + words[0] + " failed: " + e);
            }
        }
        loader.scriptUnloaded(script);
        System.exit(0);
    }
}
