/*
 * Turns an XML view export of a mailbox into Mail objects. Each viewentry is wrapped in
 * XViewEntry, and uid, unread flag, title, sender, time and attachment flag are read from named
 * data columns. Sender and time each try several columns in turn and keep the first non-empty one.
 * Results are appended to mails and count is set to the list size.
 */
package cc.cloudist.yuchaioa.model;

import android.text.Html;
import android.text.TextUtils;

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

public class MailList extends Model implements XParser {

    public ArrayList<Mail> mails;
    public int count;

    public MailList() {
        this.mails = new ArrayList<>();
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
        for(int i = 0; i < viewentryList.getLength(); ++i) {
            Mail mail = new Mail();
            Element viewentry = (Element) viewentryList.item(i);
            XViewEntry xViewEntry = new XViewEntry(viewentry);
            mail.uid = xViewEntry.getAttribute("unid");
            // The unread flag is true when this column's text contains the substring unread
            // anywhere in it.
            mail.unread = xViewEntry.getDataTextByName("$107").contains("unread");
            String title = xViewEntry.getDataTextByName("$73");
            // Html.fromHtml decodes entities and drops tags, so a title written as A &amp; B is
            // stored as A & B.
            mail.title = Html.fromHtml(title).toString();
            String from = xViewEntry.getDataTextByName("$105");
            // The sender fallback runs $105, then $87, then $4, then $74; if all four are empty,
            // from keeps whatever $74 returned.
            if(TextUtils.isEmpty(from)) {
                from = xViewEntry.getDataTextByName("$87");
                if (TextUtils.isEmpty(from)) {
                    from = xViewEntry.getDataTextByName("$4");
                    if (TextUtils.isEmpty(from)) {
                        from = xViewEntry.getDataTextByName("$74");
                    }
                }
            }
            mail.from = from;
            String time = xViewEntry.getDataTextByName("$62");
            // The next column is tried only when the previous one is null or empty, because
            // TextUtils.isEmpty treats both alike.
            if(TextUtils.isEmpty(time)) {
                time = xViewEntry.getDataTextByName("$55");
                if(TextUtils.isEmpty(time)) {
                    time = xViewEntry.getDataTextByName("$70");
                }
            }
            mail.time = time;
            // Any non-empty text in this column sets hasFile; an empty string leaves it false.
            mail.hasFile = xViewEntry.getDataTextByName("$106").length() > 0;
            mails.add(mail);
        }
        count = mails.size();
        System.out.println(mails);
    }

    /**
     * Parses a sample file from disk and prints each mail; exceptions are printed, not rethrown.
     */
    public static void main(String[] args) {
        String str = FileUtils.readStringFromFile("C:\\Users\\User\\Desktop\\recv.xml");
        MailList mailList = new MailList();
        try {
            mailList.parse(str);
            for(int i = 0; i < mailList.mails.size(); ++i) {
                System.out.println(mailList.mails.get(i).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
