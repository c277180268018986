// Stand-in for the request/response handling of the office client's servers (OA/Domino, mail, ...),
// which can't be had here: one request as the area services see it, and their answer.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A request, read whole: proxy (absolute URI) and origin form alike. Paths, the Domino command
 * (?OpenAgent, ?readviewentries ...) and parameter names are matched case-insensitively, as Domino does.
 * Query values are often sent without URL encoding: raw(name) keeps them as sent, param(name) decodes them
 * leniently ('+' is a space, a '%' not followed by two hex digits stays as it is).
 */
public class Exchange {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final OaServer server;
    private final HttpExchange http;
    private final String host;
    private final String path;
    private final String cmd;
    private final String body;
    private final List<String[]> query = new ArrayList<String[]>();   // {name, value as sent}
    private final List<String[]> form = new ArrayList<String[]>();

    Exchange(OaServer server, HttpExchange http) throws IOException {
        this.server = server;
        this.http = http;
        URI uri = http.getRequestURI();
        host = uri.getRawAuthority() != null ? uri.getRawAuthority() : http.getRequestHeaders().getFirst("Host");
        path = decode(uri.getRawPath(), false);
        String target = http.getRequestHeaders().getFirst(Front.TARGET);   // every request comes through Front
        int q = target.indexOf('?');
        pairs(q < 0 ? null : new String(target.substring(q + 1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), query);
        cmd = query.isEmpty() || query.get(0)[1] != null ? "" : query.remove(0)[0].toLowerCase(Locale.ROOT);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = http.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            bytes.write(buf, 0, n);
        }
        body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        String type = http.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
            pairs(body, form);
        }
    }

    /** name=value items split at '&amp;', kept as sent; an item without '=' has a null value. */
    private static void pairs(String s, List<String[]> into) {
        for (String pair : s == null ? new String[0] : s.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                into.add(eq < 0 ? new String[]{pair, null} : new String[]{pair.substring(0, eq), pair.substring(eq + 1)});
            }
        }
    }

    public OaServer server() {
        return server;
    }

    public String method() {
        return http.getRequestMethod();
    }

    /** The host the client addressed (with its port if it named one). */
    public String host() {
        return host;
    }

    /** The decoded path, e.g. /mail/zhangsan.nsf/($Inbox). */
    public String path() {
        return path;
    }

    /** The Domino command: the first query item when it has no '=', lower case (openagent, readviewentries, login), or "". */
    public String cmd() {
        return cmd;
    }

    /** The whole path matched case-insensitively against regex: the groups (0 = whole path), or null. */
    public String[] match(String regex) {
        Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(path);
        if (!m.matches()) {
            return null;
        }
        String[] groups = new String[m.groupCount() + 1];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = m.group(i);
        }
        return groups;
    }

    /** The first query value of name as sent, or null. */
    public String raw(String name) {
        for (String[] p : query) {
            if (p[0].equalsIgnoreCase(name)) {
                return p[1] == null ? "" : p[1];
            }
        }
        return null;
    }

    /** Every value of name, decoded: query first, then the form body (repeated names allowed). */
    public List<String> params(String name) {
        List<String> values = new ArrayList<String>();
        for (List<String[]> list : Arrays.asList(query, form)) {
            for (String[] p : list) {
                if (decode(p[0], true).equalsIgnoreCase(name)) {
                    values.add(p[1] == null ? "" : decode(p[1], true));
                }
            }
        }
        return values;
    }

    /** The first decoded value of name (query, then form), or null. */
    public String param(String name) {
        List<String> values = params(name);
        return values.isEmpty() ? null : values.get(0);
    }

    /** The first decoded value of name, or fallback when there is none. */
    public String param(String name, String fallback) {
        String value = param(name);
        return value == null ? fallback : value;
    }

    public int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(param(name).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** The request body as UTF-8 text. */
    public String body() {
        return body;
    }

    public String cookie(String name) {
        List<String> headers = http.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String c : header.split(";")) {
                    int eq = c.indexOf('=');
                    if (eq > 0 && c.substring(0, eq).trim().equals(name)) {
                        return c.substring(eq + 1).trim();
                    }
                }
            }
        }
        return null;
    }

    /** The seed user (users.json) of the request's session, or null. */
    public JsonObject user() {
        return server.sessionUser(cookie(OaServer.SESSION_COOKIE));
    }

    public String userId() {
        JsonObject user = user();
        return user == null ? null : user.get("userId").getAsString();
    }

    /** Adds a response header; call before send. */
    public void addHeader(String name, String value) {
        http.getResponseHeaders().add(name, value);
    }

    /** Answers with body; "; charset=UTF-8" is added to type, and a Content-Length is always sent. */
    public void send(int status, String type, byte[] body) throws IOException {
        http.getResponseHeaders().set("Content-Type", type.contains("charset") ? type : type + "; charset=UTF-8");
        http.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = http.getResponseBody();
        out.write(body);
        out.close();
    }

    public void send(int status, String type, String body) throws IOException {
        send(status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Answers JSON: a JsonElement or any object Gson can write. */
    public void json(Object json) throws IOException {
        send(200, "application/json", GSON.toJson(json));
    }

    public void html(String html) throws IOException {
        send(200, "text/html", html);
    }

    /** Answers JSONP: json wrapped in a call of the "callback" parameter ("jsonp" without one). */
    public void jsonp(Object json) throws IOException {
        send(200, "application/javascript", param("callback", "jsonp") + "(" + GSON.toJson(json) + ")");
    }

    /** The page of rows the request asks for: from the 1-based "start", at most "count" (count when absent). */
    public <T> List<T> page(List<T> rows, int count) {
        return slice(rows, intParam("start", 1) - 1, intParam("count", count));
    }

    /** The rows from index from (0-based), at most count of them. */
    public static <T> List<T> slice(List<T> rows, int from, int count) {
        int first = Math.min(Math.max(from, 0), rows.size());
        return rows.subList(first, Math.max(first, Math.min(rows.size(), first + count)));
    }

    /**
     * Answers ?readviewentries with the page of rows (see page), entry(position, row) writing each
     * viewentry; toplevelentries is the number of rows.
     */
    public <T> void viewEntries(List<T> rows, int count, BiFunction<Integer, T, String> entry) throws IOException {
        int position = Math.max(intParam("start", 1), 1);
        List<String> entries = new ArrayList<String>();
        for (T row : slice(rows, position - 1, intParam("count", count))) {
            entries.add(entry.apply(position++, row));
        }
        viewEntries(rows.size(), entries);
    }

    /** Answers ?readviewentries with these viewentry elements. */
    public void viewEntries(int topLevel, List<String> entries) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<viewentries toplevelentries=\"")
                .append(topLevel).append("\">\n");
        for (String entry : entries) {
            xml.append(entry).append('\n');
        }
        send(200, "text/xml", xml.append("</viewentries>\n").toString());
    }

    /** A viewentry element at position with its columns (entryData); a category row has no unid (null). */
    public static String viewEntry(Object position, String unid, String... columns) {
        return "<viewentry position=\"" + position + "\"" + (unid == null ? " category=\"true\"" : " unid=\"" + unid + "\"")
                + ">" + String.join("", columns) + "</viewentry>";
    }

    /** A column of a viewentry: its number, name and text (escaped here). */
    public static String entryData(int column, String name, String text) {
        return "<entrydata columnnumber=\"" + column + "\" name=\"" + name + "\"><text>" + esc(text) + "</text></entrydata>";
    }

    /** A viewentry whose one column (txJson) holds the fields as JSON without the braces, as the OA's data views do. */
    public static String jsonEntry(int position, String unid, JsonObject fields) {
        String json = fields.toString();
        return viewEntry(position, unid, entryData(0, "txJson", json.substring(1, json.length() - 1)));
    }

    /** Text for HTML or XML: &amp;, &lt;, &gt; and &quot; escaped. */
    public static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The Domino login form, which the app's request classes recognise as an expired session. */
    public void loginPage(int status) throws IOException {
        send(status, "text/html", "<html><head><title>Server Login</title></head><body>"
                + "<form method=\"post\" action=\"/names.nsf?Login\" name=\"_DominoForm\">"
                + "Username <input name=\"Username\" type=\"text\"> Password <input name=\"Password\" type=\"password\">"
                + "<input type=\"submit\" value=\"Log In\"></form></body></html>");
    }

    /** Lenient URL decoding: valid %XX runs are UTF-8 bytes, any other '%' stays; '+' is a space when plus. */
    private static String decode(String s, boolean plus) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); ) {
            int c = s.codePointAt(i);
            if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
                    && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 3;
                continue;
            }
            byte[] b = (c == '+' && plus ? " " : new String(Character.toChars(c))).getBytes(StandardCharsets.UTF_8);
            out.write(b, 0, b.length);
            i += Character.charCount(c);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
