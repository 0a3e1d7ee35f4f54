/*
 * Stand-in for the definitions server and the promoted-apps server, which can't be had here: a
 * plain HTTP server that answers every request with the file of its path under a data folder
 * (stubs/server/data), whatever the host. The app reaches it as its HTTP proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so the URLs in the code stay as they are.
 * The definitions are fetched over HTTPS: a tunnel port takes the proxy's CONNECT
 * (-Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=TUNNEL) and relays it to an HTTPS server of the
 * same folder, whose certificate for updates.example keytool makes into a key store that the app's
 * JVM trusts (-Djavax.net.ssl.trustStore=KEYSTORE -Djavax.net.ssl.trustStorePassword=stubpass).
 *
 * Run: java stubs/server/java/stubserver/StubServer.java stubs/server/data 8080 8443 target/stub-server.p12
 */
package stubserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    private static final String PASSWORD = "stubpass";

    private static HttpHandler files(final File dataFolder) {
        return exchange -> {
            File file = new File(dataFolder, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        };
    }

    /**
     * Serves the folder on 127.0.0.1 at the given port (0 takes a free one) and returns the
     * running server.
     */
    public static HttpServer start(final File dataFolder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", files(dataFolder));
        server.start();
        return server;
    }

    /** The key store of the certificate for updates.example, made by keytool unless it exists. */
    public static KeyStore keyStore(File file) throws Exception {
        if (!file.isFile()) {
            file.getAbsoluteFile().getParentFile().mkdirs();
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-dname", "CN=updates.example",
                    "-ext", "SAN=dns:updates.example", "-validity", "30", "-storetype", "PKCS12",
                    "-keystore", file.getPath(), "-storepass", PASSWORD).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        return keyStore;
    }

    /**
     * Serves the folder over HTTPS with the key store's certificate, behind a tunnel on 127.0.0.1
     * at the given port (0 takes a free one) that answers CONNECT; returns the tunnel's socket.
     */
    public static ServerSocket startTls(File dataFolder, File keyStoreFile, int port) throws Exception {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore(keyStoreFile), PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", files(dataFolder));
        https.start();

        final InetSocketAddress target = https.getAddress();
        final ServerSocket tunnel = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (true) {
                Socket client = tunnel.accept();
                // each connection apart, so that one that fails leaves the tunnel open
                daemon(() -> {
                    // the CONNECT request ends with an empty line
                    InputStream in = client.getInputStream();
                    for (int ends = 0, c; ends < 4 && (c = in.read()) != -1;) {
                        ends = c == "\r\n\r\n".charAt(ends) ? ends + 1 : c == '\r' ? 1 : 0;
                    }
                    client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    Socket server = new Socket(target.getAddress(), target.getPort());
                    relay(client, server);
                    relay(server, client);
                });
            }
        });
        return tunnel;
    }

    private interface Job {
        void run() throws IOException;
    }

    private static void daemon(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (IOException e) {
                // the connection is over
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private static void relay(Socket from, Socket to) {
        daemon(() -> {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        });
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving " + args[0] + " on 127.0.0.1:" + server.getAddress().getPort());
        ServerSocket tunnel = startTls(new File(args[0]), new File(args[3]), Integer.parseInt(args[2]));
        System.out.println("HTTPS tunnel on 127.0.0.1:" + tunnel.getLocalPort() + ", key store " + args[3]);
    }
}
