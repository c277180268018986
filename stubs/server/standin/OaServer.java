// Stand-in for the servers of the office client: the OA (Domino) servers, the mail server, the BPM
// to-do service, the meeting gateway and the cloud drive, which can't be had here. One small HTTP server
// on loopback that the app reaches through the JVM proxy setting, answering by path whatever the host.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each start loads fresh seed data (seed/users.json and, on first use, each area's file), kept and changed in
 * memory. Requests are answered one at a time. A request without a valid DomAuthSessId cookie gets 401 and
 * the login page, except the login itself and the version file.
 */
public class OaServer {

    public static final String SESSION_COOKIE = "DomAuthSessId";

    static {
        // The HttpServer writes headers and body apart: without this each keep-alive answer waits ~40 ms (Nagle).
        System.setProperty("sun.net.httpserver.nodelay", "true");
    }

    private final HttpServer http;
    private final Front front;
    private final List<Service> services = new ArrayList<Service>();
    private final Map<String, JsonElement> seeds = new HashMap<String, JsonElement>();
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();  // token -> userId

    private OaServer(int port) throws IOException {
        if (seed("users") == null) {
            throw new IllegalStateException("no users.json in " + Seed.dir().getAbsolutePath() + " (set -Dstandin.seed)");
        }
        services.add(new CoreService());
        services.add(new MailService());
        services.add(new OrgService());
        services.add(new DriveService());
        services.add(new NoticeService());
        services.add(new ContactsService());
        services.add(new WorkflowService());
        services.add(new NewflowService());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        front = new Front(port, http.getAddress().getPort());
    }

    /** Starts on port (0 = a free one) at 127.0.0.1. */
    public static OaServer start(int port) throws IOException {
        OaServer server = new OaServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return front.port();
    }

    public void stop() {
        front.close();
        http.stop(0);
    }

    /** The in-memory data of seed/&lt;name&gt;.json (read once per start, then changed in place), or null. */
    public synchronized JsonElement seed(String name) {
        if (!seeds.containsKey(name)) {
            seeds.put(name, Seed.load(name));
        }
        return seeds.get(name);
    }

    /** The users.json entry with this userId (case-insensitive, as Domino names are), or null. */
    public JsonObject user(String userId) {
        for (JsonElement e : seed("users").getAsJsonObject().getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("userId").getAsString().equalsIgnoreCase(userId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The users.json node with this txID (case-insensitive), or null. */
    public JsonObject node(String txID) {
        for (JsonElement e : seed("users").getAsJsonObject().getAsJsonArray("nodes")) {
            if (e.getAsJsonObject().get("txID").getAsString().equalsIgnoreCase(txID)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Opens a session for the user: the DomAuthSessId token, valid on every host until stop. */
    public String login(String userId) {
        String token = unid();
        sessions.put(token, userId);
        return token;
    }

    /** A new id as Domino writes them (document unids, session tokens): 32 upper-case hex digits. */
    static String unid() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
    }

    JsonObject sessionUser(String token) {
        String userId = token == null ? null : sessions.get(token);
        return userId == null ? null : user(userId);
    }

    private void serve(HttpExchange http) throws IOException {
        Exchange ex = new Exchange(this, http);
        try {
            boolean open = ex.match("/names\\.nsf") != null && "login".equals(ex.cmd())
                    || ex.match("/apps/[^/]+\\.json") != null;
            if (!open && ex.user() == null) {
                ex.loginPage(401);
                return;
            }
            for (Service service : services) {
                if (service.handle(ex)) {
                    return;
                }
            }
            ex.send(404, "text/html", "<html><body>Error 404 HTTP Web Server: Item Not Found Exception</body></html>");
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.send(500, "text/plain", String.valueOf(e));
        } finally {
            http.close();
        }
    }
}
