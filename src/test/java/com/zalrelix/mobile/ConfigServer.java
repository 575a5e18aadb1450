package com.zalrelix.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The tests' own config API on 127.0.0.1, at the port that strings.xml names; serves stubs/config. */
final class ConfigServer implements AutoCloseable {
    final HttpServer server;
    final Map<String, String> overrides;

    ConfigServer(Map<String, String> overrides) throws IOException {
        this.overrides = overrides;
        int port = URI.create(org.robolectric.RuntimeEnvironment.getApplication()
                .getString(R.string.apiURL)).getPort();
        // Binding throws IOException while another server still holds the port, so each instance
        // must be closed, as the tests' try blocks do.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            int status = 200;
            if (overrides.containsKey(path)) {
                body = overrides.get(path).getBytes(StandardCharsets.UTF_8);
                status = body.length == 0 ? 500 : 200;
            } else {
                // Strips the leading slash, so /menu.json maps to stubs/config/menu.json relative
                // to the working directory.
                Path file = Path.of("stubs/config", path.substring(1));
                body = Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
                status = body.length == 0 ? 404 : 200;
            }
            // A length of -1 means no response body, and writing the empty array then adds
            // nothing.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** Runs the main looper until the condition holds, for at most the given seconds. */
    static void idleUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
        // seconds * 1000L is computed as a long, so large timeouts do not overflow int.
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < deadline && !condition.getAsBoolean()) {
            // Each pass advances simulated time by 20 ms and sleeps 10 ms of real time for the
            // server and network threads.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
