/*
 * Builds a list of Posts from an XML view export in which date header rows are mixed in among post
 * rows. The loop walks the viewentry elements in document order and keeps the latest header text
 * in time. Each following post is stamped with that text. count is set to the list size, and
 * repeated parse calls append to the same list.
 */
package cc.cloudist.yuchaioa.model;

import cc.cloudist.yuchaioa.utils.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class PostsList implements XParser {

    public ArrayList<Posts> postsList;
    public int count;

    public PostsList() {
        postsList = new ArrayList<>();
    }

    @Override
    public void parse(String body) throws Exception {
        InputStream inputStream = new ByteArrayInputStream(body.getBytes());
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        // external entities resolve to nothing
        dBuilder.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        Document doc = dBuilder.parse(inputStream, "UTF-8");
        NodeList viewentryList = doc.getDocumentElement().getElementsByTagName("viewentry");
        NodeList entrydataList;
        // date header rows carry a single entry; the following posts take that date
        String time = "";
        for(int i = 0; i < viewentryList.getLength(); ++i) {
            Posts posts = new Posts();
            Element viewentry = (Element) viewentryList.item(i);
            // getElementsByTagName also finds entrydata in nested elements, so this count covers
            // all descendants of the viewentry.
            entrydataList = viewentry.getElementsByTagName("entrydata");
            if(entrydataList.getLength() == 1) {
                time = ((Element)entrydataList.item(0)).getElementsByTagName("text").item(0).getTextContent();
            } else if(entrydataList.getLength() == 3) {
                posts.id = viewentry.getAttribute("unid");
                posts.position = viewentry.getAttribute("position");
                posts.time = time;
                // The first entry supplies the outline and the third supplies the title; the
                // second entry is not read.
                posts.outline = ((Element)entrydataList.item(0)).getElementsByTagName("text").item(0).getTextContent();
                posts.title = ((Element)entrydataList.item(2)).getElementsByTagName("text").item(0).getTextContent();
                postsList.add(posts);
            }
        }
        count = postsList.size();
    }

    /**
     * Parses a sample file and prints the posts; exceptions are printed, not rethrown.
     */
    public static void main(String[] args) {
        String s = FileUtils.readStringFromFile("/home/user/samples/vw_zswj_acwsj.xml");
        PostsList list = new PostsList();
        try {
            list.parse(s);
            System.out.println(list.postsList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
