/*
 * Holds a record of nine strings and fills it by scraping a page: parse takes the first table in
 * the text, collects its td cells through XPath and assigns every second cell to a field. The same
 * nine strings cross a Parcel, written and read in one fixed order that both sides must keep.
 */
package cc.cloudist.yuchaioa.model;

import android.os.Parcel;
import android.os.Parcelable;

import cc.cloudist.yuchaioa.utils.FileUtils;

import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class OutInfo extends Model implements Parcelable, XParser {

    public String author;
    public String time;
    public String reason;
    public String position;
    public String date;
    public String towhoname;
    public String taskname;
    public String mailto;
    public String remark;

    /**
     * The order here must match writeToParcel exactly; taskname comes before mailto, while parse
     * fills them the other way round.
     */
    protected OutInfo(Parcel in) {
        author = in.readString();
        time = in.readString();
        reason = in.readString();
        position = in.readString();
        date = in.readString();
        towhoname = in.readString();
        taskname = in.readString();
        mailto = in.readString();
        remark = in.readString();
    }

    public OutInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(author);
        dest.writeString(time);
        dest.writeString(reason);
        dest.writeString(position);
        dest.writeString(date);
        dest.writeString(towhoname);
        dest.writeString(taskname);
        dest.writeString(mailto);
        dest.writeString(remark);
    }

    public static final Creator<OutInfo> CREATOR = new Creator<OutInfo>() {
        @Override
        public OutInfo createFromParcel(Parcel in) {
            return new OutInfo(in);
        }

        @Override
        public OutInfo[] newArray(int size) {
            return new OutInfo[size];
        }
    };

    @Override
    public String toString() {
        return "OutInfo{" +
                "author='" + author + '\'' +
                ", time='" + time + '\'' +
                ", reason='" + reason + '\'' +
                ", position='" + position + '\'' +
                ", date='" + date + '\'' +
                ", towhoname='" + towhoname + '\'' +
                ", taskname='" + taskname + '\'' +
                ", mailto='" + mailto + '\'' +
                ", remark='" + remark + '\'' +
                '}';
    }

    @Override
    public void parse(String body) throws Exception {
        // With DOTALL and a non-greedy match, the pattern spans line breaks from the first <table
        // to the nearest </table>, so only the first table is used. If none is found, parse
        // returns and the fields keep their earlier values.
        Pattern pattern = Pattern.compile("<table.*?</table>", Pattern.DOTALL);
        Matcher matcher = pattern.matcher(body);
        if(matcher.find()) {
            String tableContent = matcher.group();
            XPathFactory xPathFactory = XPathFactory.newInstance();
            XPath xPath = xPathFactory.newXPath();
            // The matched table is parsed as XML, so it must be well formed, or evaluate throws.
            // //td collects all cells in document order, including cells of nested tables.
            NodeList nodes = (NodeList) xPath.evaluate("//td", new InputSource(new StringReader(tableContent)), XPathConstants.NODESET);
            // Only odd indices 1 to 17 are read, so the table needs at least 18 td cells; with
            // fewer, item returns null and the call throws NullPointerException.
            author = nodes.item(1).getTextContent();
            time = nodes.item(3).getTextContent();
            reason = nodes.item(5).getTextContent();
            position = nodes.item(7).getTextContent();
            // Only the date is trimmed; the other values keep any whitespace around the cell text.
            date = nodes.item(9).getTextContent().trim();
            towhoname = nodes.item(11).getTextContent();
            // Cell 13 goes to mailto and cell 15 to taskname, the reverse of their field order.
            mailto = nodes.item(13).getTextContent();
            taskname = nodes.item(15).getTextContent();
            remark = nodes.item(17).getTextContent();
        }
    }

    public static void main(String[] args) {
        String s = FileUtils.readStringFromFile("/home/user/samples/outinfo.html");
        OutInfo outInfo = new OutInfo();
        try {
            outInfo.parse(s);
            System.out.println(outInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
