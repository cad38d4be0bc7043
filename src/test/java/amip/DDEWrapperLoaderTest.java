package amip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.net.StandardProtocolFamily;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Stack;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import sleep.interfaces.Function;
import sleep.runtime.ScriptInstance;
import sleep.runtime.SleepUtils;

/**
 * Calls the plug-in as the client does; the test itself plays the media player on /tmp/dde-player.
 */
public class DDEWrapperLoaderTest {

    private final DDEWrapperLoader loader = new DDEWrapperLoader();
    /**
     * Collects, in arrival order, every string that any script loaded in this test receives
     * through &processInput; tests read it with a timed poll.
     */
    private final LinkedBlockingQueue input = new LinkedBlockingQueue();

    private ScriptInstance load() {
        ScriptInstance script = new ScriptInstance();
        // Registered before scriptLoaded, so any text the plug-in hands to this script lands in
        // input; pop takes the single argument.
        script.getScriptEnvironment().getEnvironment().put("&processInput", (Function) (name, si, args) -> {
            input.add(args.pop().toString());
            return SleepUtils.getEmptyScalar();
        });
        loader.scriptLoaded(script);
        return script;
    }

    private static String call(ScriptInstance script, String function, String argument) {
        Stack args = new Stack();
        // A null argument pushes nothing, so the function sees an empty stack and takes whatever
        // default it has.
        if (argument != null) {
            args.push(SleepUtils.getScalar(argument));
        }
        // callFunction returns null for a name the script lacks, so calling an unregistered
        // function fails here with a NullPointerException.
        return script.callFunction(function, args).toString();
    }

    private static boolean served(String name) {
        return new File("/tmp/dde-" + name).exists();
    }

    private static ServerSocketChannel player() throws Exception {
        // A stale socket file left by an earlier run would make bind fail, so it is removed first.
        new File("/tmp/dde-player").delete();
        return ServerSocketChannel.open(StandardProtocolFamily.UNIX).bind(UnixDomainSocketAddress.of("/tmp/dde-player"));
    }

    private static BufferedReader reader(SocketChannel channel) {
        return new BufferedReader(Channels.newReader(channel, "UTF-8"));
    }

    @After
    public void unloadAll() {
        // Copied to an array first, so the loop does not walk a live collection that
        // scriptUnloaded may change.
        Object[] scripts = DDEWrapperLoader.getScriptInstances().toArray();
        for (int i = 0; i < scripts.length; i++) {
            loader.scriptUnloaded((ScriptInstance) scripts[i]);
        }
    }

    @Test
    public void loadingRegistersTheFiveFunctions() {
        assertTrue(load().getScriptEnvironment().getEnvironment().keySet().containsAll(
                Arrays.asList("&ddecall", "&ddeeval", "&initdde", "&uninitdde", "&flashwindow")));
    }

    @Test
    public void theLibraryFolderIsFoundWhenItsNameHasASpace() throws Exception {
        File dir = new File("target/a b/amip");
        dir.mkdirs();
        Files.copy(new File("target/classes/amip/LoadLibraryHack.class").toPath(), new File(dir, "LoadLibraryHack.class").toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The null parent makes this loader read the class from the copy under "target/a b" rather
        // than from the classpath, so getClassDir must return a folder that really exists despite
        // the space in its path.
        Object hack = new URLClassLoader(new URL[] {dir.getParentFile().toURI().toURL()}, null).loadClass("amip.LoadLibraryHack").getDeclaredConstructor().newInstance();
        assertTrue(new File(LoadLibraryHack.getClassDir(hack), "LoadLibraryHack.class").exists());
    }

    @Test
    public void initddeStartsTheServerOnceAndOnlyWithOneScriptLoaded() {
        ScriptInstance script = load();
        ScriptInstance other = load();
        // With two scripts loaded, the server is expected not to start; once only one remains it
        // does, and a later call with another name starts no second server.
        call(script, "&initdde", null);
        assertFalse(served("jIRCii"));
        loader.scriptUnloaded(other);
        call(script, "&initdde", null);
        assertTrue(served("jIRCii"));
        call(script, "&initdde", "test");
        assertFalse(served("test"));
    }

    @Test
    public void aCommandSentToTheServerReachesEveryScript() throws Exception {
        call(load(), "&initdde", "test");
        load();
        SocketChannel client = SocketChannel.open(UnixDomainSocketAddress.of("/tmp/dde-test"));
        // Expected: "//join" arrives as "/join", the blank line is dropped, and each line reaches
        // both scripts before the next line is delivered.
        client.write(ByteBuffer.wrap("//join #music\n\nhello\n".getBytes()));
        client.close();
        String[] expected = {"/join #music", "/join #music", "hello", "hello"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], input.poll(5, TimeUnit.SECONDS));
        }
    }

    @Test(timeout = 10000)
    public void ddecallSendsThePlayerAnExecute() throws Exception {
        try (ServerSocketChannel player = player()) {
            call(load(), "&ddecall", "play");
            assertEquals("execute play", reader(player.accept()).readLine());
        }
    }

    @Test(timeout = 10000)
    public void ddeevalReturnsThePlayersAnswerOrEmptyWithoutPlayer() throws Exception {
        ScriptInstance script = load();
        try (ServerSocketChannel player = player()) {
            // Run on another thread because the call waits for the player's answer, which this
            // thread must accept and write.
            CompletableFuture answer = CompletableFuture.supplyAsync(() -> call(script, "&ddeeval", "title"));
            SocketChannel connection = player.accept();
            assertEquals("request title", reader(connection).readLine());
            connection.write(ByteBuffer.wrap("Some Song\n".getBytes()));
            assertEquals("Some Song", answer.get(5, TimeUnit.SECONDS));
        }
        // The player's socket is closed by now, so the same request is expected to yield the empty
        // string.
        assertEquals("", call(script, "&ddeeval", "title"));
    }

    @Test
    public void flashwindowRunsTheNativeCall() {
        assertEquals("", call(load(), "&flashwindow", null));
    }

    @Test
    public void theServerGoesDownWithTheLastScript() {
        ScriptInstance script = load();
        call(script, "&initdde", "test");
        ScriptInstance other = load();
        // Unloading the script that started the server leaves it up while another script remains.
        loader.scriptUnloaded(script);
        assertTrue(served("test"));
        loader.scriptUnloaded(other);
        assertFalse(served("test"));
    }

    @Test
    public void uninitddeAllUnloadsEveryScriptWherePlainUnloadsTheCallerOnly() {
        ScriptInstance first = load();
        call(first, "&initdde", "test");
        ScriptInstance second = load();
        ScriptInstance third = load();
        // Without "all", only the calling script is removed, and the server stays up for the other
        // two.
        call(second, "&uninitdde", null);
        assertEquals(new HashSet(Arrays.asList(first, third)), DDEWrapperLoader.getScriptInstances());
        assertTrue(served("test"));
        call(first, "&uninitdde", "all");
        assertTrue(DDEWrapperLoader.getScriptInstances().isEmpty());
        assertFalse(served("test"));
    }
}
