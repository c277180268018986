/*
 * Pulls document links from a posts search results page. Each row's document id comes from the
 * link path and its title from the first nowrap cell after the link, and every Posts object is
 * marked as a search result. DOTALL lets a row span lines, and count is the total collected.
 */
package cc.cloudist.yuchaioa.model;

import cc.cloudist.yuchaioa.utils.FileUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchPostsList implements XParser {

    public ArrayList<Posts> postsList = new ArrayList<>();
    public int count;

    @Override
    public void parse(String content) throws Exception {
        // 匹配每行链接中的文档ID和其后的标题
        Pattern pattern = Pattern.compile("<tr valign.*?href=\".*?nsf/.*?/(.*?)\\?OpenDocument.*?\".*?<td nowrap>(.*?)<.*?</tr>", Pattern.DOTALL);
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            Posts posts = new Posts();
            // Text between the segment that follows "nsf/" and "?OpenDocument", e.g.
            // ".../db.nsf/view/ABC?OpenDocument" gives "ABC".
            posts.id = matcher.group(1);
            // Text up to the first '<' in that cell, so any markup inside the cell cuts the title
            // short.
            posts.title = matcher.group(2);
            posts.isSearch = true;
            postsList.add(posts);
        }
        count = postsList.size();
    }

    /**
     * Standalone check that parses a local sample page.
     */
    public static void main(String[] args) {
        String content = FileUtils.readStringFromFile("/home/devuser/yuchai/fawenguanlisousuo.html");
        SearchPostsList searchPostsList = new SearchPostsList();
        try {
            searchPostsList.parse(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
