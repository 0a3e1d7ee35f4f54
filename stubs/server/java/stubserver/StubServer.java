/*
 * Stand-in for the definitions server and the promoted-apps server, which can't be had here: a
 * plain HTTP server that answers every request with the file of its path under a data folder
 * (stubs/server/data), whatever the host. The app reaches it as its HTTP proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so the URLs in the code stay as they are.
 *
 * Run: java stubs/server/java/stubserver/StubServer.java stubs/server/data 8080
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class StubServer {

    /**
     * Serves the folder on 127.0.0.1 at the given port (0 takes a free one) and returns the
     * running server.
     */
    public static HttpServer start(final File dataFolder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            File file = new File(dataFolder, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving " + args[0] + " on 127.0.0.1:" + server.getAddress().getPort());
    }
}
