/*
 * Extracts announcement rows from a search results HTML page with one regular expression and
 * collects them as Announce objects with id, title and time; count holds the number collected.
 * DOTALL lets each lazy .*? span line breaks, so a row may cover several lines.
 */
package cc.cloudist.yuchaioa.model;

import cc.cloudist.yuchaioa.utils.FileUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchAnnounceList implements XParser {

    public ArrayList<Announce> announceList = new ArrayList<>();
    public int count;

    @Override
    public void parse(String content) throws Exception {
        // 匹配每行的公告ID、标题和日期
        Pattern pattern = Pattern.compile("<tr valign.*?href=\".*?nsf/.*?/(.*?)\\?OpenDocument.*?>(.*?)</td><td nowrap>(\\d+/\\d+/\\d+)<.*?</tr>", Pattern.DOTALL);
        Matcher matcher = pattern.matcher(content);

        while (matcher.find()) {
            Announce announce = new Announce();
            // Group 1 is the text between the segment that follows "nsf/" and "?OpenDocument": for
            // ".../db.nsf/view/ABC?OpenDocument" it is "ABC". Rows without a digits/digits/digits
            // cell do not match and are skipped.
            announce.id = matcher.group(1);
            // First strips escaped "&lt;...nowrap>" fragments, then any remaining tags, leaving
            // only the title text.
            announce.title = matcher.group(2).replaceAll("&lt;.*?nowrap>", "").replaceAll("<.*?>", "");
            announce.time = matcher.group(3);
            announceList.add(announce);
        }

        // Counts every announcement in the list, including those from earlier calls.
        count = announceList.size();
    }

    /**
     * Standalone check that parses a local sample page and prints the list.
     */
    public static void main(String[] args) {
        String content = FileUtils.readStringFromFile("/home/devuser/yuchai/announcesearch.html");
        SearchAnnounceList searchAnnounceList = new SearchAnnounceList();
        try {
            searchAnnounceList.parse(content);
            System.out.println(searchAnnounceList.announceList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
