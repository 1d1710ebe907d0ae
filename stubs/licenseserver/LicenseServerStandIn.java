// Stand-in for the licence (activation) server, which cannot be had. A tiny HTTP server on
// loopback that refuses every licence: each request is answered 403 with a JSON error.
// Port: first command-line argument, else the system property "licenseserver.port", else any free
// port. Point the SDK at it with the system property "zenmebex.license.host", e.g.
// -Dzenmebex.license.host=http://127.0.0.1:<port>/
package licenseserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public final class LicenseServerStandIn implements AutoCloseable {
    private final ServerSocket socket;
    private final Thread thread;

    public LicenseServerStandIn(int port) throws IOException {
        socket = new ServerSocket(port, 16, InetAddress.getLoopbackAddress());
        thread = new Thread(this::serve, "licence-server-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /** Base URL of the stand-in, for the "zenmebex.license.host" setting. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                refuse(client);
            } catch (IOException ignored) {
                // closed, or the client went away
            }
        }
    }

    private static void refuse(Socket client) throws IOException {
        InputStream in = client.getInputStream();
        // Reads the request head and the body that Content-Length announces, then refuses.
        StringBuilder head = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            head.append((char) c);
            if (head.length() >= 4 && head.substring(head.length() - 4).equals("\r\n\r\n")) break;
        }
        int length = 0;
        for (String line : head.toString().split("\r\n")) {
            if (line.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(line.substring(15).trim());
            }
        }
        for (int i = 0; i < length && in.read() != -1; i++) { }
        byte[] body = "{\"error\":\"licence refused\"}".getBytes(StandardCharsets.UTF_8);
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 403 Forbidden\r\nContent-Type: application/json\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("licenseserver.port", 0);
        LicenseServerStandIn server = new LicenseServerStandIn(port);
        System.out.println("Licence server stand-in refusing every licence at " + server.getUrl());
        server.thread.join();
    }
}
