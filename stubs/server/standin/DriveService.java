// Stand-in for the office client's cloud drive agents on the OA (Domino) servers, which can't be had
// here: the drive catalogue (shared and personal disk) and the copy of drive files into a workflow's
// attachments.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * W14 ag_getYunpanCatalog and W15 ag_yunpanToYunpan over seed/drive.json: "sharedisk" (one for all)
 * and "onlinedisk" (per account), entries {fileId, parentId ("" = root), fileName, folder, updateTime,
 * fileSize, md5, version}. Copies are kept in memory per dbname and mark (see attachments).
 */
class DriveService implements Service {

    /** Domino's answer for an agent that printed nothing. */
    private static final String AGENT_DONE = "<html>\n<head>\n</head>\n<body text=\"#000000\">\n<h2>已执行完代理</h2>\n</body>\n</html>";

    @Override
    public boolean handle(Exchange ex) throws IOException {
        if (ex.match("/ecp/sys/twi_allconfig\\.nsf/ag_getYunpanCatalog") != null) {
            catalog(ex);
        } else if (ex.match("/ecp/sys/twi_allconfig\\.nsf/ag_yunpanToYunpan") != null) {
            copy(ex);
        } else {
            return false;
        }
        return true;
    }

    private static JsonObject drive(OaServer server) {
        return server.seed("drive").getAsJsonObject();
    }

    /** The entries of a disk: "sharedisk", or the "onlinedisk" of the account (none if it has none). */
    private static JsonArray disk(OaServer server, String fileType, String account) {
        JsonObject drive = drive(server);
        if ("sharedisk".equals(fileType)) {
            return drive.getAsJsonArray("sharedisk");
        }
        JsonObject online = drive.getAsJsonObject("onlinedisk");
        for (String key : online.keySet()) {
            if (key.equalsIgnoreCase(account)) {
                return online.getAsJsonArray(key);
            }
        }
        return new JsonArray();
    }

    /**
     * The folder's children, folders first; with a search key every entry below the folder whose name
     * holds the key (any case). A page of maxResults from skipResults.
     */
    private static void catalog(Exchange ex) throws IOException {
        JsonArray disk = disk(ex.server(), ex.param("fileType"), ex.param("oaccount"));
        String folderId = ex.param("folderId", "");
        String key = ex.param("searchKey", "").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<JsonObject>();
        collect(disk, folderId, key, found);
        List<JsonObject> sorted = new ArrayList<JsonObject>();
        for (boolean folder : new boolean[]{true, false}) {
            for (JsonObject o : found) {
                if (o.get("folder").getAsBoolean() == folder) {
                    sorted.add(o);
                }
            }
        }
        JsonArray files = new JsonArray();
        for (JsonObject o : Exchange.slice(sorted, ex.intParam("skipResults", 0), ex.intParam("maxResults", sorted.size()))) {
            files.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("files", files);
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        ex.json(answer);
    }

    private static void collect(JsonArray disk, String parentId, String key, List<JsonObject> into) {
        for (JsonElement e : disk) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("parentId").getAsString().equals(parentId)) {
                if (key.isEmpty() || o.get("fileName").getAsString().toLowerCase(Locale.ROOT).contains(key)) {
                    into.add(o);
                }
                if (!key.isEmpty() && o.get("folder").getAsBoolean()) {
                    collect(disk, o.get("fileId").getAsString(), key, into);
                }
            }
        }
    }

    /**
     * Copies the files of returnJson {dbname, mark, tableId, files:[{fileName, fileMd5, fileSize, version}]}
     * into the document's attachments and prints "unid/size/name" per file, joined by '&amp;'. It prints
     * nothing (Domino's "agent done" page) when the database is no workflow database of a known node
     * (ecp/&lt;node&gt;/....nsf) or a file is on neither the shared nor the caller's personal disk (by md5).
     */
    private static void copy(Exchange ex) throws IOException {
        JsonObject order = JsonParser.parseString(ex.param("returnJson")).getAsJsonObject();
        String dbname = order.get("dbname").getAsString();
        String mark = order.get("mark").getAsString();
        String tableId = order.get("tableId").getAsString();
        JsonArray copies = new JsonArray();
        boolean known = knownDb(ex.server(), dbname);
        for (JsonElement e : order.getAsJsonArray("files")) {
            JsonObject file = find(ex, e.getAsJsonObject().get("fileMd5").getAsString());
            if (file == null) {
                known = false;
                break;
            }
            JsonObject copy = new JsonObject();
            copy.addProperty("txTab", tableId);
            copy.addProperty("txFileName", e.getAsJsonObject().get("fileName").getAsString());
            copy.addProperty("txFileSize", file.get("fileSize").getAsString());
            copy.addProperty("txUnid", OaServer.unid());
            copy.addProperty("txFileType", "1");
            copies.add(copy);
        }
        if (!known || copies.size() == 0) {
            ex.html(AGENT_DONE);
            return;
        }
        StringBuilder out = new StringBuilder();
        for (JsonElement e : copies) {
            JsonObject copy = e.getAsJsonObject();
            out.append(out.length() == 0 ? "" : "&").append(copy.get("txUnid").getAsString()).append('/')
                    .append(copy.get("txFileSize").getAsString()).append('/').append(copy.get("txFileName").getAsString());
        }
        stored(ex.server(), dbname, mark).addAll(copies);
        ex.html(out + "\n");
    }

    private static boolean knownDb(OaServer server, String dbname) {
        String[] parts = dbname.split("/");
        if (parts.length < 3 || !parts[0].equalsIgnoreCase("ecp") || !dbname.toLowerCase(Locale.ROOT).endsWith(".nsf")) {
            return false;
        }
        return server.node("0" + parts[1]) != null;
    }

    private static JsonObject find(Exchange ex, String md5) {
        for (JsonArray disk : new JsonArray[]{disk(ex.server(), "sharedisk", null), disk(ex.server(), "onlinedisk", ex.userId())}) {
            for (JsonElement e : disk) {
                JsonObject o = e.getAsJsonObject();
                if (!o.get("folder").getAsBoolean() && o.get("md5").getAsString().equalsIgnoreCase(md5)) {
                    return o;
                }
            }
        }
        return null;
    }

    private static JsonArray stored(OaServer server, String dbname, String mark) {
        JsonObject drive = drive(server);
        if (!drive.has("attachments")) {
            drive.add("attachments", new JsonObject());
        }
        String key = dbname.toLowerCase(Locale.ROOT) + "|" + mark;
        JsonObject all = drive.getAsJsonObject("attachments");
        if (!all.has(key)) {
            all.add(key, new JsonArray());
        }
        return all.getAsJsonArray(key);
    }

    /**
     * For the workflow file list (W9): the drive files copied into the document mark of database dbname
     * (ecp/....nsf, any case), oldest first, each as the WorkFlowFileList entry fields {txTab, txFileName,
     * txFileSize, txUnid, txFileType "1"}. A copy; empty when none were copied.
     */
    static JsonArray attachments(OaServer server, String dbname, String mark) {
        return stored(server, dbname, mark).deepCopy();
    }
}
