// Stand-in for the tournament app's web back end (Tools.mailurl): work in progress.
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class StubServer {
    private final HttpServer http;
    private final Map<String, String> lastSms = new HashMap<>();

    private StubServer(HttpServer http) {
        this.http = http;
    }

    /** Starts a server with fresh seed data on a free loopback port. */
    public static StubServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        StubServer server = new StubServer(http);
        http.start();
        return server;
    }

    /** The base URL to put in Tools.mailurl, e.g. http://127.0.0.1:41234 */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The last SMS code (or new password) "sent" to this mobile, or null. */
    public synchronized String lastSms(String mobile) {
        return lastSms.get(mobile);
    }

    public void stop() {
        http.stop(0);
    }
}
