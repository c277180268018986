// Stand-in for the office client's new-workflow forms on the OA (Domino) servers and for the meeting
// gateway, which can't be had here: the form pages a new workflow starts from, their save, and the
// meetings a user is due to attend.
package standin;

import static standin.Seed.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * W12 over seed/newflow.json: "forms" ({path ecp/&lt;node&gt;/&lt;nsf&gt;/&lt;form&gt;, name, wf}) and the "processes"
 * they start that seed/workflow.json lacks. X1 over seed/meeting.json: "meetings" (the gateway's fields and the
 * portal ids of their "attendees") and "leaveForm", the form a meeting's leave is asked with.
 */
class NewflowService implements Service {

    @Override
    public boolean handle(Exchange ex) throws IOException {
        String[] m = ex.match("/ecp/([^/]+)/[^/]+\\.nsf/[^/]+");
        if (ex.match("/gateway/it-weixin-meeting-service/meeting/list") != null) {
            meetings(ex);
        } else if (m != null && "openform".equals(ex.cmd()) && form(ex, m[0]) != null) {
            if ("POST".equals(ex.method())) {
                save(ex, form(ex, m[0]), m[1]);
            } else {
                ex.html(page(ex, form(ex, m[0])));
            }
        } else {
            return false;
        }
        return true;
    }

    private static JsonObject form(Exchange ex, String path) {
        for (JsonElement e : ex.server().seed("newflow").getAsJsonObject().getAsJsonArray("forms")) {
            if (("/" + str(e, "path")).equalsIgnoreCase(path)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject meeting(Exchange ex, String applyId) {
        for (JsonElement e : ex.server().seed("meeting").getAsJsonObject().getAsJsonArray("meetings")) {
            if (str(e, "APPLY_ID").equals(applyId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** X1: the meetings whose attendees hold VL_APPLICANT, soonest first, each with the address of its leave form. */
    private static void meetings(Exchange ex) throws IOException {
        JsonObject seed = ex.server().seed("meeting").getAsJsonObject();
        String applicant = str(JsonParser.parseString(ex.body()), "VL_APPLICANT");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : seed.getAsJsonArray("meetings")) {
            if (e.getAsJsonObject().getAsJsonArray("attendees").contains(new JsonPrimitive(applicant))) {
                JsonObject meeting = e.getAsJsonObject().deepCopy();
                meeting.remove("attendees");
                meeting.addProperty("LEAVE_ADDRESS", str(seed, "leaveForm") + "&applyid=" + str(e, "APPLY_ID"));
                found.add(meeting);
            }
        }
        found.sort((a, b) -> str(a, "START_TIME").compareTo(str(b, "START_TIME")));
        JsonArray list = new JsonArray();
        for (JsonObject meeting : found) {
            list.add(meeting);
        }
        JsonObject answer = new JsonObject();
        answer.add("MEETING_LIST", list);
        ex.json(answer);
    }

    /**
     * A new document of the form: S_IsNewDoc 1, its name in #S_Title, the fields and TFE.Save, which posts
     * them (the variables the app's injected workflowCopy.js reads are empty on a new document).
     */
    private static String page(Exchange ex, JsonObject form) {
        JsonObject meeting = meeting(ex, ex.param("applyid"));
        return "<html><head><meta charset=\"utf-8\"><title>" + str(form, "name") + "</title>\n<script>\n"
                + "var S_IsNewDoc = 1;\nvar S_Opera = [];\nvar S_SubmitOpera = [];\nvar S_Remind = \"\";\n"
                + "var S_RemindEditable = false;\nvar S_Interrupted = false;\n"
                + "var TFE = {Save: function () { document.getElementById('S_Form').submit(); }};\n</script></head>\n"
                + "<body><form id=\"S_Form\" method=\"post\" action=\"/" + str(form, "path") + "?OpenForm&Seq=1\">\n"
                + "<h3 id=\"S_Title\">" + str(form, "name") + "</h3>\n<table>"
                + "<tr><td>申请人</td><td>" + str(ex.user(), "userName") + "</td></tr>"
                + (meeting == null ? "" : "<tr><td>会议</td><td>" + str(meeting, "MEETING_NAME") + " " + str(meeting, "START_TIME")
                + "<input type=\"hidden\" name=\"applyid\" value=\"" + str(meeting, "APPLY_ID") + "\"></td></tr>")
                + "<tr><td>事由</td><td><textarea name=\"txReason\"></textarea></td></tr>"
                + "<tr><td>开始日期</td><td><input type=\"date\" name=\"txStartDate\"></td></tr>"
                + "<tr><td>结束日期</td><td><input type=\"date\" name=\"txEndDate\"></td></tr></table>\n"
                + "</form></body></html>\n";
    }

    /**
     * Saves a new document: the workflow service starts it, with the fields typed in it, as the user's draft
     * (first in their pending list), and the answer sends the page on to the saved document, the workflow's
     * own form page (S_IsNewDoc 0).
     */
    private static void save(Exchange ex, JsonObject form, String node) throws IOException {
        JsonObject meeting = meeting(ex, ex.param("applyid"));
        String title = str(form, "name") + (meeting == null ? "" : "-" + str(meeting, "MEETING_NAME")) + "-"
                + str(ex.user(), "userName") + "-" + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        JsonObject fields = new JsonObject();
        for (String[] field : new String[][]{{"事由", "txReason"}, {"开始日期", "txStartDate"}, {"结束日期", "txEndDate"}}) {
            fields.addProperty(field[0], ex.param(field[1], ""));
        }
        JsonElement definition = ex.server().seed("newflow").getAsJsonObject().getAsJsonObject("processes").get(str(form, "wf"));
        ex.addHeader("Location", WorkflowService.start(ex, node, str(form, "wf"),
                definition == null ? null : definition.getAsJsonObject(), title, fields));
        ex.send(302, "text/html", "");
    }
}
