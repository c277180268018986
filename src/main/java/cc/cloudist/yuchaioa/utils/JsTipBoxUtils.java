package cc.cloudist.yuchaioa.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the tip box of a form action's answer page. The box is the element with id "S_tipbox"
 * (its buttons are S_bttipboxOK / S_bttipboxCancel); its message is the content of the element
 * with id "S_tipboxInfo", e.g.
 * {@code <div id="S_tipbox"><div id="S_tipboxInfo">已提交</div><input id="S_bttipboxOK"/></div>}.
 */
public class JsTipBoxUtils {
    private static final Pattern TIP_BOX = Pattern.compile("id=[\"']?S_tipbox[\"'\\s>]");
    private static final Pattern TIP_INFO = Pattern.compile(
            "<(\\w+)[^>]*\\bid=[\"']?S_tipboxInfo[\"']?[^>]*>(.*?)</\\1>", Pattern.DOTALL);

    public static boolean isTipBox(String html) {
        return html != null && TIP_BOX.matcher(html).find();
    }

    /**
     * The message with tags stripped and spaces trimmed; "" when the box has no message.
     */
    public static String getTipInfo(String html) {
        Matcher matcher = TIP_INFO.matcher(html);
        if (!matcher.find()) {
            return "";
        }
        return matcher.group(2).replaceAll("<.*?>", "").trim();
    }
}
