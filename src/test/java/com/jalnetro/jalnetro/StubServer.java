package com.jalnetro.jalnetro;

import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Starts stubs/server.py at the app's server_url setting, unless a server already answers there,
 * and stops it when the tests end.
 */
public final class StubServer {

    private static Process sProcess;

    private StubServer() {
    }

    private static Uri server() {
        return Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url));
    }

    public static synchronized void start() throws Exception {
        if (isUp()) {
            return;
        }
        sProcess = new ProcessBuilder("python3", "stubs/server.py", String.valueOf(server().getPort()))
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

    /**
     * Sends a request straight to the server, as the app does, and returns its reply: for a test to
     * set up a guest or to read what the app stored.
     */
    public static String call(String name, String... keysAndValues) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append(i > 0 ? "&" : "").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server() + "/" + name).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static boolean isUp() {
        try (Socket socket = new Socket(server().getHost(), server().getPort())) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
