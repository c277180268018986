// Stand-in for the office client's notice databases on the OA (Domino) servers, which can't be had here:
// the posts database (its categorised view, documents, Word pages, PDFs and attachment database) and the
// announcements database (its view, documents and attachments), per node, from seed/notice.json.
package standin;

import static standin.Exchange.esc;
import static standin.Seed.objects;
import static standin.Seed.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * P1-P7 and A1-A3 under /ecp/{node}/{nsf}/..., nsf being the session user's postNsf or announceNsf, or the
 * seed's fileNsf for the attachment database. Each node sees only its own notices.
 */
class NoticeService implements Service {

    private static final String DB = "/ecp/([^/]+)/(.+?\\.nsf)/";

    @Override
    public boolean handle(Exchange ex) throws IOException {
        JsonObject seed = ex.server().seed("notice").getAsJsonObject();
        String[] m;
        JsonObject doc;
        if ((m = ex.match(DB + "vw_zswj_acwsj")) != null && is(m[2], ex.user(), "postNsf")) {
            List<JsonObject> posts = notices(seed, "posts", m[1], "date");
            if ("searchview".equals(ex.cmd())) {
                StringBuilder rows = new StringBuilder();
                for (JsonObject p : found(ex, posts)) {
                    rows.append("<tr valign=\"top\"><td><a href=\"/ecp/").append(m[1]).append('/').append(m[2])
                            .append("/vw_zswj_acwsj/").append(str(p, "id")).append("?OpenDocument\"><img src=\"/icons/doc.gif\"></a></td><td nowrap>")
                            .append(esc(str(p, "title"))).append("</td><td nowrap>").append(str(p, "date")).append("</td></tr>\n");
                }
                ex.html(searchPage(rows));
            } else {
                List<String[]> entries = new ArrayList<String[]>();   // {position, xml}
                String date = null;
                int category = 0, child = 0;
                for (JsonObject p : posts) {
                    if (!str(p, "date").equals(date)) {
                        date = str(p, "date");
                        category++;
                        child = 0;
                        entries.add(new String[]{"" + category, Exchange.viewEntry(category, null, Exchange.entryData(0, "$1", date))});
                    }
                    String position = category + "." + ++child;
                    entries.add(new String[]{position, Exchange.viewEntry(position, str(p, "id"), Exchange.entryData(0, "$2", str(p, "no")),
                            Exchange.entryData(1, "$3", str(p, "dept")), Exchange.entryData(2, "$4", str(p, "title")))});
                }
                ex.viewEntries(category, fromStart(ex, entries));
            }
        } else if ((m = ex.match(DB + "vw_SortByDate")) != null && is(m[2], ex.user(), "announceNsf")) {
            List<JsonObject> announces = notices(seed, "announces", m[1], "time");
            if ("searchview".equals(ex.cmd())) {
                StringBuilder rows = new StringBuilder();
                for (JsonObject a : found(ex, announces)) {
                    rows.append("<tr valign=\"top\"><td><a href=\"/ecp/").append(m[1]).append('/').append(m[2])
                            .append("/vw_SortByDate/").append(str(a, "id")).append("?OpenDocument\">").append(esc(str(a, "title")))
                            .append("</a></td><td nowrap>").append(str(a, "time").replace('-', '/')).append("</td><td>")
                            .append(esc(str(a, "author"))).append("</td></tr>\n");
                }
                ex.html(searchPage(rows));
            } else {
                ex.viewEntries(announces, 30, (position, a) -> Exchange.viewEntry(position, str(a, "id"),
                        Exchange.entryData(0, "Subject", str(a, "title")), Exchange.entryData(1, "Date", str(a, "time")),
                        Exchange.entryData(2, "Author", str(a, "author")), Exchange.entryData(3, "Sign", str(a, "sign")),
                        Exchange.entryData(4, "Depart", str(a, "depart"))));
            }
        } else if ((m = ex.match(DB + "s_vws_all/\\^(.+)")) != null && is(m[2], ex.user(), "postNsf")
                && (doc = find(notices(seed, "posts", m[1], "date"), "id", m[3])) != null) {
            ex.html("<html><head><script>var Stk_FileDbPath = \"ecp/" + m[1] + "/" + str(seed, "fileNsf") + "\";</script></head><body><h2>"
                    + esc(str(doc, "title")) + "</h2></body></html>");
        } else if ((m = ex.match(DB + "vws_WordDoc/\\^(.+)")) != null && is(m[2], ex.user(), "postNsf")
                && (doc = find(notices(seed, "posts", m[1], "date"), "id", m[3])) != null) {
            ex.html("<html><head><script>var S_DocKey = \"" + str(doc, "docKey") + "\";</script></head><body></body></html>");
        } else if ((m = ex.match(DB + "vws_FileInfo")) != null && m[2].equalsIgnoreCase(str(seed, "fileNsf"))) {
            doc = find(notices(seed, "posts", m[1], "date"), "id", ex.param("RestrictToCategory"));
            ex.viewEntries(objects(doc, "files"), 30, (position, f) -> Exchange.jsonEntry(position, str(f, "unid"),
                    WorkflowService.fileInfo(f)));
        } else if ((m = ex.match(DB + "0/([^/]+)/\\$FILE/(.+)")) != null) {
            JsonObject user = ex.user();
            if (m[2].equalsIgnoreCase(str(seed, "fileNsf"))) {
                for (JsonObject post : notices(seed, "posts", m[1], "date")) {
                    for (JsonObject f : objects(post, "files")) {
                        if (str(f, "unid").equalsIgnoreCase(m[3]) && str(f, "name").equals(m[4])) {
                            return file(ex, f);
                        }
                    }
                }
            } else if (is(m[2], user, "postNsf") && "pdf.pdf".equalsIgnoreCase(m[4])) {
                doc = find(notices(seed, "posts", m[1], "date"), "docKey", m[3]);
                if (doc != null) {
                    // This stub makes a one-page PDF from the post's id and date for any matching
                    // docKey, whereas Domino serves the bytes of the attachment stored in the
                    // document.
                    ex.send(200, "application/pdf", pdf("Post " + str(doc, "id") + " of " + str(doc, "date")));
                    return true;
                }
            } else if (is(m[2], user, "announceNsf")) {
                for (JsonObject f : objects(find(notices(seed, "announces", m[1], "time"), "id", m[3]), "files")) {
                    if (str(f, "name").equals(m[4])) {
                        return file(ex, f);
                    }
                }
            }
            return false;
        } else if ((m = ex.match(DB + "0/([^/]+)")) != null && "opendocument".equals(ex.cmd())
                && is(m[2], ex.user(), "announceNsf") && (doc = find(notices(seed, "announces", m[1], "time"), "id", m[3])) != null) {
            StringBuilder page = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>").append(esc(str(doc, "title")))
                    .append("</title></head><body><h2>").append(esc(str(doc, "title"))).append("</h2><p>").append(esc(str(doc, "depart")))
                    .append(' ').append(esc(str(doc, "author"))).append(' ').append(str(doc, "time")).append("</p><div id=\"body\">")
                    .append(esc(doc.has("body") ? str(doc, "body") : str(doc, "title"))).append("</div><table id=\"attachments\">");
            for (JsonObject f : objects(doc, "files")) {
                page.append("<tr><td><a href=\"/ecp/").append(m[1]).append('/').append(m[2]).append("/0/").append(str(doc, "id"))
                        .append("/$FILE/").append(URLEncoder.encode(str(f, "name"), "UTF-8")).append("\" data-size=\"")
                        .append(esc(str(f, "size"))).append("\">").append(esc(str(f, "name"))).append("</a></td></tr>");
            }
            ex.html(page.append("</table></body></html>").toString());
        } else {
            return false;
        }
        return true;
    }

    /** Whether nsf is the database the user's login info names under key. */
    private static boolean is(String nsf, JsonObject user, String key) {
        return nsf.equalsIgnoreCase(str(user, key));
    }

    /** The node's entries of the seed list, newest first by the date field. */
    private static List<JsonObject> notices(JsonObject seed, String list, String node, String date) {
        List<JsonObject> result = new ArrayList<JsonObject>();
        for (JsonElement e : seed.getAsJsonArray(list)) {
            if (str(e.getAsJsonObject(), "node").equalsIgnoreCase(node)) {
                result.add(e.getAsJsonObject());
            }
        }
        result.sort((a, b) -> str(b, date).compareTo(str(a, date)));
        return result;
    }

    private static JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject o : list) {
            if (str(o, key).equalsIgnoreCase(value)) {
                return o;
            }
        }
        return null;
    }

    private static boolean file(Exchange ex, JsonObject f) throws IOException {
        ex.send(200, "application/octet-stream", str(f, "text").getBytes(StandardCharsets.UTF_8));
        return true;
    }

    /** The search hits (title containing the query), from the 1-based start, at most count of them. */
    private static List<JsonObject> found(Exchange ex, List<JsonObject> list) {
        String query = String.valueOf(ex.param("query")).toLowerCase(Locale.ROOT);
        List<JsonObject> hits = new ArrayList<JsonObject>();
        for (JsonObject o : list) {
            // Only the title is matched here, as a case-insensitive substring of the query, unlike
            // Domino's ?SearchView, which runs the query against the database's full-text index.
            if (str(o, "title").toLowerCase(Locale.ROOT).contains(query)) {
                hits.add(o);
            }
        }
        return ex.page(hits, 250);
    }

    private static String searchPage(StringBuilder rows) {
        return "<html><body>" + (rows.length() == 0 ? "<h2>No documents found</h2>"
                : "<table border=\"0\" cellpadding=\"2\" cellspacing=\"0\">\n" + rows + "</table>") + "</body></html>";
    }

    /** The entries' XML from the position start (inclusive, possibly dotted), at most count of them. */
    private static List<String> fromStart(Exchange ex, List<String[]> entries) {
        String start = ex.param("start", "1");
        int count = ex.intParam("count", 30);
        List<String> page = new ArrayList<String>();
        for (String[] e : entries) {
            if (count > 0 && compare(e[0], start) >= 0) {
                page.add(e[1]);
                count--;
            }
        }
        return page;
    }

    private static int compare(String position, String start) {
        String[] a = position.split("\\."), b = start.trim().split("\\.");
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            int c = Integer.compare(Integer.parseInt(a[i]), Integer.parseInt(b[i]));
            if (c != 0) {
                return c;
            }
        }
        return Integer.compare(a.length, b.length);
    }

    /** A one-page PDF showing text (ASCII), with its cross-reference table. */
    private static byte[] pdf(String text) {
        String stream = "BT /F1 14 Tf 72 720 Td (" + text + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xrefAt = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xrefAt).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
