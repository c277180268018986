/*
 * Holds one announcement row as public strings and lets Android pass it between components as a
 * Parcelable. writeToParcel and the Parcel constructor handle the same ten fields in the same
 * order, and CREATOR joins the two. A new field has to go at the same position in both. Equality
 * and hash code rest on id alone.
 */
package cc.cloudist.yuchaioa.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Announce extends Model implements Parcelable {
    public String id;
    public String title;
    public String time;
    public String position;
    public String author;
    public String sign;
    public String depart;
    public String ann_host;
    public String ann_node;
    public String ann_nsf;

    public Announce() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a mismatch would shift
     * every later value into the wrong field.
     */
    protected Announce(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.time = in.readString();
        this.position = in.readString();
        this.author = in.readString();
        this.sign = in.readString();
        this.depart = in.readString();
        this.ann_host = in.readString();
        this.ann_node = in.readString();
        this.ann_nsf = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.time);
        dest.writeString(this.position);
        dest.writeString(this.author);
        dest.writeString(this.sign);
        dest.writeString(this.depart);
        dest.writeString(this.ann_host);
        dest.writeString(this.ann_node);
        dest.writeString(this.ann_nsf);
    }

    /**
     * Parcelable needs this static field: the platform looks it up to rebuild single instances and
     * arrays from a parcel.
     */
    public static final Creator<Announce> CREATOR = new Creator<Announce>() {
        @Override
        public Announce createFromParcel(Parcel source) {
            return new Announce(source);
        }

        @Override
        public Announce[] newArray(int size) {
            return new Announce[size];
        }
    };

    @Override
    public String toString() {
        return "Announce{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", time='" + time + '\'' +
                ", position='" + position + '\'' +
                ", author='" + author + '\'' +
                ", sign='" + sign + '\'' +
                ", depart='" + depart + '\'' +
                ", ann_host='" + ann_host + '\'' +
                ", ann_node='" + ann_node + '\'' +
                ", ann_nsf='" + ann_nsf + '\'' +
                '}';
    }

    public String getAnn_host() {
        return ann_host;
    }

    public String getAnn_node() {
        return ann_node;
    }

    public String getAnn_nsf() {
        return ann_nsf;
    }

    /**
     * Two announcements are equal when their ids are equal or both ids are null; every other field
     * is ignored, so two rows with the same id but different titles compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Announce announce = (Announce) o;
        return !(id != null ? !id.equals(announce.id) : announce.id != null);
    }

    /**
     * Agrees with equals: only the id is hashed, and a null id hashes to 0.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
