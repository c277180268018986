// Stand-in for the office client's address book agents (ext_service.nsf: the address book, companies and
// child organisations) and its out-of-office database (ext/ext_outinfo.nsf), which can't be had here.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * C3 ag_UserAddressBook, C4 ag_GetYuchaiCompany, C5 ag_GetChildOrganizations over seed/contacts.json;
 * O1 pg_GetOutInfo, O2 fm_OutInfo?openform, O3 0/UNID?opendocument, O5 ag_OutInfoSave over seed/outinfo.json.
 */
class ContactsService implements Service {

    @Override
    public boolean handle(Exchange ex) throws IOException {
        String[] m;
        if (ex.match(".*/ext_service\\.nsf/ag_UserAddressBook") != null) {
            addressBook(ex);
        } else if (ex.match(".*/ext_service\\.nsf/ag_GetYuchaiCompany") != null) {
            JsonObject answer = new JsonObject();
            answer.add("companyList", children(ex.server(), "ROOT"));
            ex.json(answer);
        } else if (ex.match(".*/ext_service\\.nsf/ag_GetChildOrganizations") != null) {
            JsonObject answer = new JsonObject();
            answer.add("organizationList", children(ex.server(), String.valueOf(ex.param("PARENT_ORG"))));
            ex.json(answer);
        } else if (ex.match("/ecp/[^/]+/ext/ext_outinfo\\.nsf/pg_GetOutInfo") != null) {
            JsonObject note = activeNote(ex.server(), ex.userId(), null);
            ex.html(note == null
                    ? "<html><body>\n<script>location.href=\"fm_OutInfo?OpenForm\";</script>\n</body></html>"
                    : "<html><body>\n<script>location.href=\"0/" + note.get("unid").getAsString()
                    + "?OpenDocument\";</script>\n</body></html>");
        } else if (ex.match("/ecp/[^/]+/ext/ext_outinfo\\.nsf/fm_OutInfo") != null && "GET".equals(ex.method())) {
            ex.html("<html><head><script>\nvar S_DocUNID = \"" + OaServer.unid() + "\";\n</script></head>"
                    + "<body><form name=\"_fm_OutInfo\" method=\"post\" action=\"fm_OutInfo?OpenForm&amp;Seq=1\">"
                    + "</form></body></html>");
        } else if ((m = ex.match("/ecp/[^/]+/ext/ext_outinfo\\.nsf/0/([0-9A-Fa-f]{32})")) != null) {
            JsonObject note = null;
            for (JsonElement e : notes(ex.server())) {
                if (e.getAsJsonObject().get("unid").getAsString().equalsIgnoreCase(m[1])) {
                    note = e.getAsJsonObject();
                }
            }
            if (note == null) {
                return false;
            }
            StringBuilder table = new StringBuilder("<table class=\"outinfo\">");
            String[][] rows = {{"发布者", "author"}, {"留言时间", "time"}, {"外出事由", "reason"}, {"外出地点", "position"},
                    {"外出时间", "date"}, {"留言对象", "towhoname"}, {"邮件通知", "mailto"}, {"事务委托", "taskname"},
                    {"备注", "remark"}};
            for (String[] row : rows) {
                String value = Exchange.esc(note.get(row[1]).getAsString());
                table.append("\n<tr><td>").append(row[0]).append("</td><td>")
                        .append("date".equals(row[1]) ? "\n  " + value + "\n" : value).append("</td></tr>");
            }
            ex.html("<html><head><title>外出留言</title></head><body>\n" + table + "\n</table>\n</body></html>");
        } else if (ex.match("/ecp/[^/]+/ext/ext_outinfo\\.nsf/ag_OutInfoSave") != null) {
            JsonObject note = "0".equals(ex.param("_action")) ? activeNote(ex.server(), ex.userId(), ex.param("_unid")) : null;
            if (note == null) {
                ex.html("<script>alert(\"注销失败：没有找到您的有效外出留言\");</script>");
            } else {
                note.addProperty("active", false);
                ex.html("<script>alert(\"注销成功\");</script>");
            }
        } else {
            return false;
        }
        return true;
    }

    /** C3: KEYWORD is "child/dept/company" (the picker's path) or free text; PAGENUM from 1, PAGESIZE rows. */
    private static void addressBook(Exchange ex) throws IOException {
        OaServer server = ex.server();
        String keyword = ex.param("KEYWORD", "").trim();
        String root = null;
        if (keyword.contains("/")) {
            String[] names = keyword.split("/");
            String parent = "ROOT";
            for (int i = names.length - 1; i >= 0 && parent != null; i--) {
                String code = null;
                for (JsonElement org : children(server, parent)) {
                    if (org.getAsJsonObject().get("ORGANIZATION_NAME").getAsString().equals(names[i])) {
                        code = org.getAsJsonObject().get("ORGANIZATION_CODE").getAsString();
                    }
                }
                parent = code;
            }
            root = parent == null ? "" : parent;
        }
        JsonArray found = new JsonArray();
        for (JsonElement e : server.seed("contacts").getAsJsonObject().getAsJsonArray("contacts")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            String org = c.get("ORGANIZATION_CODE").getAsString();
            String path = "";
            boolean under = false;
            for (JsonObject o = org(server, org); o != null; o = org(server, o.get("PARENT_ORGANIZATION").getAsString())) {
                path = o.get("ORGANIZATION_NAME").getAsString() + (path.isEmpty() ? "" : "/" + path);
                under |= o.get("ORGANIZATION_CODE").getAsString().equals(root);
                c.addProperty("COMPANY_CODE", o.get("ORGANIZATION_CODE").getAsString());
                c.addProperty("COMPANY_NAME", o.get("ORGANIZATION_NAME").getAsString());
            }
            c.addProperty("EMPLOYEE_ID", c.get("EMPLOYEE_CODE").getAsString());
            c.addProperty("ORGANIZATION_NAME", org(server, org).get("ORGANIZATION_NAME").getAsString());
            c.addProperty("CUR_ORGANIZATION_CODE", org);
            c.addProperty("TEXT_ATTRIBUTE1", path);
            boolean match = root != null ? under : keyword.isEmpty()
                    || (c.get("EMPLOYEE_NAME").getAsString() + "|" + c.get("EMPLOYEE_CODE").getAsString() + "|"
                    + c.get("PHONE").getAsString() + "|" + c.get("OFFICE_PHONE").getAsString() + "|" + path).contains(keyword);
            if (match) {
                found.add(c);
            }
        }
        int size = Math.max(1, ex.intParam("PAGESIZE", 20));
        JsonArray page = new JsonArray();
        for (JsonElement c : Exchange.slice(found.asList(), (Math.max(1, ex.intParam("PAGENUM", 1)) - 1) * size, size)) {
            page.add(c);
        }
        JsonObject dataList = new JsonObject();
        dataList.add("UserInfoAddressBook", page);
        JsonObject answer = new JsonObject();
        answer.addProperty("result", "success");
        answer.add("dataList", dataList);
        ex.json(answer);
    }

    private static JsonArray children(OaServer server, String parent) {
        JsonArray list = new JsonArray();
        for (JsonElement e : server.seed("contacts").getAsJsonObject().getAsJsonArray("organizations")) {
            if (e.getAsJsonObject().get("PARENT_ORGANIZATION").getAsString().equals(parent)) {
                list.add(e);
            }
        }
        return list;
    }

    private static JsonObject org(OaServer server, String code) {
        for (JsonElement e : server.seed("contacts").getAsJsonObject().getAsJsonArray("organizations")) {
            if (e.getAsJsonObject().get("ORGANIZATION_CODE").getAsString().equals(code)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray notes(OaServer server) {
        return server.seed("outinfo").getAsJsonObject().getAsJsonArray("notes");
    }

    /** The user's note that is still in force (with this unid, when one is given), or null. */
    private static JsonObject activeNote(OaServer server, String userId, String unid) {
        for (JsonElement e : notes(server)) {
            JsonObject note = e.getAsJsonObject();
            if (note.get("userId").getAsString().equalsIgnoreCase(userId) && note.get("active").getAsBoolean()
                    && (unid == null || note.get("unid").getAsString().equalsIgnoreCase(unid))) {
                return note;
            }
        }
        return null;
    }
}
