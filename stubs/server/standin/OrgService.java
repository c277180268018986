// Stand-in for the office client's organisation databases (twi_alldepartment, twi_allrole, twi_alluser and
// the org-tree search agent of twi_allconfig), which can't be had here.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * C1: vws_DepartmentByNode / vws_RoleByNode (categorised by txNode) and vws_UserByAll (categorised by
 * department "dept" and by role "members") as readviewentries XML, each entry's first column holding the
 * entry's fields as JSON without braces; RestrictToCategory, start (1-based) and count page the category.
 * C2: ag_SearchOrgTree, a JSON array of {Name, value} over the kinds listed in "contain" (U;R;D;N) whose
 * name or value holds Verify.
 */
class OrgService implements Service {

    @Override
    public boolean handle(Exchange ex) throws IOException {
        JsonObject org = ex.server().seed("org").getAsJsonObject();
        String[] m = ex.match("/ecp/sys/twi_all(department|role|user)\\.nsf/(vws_DepartmentByNode|vws_RoleByNode|vws_UserByAll)");
        if (m != null && "readviewentries".equals(ex.cmd())) {
            String category = String.valueOf(ex.param("RestrictToCategory"));
            List<JsonObject> rows = new ArrayList<JsonObject>();
            if (m[1].equalsIgnoreCase("user")) {
                for (JsonElement e : org.getAsJsonArray("users")) {
                    JsonObject user = e.getAsJsonObject();
                    if (category.equals(user.get("dept").getAsString()) || inRole(org, category, user)) {
                        rows.add(user);
                    }
                }
            } else {
                for (JsonElement e : org.getAsJsonArray(m[1].equalsIgnoreCase("role") ? "roles" : "departments")) {
                    if (category.equals(e.getAsJsonObject().get("txNode").getAsString())) {
                        rows.add(e.getAsJsonObject());
                    }
                }
            }
            ex.viewEntries(rows, 1000, (position, row) -> {
                JsonObject fields = row.deepCopy();
                fields.remove("dept");
                fields.remove("members");
                return Exchange.jsonEntry(position, fields.get("txID").getAsString(), fields);
            });
        } else if (ex.match("/ecp/sys/twi_allconfig\\.nsf/ag_SearchOrgTree") != null) {
            String text = ex.param("Verify", "").trim().toLowerCase(Locale.ROOT);
            String contain = String.valueOf(ex.param("contain"));
            JsonArray found = new JsonArray();
            if (!text.isEmpty()) {
                search(found, org.getAsJsonArray("users"), contain.contains("U"), text);
                search(found, org.getAsJsonArray("roles"), contain.contains("R"), text);
                search(found, org.getAsJsonArray("departments"), contain.contains("D"), text);
                search(found, ex.server().seed("users").getAsJsonObject().getAsJsonArray("nodes"), contain.contains("N"), text);
            }
            ex.json(found);
        } else {
            return false;
        }
        return true;
    }

    private static boolean inRole(JsonObject org, String roleId, JsonObject user) {
        for (JsonElement e : org.getAsJsonArray("roles")) {
            JsonObject role = e.getAsJsonObject();
            if (role.get("txID").getAsString().equals(roleId) && role.getAsJsonArray("members").contains(user.get("txID"))) {
                return true;
            }
        }
        return false;
    }

    /** Name: txName (txUserName for people); value: the mail name before '@', else the full name, else the id. */
    private static void search(JsonArray found, JsonArray entries, boolean wanted, String text) {
        for (JsonElement e : wanted ? entries : new JsonArray()) {
            JsonObject o = e.getAsJsonObject();
            String name = (o.has("txName") ? o.get("txName") : o.get("txUserName")).getAsString();
            String value = o.has("txDominoMail") ? o.get("txDominoMail").getAsString().split("@")[0]
                    : o.has("txFullName") ? o.get("txFullName").getAsString() : o.get("txID").getAsString();
            if (name.toLowerCase(Locale.ROOT).contains(text) || value.toLowerCase(Locale.ROOT).contains(text)) {
                JsonObject hit = new JsonObject();
                hit.addProperty("Name", name);
                hit.addProperty("value", value);
                found.add(hit);
            }
        }
    }
}
