// Stand-in for the office client's core OA (Domino) services, which can't be had here: the login
// (names.nsf), the login and mail-file information agents, the login statistic and the app's version file.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * names.nsf?Login, ag_GetLoginInfo, ag_GetMailInfo, X2 ag_AddLoginMessage and X3 /apps/NAME.json
 * (from "apps" in users.json).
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
                // A successful login answers with this JSON in this stub, while Domino's
                // names.nsf?Login answers a successful login with a redirect.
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
                nodes.add(ex.server().node(id.getAsString()));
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
        } else {
            return false;
        }
        return true;
    }
}
