package amip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Test;

import sleep.runtime.ScriptInstance;

public class DDEWrapperLoaderTest {

    private final DDEWrapperLoader loader = new DDEWrapperLoader();

    private ScriptInstance load() {
        ScriptInstance script = new ScriptInstance();
        loader.scriptLoaded(script);
        return script;
    }

    @After
    public void unloadAll() {
        Object[] scripts = DDEWrapperLoader.getScriptInstances().toArray();
        for (int i = 0; i < scripts.length; i++) {
            loader.scriptUnloaded((ScriptInstance) scripts[i]);
        }
    }

    @Test
    public void loadingRegistersTheFiveFunctions() {
        Hashtable env = load().getScriptEnvironment().getEnvironment();
        assertEquals(new HashSet(Arrays.asList("&ddecall", "&ddeeval", "&initdde", "&uninitdde", "&flashwindow")), env.keySet());
    }
}
