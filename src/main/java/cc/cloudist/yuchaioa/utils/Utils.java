/*
 * Static helpers for relative time text from server timestamps, and for lookups of nodes and
 * server hosts stored as JSON in default SharedPreferences. Others pull values out of scripts and
 * JSONP, join Receiver fields into lists, escape jQuery selectors, hide the keyboard and convert
 * dp to pixels. The preference readers parse the stored JSON on every call.
 */
package cc.cloudist.yuchaioa.utils;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cc.cloudist.yuchaioa.YuchaiApp;
import cc.cloudist.yuchaioa.model.Receiver;
import cc.cloudist.yuchaioa.model.Server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {        public final static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);


    public final static SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    public final static SimpleDateFormat format2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA);
    public final static SimpleDateFormat sdf2 = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA);
    public final static SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);


    /**
     * Buckets the age of serverTime: under 10 s gives "刚刚", then whole seconds, minutes or hours,
     * truncated, so 90 s gives "1分钟前". From 24 h on it uses sdf. A future time has a negative age
     * and also gives "刚刚".
     */
    private static String getTime(long serverTime, SimpleDateFormat sdf) {
        long time = System.currentTimeMillis() - serverTime;
        if (time < 10 * 1000) return "刚刚";
        else if (time < 60 * 1000) return (int) (time / 1000) + "秒前";
        else if (time < 60 * 60 * 1000) return (int) (time / (60 * 1000)) + "分钟前";
        else if (time < 24 * 60 * 60 * 1000) return (int) (time / (60 * 60 * 1000)) + "小时前";
        else return sdf.format(new Date(serverTime));

    }

    public static String getMailTime(String serverTime) {
        String timeString;
        try {
            // Tries the slash format first, then the dash format, and returns "未知时间" if both fail.
            // Either way the result uses sdf2, which has no year.
            Date date = format2.parse(serverTime);
            timeString = getTime(date.getTime(), sdf2);
        } catch (ParseException e) {
            try {
                Date date = format.parse(serverTime);
                timeString = getTime(date.getTime(), sdf2);
            } catch (ParseException e1) {
                e1.printStackTrace();
                timeString = "未知时间";
            }
        }
        return timeString;
    }
    public static String getWorkFlowTime(String serverTime) {
        String timeString = "未知时间";
        try {
            Date date = format.parse(serverTime);
            timeString = getTime(date.getTime(), sdf2);
        } catch (ParseException e) {
            e.printStackTrace();
            timeString = "未知时间";
        }
        return timeString;
    }


    static public ArrayList<Receiver> getNodes(Context context)
    {
        String nodes = PreferenceManager.getDefaultSharedPreferences(context).getString("nodes", "");
        Type type = new TypeToken<ArrayList<Receiver>>() {
        }.getType();
        Gson gson = new Gson();
        // When "nodes" is empty or missing, Gson returns null, which is replaced by an empty list.
        ArrayList<Receiver> receivers = gson.fromJson(nodes, type);
        if (receivers == null) {
            receivers = new ArrayList<Receiver>();
        }
        for(Receiver receiver :receivers)
        {
            // Every node is tagged type 9 and as a group on each read; the tags are not written
            // back.
            receiver.type = 9;
            receiver.isGroup = true;
        }
        return receivers;
    }


    public static String getServerHost(String txID) {
        String json = PreferenceManager.getDefaultSharedPreferences(YuchaiApp.getApp()).getString("S_Servers", "");
        Type type = new TypeToken<ArrayList<Server>>() {
        }.getType();
        Gson gson = new Gson();
        ArrayList<Server> servers = gson.fromJson(json, type);
        // Default host, used when nothing is stored or no server's txID equals the given one. The
        // first match wins.
        String host = "oaapp01.example";
        if (servers != null) {
            for (Server server : servers) {
                if (TextUtils.equals(txID, server.txID)) {
                    host = server.txSMTPFullHostDomain;
                    break;
                }
            }
        }
        return host;
    }


    /**
     * 从脚本文本中获取 JS 变量的值
     */
    public static String getJSVar(String jsonData, String varName) {
        String var = "";



        // varName goes into the regex unescaped. The value is the shortest run of non-space text
        // before ';'. For example, var uid = "12"; yields 12 once one leading and one trailing
        // quote are dropped. A value with a space inside does not match and gives "".
        Pattern pattern = Pattern.compile(String.format("var\\s+?%s\\s*?=\\s*?(\\S*?)\\s*?;", varName));
        Matcher matcher = pattern.matcher(jsonData);

        if (matcher.find()) {
            StringBuilder sb = new StringBuilder(matcher.group(1).trim());

            if (sb.charAt(0) == '"') {
                sb.deleteCharAt(0);
            }
            if (sb.charAt(sb.length() - 1) == '"') {
                sb.deleteCharAt(sb.length() - 1);
            }
            var = sb.toString();
        }

        return var;
    }

    public static void hideSoftInput(View editText) {
        InputMethodManager ims = (InputMethodManager) YuchaiApp.getApp().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard for the window the given view belongs to, through the app-wide input
        // method service.
        ims.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }


    public static String getMailDominName(ArrayList<Receiver> receivers) {
        StringBuilder sb = new StringBuilder();
        for (Receiver recv : receivers) {
            sb.append(recv.txDominoMail).append("; ");
        }
        // Deletes only the trailing space, so [A, B] gives "A; B;" with the last ';' kept.
        if (sb.length() > 0) sb.deleteCharAt(sb.length() - 1);

        return sb.toString();
    }

    public static String getMailUserName(ArrayList<Receiver> receivers) {
        StringBuilder sb = new StringBuilder();
        for (Receiver recv : receivers) {
            sb.append(recv.txName).append("; ");
        }
        if (sb.length() > 0) sb.deleteCharAt(sb.length() - 1);

        return sb.toString();
    }


    public static String getDominNameString(ArrayList<Receiver> receivers) {
        StringBuilder sb = new StringBuilder();
        for (Receiver recv : receivers) {
            sb.append(recv.getDominName()).append(";");
        }
        // Drops the trailing ';', so [A, B] gives "A;B" and an empty list gives "".
        if (sb.length() > 0) sb.deleteCharAt(sb.length() - 1);

        return sb.toString();
    }

    public static String getUserNameString(ArrayList<Receiver> receivers) {
        StringBuilder sb = new StringBuilder();
        for (Receiver recv : receivers) {
            sb.append(recv.txName).append(";");
        }
        if (sb.length() > 0) sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }
    /**
     * 取出 jsonp 括号内的 json 内容
     */
    public static String jsonp2json(String jsonp) {
        int indexStart = jsonp.indexOf("(");
        int indexEnd = jsonp.lastIndexOf(")");

        if (indexStart < 0 || indexEnd < 0) {
            return "";
        }

        // Takes the text between the first '(' and the last ')', so cb({"a":1}) gives {"a":1}. If
        // either bracket is missing it returns "".
        return jsonp.substring(indexStart + 1, indexEnd);
    }



    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before the int cast to round to the nearest pixel: 10 dp at density 2.75 is
        // 27.5, which gives 28.
        return (int) (dpValue * scale + 0.5f);
    }


    public static String getNodeName(String txID)
    {

        if(!TextUtils.isEmpty(txID))
        {
            ArrayList<Receiver> nodes = Utils.getNodes(YuchaiApp.getApp());
            for(Receiver recv : nodes)
            {
                // Matches when the node's txID contains the given id, not only when it is equal.
                // The first such node in stored order wins, and "" is returned for empty input or
                // no match.
                if(recv.txID.contains(txID))
                {
                    return recv.txName;
                }

            }
        }
        return "";
    }


    public static String getNodeServerId(String txID)
    {
        if(!TextUtils.isEmpty(txID))
        {
            ArrayList<Receiver> nodes = Utils.getNodes(YuchaiApp.getApp());
            for(Receiver recv : nodes)
            {
                // Same contains-based first match as getNodeName, but returns the node's
                // txDominoServer.
                if(recv.txID.contains(txID))
                {
                    return recv.txDominoServer;
                }

            }
        }
        return "";
    }

    /**
     *   jquery选择器格式化
     */
    public static String jqSelector(String input)
    {
        // Puts a backslash before each selector metacharacter in the class, so a.b[1] becomes
        // a\.b\[1\].
        return input.replaceAll("([;&,\\.\\+\\*~':\"!^#$%@\\[\\]\\(\\)=>\\|/])", "\\\\$1");
    }


    /**
     *   String.replace 方法要同时处理，所以要使用 jqSelectorStr
     */
    public static String jqSelectorStr(String input)
    {
        // Doubles every backslash of the escaped selector, so a.b gives a\\.b.
        return jqSelector(input).replace("\\","\\\\");
    }



}
