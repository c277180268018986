/*
 * Holds a mutable development flag and the mail mark type values.
 */
package cc.cloudist.yuchaioa;

public class Constants {
    public static boolean ENV_DEV = true;

    public enum MailMarkType {
        Other, Hadread, Unread, CancelOther
    }


}
