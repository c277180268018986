/*
 * Builds a list of Announce objects from an XML view export. Each viewentry element is wrapped in
 * XViewEntry, and its unid and position attributes become id and position. Its first five data
 * texts fill title, time, author, sign and depart in that order. parse appends to the existing
 * list, so calling it twice on one instance keeps the earlier rows and count covers both.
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

public class AnnounceList implements XParser {

    public ArrayList<Announce> announceList;
    public int count;

    public AnnounceList() {
        announceList = new ArrayList<>();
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
        // getElementsByTagName searches every descendant in document order, so entries are found
        // at any nesting depth.
        NodeList viewentryList = doc.getDocumentElement().getElementsByTagName("viewentry");
        for(int i = 0; i < viewentryList.getLength(); ++i) {
            Announce announce = new Announce();
            Element viewentry = (Element) viewentryList.item(i);
            XViewEntry viewEntry = new XViewEntry(viewentry);
            // Rows with fewer than five data items are dropped because indices 0 to 4 are read
            // below; dropped rows are not counted in count.
            if(viewEntry.getDataSize() < 5) {
                continue;
            }
            announce.id = viewEntry.getAttribute("unid");
            announce.position = viewEntry.getAttribute("position");
            announce.title = viewEntry.getDataText(0);
            announce.time = viewEntry.getDataText(1);
            announce.author = viewEntry.getDataText(2);
            announce.sign = viewEntry.getDataText(3);
            announce.depart = viewEntry.getDataText(4);
            announceList.add(announce);
        }
        count = announceList.size();
    }

    /**
     * Parses a sample file from disk and prints the resulting list; exceptions are printed rather
     * than rethrown.
     */
    public static void main(String[] args) {
        String s = FileUtils.readStringFromFile("/home/user/samples/vw_SortByDate.xml");
        AnnounceList list = new AnnounceList();
        try {
            list.parse(s);
            System.out.println(list.announceList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
