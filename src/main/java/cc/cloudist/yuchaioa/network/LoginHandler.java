/*
 * Logs in as a chain of requests: a form POST to the login page, then the login-info agent, whose
 * values are saved to preferences. Next the session cookie is copied to other hosts, then the
 * mail-info agent is called, and only after that is the callback told of success. Each step queues
 * the next from its listener, so the order is fixed, and a failure in the first two steps ends the
 * chain with a code. validateLogin and getMailServiceInfo reuse the agents outside this chain. The
 * shared state is RequestManager's cookie store and the default preferences.
 */
package cc.cloudist.yuchaioa.network;

import android.content.Context;
import android.preference.PreferenceManager;

import cc.cloudist.yuchaioa.YuchaiApp;
import cc.cloudist.yuchaioa.model.Server;
import cc.cloudist.yuchaioa.utils.LogUtils;
import cc.cloudist.yuchaioa.utils.PrefUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in to the OA (Domino) server, stores what the app later reads through PrefUtils and
 * MailUrl, and lets the session cookie reach every host the app talks to.
 * Failure codes: 0 wrong user or password (or no session), 1 and 2 network, 3 answer not
 * understood, 4 account not allowed on mobile.
 */
public class LoginHandler {

    /**
     * onLoginSucceed receives the session cookie's value, which is null when the store holds no
     * such cookie for the host asked.
     */
    public interface CallBack {
        void onLoginFailed(int code);

        void onLoginSucceed(String cookie);
    }

    /**
     * getSessionToken finds the session by this cookie name, and shareSession writes the copied
     * cookie under the same name.
     */
    private static final String SESSION_COOKIE = "DomAuthSessId";
    // the fixed hosts of RequestManager and the screens; the stored host, the servers and the
    // mail host are added from what the server answers
    private static final List<String> HOSTS = Arrays.asList("oa.company.example", "oadev01.company.example",
            "oadev01.example", "oaapp01.example", "oaapp01.company.example", "mpaas.app.company.example",
            "hwyun.app.company.example", "172.16.90.67", "apps.company.example", "portal.example");

    private final CallBack mCallBack;

    public LoginHandler(CallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Host for the login POST and the first login-info request; subclasses override it to point
     * the whole flow elsewhere. Later steps and validateLogin use PrefUtils.getHost() instead.
     */
    protected String getLoginHost() {
        return "oa.company.example";
    }

    /**
     * Posts the credentials as form values and expects JSON with a status field. A status of ok
     * goes on to fetchLoginInfo, forbidden gives 4, and any other status gives 3. A non-JSON
     * answer gives 0 when it contains the login page link, else 3. A 401 or 403 gives 0, and any
     * other request error gives 1.
     */
    public void login(String username, String password) {
        final String host = getLoginHost();
        GeneralRequest request = new GeneralRequest(Request.Method.POST, "http://" + host + "/names.nsf?Login",
                new Response.Listener<HttpResponse>() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        String status;
                        try {
                            // getString throws JSONException both when the body is not JSON and
                            // when status is missing, so both cases take the catch branch.
                            status = new JSONObject(response.body).getString("status");
                        } catch (JSONException e) {
                            // a login page again: the user or the password is wrong
                            mCallBack.onLoginFailed(response.body.contains("names.nsf?Login") ? 0 : 3);
                            return;
                        }
                        if ("ok".equals(status)) {
                            fetchLoginInfo(host);
                        } else {
                            mCallBack.onLoginFailed("forbidden".equals(status) ? 4 : 3);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mCallBack.onLoginFailed(error instanceof AuthError ? 0 : 1);
                    }
                });
        request.form("Username", username);
        request.form("Password", password);
        RequestManager.getInstance().addToRequestQueue(request);
    }

    /**
     * Second step, reached only after a status of ok, when the login POST has left the session
     * cookie in the store for loginHost.
     */
    private void fetchLoginInfo(final String loginHost) {
        ApiRequest<String> request = new ApiRequest<>(Request.Method.GET,
                "http://" + loginHost + "/ecp/sys/ext_service.nsf/ag_GetLoginInfo?openagent", null,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // If no session cookie is stored the token is null. shareSession then
                        // copies nothing, and onLoginSucceed still receives null.
                        final String token = getSessionToken(loginHost);
                        try {
                            // A missing key makes saveLoginInfo throw and gives code 3; the keys
                            // saved before the missing one stay saved.
                            saveLoginInfo(new JSONObject(response));
                        } catch (JSONException e) {
                            mCallBack.onLoginFailed(3);
                            return;
                        }
                        // Runs after saveLoginInfo, so shareSession reads the newly stored host
                        // and server list.
                        shareSession(token, loginHost);
                        // the main screen opens right after: the mail values must be there
                        fetchMailInfo(new Runnable() {
                            @Override
                            public void run() {
                                mCallBack.onLoginSucceed(token);
                            }
                        });
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A 401 or 403 here means the session from the POST was refused, giving 0.
                        // Other errors give 2 rather than 1, which tells this step apart from the
                        // POST.
                        mCallBack.onLoginFailed(error instanceof AuthError ? 0 : 2);
                    }
                });
        RequestManager.getInstance().addToRequestQueue(request);
    }

    /**
     * Copies the login-info answer into preferences under fixed keys, with nodes and servers
     * stored as JSON array text. Saves happen one by one, so a missing key stops the run partway
     * through.
     */
    private static void saveLoginInfo(JSONObject info) throws JSONException {
        Context context = YuchaiApp.getApp();
        PrefUtils.saveStringData(context, "host", info.getString("host"));
        PrefUtils.saveStringData(context, "S_UserNode", info.getString("node"));
        PrefUtils.saveStringData(context, "S_UserName", info.getString("userName"));
        PrefUtils.saveStringData(context, "userId", info.getString("userId"));
        PrefUtils.saveStringData(context, "portalUserId", info.getString("portalUserId"));
        PrefUtils.saveStringData(context, "announceNsf", info.getString("announceNsf"));
        PrefUtils.saveStringData(context, "postNsf", info.getString("postNsf"));
        PrefUtils.saveStringData(context, "nodes", info.getJSONArray("nodes").toString());
        // shareSession later reads this array back with Gson as Server objects and uses each
        // txSMTPFullHostDomain as a host.
        PrefUtils.saveStringData(context, "S_Servers", info.getJSONArray("servers").toString());
    }

    /**
     * Checks that the session is still valid (0 when it is not).
     */
    public static void validateLogin(final CallBack callBack) {
        // Asks the stored host rather than getLoginHost(). Any answer that parses as a JSON object
        // counts as valid, and nothing from it is saved.
        final String host = PrefUtils.getHost();
        ApiRequest<String> request = new ApiRequest<>(Request.Method.GET,
                "http://" + host + "/ecp/sys/ext_service.nsf/ag_GetLoginInfo?openagent", null,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            new JSONObject(response);
                        } catch (JSONException e) {
                            callBack.onLoginFailed(3);
                            return;
                        }
                        callBack.onLoginSucceed(getSessionToken(host));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callBack.onLoginFailed(error instanceof AuthError ? 0 : 1);
                    }
                });
        RequestManager.getInstance().addToRequestQueue(request);
    }

    /**
     * Fetches where the user's mail lives, for MailUrl.
     */
    public static void getMailServiceInfo(Context context) {
        fetchMailInfo(null);
    }

    /**
     * Saves the five mail values and then shares the session with the mail host. done runs whether
     * the request succeeds, the answer lacks a key, or the request fails, so a login finishes even
     * without mail info.
     */
    private static void fetchMailInfo(final Runnable done) {
        final String host = PrefUtils.getHost();
        ApiRequest<String> request = new ApiRequest<>(Request.Method.GET,
                "http://" + host + "/ecp/sys/ext_service.nsf/ag_GetMailInfo?openagent", null,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject info = new JSONObject(response);
                            Context context = YuchaiApp.getApp();
                            PrefUtils.saveStringData(context, "mail_host", info.getString("host"));
                            PrefUtils.saveStringData(context, "mail_uname", info.getString("uname"));
                            PrefUtils.saveStringData(context, "mail_inbox", info.getString("inbox"));
                            PrefUtils.saveStringData(context, "mail_node", info.getString("node"));
                            PrefUtils.saveStringData(context, "mail_uid", info.getString("uid"));
                            // MailUrl.host() reads mail_host, which was saved just above, so the
                            // cookie goes to the mail host just fetched.
                            shareSession(getSessionToken(host), MailUrl.host());
                        } catch (JSONException e) {
                            // A missing key stops the saves partway and skips sharing the session;
                            // values saved earlier remain.
                            LogUtils.debug("mail info: " + e);
                        }
                        if (done != null) {
                            done.run();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.debug("mail info: " + error);
                        if (done != null) {
                            done.run();
                        }
                    }
                });
        RequestManager.getInstance().addToRequestQueue(request);
    }

    private static String getSessionToken(String host) {
        for (HttpCookie cookie : RequestManager.getInstance().getCookieManager().getCookieStore()
                .get(URI.create("http://" + host + "/"))) {
            if (SESSION_COOKIE.equals(cookie.getName())) {
                return cookie.getValue();
            }
        }
        return null;
    }

    /**
     * Sets the session cookie for the given host, the stored host, the servers and the fixed
     * hosts, through the cookie manager (which also hands it to the WebViews).
     */
    private static void shareSession(String token, String host) {
        if (token == null) {
            return;
        }
        // Copied because Arrays.asList returns a fixed-size list that cannot grow.
        List<String> hosts = new ArrayList<>(HOSTS);
        hosts.add(host);
        hosts.add(PrefUtils.getHost());
        // With no S_Servers value the empty string makes Gson return null, which the check below
        // handles.
        Server[] servers = new Gson().fromJson(PreferenceManager
                .getDefaultSharedPreferences(YuchaiApp.getApp()).getString("S_Servers", ""), Server[].class);
        if (servers != null) {
            for (Server server : servers) {
                hosts.add(server.txSMTPFullHostDomain);
            }
        }
        ProxyCookieManager cookieManager = RequestManager.getInstance().getCookieManager();
        for (String name : hosts) {
            try {
                // Each host gets a Set-Cookie header as if that server had sent it.
                // ProxyCookieManager.put stores it and also copies it into the WebView cookie
                // store. Example: token abc gives DomAuthSessId=abc; Path=/.
                cookieManager.put(URI.create("http://" + name + "/"), Collections.singletonMap("Set-Cookie",
                        Collections.singletonList(SESSION_COOKIE + "=" + token + "; Path=/")));
            } catch (IOException | IllegalArgumentException e) {
                LogUtils.debug("cookie for " + name + ": " + e);
            }
        }
    }
}
