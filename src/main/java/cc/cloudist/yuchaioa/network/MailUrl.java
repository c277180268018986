/*
 * Reads back from default preferences the mail values that LoginHandler's mail-info step saves,
 * one key per method.
 */
package cc.cloudist.yuchaioa.network;

import android.preference.PreferenceManager;

import cc.cloudist.yuchaioa.YuchaiApp;

/**
 * Where the user's mail lives, as stored by LoginHandler.getMailServiceInfo.
 */
public class MailUrl {

    public static String host() {
        return get("mail_host");
    }

    public static String uname() {
        return get("mail_uname");
    }

    public static String inbox() {
        return get("mail_inbox");
    }

    public static String node() {
        return get("mail_node");
    }

    public static String uid() {
        return get("mail_uid");
    }

    private static String get(String key) {
        // Returns an empty string, not null, when the key has never been saved, for example before
        // the mail-info request has succeeded.
        return PreferenceManager.getDefaultSharedPreferences(YuchaiApp.getApp()).getString(key, "");
    }
}
