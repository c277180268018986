/*
 * Getters read through prefs(), which uses the app instance, so callers need no context. Each
 * getter has a fallback: "" for strings, false for flags, a built-in host for the host. Saves go
 * through apply(), so the write to disk happens later but a following read already sees the value.
 */
package cc.cloudist.yuchaioa.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cc.cloudist.yuchaioa.Constants;
import cc.cloudist.yuchaioa.YuchaiApp;
import cc.cloudist.yuchaioa.model.Organization;
import cc.cloudist.yuchaioa.model.WorkFlow;

/**
 * The default shared preferences. What the login stores (host, node, names, ids, databases) is
 * read back here.
 */
public class PrefUtils {

    /**
     * The nodes whose workflows the "all nodes" search asks one by one.
     */
    public static String[] nodeLists = {
            "N_2CC59444E6713AC954F84309A073C45C", "N_2C89B502B6BED1099D17D25B7AD74840",
            "N_D3FFD96DA8E78D95E32EA37C6242D18C", "N_YC004", "N_YC005", "N_YC006", "N_YC009",
            "N_YC010", "N_YC011", "N_YC012", "N_YC013", "N_YC015", "N_YC016", "N_YC017",
            "N_YC018", "N_YC019", "N_YC020", "N_YC021"};
    /**
     * Holds only the first two entries of nodeLists.
     */
    public static String[] nodeListsDev = {
            "N_2CC59444E6713AC954F84309A073C45C", "N_2C89B502B6BED1099D17D25B7AD74840"};

    /**
     * Opened anew on each call; the saves that take a context reach the same default file.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(YuchaiApp.getApp());
    }

    public static void saveStringData(Context context, String key, String value) {
        // apply() does not report a failed write.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void saveBoolData(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * "" until the login has stored a node.
     */
    public static String getSNode() {
        return prefs().getString("S_UserNode", "");
    }

    /**
     * Builds a new WorkFlow on each call just to read the short form.
     */
    public static String getNodeShort(String nodeCode) {
        return new WorkFlow().getNodeShort(nodeCode);
    }

    public static String getHost() {
        // With no stored host, Constants.ENV_DEV picks which built-in host is used.
        return prefs().getString("host", Constants.ENV_DEV ? "oadev01.company.example" : "oa.company.example");
    }

    public static String getAnnounceNsf() {
        return prefs().getString("announceNsf", "");
    }

    public static String getPostNsf() {
        return prefs().getString("postNsf", "");
    }

    public static boolean getIsLogin() {
        // False on a fresh install, so the app starts logged out until saveIsLogin(true).
        return prefs().getBoolean("isLogin", false);
    }

    public static void saveIsLogin(boolean isLogin) {
        saveBoolData(YuchaiApp.getApp(), "isLogin", isLogin);
    }

    public static boolean getDevOption() {
        return prefs().getBoolean("devOption", false);
    }

    public static void saveDevOption(boolean devOption) {
        saveBoolData(YuchaiApp.getApp(), "devOption", devOption);
    }

    public static String getPortalUserID() {
        return prefs().getString("portalUserId", "");
    }

    public static String getUserId() {
        return prefs().getString("userId", "");
    }

    public static String getSUserName() {
        return prefs().getString("S_UserName", "");
    }

    /**
     * Returns the organization's full name; nothing is shortened.
     */
    public static String getOrgShortText(Organization organization) {
        return organization.getOrganizationName();
    }
}
