/*
 * Makes sure something accepts connections on port 80 of the loopback interface before tests send
 * requests, launching the server source file with this JVM's java binary when nothing does.
 * ensureStarted is synchronized and keeps the launched process in a static field, so concurrent
 * callers launch it at most once, and a shutdown hook kills it when the JVM exits. state reads a
 * debug endpoint of that server and starts the server first if needed.
 */
package mymap.ge.mymap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Starts the local server (stubs/server/Server.java) for the tests unless something already
 * answers on 127.0.0.1:80, and stops it when the test JVM exits.
 */
public final class LocalServer {

    /**
     * Null until this class launches the server, and it stays set even after the process exits.
     */
    private static Process process;

    private LocalServer() {
    }

    public static synchronized void ensureStarted() {
        // A server that is already running, whoever started it, is used as it is.
        if (answers()) {
            return;
        }
        try {
            if (process == null) {
                // The working folder is the basedir property when set, otherwise the current
                // directory, and the relative source path resolves against it.
                File root = new File(System.getProperty("basedir", System.getProperty("user.dir")));
                String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
                // Passing a source file to the java launcher runs it without a separate compile
                // step, and output and errors go into one log in the temp folder.
                process = new ProcessBuilder(java, "stubs/server/Server.java")
                        .directory(root)
                        .redirectErrorStream(true)
                        .redirectOutput(new File(System.getProperty("java.io.tmpdir"), "local-server.log"))
                        .start();
                // A final copy that the anonymous hook class can capture.
                final Process started = process;
                Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        started.destroy();
                    }
                }));
            }
            // Polls every 200 ms for up to 60 s, and gives up early once the process has exited.
            long deadline = System.currentTimeMillis() + 60000;
            while (!answers()) {
                if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                    throw new IllegalStateException("local server did not start, see local-server.log in " + System.getProperty("java.io.tmpdir"));
                }
                Thread.sleep(200);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("local server did not start", e);
        }
    }

    /**
     * Everything the server stored for a device, as JSON (GET /debug/state), or null when it
     * knows no such device.
     */
    public static String state(String udid) throws IOException {
        ensureStarted();
        // The udid is URL-encoded so that spaces or symbols arrive as one query value, and any
        // status other than 200 returns null.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1/debug/state?udid=" + URLEncoder.encode(udid, "UTF-8")).openConnection();
        if (connection.getResponseCode() != 200) {
            return null;
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        // Bytes are collected first and decoded once, so a multi-byte character split across two
        // reads stays whole.
        return out.toString("UTF-8");
    }

    private static boolean answers() {
        Socket socket = new Socket();
        try {
            // This only tests whether a connection is accepted within 500 ms; nothing is sent.
            socket.connect(new InetSocketAddress("127.0.0.1", 80), 500);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // The socket is closed whether or not the connect succeeded.
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
