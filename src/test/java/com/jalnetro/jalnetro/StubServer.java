package com.jalnetro.jalnetro;

import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

/**
 * Starts stubs/server.py at the app's server_url setting, unless a server already answers there,
 * and stops it when the tests end.
 */
public final class StubServer {

    private static Process sProcess;

    private StubServer() {
    }

    static int port() {
        return Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
    }

    public static synchronized void start() throws Exception {
        if (isUp()) {
            return;
        }
        sProcess = new ProcessBuilder("python3", "stubs/server.py", String.valueOf(port()))
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/stub-server.log")))
                .start();
        final Process process = sProcess;
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 100 && !isUp(); i++) {
            Thread.sleep(100);
        }
        if (!isUp()) {
            throw new IllegalStateException("The stub server did not start; see target/stub-server.log");
        }
    }

    /**
     * Stops the server that start() began.
     */
    public static synchronized void stop() throws Exception {
        if (sProcess != null) {
            sProcess.destroy();
            sProcess.waitFor();
            sProcess = null;
        }
    }

    private static boolean isUp() {
        try (Socket socket = new Socket("127.0.0.1", port())) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
