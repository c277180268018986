/*
 * Parses an XML view answer into attachment records. Each viewentry element is wrapped in an
 * XViewEntry. The text of its first entrydata column is then enclosed in braces and read by Gson
 * as one WorkFlowFile. count is then set to the number of files collected.
 */
package cc.cloudist.yuchaioa.model;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * The attachments of a document, from vws_FileInfo?readviewentries: the first column of each
 * entry holds the file's fields as JSON without the braces.
 */
public class WorkFlowFileList implements XParser {

    public ArrayList<WorkFlowFile> fileList = new ArrayList<>();
    public int count;

    @Override
    public void parse(String body) throws Exception {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        // external entities resolve to nothing
        builder.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        // The body is encoded as UTF-8 bytes for the parser. getElementsByTagName finds viewentry
        // elements at any depth below the root, in document order.
        Document doc = builder.parse(new ByteArrayInputStream(body.getBytes("UTF-8")));
        NodeList entries = doc.getDocumentElement().getElementsByTagName("viewentry");
        Gson gson = new Gson();
        for (int i = 0; i < entries.getLength(); i++) {
            XViewEntry entry = new XViewEntry((Element) entries.item(i));
            // getDataText(0) throws when an entry has no entrydata column, and that exception
            // leaves parse, so a single such entry fails the whole answer. Example: a column text
            // of "k":"v" becomes {"k":"v"} before Gson reads it.
            fileList.add(gson.fromJson("{" + entry.getDataText(0) + "}", WorkFlowFile.class));
        }
        // Each call appends to fileList rather than replacing it, and count is recomputed from the
        // list's size.
        count = fileList.size();
    }
}
