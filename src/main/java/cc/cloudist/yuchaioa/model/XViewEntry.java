package cc.cloudist.yuchaioa.model;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;

/**
 * One viewentry of a readviewentries answer and its entrydata columns.
 */
public class XViewEntry {

    private final Element mEntry;
    private final ArrayList<Element> mData = new ArrayList<>();

    public XViewEntry(Element viewentry) {
        mEntry = viewentry;
        NodeList children = viewentry.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element && "entrydata".equals(child.getNodeName())) {
                mData.add((Element) child);
            }
        }
    }

    public String getAttribute(String name) {
        return mEntry.getAttribute(name);
    }

    /**
     * The text of the column with this name, or "" when the entry has no such column.
     */
    public String getDataTextByName(String name) {
        for (Element data : mData) {
            if (name.equals(data.getAttribute("name"))) {
                return data.getTextContent().trim();
            }
        }
        return "";
    }

    public int getDataSize() {
        return mData.size();
    }

    public String getDataText(int index) {
        return mData.get(index).getTextContent().trim();
    }
}
