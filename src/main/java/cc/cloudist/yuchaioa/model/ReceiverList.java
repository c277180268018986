/*
 * Parses an XML view export into Receiver objects. In every viewentry element, the first entrydata
 * holds a text element whose content is a comma-separated run of JSON key-value pairs; this is
 * wrapped in braces and mapped onto Receiver fields by Gson. Each entry goes through Receiver.init
 * before being appended, and count is set to the list size at the end. Results accumulate across
 * repeated parse calls.
 */
package cc.cloudist.yuchaioa.model;

import cc.cloudist.yuchaioa.utils.FileUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ReceiverList extends Model implements XParser {

    public ArrayList<Receiver> receivers = new ArrayList<>();
    public int count;

    @Override
    public void parse(String content) throws Exception {
        Gson gson = new Gson();
        Type receiverType = new TypeToken<Receiver>() {
        }.getType();
        // 得文档
        ByteArrayInputStream bais = new ByteArrayInputStream(content.getBytes());
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // 不解析外部实体
        try {
            // If the parser does not support one of these features, the exception is swallowed and
            // parsing continues with the parser's default behavior.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ignored) {
        }
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document document = db.parse(bais, "UTF-8");

        Element root = document.getDocumentElement();
        // getElementsByTagName searches all descendants, so viewentry elements at any depth are
        // collected in document order.
        NodeList nodeList = root.getElementsByTagName("viewentry");

        for (int i = 0; i < nodeList.getLength(); i++) {
            Element entryNode = (Element) nodeList.item(i);
            // Only the first entrydata and its first text element are read; if either is missing,
            // item(0) returns null and the following call throws, aborting the whole parse.
            Element entryData = (Element) entryNode.getElementsByTagName("entrydata").item(0);
            String rawData = entryData.getElementsByTagName("text").item(0).getTextContent();
            // The text carries pairs without the enclosing braces, e.g. "txID":"1","txName":"x"
            // becomes {"txID":"1","txName":"x"}; keys matching no Receiver field are ignored by
            // Gson.
            rawData = "{" + rawData + "}";
            Receiver receiver = gson.fromJson(rawData, receiverType);
            receiver.init();
            receivers.add(receiver);
        }
        // Counts everything in receivers, including entries from earlier calls.
        count = receivers.size();
    }

    /**
     * Standalone check that parses a local sample file and prints the result.
     */
    public static void main(String[] args) {
        String content = FileUtils.readStringFromFile("/home/devuser/yuchai/vws_DepartmentByNode.xml");
        ReceiverList receiverList = new ReceiverList();
        try {
            receiverList.parse(content);
            System.out.println(receiverList.receivers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
