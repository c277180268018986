// Stand-in for the office client's mail server (the users' Domino mail files, their web views and
// forms, and the mail agent on the OA server), which can't be had here.
package standin;

import static standin.Exchange.esc;
import static standin.Seed.objects;
import static standin.Seed.str;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Mail over seed/mail.json: "mails", each in one user's mail file ("uname") and "folder" (the owner's inbox
 * view, ($WebDrafts), ($WebSent) or ($WebTrash), where "was" keeps the folder it came from), with "unread",
 * "followUp", "from"/"fromAddr", "sendTo"/"sendToShow", "copyTo".., "bcopyTo".. (lists joined by "; "),
 * "subject", "body" (HTML), "time" (yyyy/MM/dd HH:mm:ss), "importance", "needReturn", "link"/"linkTitle" and
 * "files" [{"t": name, "data": text}]. Addresses are name@domain; a user of users.json is reached by the
 * name part (userId or mail file name). M1 views, M2 search, M3 agent, M10 attachments, M4-M7 view
 * actions, M8 memo form, M9 unread count, M11 compose page.
 */
class MailService implements Service {

    private static final String DRAFTS = "($WebDrafts)";
    private static final String SENT = "($WebSent)";
    private static final String FOLLOW_UP = "($WebFollowUp)";
    private static final String TRASH = "($WebTrash)";
    private static final String DELETE = "c3acbbd95d35ddb44825792d001cceb0/$Body/0.20C6";
    private static final String DELETE_COMPLETE = "9ebd465392ee851b482577ea000d2378/$Body/0.2764";
    private static final String MARK = "c3acbbd95d35ddb44825792d001cceb0/$Body/0.2174";
    private static final String EMPTY_TRASH = "9a49f1d6d761d906482579d0000b9e56/$Body/0.BE8";
    private static final String MEMO = "215d32f3e90b10e348257e3100125587/$Body/0.152C";

    @Override
    public boolean handle(Exchange ex) throws IOException {
        String[] m;
        if (ex.match(".*/ext_service\\.nsf/ag_MailService") != null) {
            return detail(ex, owner(ex, ex.param("d")));
        }
        if ((m = ex.match("/mail/([^/]+)\\.nsf/(.+)")) == null || owner(ex, m[1]) == null) {
            return false;
        }
        JsonObject owner = owner(ex, m[1]);
        String rest = m[2];
        String cmd = ex.cmd();
        if ((m = ex.match("/mail/[^/]+\\.nsf/0/([0-9A-F]+)/\\$FILE/(.+)")) != null) {
            return attachment(ex, owner, m[1], m[2]);
        } else if (rest.equalsIgnoreCase("pa_GetUnreadCount")) {
            int count = 0;
            for (JsonObject mail : mails(ex, owner)) {
                if (inbox(owner).equals(str(mail, "folder")) && bool(mail, "unread")) {
                    count++;
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("count", count);
            ex.jsonp(answer);
        } else if ("readviewentries".equals(cmd) || "searchview".equals(cmd)) {
            return view(ex, owner, rest, "searchview".equals(cmd));
        } else if (rest.startsWith("$$ViewTemplate for ") && "POST".equals(ex.method())) {
            action(ex, owner);
        } else if (rest.equalsIgnoreCase("Memo") || rest.startsWith("0/") && "editdocument".equals(cmd)) {
            JsonObject doc = rest.startsWith("0/") ? mail(ex, owner, rest.substring(2)) : null;
            JsonObject original = ex.param("unid") != null ? mail(ex, owner, ex.param("unid")) : null;
            if (rest.startsWith("0/") && doc == null || ex.param("unid") != null && original == null) {
                return false;
            }
            if ("POST".equals(ex.method())) {
                memo(ex, owner, doc, original);
            } else {
                compose(ex, owner, doc, original);
            }
        } else {
            return false;
        }
        return true;
    }

    /** M1 readviewentries XML / M2 searchview HTML rows, newest first, from start (1-based), count rows. */
    private boolean view(Exchange ex, JsonObject owner, String view, boolean search) throws IOException {
        if (!view.equalsIgnoreCase(inbox(owner)) && !view.equalsIgnoreCase(DRAFTS) && !view.equalsIgnoreCase(SENT)
                && !view.equalsIgnoreCase(FOLLOW_UP) && !view.equalsIgnoreCase(TRASH)) {
            return false;
        }
        // The query is matched as one lowercased substring of each mail's subject, sender and
        // body, whereas Domino's SearchView runs a full-text query with its own operators and
        // syntax.
        String query = search ? ex.param("query").trim().toLowerCase(Locale.ROOT) : "";
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject mail : mails(ex, owner)) {
            boolean in = view.equalsIgnoreCase(FOLLOW_UP) ? bool(mail, "followUp") && !TRASH.equals(str(mail, "folder"))
                    : view.equalsIgnoreCase(str(mail, "folder"));
            String text = (str(mail, "subject") + "\n" + str(mail, "from") + "\n" + str(mail, "body")).toLowerCase(Locale.ROOT);
            if (in && text.contains(query)) {
                rows.add(mail);
            }
        }
        Collections.sort(rows, (a, b) -> str(b, "time").compareTo(str(a, "time")));
        if (!search) {
            ex.viewEntries(rows, 20, (position, mail) -> Exchange.viewEntry(position, str(mail, "unid"),
                    Exchange.entryData(0, "$107", bool(mail, "unread") ? "unread" : ""),
                    Exchange.entryData(1, own(mail) ? "$87" : "$105", who(mail)),
                    Exchange.entryData(2, "$73", esc(str(mail, "subject"))),
                    Exchange.entryData(3, own(mail) ? "$70" : "$62", str(mail, "time")),
                    Exchange.entryData(4, "$106", objects(mail, "files").size() > 0 ? "5" : "")));
            return true;
        }
        StringBuilder out = new StringBuilder("<html><body><table>\n");
        for (JsonObject mail : ex.page(rows, 20)) {
            out.append("<tr valign=\"top\"><td>").append(bool(mail, "unread") ? "<img src=\"/icons/unread.gif\">" : "")
                    .append(objects(mail, "files").size() > 0 ? "<img src=\"/icons/attach.gif\">" : "")
                    .append("</td><td><font size=\"2\">").append(esc(who(mail)))
                    .append("</font></td><td><font size=\"2\">").append(esc(str(mail, "subject")))
                    .append("</font></td><td><font size=\"2\">").append(str(mail, "time"))
                    .append("</font></td><td><a href=\"/mail/").append(str(mail, "uname")).append(".nsf/")
                    .append(view).append("/0/").append(str(mail, "unid")).append("?OpenDocument\">open</a></td></tr>\n");
        }
        ex.html(out.append("</table></body></html>").toString());
        return true;
    }

    /** Whether the mail is one of the owner's own (a draft or sent): its list shows the receivers. */
    private static boolean own(JsonObject mail) {
        return DRAFTS.equals(str(mail, "folder")) || SENT.equals(str(mail, "folder"));
    }

    /** The name a list row shows: the receivers of the owner's own mail, else the sender. */
    private static String who(JsonObject mail) {
        return own(mail) ? str(mail, "sendToShow") : str(mail, "from");
    }

    /** M3: {"r":..,"d":{..}} between one leading and two trailing characters; r=1 marks the mail read. */
    private boolean detail(Exchange ex, JsonObject owner) throws IOException {
        JsonObject mail = owner == null ? null : mail(ex, owner, ex.param("u"));
        if (mail == null) {
            return false;
        }
        if ("1".equals(ex.param("r"))) {
            mail.addProperty("unread", false);
        }
        JsonObject d = new JsonObject();
        d.addProperty("s", str(mail, "subject"));
        d.addProperty("b", str(mail, "body"));
        d.addProperty("f", str(mail, "from"));
        d.addProperty("r1", str(mail, "sendToShow"));
        d.addProperty("r2", str(mail, "copyToShow"));
        d.addProperty("r3", own(mail) ? str(mail, "bcopyToShow") : "");
        d.addProperty("l", str(mail, "link"));
        d.addProperty("lt", str(mail, "linkTitle"));
        d.add("a", fileList(mail));
        JsonObject answer = new JsonObject();
        answer.addProperty("r", "1");
        answer.add("d", d);
        ex.send(200, "application/javascript", "(" + new Gson().toJson(answer) + ");");
        return true;
    }

    /** M10: the file's bytes. The name comes URL-encoded by java.net.URLEncoder ('+' for a space). */
    private boolean attachment(Exchange ex, JsonObject owner, String unid, String name) throws IOException {
        JsonObject mail = mail(ex, owner, unid);
        for (JsonObject file : objects(mail, "files")) {
            if (str(file, "t").equals(name) || str(file, "t").equals(name.replace('+', ' '))) {
                String type = URLConnection.guessContentTypeFromName(str(file, "t"));
                ex.send(200, type != null ? type : "application/octet-stream", str(file, "data").getBytes(StandardCharsets.UTF_8));
                return true;
            }
        }
        return false;
    }

    /** M4-M7: the view template's buttons, told apart by __Click (and txMoveType / txFollowUpType). */
    private void action(Exchange ex, JsonObject owner) throws IOException {
        String click = click(ex, owner);
        List<JsonObject> selected = new ArrayList<JsonObject>();
        for (String unid : ex.params("S_viewCheckBox")) {
            JsonObject mail = mail(ex, owner, unid);
            if (mail == null) {
                refuse(ex, "文档不存在: " + unid);
                return;
            }
            selected.add(mail);
        }
        boolean recover = DELETE.equals(click) && "2".equals(ex.param("txMoveType"));
        if (!EMPTY_TRASH.equals(click) && selected.isEmpty()) {
            refuse(ex, "没有选择文档");
            return;
        }
        for (JsonObject mail : selected) {
            if ((recover || DELETE_COMPLETE.equals(click)) && !TRASH.equals(str(mail, "folder"))) {
                refuse(ex, "文档不在废纸篓中: " + str(mail, "subject"));
                return;
            }
        }
        JsonArray all = ex.server().seed("mail").getAsJsonObject().getAsJsonArray("mails");
        String type = String.valueOf(ex.param("txFollowUpType"));
        if (DELETE.equals(click)) {
            for (JsonObject mail : selected) {
                if (recover) {
                    mail.addProperty("folder", mail.has("was") ? str(mail, "was") : inbox(owner));
                } else if (!TRASH.equals(str(mail, "folder"))) {
                    mail.addProperty("was", str(mail, "folder"));
                    mail.addProperty("folder", TRASH);
                }
            }
        } else if (DELETE_COMPLETE.equals(click) || EMPTY_TRASH.equals(click)) {
            for (Iterator<JsonElement> it = all.iterator(); it.hasNext(); ) {
                JsonObject mail = it.next().getAsJsonObject();
                if (DELETE_COMPLETE.equals(click) ? selected.contains(mail)
                        : str(mail, "uname").equalsIgnoreCase(uname(owner)) && TRASH.equals(str(mail, "folder"))) {
                    it.remove();
                }
            }
        } else if (MARK.equals(click) && type.matches("[0189]")) {
            for (JsonObject mail : selected) {
                mail.addProperty(type.equals("0") || type.equals("1") ? "unread" : "followUp", type.equals("0") || type.equals("8"));
            }
        } else {
            refuse(ex, "无效的操作: " + click);
            return;
        }
        ex.send(200, "application/javascript", "TWI.Mail.reload();");
    }

    /** M8: the memo form saves (_txAction=0, into Drafts) or sends (1, into Sent and the receivers' inboxes). */
    private void memo(Exchange ex, JsonObject owner, JsonObject draft, JsonObject original) throws IOException {
        boolean send = "1".equals(field(ex, "_txAction"));
        if (!MEMO.equals(click(ex, owner))) {
            refuse(ex, "无效的操作");
            return;
        } else if (send && list(field(ex, "SendTo")).isEmpty()) {
            refuse(ex, "请填写收件人");
            return;
        }
        JsonObject mail = draft;
        if (mail == null) {
            mail = new JsonObject();
            mail.addProperty("unid", OaServer.unid());
            mail.addProperty("uname", uname(owner));
            mail.add("files", original != null && "1".equals(ex.raw("body")) ? fileArray(original) : new JsonArray());
            ex.server().seed("mail").getAsJsonObject().getAsJsonArray("mails").add(mail);
        }
        mail.addProperty("folder", send ? SENT : DRAFTS);
        mail.addProperty("time", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA).format(new Date()));
        mail.addProperty("from", owner.get("userName").getAsString());
        mail.addProperty("fromAddr", uname(owner) + "@NIC");
        for (String[] f : new String[][]{{"sendTo", "SendTo"}, {"sendToShow", "txSendToShow"}, {"copyTo", "CopyTo"},
                {"copyToShow", "txCopyToShow"}, {"bcopyTo", "BlindCopyTo"}, {"bcopyToShow", "txBlindCopyToShow"}}) {
            mail.addProperty(f[0], String.join("; ", list(field(ex, f[1]))));
        }
        mail.addProperty("subject", String.valueOf(field(ex, "Subject")));
        mail.addProperty("body", String.valueOf(field(ex, "Body")));
        mail.addProperty("importance", field(ex, "txImportance"));
        mail.addProperty("needReturn", "1".equals(field(ex, "txReturnReceipt")));
        if (send) {
            List<String> to = list(str(mail, "sendTo") + ";" + str(mail, "copyTo") + ";" + str(mail, "bcopyTo"));
            for (JsonElement e : ex.server().seed("users").getAsJsonObject().getAsJsonArray("users")) {
                JsonObject user = e.getAsJsonObject();
                if (reaches(to, user)) {
                    JsonObject copy = mail.deepCopy();
                    copy.addProperty("unid", OaServer.unid());
                    copy.addProperty("uname", uname(user));
                    copy.addProperty("folder", inbox(user));
                    copy.addProperty("unread", true);
                    copy.remove("bcopyTo");
                    copy.remove("bcopyToShow");
                    ex.server().seed("mail").getAsJsonObject().getAsJsonArray("mails").add(copy);
                }
            }
        }
        ex.html("<html><body>" + (send ? "邮件发送成功" : "草稿保存成功") + "</body></html>");
    }

    /**
     * M11: the memo form filled for a reply (sent=0, reply=0 author / 1 all) or forward (sent=1) of original,
     * with body=0 the original without attachments, 1 with them, 2 without the original; or a draft being edited.
     * The page holds the values in var mailData, which the app's transmit_mail_get.js hands to interface.onMailLoad.
     */
    private void compose(Exchange ex, JsonObject owner, JsonObject draft, JsonObject original) throws IOException {
        JsonObject data = new JsonObject();
        JsonObject mail = draft != null ? draft : original;
        String body = str(mail, "body");
        if (draft == null) {
            boolean forward = "1".equals(ex.param("sent"));
            boolean all = "1".equals(ex.param("reply"));
            String prefix = forward ? "转发: " : "答复: ";
            data.addProperty("subject", str(mail, "subject").startsWith(prefix) ? str(mail, "subject") : prefix + str(mail, "subject"));
            List<String[]> to = new ArrayList<String[]>();
            List<String[]> cc = new ArrayList<String[]>();
            if (!forward) {
                to.add(new String[]{str(mail, "fromAddr"), str(mail, "from")});
                if (all) {
                    to.addAll(pairs(mail, "sendTo", owner));
                    cc.addAll(pairs(mail, "copyTo", owner));
                }
            }
            put(data, "sendTo", to);
            put(data, "copyTo", cc);
            put(data, "bcopyTo", new ArrayList<String[]>());
            data.addProperty("importance", 2);
            data.addProperty("needReturn", false);
            body = "2".equals(ex.param("body")) ? "" : "<hr><p>发件人: " + esc(str(mail, "from")) + "<br>发送时间: " + str(mail, "time")
                    + "<br>收件人: " + esc(str(mail, "sendToShow")) + "<br>主题: " + esc(str(mail, "subject")) + "</p>" + body;
        } else {
            data.addProperty("subject", str(mail, "subject"));
            for (String key : new String[]{"sendTo", "copyTo", "bcopyTo"}) {
                put(data, key, pairs(mail, key, null));
            }
            data.addProperty("importance", mail.has("importance") ? mail.get("importance").getAsInt() : 2);
            data.addProperty("needReturn", bool(mail, "needReturn"));
        }
        data.addProperty("uid", str(mail, "unid"));
        data.addProperty("body", body);
        data.add("files", draft != null || "1".equals(ex.param("body")) ? fileList(mail) : new JsonArray());
        ex.html("<html><head><title>Memo</title><script>var mailData = " + new Gson().toJson(data)
                + ";</script></head><body></body></html>");
    }

    /** The address/name pairs of mail's list key ("sendTo", ...), less those of skip (the one replying). */
    private static List<String[]> pairs(JsonObject mail, String key, JsonObject skip) {
        List<String> addresses = list(str(mail, key));
        List<String> names = list(str(mail, key + "Show"));
        List<String[]> pairs = new ArrayList<String[]>();
        for (int i = 0; i < addresses.size() && i < names.size(); i++) {
            if (skip == null || !reaches(Collections.singletonList(addresses.get(i)), skip)) {
                pairs.add(new String[]{addresses.get(i), names.get(i)});
            }
        }
        return pairs;
    }

    private static void put(JsonObject data, String key, List<String[]> pairs) {
        List<String> addresses = new ArrayList<String>();
        List<String> names = new ArrayList<String>();
        for (String[] pair : pairs) {
            addresses.add(pair[0]);
            names.add(pair[1]);
        }
        data.addProperty(key, String.join("; ", addresses));
        data.addProperty(key + "Show", String.join("; ", names));
    }

    /** Whether one of the addresses names the user (by userId or mail file name before the '@'). */
    private static boolean reaches(List<String> addresses, JsonObject user) {
        for (String address : addresses) {
            String name = address.contains("@") ? address.substring(0, address.indexOf('@')) : address;
            if (name.equalsIgnoreCase(user.get("userId").getAsString()) || name.equalsIgnoreCase(uname(user))) {
                return true;
            }
        }
        return false;
    }

    /** The form's value of name (the last one: the query may hold a parameter of the same name, as body=). */
    private static String field(Exchange ex, String name) {
        List<String> values = ex.params(name);
        return values.isEmpty() ? null : values.get(values.size() - 1);
    }

    /** The action part of __Click ("{db replica id}.{action}"), or null when the replica id is not this file's. */
    private static String click(Exchange ex, JsonObject owner) {
        String click = String.valueOf(field(ex, "__Click"));
        int dot = click.indexOf('.');
        return dot > 0 && click.substring(0, dot).equals(owner.getAsJsonObject("mail").get("uid").getAsString())
                ? click.substring(dot + 1) : null;
    }

    private static void refuse(Exchange ex, String reason) throws IOException {
        ex.html("<html><head><title>Error</title></head><body><h2>Error</h2><p>" + esc(reason) + "</p></body></html>");
    }

    /** The users.json entry whose mail file is uname, or null. */
    private static JsonObject owner(Exchange ex, String uname) {
        for (JsonElement e : ex.server().seed("users").getAsJsonObject().getAsJsonArray("users")) {
            if (uname(e.getAsJsonObject()).equalsIgnoreCase(String.valueOf(uname))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String uname(JsonObject user) {
        return user.getAsJsonObject("mail").get("uname").getAsString();
    }

    /** The name of the user's inbox view, e.g. ($Inbox). */
    private static String inbox(JsonObject user) {
        return user.getAsJsonObject("mail").get("inbox").getAsString();
    }

    private static List<JsonObject> mails(Exchange ex, JsonObject owner) {
        List<JsonObject> mails = new ArrayList<JsonObject>();
        for (JsonElement e : ex.server().seed("mail").getAsJsonObject().getAsJsonArray("mails")) {
            if (str(e.getAsJsonObject(), "uname").equalsIgnoreCase(uname(owner))) {
                mails.add(e.getAsJsonObject());
            }
        }
        return mails;
    }

    private static JsonObject mail(Exchange ex, JsonObject owner, String unid) {
        for (JsonObject mail : mails(ex, owner)) {
            if (str(mail, "unid").equalsIgnoreCase(unid)) {
                return mail;
            }
        }
        return null;
    }

    private static JsonArray fileArray(JsonObject mail) {
        return mail.has("files") ? mail.getAsJsonArray("files").deepCopy() : new JsonArray();
    }

    /** The files as the app reads them: [{"t": name, "s": size in bytes}]. */
    private static JsonArray fileList(JsonObject mail) {
        JsonArray list = new JsonArray();
        for (JsonObject file : objects(mail, "files")) {
            JsonObject f = new JsonObject();
            f.addProperty("t", str(file, "t"));
            f.addProperty("s", String.valueOf(str(file, "data").getBytes(StandardCharsets.UTF_8).length));
            list.add(f);
        }
        return list;
    }

    /** "a@x; b@y;" as [a@x, b@y]. */
    private static List<String> list(String joined) {
        List<String> list = new ArrayList<String>();
        for (String s : joined == null ? new String[0] : joined.split(";")) {
            if (!s.trim().isEmpty()) {
                list.add(s.trim());
            }
        }
        return list;
    }

    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }
}
