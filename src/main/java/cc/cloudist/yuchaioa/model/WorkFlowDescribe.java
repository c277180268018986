/*
 * Fills a workflow description from a JSONP response. Utils.jsonp2json turns the response into
 * JSON, Gson maps it onto a temporary WorkFlowDescribe, and parse copies its four scalar fields.
 * It then zips the three parallel alist arrays into AItem rows by index.
 */
package cc.cloudist.yuchaioa.model;

import cc.cloudist.yuchaioa.utils.Utils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class WorkFlowDescribe implements XParser {

    /**
     * SerializedName binds these fields to the server's JSON keys, so renaming a field does not
     * change which key fills it.
     */
    @SerializedName("wfname")
    public String name;
    @SerializedName("wftype")
    public String type;
    @SerializedName("sheetcreate")
    public String startTime;
    @SerializedName("sheetmod")
    public String modifyTime;
    /**
     * Filled only on the temporary instance Gson creates inside parse; parse does not assign it on
     * the receiving object.
     */
    public Alist alist;
    /**
     * Appended to on every parse, so repeated calls accumulate rows.
     */
    public ArrayList<AItem> itemList = new ArrayList<>();

    @Override
    public void parse(String raw) throws Exception {
        String json = Utils.jsonp2json(raw);
        Gson gson = new Gson();
        Type describeType = new TypeToken<WorkFlowDescribe>() {
        }.getType();
        WorkFlowDescribe describe = gson.fromJson(json, describeType);
        name = describe.name;
        type = describe.type;
        startTime = describe.startTime;
        modifyTime = describe.modifyTime;
        // aname sets the row count; auser and nexta need at least as many entries, or get throws
        // IndexOutOfBoundsException, and a missing alist or aname throws NullPointerException.
        // With aname ["a","b"], auser ["u","v"] and nexta ["b",""], two rows result.
        for (int i = 0; i < describe.alist.aname.size(); i++) {
            AItem aItem = new AItem();
            aItem.aname = describe.alist.aname.get(i);
            aItem.auser = describe.alist.auser.get(i);
            aItem.nexta = describe.alist.nexta.get(i);
            itemList.add(aItem);
        }
    }

    class Alist {
        public ArrayList<String> aname;
        public ArrayList<String> auser;
        public ArrayList<String> nexta;
    }

    /**
     * One row combining the entries at the same index of the three alist arrays.
     */
    public static class AItem {
        public String aname;
        public String auser;
        public String nexta;
    }

}
