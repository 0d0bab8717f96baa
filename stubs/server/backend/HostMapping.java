/*
 * Part of the backend stand-in: sends every host and IP address listed in stubs/hosts.txt to the
 * stand-in server on this machine, for every URL.openConnection of this JVM (Volley, Glide,
 * Picasso, HttpURLConnection, the Google HTTP client). A mapped URL is opened as
 * http://127.0.0.1:PORT/<host>/<path>; any other keeps the JDK's own handler.
 */
package backend;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

public class HostMapping {

    /**
     * Starts the backend stand-in and installs the mapping, once per JVM (the factory can be set
     * only once, while each Robolectric sandbox loads this class anew); returns the server.
     */
    public static synchronized BackendServer install() throws Exception {
        BackendServer server = BackendServer.get();
        if (System.getProperty("backend.port") != null) {
            return server;
        }
        final Set<String> hosts = new HashSet<>();
        for (String line : Files.readAllLines(Paths.get("stubs", "hosts.txt"), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                hosts.add(line.trim());
            }
        }
        final URL local = new URL("http://127.0.0.1:" + server.port + "/");
        final URL http = new URL("http://127.0.0.1/");
        final URL https = new URL("https://127.0.0.1/");
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("http") && !protocol.equals("https") ? null
                : new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL u) throws IOException {
                        if (hosts.contains(u.getHost())) {
                            return new URL(local, "/" + u.getHost() + u.getFile()).openConnection();
                        }
                        return new URL(u.getProtocol().equals("https") ? https : http, u.toExternalForm()).openConnection();
                    }

                    // The proxy argument is ignored, so every connection goes direct, unlike the
                    // JDK's own http handler, which connects through the given proxy.
                    @Override
                    protected URLConnection openConnection(URL u, Proxy p) throws IOException {
                        return openConnection(u);
                    }
                });
        System.setProperty("backend.port", String.valueOf(server.port));
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(server.smtpPort));
        System.setProperty("mail.smtp.ssl.enable", "false");
        System.setProperty("mail.smtp.auth", "false");
        return server;
    }
}
