/*
 * Stand-in for the public "what is my IP" service that DeviceInfoHelper.getIPAddress asks: a small
 * HTTP server on this machine that answers GET /json with the caller's address as the server sees
 * it. Start it and point the setting ip.service.url at url().
 */
package net.ipecho;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class IpEchoServer {
    private final HttpServer server;

    public IpEchoServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/json", exchange -> {
            String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
            byte[] body = ("{\n  \"ip\": \"" + ip + "\"\n}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/json";
    }

    public void stop() {
        server.stop(0);
    }
}
