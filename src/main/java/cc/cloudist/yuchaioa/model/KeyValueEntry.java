/*
 * Pairs a display key with its value and an optional click callback. The two-argument constructor
 * leaves callBack null, so callers must check it before invoking onClick.
 */
package cc.cloudist.yuchaioa.model;

/**
 * 用来显示字段与其值（一一对应）
 */
public class KeyValueEntry {
    public String key;
    public String value;
    public CallBack callBack;

    public static interface CallBack {
        void onClick();
    }

    public KeyValueEntry(String key, String value) {
        this(key, value, null);
    }

    public KeyValueEntry(String key, String value, CallBack callBack) {
        this.key = key;
        this.value = value;
        this.callBack = callBack;
    }
}
