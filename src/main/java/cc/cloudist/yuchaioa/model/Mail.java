/*
 * Carries one mail item in two shapes. The list fields are from, title, content, time, uid, unread
 * and hasFile. A Gson-filled envelope puts the r key into result and the d key into the nested
 * Data object, which holds the body, recipients, link and attachments. Only the list fields and
 * the checked flag cross a parcel; result and jsonData are never written, so a copy read back from
 * a parcel has both null.
 */
package cc.cloudist.yuchaioa.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Mail extends Model implements Parcelable {
    public String from;
    public String title;
    public String content;
    public String time;
    public boolean hasFile;
    public boolean unread;
    public String uid;

    @SerializedName("r")
    public String result;

    @SerializedName("d")
    public Data jsonData;

    /**
     * Starts false and, unlike result and jsonData, survives a parcel round trip.
     */
    public boolean checked = false;

    public Mail() {

    }


    /**
     * Reads the five strings and then the three flag bytes in the same order writeToParcel writes
     * them; any nonzero byte means true.
     */
    protected Mail(Parcel in) {
        from = in.readString();
        title = in.readString();
        content = in.readString();
        time = in.readString();
        uid = in.readString();
        hasFile = in.readByte() != 0;
        unread = in.readByte() != 0;
        checked = in.readByte() != 0;
    }

    @Override
    public String toString() {
        return "Mail{" +
                "from='" + from + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", time='" + time + '\'' +
                ", hasFile=" + hasFile +
                ", unread=" + unread +
                ", uid='" + uid + '\'' +
                ", result='" + result + '\'' +
                ", jsonData=" + jsonData +
                ", checked=" + checked +
                '}';
    }

    /**
     * Gson fills this from short keys: s is the title, b the body and f the sender. r1, r2 and r3
     * go to to, copy and bcopy, l and lt to a link and its title, and a to a list of name and size
     * pairs.
     */
    public class Data {
        public class File {
            @SerializedName("t")
            public String name;

            @SerializedName("s")
            public String size;
        }

        @SerializedName("s")
        public String title;

        @SerializedName("b")
        public String content;

        @SerializedName("f")
        public String from;

        @SerializedName("r1")
        public String to;

        @SerializedName("r2")
        public String copy;

        @SerializedName("r3")
        public String bcopy;

        @SerializedName("l")
        public String link;

        @SerializedName("lt")
        public String linkTitle;

        @SerializedName("a")
        public ArrayList<File> attachList = new ArrayList<>();

        @Override
        public String toString() {
            return "Data{" +
                    "title='" + title + '\'' +
                    ", content='" + content + '\'' +
                    ", from='" + from + '\'' +
                    ", to='" + to + '\'' +
                    ", copy='" + copy + '\'' +
                    ", bcopy='" + bcopy + '\'' +
                    ", link='" + link + '\'' +
                    ", linkTitle='" + linkTitle + '\'' +
                    ", attachList=" + attachList +
                    '}';
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(from);
        parcel.writeString(title);
        parcel.writeString(content);
        parcel.writeString(time);
        parcel.writeString(uid);
        // Each boolean takes one byte, 1 for true and 0 for false, which the Parcel constructor
        // turns back with a nonzero test.
        parcel.writeByte((byte)(hasFile ? 1 : 0));
        parcel.writeByte((byte)(unread ? 1 : 0));
        parcel.writeByte((byte)(checked ? 1: 0));
    }

    public static final Creator<Mail> CREATOR = new Creator<Mail>() {
        @Override
        public Mail createFromParcel(Parcel in) {
            return new Mail(in);
        }

        @Override
        public Mail[] newArray(int size) {
            return new Mail[size];
        }
    };
}
