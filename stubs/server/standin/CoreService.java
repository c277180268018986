// Stand-in for the office client's core OA (Domino) services, which can't be had here: the login
// (names.nsf), the login and mail-file information agents, the login statistic, the unread-mail and
// pending-workflow counters and the app's version file.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * names.nsf?Login, ag_GetLoginInfo, ag_GetMailInfo, X2 ag_AddLoginMessage, M9 pa_GetUnreadCount,
 * W4 ag_getMyNodePending and X3 /apps/NAME.json (from "apps" in users.json).
 */
class CoreService implements Service {

    @Override
    public boolean handle(Exchange ex) throws IOException {
        JsonObject users = ex.server().seed("users").getAsJsonObject();
        JsonObject user = ex.user();
        String[] m;
        if (ex.match("/names\\.nsf") != null && "login".equals(ex.cmd())) {
            JsonObject found = ex.server().user(String.valueOf(ex.param("Username")));
            if (!"POST".equals(ex.method()) || found == null
                    || !found.get("password").getAsString().equals(ex.param("Password"))) {
                ex.loginPage(200);
            } else if (!found.get("mobile").getAsBoolean()) {
                ex.send(200, "application/json", "{\"status\":\"forbidden\"}");
            } else {
                String token = ex.server().login(found.get("userId").getAsString());
                ex.addHeader("Set-Cookie", OaServer.SESSION_COOKIE + "=" + token + "; Path=/");
                ex.send(200, "application/json", "{\"status\":\"ok\"}");
            }
        } else if ((m = ex.match("/apps/([^/]+)\\.json")) != null) {
            JsonElement app = users.getAsJsonObject("apps").get(m[1]);
            if (app == null) {
                return false;
            }
            ex.json(app);
        } else if (ex.match(".*/ext_service\\.nsf/ag_GetLoginInfo") != null) {
            JsonObject info = new JsonObject();
            info.addProperty("host", ex.host());
            for (String key : new String[]{"node", "userName", "userId", "portalUserId", "announceNsf", "postNsf"}) {
                info.add(key, user.get(key));
            }
            JsonArray nodes = new JsonArray();
            for (JsonElement id : user.getAsJsonArray("nodes")) {
                for (JsonElement node : users.getAsJsonArray("nodes")) {
                    if (node.getAsJsonObject().get("txID").equals(id)) {
                        nodes.add(node);
                    }
                }
            }
            info.add("nodes", nodes);
            info.add("servers", users.get("servers"));
            ex.json(info);
        } else if (ex.match(".*/ext_service\\.nsf/ag_GetMailInfo") != null) {
            ex.json(user.get("mail"));
        } else if (ex.match(".*/ext_service\\.nsf/ag_AddLoginMessage") != null) {
            JsonObject stat = new JsonObject();
            stat.addProperty("VL_USERID", ex.param("Userid"));
            stat.addProperty("VL_USERNAME", ex.param("Username"));
            stat.addProperty("VL_LOGINDATE", ex.param("LoginDate"));
            stat.addProperty("VL_LOGINMACHINE", ex.param("LoginMachine"));
            users.getAsJsonArray("loginStats").add(stat);
            ex.json(stat);
        } else if ((m = ex.match("/mail/([^/]+)\\.nsf/pa_GetUnreadCount")) != null) {
            String callback = ex.param("callback") != null ? ex.param("callback") : "jsonp";
            ex.send(200, "application/javascript", callback + "({\"count\":" + unreadMail(ex.server(), m[1]) + "})");
        } else if ((m = ex.match("/ecp/([^/]+)/sys/twi_workflow\\.nsf/ag_getMyNodePending")) != null) {
            JsonArray pending = pending(ex.server(), ex.userId(), m[1]);
            JsonArray page = new JsonArray();
            for (int i = 0; i < pending.size() && i < ex.intParam("count", pending.size()); i++) {
                page.add(pending.get(i));
            }
            JsonObject view = new JsonObject();
            view.addProperty("@toplevelentries", pending.size());
            view.add("viewentry", page);
            ex.json(view);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Unread mail in the inbox of mail file uname, from seed/mail.json (0 while it does not exist):
     * the entries of "mails" with that "uname", "folder" equal to the owner's inbox view ("($Inbox)") and
     * "unread" true. The mail area adapts this if its seed takes another shape.
     */
    static int unreadMail(OaServer server, String uname) {
        JsonElement mail = server.seed("mail");
        JsonElement inbox = null;
        for (JsonElement e : server.seed("users").getAsJsonObject().getAsJsonArray("users")) {
            JsonObject box = e.getAsJsonObject().getAsJsonObject("mail");
            if (box.get("uname").getAsString().equalsIgnoreCase(uname)) {
                inbox = box.get("inbox");
            }
        }
        int count = 0;
        if (mail != null && inbox != null) {
            for (JsonElement e : mail.getAsJsonObject().getAsJsonArray("mails")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("uname").getAsString().equalsIgnoreCase(uname) && inbox.equals(o.get("folder"))
                        && o.has("unread") && o.get("unread").getAsBoolean()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * The user's pending workflows in node, from seed/workflow.json (none while it does not exist): the
     * entries of "workflows" with that "node" whose "pending" array holds the userId. The workflow area
     * adapts this if its seed takes another shape.
     */
    static JsonArray pending(OaServer server, String userId, String node) {
        JsonElement seed = server.seed("workflow");
        JsonArray pending = new JsonArray();
        if (seed != null) {
            for (JsonElement e : seed.getAsJsonObject().getAsJsonArray("workflows")) {
                JsonObject o = e.getAsJsonObject();
                if (node.equalsIgnoreCase(o.get("node").getAsString()) && o.has("pending")) {
                    for (JsonElement id : o.getAsJsonArray("pending")) {
                        if (id.getAsString().equalsIgnoreCase(userId)) {
                            pending.add(o);
                            break;
                        }
                    }
                }
            }
        }
        return pending;
    }
}
