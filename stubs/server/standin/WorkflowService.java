// Stand-in for the office client's workflow back end on the OA (Domino) servers and the unified to-do
// service, which can't be had here: the workflow agents, the workflow form pages and their actions,
// the attachments, the submit users, and the to-do list.
package standin;

import static standin.Exchange.esc;
import static standin.Seed.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Over seed/workflow.json: "processes" (the flow definitions: nsf, name, type, steps {name, users, select,
 * next [{name, to}]}; a step without next ends the flow), "proxies" (user -> the user acting for them),
 * "workflows" (cid, wf, title, node, creator, created, lastTime, lastAuthor, step, seq, state
 * running|suspended|stopped|done, pending, handled, readers, retraced {step, user}, history, files) and
 * "todos" (the unified to-do items per portal user and kind). A workflow's current activity id (aid) is
 * cid + "A" + seq; an action on another aid, or by someone the step is not waiting for, is refused.
 */
class WorkflowService implements Service {

    private static final String NSF = "/(ecp/([^/]+)/[^/]+\\.nsf)";

    @Override
    public boolean handle(Exchange ex) throws IOException {
        String[] m;
        if ((m = ex.match("/ecp/([^/]+)/sys/twi_workflow\\.nsf/ag_GetMy(Pending|NodePending|Transaction|Handing)")) != null) {
            list(ex, m[1], m[2].toLowerCase(Locale.ROOT).replace("node", ""));
        } else if (ex.match("/ecp/[^/]+/sys/twi_workflow\\.nsf/ag_GetWftHistory") != null && flow(ex, ex.param("wftid")) != null) {
            JsonObject history = new JsonObject();
            history.add("history", flow(ex, ex.param("wftid")).get("history"));
            ex.jsonp(history);
        } else if (ex.match("/ecp/[^/]+/sys/twi_workflow\\.nsf/ag_WfInfoByID") != null && process(ex, ex.param("wfid")) != null) {
            ex.jsonp(describe(ex.server(), process(ex, ex.param("wfid"))));
        } else if ((m = ex.match(NSF + "/s_vws_all/\\^(.+)")) != null && flow(ex, m[3]) != null
                && db(ex, flow(ex, m[3])).equalsIgnoreCase(m[1])) {
            ex.html(page(ex, flow(ex, m[3])));
        } else if ((m = ex.match(NSF + "/vws_FileInfo")) != null && flow(ex, ex.param("RestrictToCategory")) != null) {
            List<JsonObject> files = files(ex, flow(ex, ex.param("RestrictToCategory")), m[1]);
            ex.viewEntries(files, files.size(), (position, f) -> Exchange.jsonEntry(position, str(f, "txUnid"), f));
        } else if ((m = ex.match(NSF + "/0/([^/]+)/\\$FILE/.+")) != null && file(ex, m[1], m[3]) != null) {
            // Domino picks the attachment by the file name after $FILE within the document of that
            // UNID; this stub looks the file up by the unid alone, ignores the name, and sends the
            // seed entry's text field as UTF-8 bytes instead of stored file contents.
            ex.send(200, "application/octet-stream", file(ex, m[1], m[3]).get("text").getAsString().getBytes(StandardCharsets.UTF_8));
        } else if ((m = ex.match(NSF + "/ag_FileDownload")) != null && copied(ex, m[1], ex.param("unid")) != null) {
            JsonObject copy = copied(ex, m[1], ex.param("unid"));
            // A download of a file copied from the cloud drive gives only a one-line text naming
            // the file and its size, not the file's contents.
            ex.send(200, "application/octet-stream", (str(copy, "txFileName") + ", " + str(copy, "txFileSize")
                    + " bytes, copied from the cloud drive\n").getBytes(StandardCharsets.UTF_8));
        } else if ((m = ex.match(NSF + "/ag_DeleteFile")) != null && flow(ex, ex.param("cid")) != null) {
            JsonObject flow = flow(ex, ex.param("cid"));
            array(flow, "deleted").add(ex.param("unid"));
            ex.html(tipBox("已删除"));
        } else if (ex.match(NSF + "/ag_WfAction") != null && flow(ex, ex.param("unid")) != null) {
            action(ex, flow(ex, ex.param("unid")));
        } else if (ex.match("/ecp/sys/twi_alluser\\.nsf/ag_GetUserProxyInfo") != null) {
            JsonArray users = new JsonArray();
            for (String name : ex.param("UserIDs").split(";")) {
                if (ex.server().user(name.trim()) != null) {
                    users.add(selectUser(ex.server(), name.trim()));
                }
            }
            if (users.size() == 0) {
                JsonObject none = new JsonObject();
                none.addProperty("userId", "");
                users.add(none);
            }
            ex.json(users);
        } else if (ex.match("/BPMProcess/ApproveListSyn/PS/getBpmApprListRest/getBpmApprList") != null) {
            todos(ex);
        } else if (ex.match("/bpm/form") != null) {
            for (JsonElement e : data(ex).getAsJsonArray("todos")) {
                if (e.getAsJsonObject().get("FORMURL").getAsString().endsWith("=" + ex.param("id"))) {
                    ex.html("<html><head><meta charset=\"utf-8\"><title>" + str(e, "TITLE") + "</title></head><body><h3>"
                            + str(e, "TITLE") + "</h3><p>" + str(e, "CREATOR_NAME") + " " + str(e, "CREATE_TIME") + "</p><p>"
                            + str(e, "ACTIVITY_LABEL") + "</p></body></html>");
                    return true;
                }
            }
            return false;
        } else if (ex.match("/ecp/sys/twi_workflow\\.nsf/tfe\\.js") != null) {
            ex.send(200, "application/javascript", Files.readAllBytes(new File(Seed.dir(), "workflow_page.js").toPath()));
        } else {
            return false;
        }
        return true;
    }

    private static JsonObject data(Exchange ex) {
        return ex.server().seed("workflow").getAsJsonObject();
    }

    private static JsonArray array(JsonObject o, String key) {
        if (!o.has(key)) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    private static boolean has(JsonObject o, String key, String userId) {
        for (JsonElement e : array(o, key)) {
            if (e.getAsString().equalsIgnoreCase(userId)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject flow(Exchange ex, String cid) {
        for (JsonElement e : data(ex).getAsJsonArray("workflows")) {
            if (str(e, "cid").equalsIgnoreCase(cid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject process(Exchange ex, String wfid) {
        JsonElement p = wfid == null ? null : data(ex).getAsJsonObject("processes").get(wfid);
        return p == null ? null : p.getAsJsonObject();
    }

    private static JsonObject step(Exchange ex, JsonObject flow, int index) {
        return process(ex, str(flow, "wf")).getAsJsonArray("steps").get(index).getAsJsonObject();
    }

    private static JsonObject current(Exchange ex, JsonObject flow) {
        return step(ex, flow, flow.get("step").getAsInt());
    }

    /** ecp/&lt;node&gt;/&lt;nsf&gt;: the workflow's database. */
    private static String db(Exchange ex, JsonObject flow) {
        return "ecp/" + str(flow, "node") + "/" + str(process(ex, str(flow, "wf")), "nsf");
    }

    private static String aid(JsonObject flow) {
        return str(flow, "cid") + "A" + str(flow, "seq");
    }

    private static String name(OaServer server, String userId) {
        JsonObject user = server.user(userId);
        return user == null ? userId : str(user, "userName");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * Starts a workflow of process wf (registered from definition when the seed has none): the user's new
     * document titled title in node, waiting for them at its first step, so the newest in their pending list.
     * Its form page shows fields (label: value). Returns the path of that page. For the saved new-workflow
     * forms (NewflowService).
     */
    static String start(Exchange ex, String node, String wf, JsonObject definition, String title, JsonObject fields) {
        if (process(ex, wf) == null) {
            data(ex).getAsJsonObject("processes").add(wf, definition);
        }
        JsonObject flow = new JsonObject();
        for (String[] p : new String[][]{{"cid", OaServer.unid()},
                {"wf", wf}, {"title", title}, {"node", node}, {"creator", ex.userId()}, {"created", now()},
                {"lastTime", now()}, {"lastAuthor", name(ex.server(), ex.userId())}, {"state", "running"}}) {
            flow.addProperty(p[0], p[1]);
        }
        flow.addProperty("step", 0);
        flow.addProperty("seq", 1);
        array(flow, "pending").add(ex.userId());
        array(flow, "history");
        array(flow, "files");
        flow.add("fields", fields);
        data(ex).getAsJsonArray("workflows").add(flow);
        return "/" + db(ex, flow) + "/s_vws_all/%5E" + str(flow, "cid") + "?editdocument&aid=" + aid(flow);
    }

    /**
     * W1-W3: the user's pending workflows, transactions (created) or handled ones in node, newest first.
     * W4 (the pending count) is the pending list too.
     */
    private static void list(Exchange ex, String node, String agent) throws IOException {
        String user = ex.userId();
        String subject = ex.param("wftsubject", "");
        String from = ex.param("wfpstart", "");
        String to = ex.param("endtime", "");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : data(ex).getAsJsonArray("workflows")) {
            JsonObject o = e.getAsJsonObject();
            boolean mine = "pending".equals(agent) ? has(o, "pending", user)
                    : "transaction".equals(agent) ? str(o, "creator").equalsIgnoreCase(user)
                    : has(o, "handled", user) || has(o, "readers", user);
            String created = str(o, "created").substring(0, 10);
            if (mine && str(o, "node").equalsIgnoreCase(node) && str(o, "title").contains(subject)
                    && (from.isEmpty() || created.compareTo(from) >= 0) && (to.isEmpty() || created.compareTo(to) <= 0)) {
                found.add(o);
            }
        }
        found.sort((a, b) -> str(b, "lastTime").compareTo(str(a, "lastTime")));
        JsonArray page = new JsonArray();
        for (JsonObject o : ex.page(found, found.size())) {
            page.add(entry(ex, o, "pending".equals(agent) ? aid(o) : ""));
        }
        JsonObject view = new JsonObject();
        view.addProperty("@toplevelentries", found.size());
        view.add("viewentry", page);
        ex.json(view);
    }

    /** A WorkFlowList entry; info is server|0node|db|cid|aid. */
    private static JsonObject entry(Exchange ex, JsonObject flow, String aid) {
        JsonObject node = ex.server().node("0" + str(flow, "node"));
        String server = node == null ? "" : str(node, "txDominoServer");
        long days = 0;
        try {
            days = (System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                    .parse(str(flow, "lastTime")).getTime()) / 86400000L;
        } catch (java.text.ParseException e) {
            // the seed's times all parse
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("title", str(flow, "title"));
        entry.addProperty("current", str(current(ex, flow), "name"));
        entry.addProperty("lastTime", str(flow, "lastTime"));
        entry.addProperty("lastAuthor", str(flow, "lastAuthor"));
        entry.addProperty("type", str(process(ex, str(flow, "wf")), "wftype"));
        entry.addProperty("day", days + "天");
        entry.addProperty("info", server + "|0" + str(flow, "node") + "|" + db(ex, flow) + "|" + str(flow, "cid") + "|" + aid);
        return entry;
    }

    /** W7: the flow definition with its steps, their default handlers and the steps they lead to. */
    private static JsonObject describe(OaServer server, JsonObject process) {
        JsonObject d = new JsonObject();
        for (String key : new String[]{"wfname", "wftype", "sheetcreate", "sheetmod"}) {
            d.add(key, process.get(key));
        }
        JsonObject alist = new JsonObject();
        JsonArray aname = new JsonArray();
        JsonArray auser = new JsonArray();
        JsonArray nexta = new JsonArray();
        JsonArray steps = process.getAsJsonArray("steps");
        for (JsonElement s : steps) {
            aname.add(str(s, "name"));
            StringBuilder users = new StringBuilder();
            for (JsonElement u : array(s.getAsJsonObject(), "users")) {
                users.append(users.length() == 0 ? "" : ",").append(name(server, u.getAsString()));
            }
            auser.add(users.toString());
            StringBuilder next = new StringBuilder();
            for (JsonElement n : array(s.getAsJsonObject(), "next")) {
                next.append(next.length() == 0 ? "" : ",").append(str(steps.get(n.getAsJsonObject().get("to").getAsInt()), "name"));
            }
            nexta.add(next.toString());
        }
        alist.add("aname", aname);
        alist.add("auser", auser);
        alist.add("nexta", nexta);
        d.add("alist", alist);
        return d;
    }

    /** The workflow's attachments: its own and those copied from the cloud drive, less the deleted ones. */
    private static List<JsonObject> files(Exchange ex, JsonObject flow, String db) {
        List<JsonObject> files = new ArrayList<JsonObject>();
        for (JsonElement e : array(flow, "files")) {
            files.add(fileInfo(e));
        }
        for (JsonElement e : DriveService.attachments(ex.server(), db, str(flow, "cid"))) {
            files.add(e.getAsJsonObject());
        }
        files.removeIf(f -> has(flow, "deleted", str(f, "txUnid")));
        return files;
    }

    /** The vws_FileInfo entry fields (WorkFlowFileList) of an attachment {name, size, unid} of the seed. */
    static JsonObject fileInfo(JsonElement file) {
        JsonObject f = new JsonObject();
        f.addProperty("txTab", "_Swf_ATT");
        f.addProperty("txFileName", str(file, "name"));
        f.addProperty("txFileSize", str(file, "size"));
        f.addProperty("txUnid", str(file, "unid"));
        f.addProperty("txFileType", "0");
        return f;
    }

    /** A workflow file of database db (not deleted) by unid, or null. */
    private static JsonObject file(Exchange ex, String db, String unid) {
        for (JsonElement e : data(ex).getAsJsonArray("workflows")) {
            JsonObject flow = e.getAsJsonObject();
            if (db(ex, flow).equalsIgnoreCase(db) && !has(flow, "deleted", unid)) {
                for (JsonElement f : array(flow, "files")) {
                    if (str(f, "unid").equalsIgnoreCase(unid)) {
                        return f.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    /** A cloud-drive file copied into a workflow of database db (not deleted) by unid, or null. */
    private static JsonObject copied(Exchange ex, String db, String unid) {
        for (JsonElement e : data(ex).getAsJsonArray("workflows")) {
            if (db(ex, e.getAsJsonObject()).equalsIgnoreCase(db)) {
                for (JsonObject f : files(ex, e.getAsJsonObject(), db)) {
                    if ("1".equals(str(f, "txFileType")) && str(f, "txUnid").equalsIgnoreCase(unid)) {
                        return f;
                    }
                }
            }
        }
        return null;
    }

    /** A submit candidate: {userId, userName, userMail, proxy, pUserName, pUserId}. */
    private static JsonObject selectUser(OaServer server, String userId) {
        JsonObject user = server.user(userId);
        JsonObject u = new JsonObject();
        u.addProperty("userId", str(user, "userId"));
        u.addProperty("userName", str(user, "userName"));
        u.addProperty("userMail", str(user, "userId") + "@NIC");
        JsonElement proxy = server.seed("workflow").getAsJsonObject().getAsJsonObject("proxies").get(str(user, "userId"));
        u.addProperty("proxy", proxy == null ? "0" : "1");
        u.addProperty("pUserName", proxy == null ? "" : name(server, proxy.getAsString()));
        u.addProperty("pUserId", proxy == null ? "" : proxy.getAsString());
        return u;
    }

    /**
     * W8 (and W6): the form page. Its script data: the operations the viewer may run (S_Opera, and
     * S_SubmitOpera for the toolbar's submit item), the remind text, whether the flow was stopped, the
     * action and attachment-list URLs. tfe.js is the page's own script; the app adds workflowCopy.js.
     */
    private static String page(Exchange ex, JsonObject flow) {
        String user = ex.userId();
        String state = str(flow, "state");
        boolean actor = "running".equals(state) && has(flow, "pending", user) && aid(flow).equals(ex.param("aid"));
        JsonArray opera = new JsonArray();
        JsonArray submit = new JsonArray();
        StringBuilder retrace = new StringBuilder();
        StringBuilder choices = new StringBuilder();
        if (actor) {
            submit.add(operation("提交", "Submit", ""));
            for (int i = 0; i < flow.get("step").getAsInt(); i++) {
                String step = str(step(ex, flow, i), "name");
                retrace.append("<label><input type=\"radio\" name=\"Swf_RetraceTo\" idex=\"").append(i).append("\" value=\"")
                        .append(i).append("\">").append(step).append("</label>");
                choices.append(i == 0 ? "" : ",").append(i).append('|').append(step);
            }
            if (choices.length() > 0) {
                opera.add(operation("退回", "TFE.Retrace();", "Swf_Retrace|" + str(current(ex, flow), "name") + "{" + choices + "}"));
            }
            if (flow.has("retraced")) {
                opera.add(operation("直送", "TFE.Direct();", ""));
            }
            opera.add(operation("挂起流程", "TFE.Hang();", ""));
            opera.add(operation("终止流程", "TFE.Interrupt();", ""));
        } else if ("suspended".equals(state) && (has(flow, "pending", user) || str(flow, "creator").equalsIgnoreCase(user))) {
            opera.add(operation("解除挂起", "TFE.CanHang();", ""));
        }
        opera.add(operation("流程说明", "TFE.Describe();", ""));
        String db = db(ex, flow);
        StringBuilder html = new StringBuilder();
        html.append("<html><head><meta charset=\"utf-8\"><title>").append(str(flow, "title")).append("</title>\n<script>\n")
                .append("var Swf_WfID = \"").append(str(flow, "wf")).append("\";\n")
                .append("var S_IsNewDoc = 0;\n")
                .append("var S_Opera = ").append(opera).append(";\n")
                .append("var S_SubmitOpera = ").append(submit).append(";\n")
                .append("var S_Remind = \"请尽快处理流程《").append(str(flow, "title")).append("》，当前环节：")
                .append(str(current(ex, flow), "name")).append("\";\n")
                .append("var S_RemindEditable = ").append(str(flow, "creator").equalsIgnoreCase(user)).append(";\n")
                .append("var S_Interrupted = ").append("stopped".equals(state)).append(";\n")
                .append("var S_Cid = \"").append(str(flow, "cid")).append("\";\n")
                .append("var S_ActionUrl = \"/").append(db).append("/ag_WfAction?openagent&unid=").append(str(flow, "cid"))
                .append("&aid=").append(ex.param("aid", "")).append("\";\n")
                .append("var S_FileUrl = \"/").append(db).append("/vws_FileInfo?readviewentries&RestrictToCategory=")
                .append(str(flow, "cid")).append("&count=1000\";\n")
                .append("</script>\n<script src=\"/ecp/sys/twi_workflow.nsf/tfe.js\"></script></head>\n<body><form id=\"S_Form\">\n")
                .append("<h3 id=\"S_Title\">").append(str(flow, "title")).append("</h3>\n<table>")
                .append("<tr><td>申请人</td><td>").append(name(ex.server(), str(flow, "creator"))).append("</td></tr>")
                .append("<tr><td>申请时间</td><td>").append(str(flow, "created")).append("</td></tr>")
                .append("<tr><td>当前环节</td><td>").append(str(current(ex, flow), "name")).append("</td></tr>")
                .append(fields(flow))
                .append("<tr><td>会签人</td><td><input name=\"txHqName\" readonly><input type=\"hidden\" name=\"txHq\">")
                .append("<input type=\"button\" value=\"选择\" onclick=\"selectOrg({Select: 'U', Multiple: '1', ")
                .append("FieldName: 'txHqName|txHq', CallBackName: 'false'})\"></td></tr>")
                .append("<tr><td>附件</td><td id=\"S_FileList\"></td></tr></table>\n")
                .append("<ul id=\"S_Toolbar\">");
        for (JsonElement e : submit) {
            html.append("<li id=\"_li_TFE_").append(str(e, "opera")).append("\"><a href=\"#\" onclick=\"TFE.")
                    .append(str(e, "opera")).append("();return false;\">").append(str(e, "name")).append("</a></li>");
        }
        html.append("</ul>\n<div id=\"S_Notion\"><select id=\"_Swf_SimpleOpinion_\" name=\"_Swf_SimpleOpinion_\">")
                .append("<option value=\"\"></option><option value=\"同意\">同意</option><option value=\"不同意\">不同意</option></select>")
                .append("<textarea id=\"_Swf_Opinion_\" name=\"_Swf_Opinion_\"></textarea></div>\n")
                .append("<table><tr><td id=\"tdRetraceSelect\">").append(retrace).append("</td></tr></table>")
                .append("<textarea id=\"Swf_tmp_NotionRetrace\" name=\"Swf_tmp_NotionRetrace\"></textarea>\n<div id=\"S_Forward\">")
                .append("<input id=\"_S_txlForwardName_\" name=\"_S_txlForwardName_\"><input id=\"_S_txlForward_\" name=\"_S_txlForward_\">")
                .append("<input id=\"_S_txForwardSubject_\" name=\"_S_txForwardSubject_\"><textarea id=\"_S_rtForwardBody_\" name=\"_S_rtForwardBody_\"></textarea>")
                .append("<input type=\"radio\" name=\"_S_txMailReceipt_\" value=\"1\"><input type=\"radio\" name=\"_S_txMailReceipt_\" value=\"0\"></div>\n")
                .append("<div id=\"WF_UserSelect\"></div>\n</form>\n")
                .append("<div id=\"S_tipbox\" style=\"display:none\"><div id=\"S_tipboxInfo\"></div>")
                .append("<input type=\"button\" id=\"S_bttipboxOK\" value=\"确定\"><input type=\"button\" id=\"S_bttipboxCancel\" value=\"取消\"></div>\n")
                .append("</body></html>\n");
        return html.toString();
    }

    /** The rows of the fields a new form was saved with, none for a seeded workflow. */
    private static String fields(JsonObject flow) {
        StringBuilder rows = new StringBuilder();
        for (Map.Entry<String, JsonElement> e : flow.has("fields") ? flow.getAsJsonObject("fields").entrySet()
                : new JsonObject().entrySet()) {
            rows.append("<tr><td>").append(e.getKey()).append("</td><td>").append(esc(e.getValue().getAsString())).append("</td></tr>");
        }
        return rows.toString();
    }

    private static JsonObject operation(String name, String opera, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("opera", opera);
        o.addProperty("msg", msg);
        return o;
    }

    private static String tipBox(String message) {
        return "<div id=\"S_tipbox\"><div id=\"S_tipboxInfo\">" + message
                + "</div><input type=\"button\" id=\"S_bttipboxOK\" value=\"确定\"></div>";
    }

    private static void refuse(Exchange ex, String message) throws IOException {
        ex.send(409, "text/html", tipBox(message));
    }

    /**
     * The page's ajax actions (form posts): 1 submit (without wfTranSelect: the choice of next steps and
     * their handlers, WF_UserSelect_Tools; with it: moves to that step with the checked se_Select users,
     * a checked po_Select handing a user's task to their proxy), 5 send back (Swf_RetraceTo), 9 direct
     * send (back to the step that sent it back), 97 suspend, 98 stop, 99 resume, forward / 10 forward
     * for editing / reading (_S_txlForward_ names).
     */
    private static void action(Exchange ex, JsonObject flow) throws IOException {
        String user = ex.userId();
        String action = String.valueOf(ex.param("action"));
        String state = str(flow, "state");
        boolean actor = has(flow, "pending", user) && aid(flow).equals(ex.param("aid"));
        String opinion = (ex.param("_Swf_SimpleOpinion_") == null ? "" : ex.param("_Swf_SimpleOpinion_") + " ")
                + ex.param("_Swf_Opinion_", "");
        String message;
        if (action.equals("forward") || action.equals("10")) {
            String names = "";
            for (String id : String.valueOf(ex.param("_S_txlForward_")).split(";")) {
                if (ex.server().user(id.trim()) != null) {
                    String to = str(ex.server().user(id.trim()), "userId");
                    if (!has(flow, action.equals("10") ? "readers" : "pending", to)) {
                        array(flow, action.equals("10") ? "readers" : "pending").add(to);
                    }
                    names += (names.isEmpty() ? "" : "、") + name(ex.server(), to);
                }
            }
            if (names.isEmpty()) {
                refuse(ex, "没有可转发的接收人");
                return;
            }
            log(ex, flow, action.equals("10") ? "转发阅读" : "转发办理", String.valueOf(ex.param("_S_rtForwardBody_")));
            ex.html(tipBox("已转发给" + names));
            return;
        } else if (action.equals("99")) {
            if (!"suspended".equals(state) || !(has(flow, "pending", user) || str(flow, "creator").equalsIgnoreCase(user))) {
                refuse(ex, "流程未挂起，不能解除挂起");
                return;
            }
            flow.addProperty("state", "running");
            log(ex, flow, "解除挂起", "");
            message = "已解除挂起";
        } else if (!actor || !"running".equals(state)) {
            refuse(ex, "suspended".equals(state) ? "流程已挂起，请先解除挂起" : "该流程已由他人处理或已变更，不能办理");
            return;
        } else if (action.equals("97") || action.equals("98")) {
            flow.addProperty("state", action.equals("97") ? "suspended" : "stopped");
            log(ex, flow, action.equals("97") ? "挂起" : "终止", opinion.trim());
            if (action.equals("98")) {
                flow.add("pending", new JsonArray());
            }
            message = action.equals("97") ? "流程已挂起" : "流程已终止";
        } else if (action.equals("5")) {
            int to = ex.intParam("Swf_RetraceTo", -1);
            if (to < 0 || to >= flow.get("step").getAsInt()) {
                refuse(ex, "请选择退回环节");
                return;
            }
            JsonObject retraced = new JsonObject();
            retraced.addProperty("step", flow.get("step").getAsInt());
            retraced.addProperty("user", user);
            String back = to == 0 ? str(flow, "creator") : "";
            for (JsonElement h : array(flow, "history")) {
                if (str(h, "node").equals(str(step(ex, flow, to), "name"))) {
                    back = str(h, "uid");
                }
            }
            log(ex, flow, "退回", String.valueOf(ex.param("Swf_tmp_NotionRetrace")));
            move(flow, to, back);
            flow.add("retraced", retraced);
            message = "已退回至" + str(step(ex, flow, to), "name");
        } else if (action.equals("9")) {
            if (!flow.has("retraced")) {
                refuse(ex, "该流程不能直送");
                return;
            }
            JsonObject retraced = flow.remove("retraced").getAsJsonObject();
            log(ex, flow, "直送", opinion.trim());
            move(flow, retraced.get("step").getAsInt(), str(retraced, "user"));
            message = "已直送至" + str(current(ex, flow), "name");
        } else if (action.equals("1")) {
            JsonArray next = array(current(ex, flow), "next");
            boolean toEnd = true;
            for (JsonElement n : next) {
                toEnd &= array(step(ex, flow, n.getAsJsonObject().get("to").getAsInt()), "next").size() == 0;
            }
            int chosen = ex.intParam("wfTranSelect", toEnd ? 0 : -1);
            if (chosen < 0) {
                ex.html(userSelect(ex, flow));
                return;
            }
            if (chosen >= next.size()) {
                refuse(ex, "请选择流向");
                return;
            }
            JsonObject transition = next.get(chosen).getAsJsonObject();
            int to = transition.get("to").getAsInt();
            List<String> proxied = new ArrayList<String>();
            for (String value : ex.params("po_Select")) {
                proxied.add(value.substring(value.lastIndexOf('|') + 1));
            }
            List<String> users = new ArrayList<String>();
            for (String value : ex.params("se_Select")) {
                String id = value.substring(value.lastIndexOf('|') + 1);
                JsonElement proxy = data(ex).getAsJsonObject("proxies").get(id);
                id = proxy != null && proxied.contains(id) ? proxy.getAsString() : id;
                if (!users.contains(id)) {
                    users.add(id);
                }
            }
            boolean end = array(step(ex, flow, to), "next").size() == 0;
            if (!end && users.isEmpty()) {
                refuse(ex, "请选择处理人");
                return;
            }
            log(ex, flow, str(transition, "name"), opinion.trim());
            flow.remove("retraced");
            move(flow, to, users.toArray(new String[0]));
            if (end) {
                flow.addProperty("state", "done");
            }
            message = end ? "流程已办结" : "已提交至" + str(step(ex, flow, to), "name");
        } else {
            refuse(ex, "不支持的操作");
            return;
        }
        ex.html(tipBox(message));
    }

    /** Records the user's action at the current step and makes them one who handled the flow. */
    private static void log(Exchange ex, JsonObject flow, String action, String opinion) {
        String user = ex.userId();
        String time = now();
        JsonObject h = new JsonObject();
        h.addProperty("node", str(current(ex, flow), "name"));
        h.addProperty("user", name(ex.server(), user));
        h.addProperty("uid", user);
        h.addProperty("time", time);
        h.addProperty("action", action);
        h.addProperty("opinion", opinion);
        array(flow, "history").add(h);
        if (!has(flow, "handled", user)) {
            array(flow, "handled").add(user);
        }
        flow.addProperty("lastTime", time);
        flow.addProperty("lastAuthor", name(ex.server(), user));
    }

    /** Moves the flow to step index, waiting for users (a new activity, so a new aid). */
    private static void move(JsonObject flow, int index, String... users) {
        JsonArray pending = new JsonArray();
        for (String u : users) {
            pending.add(u);
        }
        flow.addProperty("step", index);
        flow.addProperty("seq", flow.get("seq").getAsInt() + 1);
        flow.add("pending", pending);
    }

    /**
     * The first answer to a submit: one radio per transition (#wfTranSelect) and the choice data the
     * app reads, {"wfselectUserList":[{actName, prevactName, transiName, selectType, userList, actID}]}
     * on one line, each transition with its step's default handlers.
     */
    private static String userSelect(Exchange ex, JsonObject flow) {
        JsonArray models = new JsonArray();
        StringBuilder radios = new StringBuilder();
        StringBuilder boxes = new StringBuilder();
        int i = 0;
        for (JsonElement n : array(current(ex, flow), "next")) {
            JsonObject target = step(ex, flow, n.getAsJsonObject().get("to").getAsInt());
            JsonObject model = new JsonObject();
            model.addProperty("actName", str(target, "name"));
            model.addProperty("prevactName", str(current(ex, flow), "name"));
            model.addProperty("transiName", str(n, "name"));
            model.addProperty("selectType", target.has("select") ? str(target, "select") : "S");
            JsonArray users = new JsonArray();
            for (JsonElement u : array(target, "users")) {
                JsonObject candidate = selectUser(ex.server(), u.getAsString());
                users.add(candidate);
                boxes.append("<input type=\"checkbox\" name=\"se_Select\" value=\"")
                        .append(str(candidate, "userName")).append('|').append(u.getAsString()).append("\">")
                        .append("<input type=\"checkbox\" name=\"po_Select\" value=\"").append(str(candidate, "pUserName"))
                        .append('|').append(u.getAsString()).append("\">");
            }
            model.add("userList", users);
            model.addProperty("actID", "A" + n.getAsJsonObject().get("to").getAsInt());
            models.add(model);
            radios.append("<input type=\"radio\" name=\"wfTranSelect\" value=\"").append(i++).append("\">").append(str(n, "name"));
            boxes.append("<input type=\"hidden\" id=\"uid_A").append(n.getAsJsonObject().get("to").getAsInt()).append("\">");
        }
        JsonObject data = new JsonObject();
        data.add("wfselectUserList", models);
        return "<div id=\"WF_UserSelect_Tools\"><span id=\"wfTranSelect\">" + radios + "</span>" + boxes
                + "<script>var WF_UserSelect_Data = [" + data + "];</script></div>";
    }

    /** W13: the portal user's to-do items of one kind whose title holds the subject, newest first, a page. */
    private static void todos(Exchange ex) throws IOException {
        JsonObject q = JsonParser.parseString(ex.body()).getAsJsonObject();
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : data(ex).getAsJsonArray("todos")) {
            if (str(e, "user").equals(str(q, "P_USERID")) && str(e, "action").equals(str(q, "P_ACTION"))
                    && str(e, "TITLE").contains(str(q, "P_SUBJECT"))) {
                found.add(e.getAsJsonObject());
            }
        }
        found.sort((a, b) -> str(b, "CREATE_TIME").compareTo(str(a, "CREATE_TIME")));
        JsonArray items = new JsonArray();
        int from = Math.max(0, q.get("P_START_NUM").getAsInt());
        for (JsonObject todo : Exchange.slice(found, from, q.get("P_END_NUM").getAsInt() - from)) {
            JsonObject item = todo.deepCopy();
            item.remove("user");
            item.remove("action");
            items.add(item);
        }
        JsonObject page = new JsonObject();
        page.add("INSTANCE_PAGE_RECORD_ITEM", items);
        JsonObject record = new JsonObject();
        record.add("INSTANCE_PAGE_RECORD", page);
        JsonObject answer = new JsonObject();
        answer.add("P_INSTANCE_RECORD", record);
        ex.json(answer);
    }
}
