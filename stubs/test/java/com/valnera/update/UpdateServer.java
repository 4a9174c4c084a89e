// Stand-in for the app's update server (which the code does not name); see the class comment.
package com.valnera.update;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for the app's update server, which the code does not name: an HTTP server on
 * 127.0.0.1 that answers GET /latest.txt with the plain-text update file (latest version name on
 * line 1, download address on line 2). Tests start it and point the setting at it with
 * UpdateSp.getInstance(context).setUpdateUrl(server.getUrl()).
 */
public class UpdateServer implements AutoCloseable {
    private final HttpServer mServer;
    private final String mFile;

    /** Serves the file on 127.0.0.1 at the given port (0: any free port). */
    public UpdateServer(int port, String latestVersion, String downloadUrl) throws IOException {
        mFile = latestVersion + "\n" + downloadUrl + "\n";
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/latest.txt", exchange -> {
            byte[] body = mFile.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
    }

    /** The update address to store with UpdateSp.setUpdateUrl. */
    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/latest.txt";
    }

    @Override
    public void close() {
        mServer.stop(0);
    }

    /** java -cp target/test-classes com.valnera.update.UpdateServer VERSION DOWNLOAD_URL [PORT] */
    public static void main(String[] args) throws IOException {
        UpdateServer server = new UpdateServer(args.length > 2 ? Integer.parseInt(args[2]) : 8080, args[0], args[1]);
        System.out.println("update file at " + server.getUrl());
    }
}
