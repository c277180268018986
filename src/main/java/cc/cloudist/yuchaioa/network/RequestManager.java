/*
 * Builds the app's HTTP requests for mail, workflow, contacts, posts, announcements, cloud files
 * and version checks, each as a typed Volley request that parses the server reply into a model or
 * a success flag. A single instance is created once through createInstance and then fetched with
 * getInstance; creating it sets up one Volley queue and installs a process-wide cookie handler, so
 * later requests share session cookies. Each builder fills in host, database path and parameters,
 * mostly from MailUrl, PrefUtils or the dev/production switch, and returns the request without
 * sending it. Callers then hand the request to addToRequestQueue, which applies a common retry
 * policy before queueing.
 */
package cc.cloudist.yuchaioa.network;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;

import cc.cloudist.yuchaioa.Constants;
import cc.cloudist.yuchaioa.model.AnnounceList;
import cc.cloudist.yuchaioa.model.ContactsList;
import cc.cloudist.yuchaioa.model.LoginStat;
import cc.cloudist.yuchaioa.model.Mail;
import cc.cloudist.yuchaioa.model.MailList;
import cc.cloudist.yuchaioa.model.PostsList;
import cc.cloudist.yuchaioa.model.Receiver;
import cc.cloudist.yuchaioa.model.ReceiverList;
import cc.cloudist.yuchaioa.model.SearchMailList;
import cc.cloudist.yuchaioa.model.SubmitModel;
import cc.cloudist.yuchaioa.model.Version;
import cc.cloudist.yuchaioa.model.WorkFlowDescribe;
import cc.cloudist.yuchaioa.model.WorkFlowFileList;
import cc.cloudist.yuchaioa.model.WorkFlowHistoryList;
import cc.cloudist.yuchaioa.model.WorkFlowList;
import cc.cloudist.yuchaioa.model.YunPanFileList;
import cc.cloudist.yuchaioa.utils.LogUtils;
import cc.cloudist.yuchaioa.utils.PrefUtils;
import cc.cloudist.yuchaioa.utils.Utils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.facebook.stetho.okhttp.StethoInterceptor;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.OkHttpClient;

import im.amomo.volley.OkRequest;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton; every request builder depends on the host, node and user values that
 * PrefUtils and MailUrl hold at the moment it is called.
 */
public class RequestManager {
    /**
     * Shared Volley queue created once in the constructor; every request passed to
     * addToRequestQueue goes through it.
     */
    private RequestQueue mRequestQueue;
    /**
     * Set only by createInstance; stays null until then, and getInstance throws while it is null.
     */
    private static RequestManager instance;
    /**
     * Cookie store installed as the JVM-wide default handler, kept here so other code can reach
     * the same session cookies through getCookieManager.
     */
    private ProxyCookieManager mCookieManager;

    /**
     * Private so the only way in is createInstance, which guarantees the cookie handler is
     * installed once rather than replaced by each new instance.
     */
    private RequestManager(Context context) {
        OkHttpClient client = new OkHttpClient();
        client.networkInterceptors().add(new StethoInterceptor());
        mRequestQueue = Volley.newRequestQueue(context);
        // CookieSyncManager must be created with a context before its shared instance can be
        // fetched, so this runs ahead of any cookie syncing.
        CookieSyncManager.createInstance(context);
        mCookieManager = new ProxyCookieManager(CookiePolicy.ACCEPT_ALL);
        // Volley's default stack on current Android uses HttpURLConnection, which reads cookies
        // from the default CookieHandler, so this makes every queued request send and store
        // cookies through mCookieManager.
        CookieHandler.setDefault(mCookieManager);
    }

    /**
     * Synchronized so two threads calling it at once cannot build two queues; a second call after
     * success is a no-op and keeps the first context.
     */
    public static synchronized void createInstance(Context context) {
        if(instance == null) {
            instance = new RequestManager(context);
        }
    }

    /**
     * Not synchronized; it relies on createInstance having completed earlier, usually at app
     * start, and fails fast otherwise.
     */
    public static RequestManager getInstance() {
        if(instance == null) {
            throw new IllegalStateException(RequestManager.class.getSimpleName() +
                    " is not initialized, call createInstance(..) method first.");
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    /**
     * Every request built below is expected to come through here so it gets the same retry policy
     * before being queued.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        // Initial timeout 30000 ms with two retries, so up to three attempts; with a backoff
        // multiplier of 1.0 Volley adds the current timeout to itself after each failure, giving
        // 30 s, 60 s and then 120 s.
        req.setRetryPolicy(new DefaultRetryPolicy(30000, 2, 1.0f));
        getRequestQueue().add(req);
    }

    public ProxyCookieManager getCookieManager() {
        return mCookieManager;
    }

    /**
     * Lists one page of a mail folder; type selects the folder view and start/limit page through
     * its entries.
     */
    public XRequest<MailList> fetchMailList(int type, int start, int limit,
                                            Response.Listener<MailList> listener, Response.ErrorListener errorListener) {
        String url = "http://%1$s/mail/%2$s.nsf/%3$s?readviewentries";
        String typeMsg;
        // Type 1 is drafts, 2 sent, 3 follow-up and 4 trash; 0 or any other value falls through to
        // the inbox view name supplied by MailUrl.
        switch (type) {
            case 1:
                typeMsg = "($WebDrafts)";
                break;
            case 2:
                typeMsg = "($WebSent)";
                break;
            case 3:
                typeMsg = "($WebFollowUp)";
                break;
            case 4:
                typeMsg = "($WebTrash)";
                break;
            default:
                typeMsg = MailUrl.inbox();
                break;
        }
        // Fills host, user mail database name and view name in that order, e.g. type 2 produces a
        // path ending in the sent view with readviewentries.
        url = String.format(url, MailUrl.host(), MailUrl.uname(), typeMsg);
        XRequest<MailList> request = new XRequest<>(Request.Method.GET, url,
                MailList.class, listener, errorListener);
        request.param("start", String.valueOf(start));
        request.param("count", String.valueOf(limit));
        // Current time in milliseconds makes each URL unique, so no response cached for an
        // identical earlier URL is reused.
        request.param("_", String.valueOf(System.currentTimeMillis()));
        return request;
    }

    /**
     * Fetches one mail by uid and parses it into Mail by hand, because the body is not plain JSON
     * and needs trimming first.
     */
    public GeneralRequest fetchMailDetail(String uid,
                                          final Response.Listener<Mail> listener, Response.ErrorListener errorListener) {
        String url = "http://%1$s/ecp/sys/ext_service.nsf/ag_MailService?OpenAgent";
        // In dev mode the mail host is used; otherwise the fixed production host is written into
        // the URL.
        if (Constants.ENV_DEV) {
            url = String.format(url, MailUrl.host());
        } else {
            url = String.format(url, "oa.company.example");
        }
        final Type type = new TypeToken<Mail>() {
        }.getType();
        GeneralRequest request = new GeneralRequest(Request.Method.GET, url, new Response.Listener<HttpResponse>() {
            @Override
            public void onResponse(HttpResponse response) {
                String s = response.body;
                // strip the characters wrapped around the JSON payload
                s = s.substring(1, s.length() - 2);
                LogUtils.debug(s);
                // Gson failures here are not caught, so a malformed payload throws instead of
                // reaching errorListener.
                Mail mail = new Gson().fromJson(s, type);
                listener.onResponse(mail);
            }
        }, errorListener);
        // m, r, a are fixed values; u is the mail id, s the mail server node and d the user's mail
        // database name.
        request.param("m", "1");
        request.param("r", "1");
        request.param("a", "3");
        request.param("u", uid);
        request.param("s", MailUrl.node());
        request.param("d", MailUrl.uname());
        request.param("_", String.valueOf(System.currentTimeMillis()));
        return request;
    }

    /**
     * Moves the given mails to trash, or deletes them outright when complete is true, by posting
     * the same form the web client uses from the inbox view.
     */
    public ApiRequest<String> deleteMails(boolean complete, final ArrayList<String> idlist,
                                          final Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        // The doubled percent signs become a single one after String.format, so the URL ends up
        // with %20 as the encoded space in the view name.
        String url = "http://%1$s/mail/%2$s.nsf/$$ViewTemplate%%20for" +
                "%%20($WebInboxNotFolder)?OpenForm&Seq=1";
        url = String.format(url, MailUrl.host(), MailUrl.uname());
        final Type type = new TypeToken<String>() {
        }.getType();
        ApiRequest<String> request = new ApiRequest<>(Request.Method.POST, url, type, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Reply text is not parsed; only its prefix decides success, and both reply
                // prefixes checked here count as success for a delete.
                if (response.startsWith("TWI.Mail") || response.startsWith("FlexgridReload")) {
                    listener.onResponse(true);
                } else {
                    listener.onResponse(false);
                }
            }
        }, errorListener);
        // The Referer is built to match the inbox page the form would normally be submitted from.
        request.header("Referer", String.format("http://%1$s/mail/%2$s.nsf/%3$s?openview&ShowCheckBox=true",
                MailUrl.host(), MailUrl.uname(), MailUrl.inbox()));
        // The two __Click values name different form actions; only the complete flag chooses
        // between them, with the user's uid as prefix.
        if (complete) {
            request.form("__Click", String.format("%s.9ebd465392ee851b482577ea000d2378/$Body/0.2764", MailUrl.uid()));
        } else {
            request.form("__Click", String.format("%s.c3acbbd95d35ddb44825792d001cceb0/$Body/0.20C6", MailUrl.uid()));
        }
        request.form("txFolder", "TRASH");
        request.form("_txFolder", "");
        request.form("txMoveType", "0");
        request.form("txFollowUpType", "0");
        // One S_viewCheckBox field per id; an empty list sends none.
        for (String id : idlist) {
            request.form("S_viewCheckBox", id);
        }
        request.form("rp", "100");
        return request;
    }

    /**
     * Sets read, unread or follow-up flags on the given mails with the same inbox form as
     * deleteMails but a different action and txFollowUpType.
     */
    public ApiRequest<String> markMails(Constants.MailMarkType markType, final ArrayList<String> idlist,
                                        final Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        String url = "http://%1$s/mail/%2$s.nsf/$$ViewTemplate%%20for" +
                "%%20($WebInboxNotFolder)?OpenForm&Seq=1";
        url = String.format(url, MailUrl.host(), MailUrl.uname());
        final Type type = new TypeToken<String>() {
        }.getType();
        ApiRequest<String> request = new ApiRequest<>(Request.Method.POST, url, type, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Unlike deleteMails, only the first prefix counts as success here.
                if (response.startsWith("TWI.Mail")) {
                    listener.onResponse(true);
                } else {
                    listener.onResponse(false);
                }
            }
        }, errorListener);
        request.header("Referer", String.format("http://%1$s/mail/%2$s.nsf/%3$s?openview&ShowCheckBox=true",
                MailUrl.host(), MailUrl.uname(), MailUrl.inbox()));
        request.form("__Click", String.format("%s.c3acbbd95d35ddb44825792d001cceb0/$Body/0.2174", MailUrl.uid()));
        request.form("txFolder", "");
        request.form("_txFolder", "");
        request.form("txMoveType", "0");
        // CancelOther sends 9, Other 8, Unread 0 and Hadread 1; any other mark type, or null, adds
        // no txFollowUpType field at all.
        if (markType == Constants.MailMarkType.CancelOther) {
            request.form("txFollowUpType", "9");
        } else if (markType == Constants.MailMarkType.Other) {
            request.form("txFollowUpType", "8");
        } else if (markType == Constants.MailMarkType.Unread) {
            request.form("txFollowUpType", "0");
        } else if (markType == Constants.MailMarkType.Hadread) {
            request.form("txFollowUpType", "1");
        }
        for (String id : idlist) {
            request.form("S_viewCheckBox", id);
        }
        request.form("rp", "100");
        return request;
    }

    /**
     * Empties the trash by posting the trash view's form; no ids are sent because the action
     * applies to the whole folder.
     */
    public ApiRequest<String> clearMailTrash(final Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        String url = "http://%1$s/mail/%2$s.nsf/$$ViewTemplate%%20for" +
                "%%20($WebTrash)?OpenForm&Seq=1";
        url = String.format(url, MailUrl.host(), MailUrl.uname());
        final Type type = new TypeToken<String>() {
        }.getType();
        ApiRequest<String> request = new ApiRequest<>(Request.Method.POST, url, type, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.startsWith("TWI.Mail")) {
                    listener.onResponse(true);
                } else {
                    listener.onResponse(false);
                }
            }
        }, errorListener);
        // Referer points at the trash view page rather than the inbox, matching the form this
        // action belongs to.
        request.header("Referer", String.format("http://%1$s/mail/%2$s.nsf/($WebTrash)?openview&ShowCheckBox=true",
                MailUrl.host(), MailUrl.uname()));
        request.form("__Click", String.format("%s.9a49f1d6d761d906482579d0000b9e56/$Body/0.BE8", MailUrl.uid()));
        request.form("txFolder", "");
        request.form("_txFolder", "");
        request.form("txMoveType", "0");
        request.form("txFollowUpType", "0");
        request.form("rp", "100");
        return request;
    }

    /**
     * Restores the given mails from trash using the trash view's form; it shares the __Click value
     * of the non-complete delete but sends txMoveType 2 instead of 0.
     */
    public ApiRequest<String> recoverMail(final ArrayList<String> idlist, final Response.Listener<Boolean> listener,
                                          Response.ErrorListener errorListener) {
        String url = "http://%1$s/mail/%2$s.nsf/$$ViewTemplate%%20for" +
                "%%20($WebTrash)?OpenForm&Seq=1";
        url = String.format(url, MailUrl.host(), MailUrl.uname());
        final Type type = new TypeToken<String>() {
        }.getType();
        ApiRequest<String> request = new ApiRequest<>(Request.Method.POST, url, type, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.startsWith("TWI.Mail")) {
                    listener.onResponse(true);
                } else {
                    listener.onResponse(false);
                }
            }
        }, errorListener);
        request.header("Referer", String.format("http://%1$s/mail/%2$s.nsf/($WebTrash)?openview&ShowCheckBox=true",
                MailUrl.host(), MailUrl.uname()));
        request.form("__Click", String.format("%s.c3acbbd95d35ddb44825792d001cceb0/$Body/0.20C6", MailUrl.uid()));
        request.form("txFolder", "TRASH");
        request.form("_txFolder", "");
        request.form("txMoveType", "2");
        request.form("txFollowUpType", "0");
        for (String id : idlist) {
            request.form("S_viewCheckBox", id);
        }
        request.form("rp", "100");
        return request;
    }

    /**
     * Posts a new mail; directSend chooses between sending now and saving, and the callback
     * reports true only when the reply body contains the fixed marker text.
     */
    public GeneralRequest sendMail(String url, boolean directSend,
                                   ArrayList<Receiver> sendTo, ArrayList<Receiver> copyTo, ArrayList<Receiver> bcopyTo,
                                   String subject, String body, String important, boolean needReturn,
                                   final Response.Listener<Boolean> response, Response.ErrorListener error) {
        // A null or empty url falls back to the user's new-memo form; a non-empty one, such as an
        // existing draft's form, is used unchanged.
        String s = !TextUtils.isEmpty(url) ? url : String.format("http://%1$s/mail/%2$s.nsf/Memo?OpenForm&Seq=1", MailUrl.host(), MailUrl.uname());
        GeneralRequest request = new GeneralRequest(Request.Method.POST, s,new Response.Listener<HttpResponse>() {
            @Override
            public void onResponse(HttpResponse httpResponse) {
                response.onResponse(httpResponse.body.contains("成功"));
            }
        }, error);
        request.form("__Click", String.format("%1$s.215d32f3e90b10e348257e3100125587/$Body/0.152C", MailUrl.uid()));
        // Each recipient list is sent twice: the address form from getMailDominName in the hidden
        // field and the display form from getMailUserName in the matching show field.
        request.form("SendTo", Utils.getMailDominName(sendTo));
        request.form("txSendToShow", Utils.getMailUserName(sendTo));
        request.form("CopyTo", Utils.getMailDominName(copyTo));
        request.form("txCopyToShow", Utils.getMailUserName(copyTo));
        request.form("BlindCopyTo", Utils.getMailDominName(bcopyTo));
        request.form("txBlindCopyToShow", Utils.getMailUserName(bcopyTo));
        request.form("S_txDocKey", "");
        request.form("SendOptions", "1");
        request.form("Subject", subject);
        request.form("Body", body);
        request.form("txImportance", important);
        // The receipt field is added only when requested; when false it is left out rather than
        // sent as 0.
        if (needReturn) {
            request.form("txReturnReceipt", "1");
        }
        // _txAction 1 is sent for a direct send, 0 otherwise.
        if (directSend) {
            request.form("_txAction", "1");
        } else {
            request.form("_txAction", "0");
        }
        // These keys are not passed through String.format, so their double percent signs are sent
        // literally as part of the field names.
        request.form("%%Surrogate_txImportance", "1");
        request.form("%%Surrogate_txReturnReceipt", "1");
        return request;
    }

    /**
     * Full-text search in one mail folder, with the same type-to-view mapping as fetchMailList.
     */
    public XRequest<SearchMailList> searchMailList(int type, String query, int start, int limit,
                                                   Response.Listener<SearchMailList> listener, Response.ErrorListener errorListener) {
        String url = "http://%1$s/mail/%2$s.nsf/%3$s?searchview";
        String typeMsg;
        switch (type) {
            case 1:
                typeMsg = "($WebDrafts)";
                break;
            case 2:
                typeMsg = "($WebSent)";
                break;
            case 3:
                typeMsg = "($WebFollowUp)";
                break;
            case 4:
                typeMsg = "($WebTrash)";
                break;
            default:
                typeMsg = MailUrl.inbox();
                break;
        }
        url = String.format(url, MailUrl.host(), MailUrl.uname(), typeMsg);
        XRequest<SearchMailList> request = new XRequest<>(Request.Method.GET, url,
                SearchMailList.class, listener, errorListener);
        request.param("SearchOrder", "3");
        // The one-argument URLEncoder.encode uses the platform default charset and throws on a
        // null query.
        request.param("query", URLEncoder.encode(query));
        request.param("start", String.valueOf(start));
        request.param("count", String.valueOf(limit));
        request.param("_", String.valueOf(System.currentTimeMillis()));
        return request;
    }

    /**
     * Lists one level of the organisation tree under parentId; types 10, 11 and 12 choose the
     * department, role and user views, and any other value leaves the URL empty.
     */
    public XRequest<ReceiverList> fetchReceivers(int type, String parentId,
                                                 Response.Listener<ReceiverList> listener, Response.ErrorListener errorListener) {
        String url = "";
        switch (type) {
            case 10:
                url = "http://%1$s/ecp/sys/twi_alldepartment.nsf/vws_DepartmentByNode?readviewentries";
                break;
            case 11:
                url = "http://%1$s/ecp/sys/twi_allrole.nsf/vws_RoleByNode?readviewentries";
                break;
            case 12:
                url = "http://%1$s/ecp/sys/twi_alluser.nsf/vws_UserByAll?readviewentries";
                break;
        }
        String host;
        // The host here follows the build's dev flag, not the host saved in preferences.
        if (Constants.ENV_DEV) {
            host = "oadev01.company.example";
        } else {
            host = "oa.company.example";
        }
        url = String.format(url, host);
        XRequest<ReceiverList> request = new XRequest<>(Request.Method.GET, url,
                ReceiverList.class, listener, errorListener);
        // Encodes with the default charset; if that charset is reported unsupported, the raw
        // parentId is sent as a fallback.
        try {
            request.param("RestrictToCategory", URLEncoder.encode(parentId,
                    Charset.defaultCharset().name()));
        } catch (UnsupportedEncodingException e) {
            request.param("RestrictToCategory", parentId);
        }
        // A fixed count of 1000 from entry 1 fetches the whole level in one page, so there is no
        // paging here.
        request.param("count", "1000");
        request.param("start", "1");
        request.param("_", String.valueOf(System.currentTimeMillis()));
        return request;
    }

    /**
     * Searches users, roles, departments and nodes by text and parses the reply straight into a
     * Receiver list via the TypeToken type.
     */
    public ApiRequest<ArrayList<Receiver>> searchReceivers(String searchText,
                                                           Response.Listener<ArrayList<Receiver>> response, Response.ErrorListener errorListener) {
        String url = "http://%1$s/ecp/sys/twi_allconfig.nsf/ag_SearchOrgTree?openagent";
        url = String.format(url, Constants.ENV_DEV ? "oadev01.company.example" : "oa.company.example");
        final Type type = new TypeToken<ArrayList<Receiver>>() {
        }.getType();
        ApiRequest<ArrayList<Receiver>> request = new ApiRequest<>(Request.Method.POST,
                url, type, response, errorListener);
        request.form("Verify", searchText);
        request.form("type", "1");
        request.form("node", "00");
        // The semicolon-separated list is sent as one value; type and node are fixed.
        request.form("contain", "U;R;D;N");
        return request;
    }

    /**
     * Lists workflow items on the saved host and node; type 1 uses the transaction agent, 2 the
     * handling agent and anything else the pending agent.
     */
    public XRequest<WorkFlowList> fetchWorkFlowList(int type, int start, int limit,
                                                    Response.Listener<WorkFlowList> listener, Response.ErrorListener errorListener) {
        String url = "http://%1$s/ecp/%2$s/sys/twi_workflow.nsf/%3$s?openagent";
        String typeMsg;
        switch (type) {
            case 1:
                typeMsg = "ag_GetMyTransaction";
                break;
            case 2:
                typeMsg = "ag_GetMyHanding";
                break;
            default:
                typeMsg = "ag_GetMyPending";
                break;
        }
        url = String.format(url, PrefUtils.getHost(), PrefUtils.getSNode(), typeMsg);
        XRequest<WorkFlowList> request = new XRequest<>(Request.Method.GET, url, 
                WorkFlowList.class, listener, errorListener);
        request.param("start", String.valueOf(start));
        request.param("count", String.valueOf(limit));
        request.param("_", String.valueOf(System.currentTimeMillis()));
        return request;
    }

    /**
     * Posts a JSON query for approval items to a separate service; the listener gets the raw
     * reply, since no target type is given.
     */
    public ApiRequest fetYcCloudTodo(String subject,int type, int start, int limit,
                                           Response.Listener listener, Response.ErrorListener errorListener) {
        String url = "https://hwyun.app.company.example/BPMProcess/ApproveListSyn/PS/getBpmApprListRest/getBpmApprList";
        // Only when the saved host equals the dev host does this switch to the development
        // endpoint.
        if ("oadev01.company.example".equals(PrefUtils.getHost())) {
            url = "http://172.16.90.67:7011/BPMProcess/ApproveListSyn/PS/getBpmApprListRest/getBpmApprList";
        }
        String typeMsg;
        // Type 1 asks for submitted items, 2 for ones the user took part in, anything else for the
        // to-do list.
        switch (type) {
            case 1:
                typeMsg = "submited";
                break;
            case 2:
                typeMsg = "participate";
                break;
            default:
                typeMsg = "todo";
                break;
        }
        ApiRequest<String> request = new ApiRequest<>(Request.Method.POST, url, null,listener, errorListener);
        request.contentType(OkRequest.PROTOCOL_CONTENT_TYPE_JSON);
        JSONObject req=new JSONObject();
        try {
            // start is taken as 1-based and converted to a 0-based range: start 1 with limit 20
            // sends P_START_NUM 0 and P_END_NUM 20.
            req.put("P_END_NUM", start+limit-1);
            req.put("P_ACTION", typeMsg);
            req.put("P_SUBJECT", subject);
            req.put("P_ATTR2", "MobileOA");
            req.put("P_USERID", PrefUtils.getPortalUserID());
            req.put("P_START_NUM", start-1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON text becomes the request body, with the content type set to JSON above.
        request.send(req.toString());
        return request;
    }

    /**
     * Same lookup as fetchWorkFlowList but against the host and node given by the caller, so
     * counts can be fetched per node.
     */
    public XRequest<WorkFlowList> fetchWorkFlowListAllNode(
            String host, String node, int type, int start, int limit,
            Response.Listener<WorkFlowList> listener, Response.ErrorListener errorListener) {
        String url = "http://%1$s/ecp/%2$s/sys/twi_workflow.nsf/%3$s?openagent";
        String typeMsg;
        switch (type) {
            case 1:
                typeMsg = "ag_GetMyTransaction";
                break;
            case 2:
                typeMsg = "ag_GetMyHanding";
                break;
            default:
                typeMsg = "ag_GetMyPending";
                break;
        }
        url = String.format(url, host, node, typeMsg);
        XRequest<WorkFlowList> request = new XRequest<>(Request.Method.GET, url,
                WorkFlowList.class, listener, errorListener);
        request.param("start", String.valueOf(start));
        request.param("count", String.valueOf(limit));
        request.param("_", String.valueOf(System.currentTimeMillis()));
        return request;
    }

    /**
     * fetchWorkFlowList with added filters: subject is URL-encoded, while the two date strings are
     * passed as given.
     */
    public XRequest<WorkFlowList> searchWorkFlowList(int type, int start, int limit, String subject,
                                                     String startCreate, String endCreate,
                                                     Response.Listener<WorkFlowList> listener, Response.ErrorListener errorListener) {
        String url = "http://%1$s/ecp/%2$s/sys/twi_workflow.nsf/%3$s?openagent";
        String typeMsg;
        switch (type) {
            case 1:
                typeMsg = "ag_GetMyTransaction";
                break;
            case 2:
                typeMsg = "ag_GetMyHanding";
                break;
            default:
                typeMsg = "ag_GetMyPending";
                break;
        }
        url = String.format(url, PrefUtils.getHost(), PrefUtils.getSNode(), typeMsg);
        XRequest<WorkFlowList> request = new XRequest<>(Request.Method.GET, url,
                WorkFlowList.class, listener, errorListener);
        request.param("start", String.valueOf(start));
        request.param("count", String.valueOf(limit));
        request.param("_", String.valueOf(System.currentTimeMillis()));
        request.param("wftsubject", URLEncoder.encode(subject));
        request.param("wfpstart", startCreate);
        request.param("endtime", endCreate);
        return request;
    }

    /**
     * Workflow history for one item; the host comes from the caller but the node always from
     * preferences.
     */
    public XRequest<WorkFlowHistoryList> fetchWorkFlowHistoryList(String host, String cid,
                                                                  Response.Listener<WorkFlowHistoryList> listener, Response.ErrorListener errorListener) {
        String url = "http://%1$s/ecp/%2$s/sys/twi_workflow.nsf/ag_GetWftHistory?openagent";
        url = String.format(url, host, PrefUtils.getSNode());
        XRequest<WorkFlowHistoryList> request = new XRequest<>(Request.Method.GET, url,
                WorkFlowHistoryList.class, listener, errorListener);
        // The agent is asked for a callback-wrapped reply with this fixed name; parsing is left to
        // XRequest and the model class.
        request.param("callback", "hello");
        request.param("wftid", cid);
        request.param("_", String.valueOf(System.currentTimeMillis()));
        return request;
    }

    /**
     * Loads a workflow's description by id, mixing caller host and saved node as
     * fetchWorkFlowHistoryList does.
     */
    public XRequest<WorkFlowDescribe> fetchWorkFlowDescribe(String host, String wfId,
                                                            Response.Listener<WorkFlowDescribe> listener, Response.ErrorListener errorListener) {
        String url = "http://%1$s/ecp/%2$s/sys/twi_workflow.nsf/ag_WfInfoByID?openagent";
        url = String.format(url, host, PrefUtils.getSNode());
        XRequest<WorkFlowDescribe> request = new XRequest<>(Request.Method.GET, url,
                WorkFlowDescribe.class, listener, errorListener);
        request.param("callback", "json");
        request.param("wfid", wfId);
        request.param("_", String.valueOf(System.currentTimeMillis()));
        return request;
    }

    /**
     * Pages through the posts view in fixed pages of 20; start is a string taken from the caller
     * as given.
     */
    public XRequest<PostsList> fetchPostsList(String start,
                                              Response.Listener<PostsList> listener, Response.ErrorListener errorListener) {
        String url = "http://%1$s/ecp/%2$s/%3$s/vw_zswj_acwsj?readviewentries";
        url = String.format(url, PrefUtils.getHost(), PrefUtils.getSNode(), PrefUtils.getPostNsf());
        XRequest<PostsList> request = new XRequest<>(Request.Method.GET, url,
                PostsList.class, listener, errorListener);
        request.param("start", start);
        request.param("count", "20");
        request.param("_", String.valueOf(System.currentTimeMillis()));
        return request;
    }

    /**
     * fileDbPath is placed directly into the path and cid sent unencoded, so both must already be
     * in URL form.
     */
    public XRequest<WorkFlowFileList> fetchPostsFileList(String fileDbPath, String cid,
                                                         Response.Listener<WorkFlowFileList> listener, Response.ErrorListener errorListener) {
        String url = "http://%1$s/%2$s/vws_FileInfo?readviewentries";
        url = String.format(url, PrefUtils.getHost(), fileDbPath);
        XRequest<WorkFlowFileList> request = new XRequest<>(Request.Method.GET, url,
                WorkFlowFileList.class, listener, errorListener);
        request.param("count", "1000");
        request.param("RestrictToCategory", cid);
        request.param("_", String.valueOf(System.currentTimeMillis()));
        return request;
    }

    /**
     * Pages through announcements sorted by date, 20 at a time, in the database named by the saved
     * announce setting.
     */
    public XRequest<AnnounceList> fetchAnnounceList(String start,
                                                    Response.Listener<AnnounceList> listener, Response.ErrorListener errorListener) {
        String url = "http://%1$s/ecp/%2$s/%3$s/vw_SortByDate?readviewentries";
        url = String.format(url, PrefUtils.getHost(), PrefUtils.getSNode(), PrefUtils.getAnnounceNsf());
        XRequest<AnnounceList> request = new XRequest<>(Request.Method.GET, url,
                AnnounceList.class, listener, errorListener);
        request.param("start", start);
        request.param("count", "20");
        request.param("_", String.valueOf(System.currentTimeMillis()));
        return request;
    }


    /**
     * Reads the unread mail count; the reply is JSONP, unwrapped first and then read for its count
     * field.
     */
    public GeneralRequest fetchMailUnread(final Response.Listener<String> listener,
                                          final Response.ErrorListener errorListener) {
        String url = String.format("http://%1$s/mail/%2$s.nsf/pa_GetUnreadCount?openpage&callback=jsonp",
                MailUrl.host(), MailUrl.uname());
        GeneralRequest request = new GeneralRequest(Request.Method.GET, url,
                new Response.Listener<HttpResponse>() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        try {
                            String json = Utils.jsonp2json(response.body);
                            String res = new JSONObject(json).getString("count");
                            listener.onResponse(res);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            errorListener.onErrorResponse(new ParseError());
                        }
                    }
                }, errorListener);
        request.param("_", String.valueOf(System.currentTimeMillis()));
        return request;
    }

    /**
     * Gets a node's pending workflow total without full parsing, by pulling one number out of the
     * reply text.
     */
    public GeneralRequest fetchWorkFlowUnreadAllNode(final Response.Listener<String> listener,
                                                     final Response.ErrorListener errorListener, String host, String node) {
        String url = String.format("http://%1$s/ecp/%2$s/sys/twi_workflow.nsf/ag_getMyNodePending?openagent&count=5",
                host, node);
        GeneralRequest request = new GeneralRequest(Request.Method.GET, url,
                new Response.Listener<HttpResponse>() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        // Matches the digits between the toplevelentries key and the next comma,
                        // e.g. a body containing "@toplevelentries":12, yields "12"; if that key
                        // is followed by a closing brace instead, nothing matches and a ParseError
                        // is reported.
                        final Pattern pattern = Pattern.compile("\"@toplevelentries\":(\\d+),");
                        final Matcher matcher = pattern.matcher(response.body);
                        if (matcher.find()) {
                            listener.onResponse(matcher.group(1));
                        } else {
                            errorListener.onErrorResponse(new ParseError());
                        }
                    }
                }, errorListener);
        return request;
    }

    /**
     * Searches the address book on the fixed production host regardless of dev mode, one page at a
     * time.
     */
    public ApiRequest<ContactsList> fetchContactsList(String keyWord, int pageNum, int pageSize,
                                                      final Response.Listener<ContactsList> listener, Response.ErrorListener errorListener) {
        String url = "http://oa.company.example/ecp/sys/ext_service.nsf/ag_UserAddressBook?openagent";
        final Type type = new TypeToken<ContactsList>() {
        }.getType();
        ApiRequest<ContactsList> request = new ApiRequest<>(Request.Method.GET, url, type,
                listener, errorListener);
        // keyWord is encoded with the default charset; a null value throws before any request is
        // built.
        request.param("KEYWORD", URLEncoder.encode(keyWord));
        request.param("PAGENUM", String.valueOf(pageNum));
        request.param("PAGESIZE", String.valueOf(pageSize));
        return request;
    }

    /**
     * Posts a list of user ids and parses the reply into SubmitModel.User entries.
     */
    public ApiRequest<ArrayList<SubmitModel.User>> fetchWorkflowSubmitUsers(String userIds,
                                                                            Response.Listener<ArrayList<SubmitModel.User>> listener, Response.ErrorListener errorListener) {
        String url = "http://%1$s/ecp/sys/twi_alluser.nsf/ag_GetUserProxyInfo?openagent";
        url = String.format(url, Constants.ENV_DEV ? "oadev01.company.example" : "oa.company.example");
        final Type type = new TypeToken<ArrayList<SubmitModel.User>>() {
        }.getType();
        ApiRequest<ArrayList<SubmitModel.User>> request = new ApiRequest<>(Request.Method.POST,
                url, type, listener, errorListener);
        request.form("UserIDs", userIds);
        return request;
    }

    /**
     * Reports one login record as query parameters on a GET; the server's echo is parsed back into
     * LoginStat.
     */
    public ApiRequest<LoginStat> sendLoginStat(LoginStat loginStat,
                                               Response.Listener<LoginStat> listener, Response.ErrorListener errorListener) {
        String url = "http://oa.company.example/ecp/sys/ext_service.nsf/ag_AddLoginMessage?openagent";
        final Type type = new TypeToken<LoginStat>() {
        }.getType();
        ApiRequest<LoginStat> request = new ApiRequest<>(Request.Method.GET, url, type,
                listener, errorListener);
        request.param("Userid", loginStat.userId);
        request.param("Username", loginStat.username);
        request.param("LoginDate", loginStat.loginDate);
        request.param("LoginMachine", loginStat.loginMachine);
        return request;
    }

    /**
     * Lists cloud-drive entries; offset and limit are passed as skipResults and maxResults.
     */
    public ApiRequest<YunPanFileList> getYunPanFileList(String fileType, String folderId, String searchKey,
                                                        String oaccount, int offset, int limit,
                                                        Response.Listener<YunPanFileList> listener, Response.ErrorListener errorListener) {
        String url = "http://oaapp01.company.example/ecp/sys/twi_allconfig.nsf/ag_getYunpanCatalog?openagent";
        final Type type = new TypeToken<YunPanFileList>() {
        }.getType();
        ApiRequest<YunPanFileList> request = new ApiRequest<>(Request.Method.POST, url, type,
                listener, errorListener);
        // Values are added with param, not form, so they travel in the query string even though
        // the method is POST.
        request.param("fileType", fileType);
        request.param("folderId", folderId);
        request.param("searchKey", URLEncoder.encode(searchKey));
        request.param("oaccount", oaccount);
        request.param("skipResults", String.valueOf(offset));
        request.param("maxResults", String.valueOf(limit));
        return request;
    }

    /**
     * Posts the applicant id as JSON to the meeting list service; JSONException from put is not
     * caught but declared, so callers must handle it.
     */
    public ApiRequest getMeetingListJson(String userID,
                                         Response.Listener listener, Response.ErrorListener errorListener) throws AuthFailureError, JSONException {
        String url = "http://mpaas.app.company.example/gateway/it-weixin-meeting-service/meeting/list";
        if ("oadev01.company.example".equals(PrefUtils.getHost())) {
            url = "http://mpaas.app.company.example/gateway/it-weixin-meeting-service/meeting/list";
        }
        ApiRequest request = new ApiRequest<>(Request.Method.POST, url, null,listener, errorListener);
        request.contentType(OkRequest.PROTOCOL_CONTENT_TYPE_JSON);
        JSONObject req=new JSONObject();
        req.put("VL_APPLICANT",userID);

        request.send(req.toString());
        return request;
    }

    /*
        获取组织列表的json
    * */
    public ApiRequest getJsonCompany(
                                         Response.Listener listener, Response.ErrorListener errorListener) {
        // Only a saved host equal to the dev host switches this to the development server; no
        // parameters are sent.
        String url = "http://oa.company.example/ecp/sys/ext_service.nsf/ag_GetYuchaiCompany?openagent";
        if ("oadev01.company.example".equals(PrefUtils.getHost())) {
            url = "http://oadev01.company.example/ecp/sys/ext_service.nsf/ag_GetYuchaiCompany?openagent";
        }
        ApiRequest request = new ApiRequest<>(Request.Method.POST, url, null,listener, errorListener);
        return request;
    }

    /**
     * Fetches the child organisations of parentCode, passed as PARENT_ORG, with the same dev-host
     * switch as getJsonCompany.
     */
    public ApiRequest getJsonChildDept(String parentCode,
                                 Response.Listener listener, Response.ErrorListener errorListener) {
        String url = "http://oa.company.example/ecp/sys/ext_service.nsf/ag_GetChildOrganizations?openagent";
        if ("oadev01.company.example".equals(PrefUtils.getHost())) {
            url = "http://oadev01.company.example/ecp/sys/ext_service.nsf/ag_GetChildOrganizations?openagent";
        }
        ApiRequest request = new ApiRequest<>(Request.Method.POST, url, null,listener, errorListener);
        request.param("PARENT_ORG", parentCode);
        return request;
    }

    /**
     * Fetches the published version description from a fixed URL and parses it into Version.
     */
    public ApiRequest<Version> getVersion(Response.Listener<Version> listener,
                                          Response.ErrorListener errorListener) {
        String url = "http://apps.company.example/apps/ycoa.json";
        final Type type = new TypeToken<Version>(){}.getType();
        ApiRequest<Version> request = new ApiRequest<>(Request.Method.GET, url, type, listener, errorListener);
        return request;
    }
}
