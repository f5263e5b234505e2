/*
 * Stand-in for the forms web server the tablets download their pages from and post progress,
 * auto-submission and reset requests to. HTTPS on loopback with the self-signed certificate
 * for localhost / 127.0.0.1 in stubs/forms-server.p12, whose certificate is the app's asset
 * src/main/assets/server_ca.crt. It serves the page files it is given at /<file name>, answers
 * the xmldata= posts on any other path with 200, and records every request it received.
 *
 * Run (from the repo root): java stubs/src/com/garnenor/stubs/FormsServer.java [key=value ...]
 * keys: port (8443), keystore (stubs/forms-server.p12), password (stubpass), pages (a folder
 *       whose files are served)
 */
package com.garnenor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FormsServer implements Closeable {

    /** Every request received, as "METHOD path" plus " data" for a decoded xmldata= post. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> pages = new ConcurrentHashMap<>();
    private final HttpsServer server;

    public FormsServer(int port, String keystore, String password) throws Exception {
        this(InetAddress.getLoopbackAddress(), port, keystore, password);
    }

    /** Listens on address, e.g. another loopback address than 127.0.0.1. */
    public FormsServer(InetAddress address, int port, String keystore, String password) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, password.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(address, port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Test use: port 0 picks a free one; the keystore is the one in stubs/. */
    public FormsServer() throws Exception {
        this(0, "stubs/forms-server.p12", "stubpass");
    }

    public FormsServer page(String fileName, String html) {
        pages.put(fileName, html.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    public String url(String path) {
        return "https://" + server.getAddress().getAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + "/" + path;
    }

    private void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        String data = body.toString(StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        String entry = exchange.getRequestMethod() + " " + path;
        byte[] answer = pages.get(path.substring(1));
        int status = 200;
        if (data.startsWith("xmldata=")) {
            entry += " " + URLDecoder.decode(data.substring(8), "UTF-8");
            answer = "OK".getBytes(StandardCharsets.UTF_8);
        } else if (answer == null) {
            status = 404;
            answer = "Not found".getBytes(StandardCharsets.UTF_8);
        }
        received.add(entry);
        System.out.println("forms server: " + entry + " -> " + status);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> s = new ConcurrentHashMap<>(Map.of("port", "8443",
                "keystore", "stubs/forms-server.p12", "password", "stubpass"));
        for (String arg : args) {
            int eq = arg.indexOf('=');
            s.put(arg.substring(0, eq), arg.substring(eq + 1));
        }
        FormsServer forms = new FormsServer(Integer.parseInt(s.get("port")), s.get("keystore"),
                s.get("password"));
        File[] files = s.containsKey("pages") ? new File(s.get("pages")).listFiles() : new File[0];
        for (File f : files) {
            forms.page(f.getName(), new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        }
        System.out.println("forms server on " + forms.url("") + " serving " + forms.pages.keySet());
    }
}
