/*
 * Scans a mail search results page with one regular expression and builds a Mail per table row.
 * Sender, title, time and uid come from the capture groups, and the attachment and unread flags
 * from the matched text; count is the total. Without DOTALL, '.' stops at line breaks, so a row is
 * only found when its cells through the uid sit on one line.
 */
package cc.cloudist.yuchaioa.model;

import cc.cloudist.yuchaioa.utils.FileUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchMailList implements XParser {
    public ArrayList<Mail> mailList = new ArrayList<>();
    public int count;

    @Override
    public void parse(String content) throws Exception {
        // 匹配发件人、标题、时间和邮件ID, 附件与未读状态取自行内的图片
        Pattern pattern = Pattern.compile("<tr valign=\"top\".*?<font size=\"2\">(.*?)</font></td><td><font size=\"2\">(.*?)</font></td><td><font size=\"2\">(.*?)<.*?0/(.+?)\\?");
        Matcher matcher =  pattern.matcher(content);
        while (matcher.find()) {
            Mail mail = new Mail();
            mail.from = matcher.group(1);
            mail.title = matcher.group(2).replaceAll("&lt;.*?&gt;", "");
            mail.time = matcher.group(3);
            // Text after the first "0/" that follows the time cell, up to the next '?', e.g.
            // ".../0/ABC?OpenDocument" gives "ABC".
            mail.uid = matcher.group(4);
            // matcher.group() is only the matched span, which ends at that '?', so an image placed
            // after the uid link in the row is not seen by either flag check.
            mail.hasFile = matcher.group().contains("attach.gif");
            mail.unread = matcher.group().contains("unread");
            mailList.add(mail);
            // Each parsed mail is also printed to standard output.
            System.out.println(mail);
        }
        count = mailList.size();
    }
    /**
     * Standalone check that parses a local sample page.
     */
    public static void main(String[] args) {
        String content = FileUtils.readStringFromFile("C:\\ubuntu\\yuchai\\searchmail.html");
        SearchMailList searchMailList = new SearchMailList();
        try {
            searchMailList.parse(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
