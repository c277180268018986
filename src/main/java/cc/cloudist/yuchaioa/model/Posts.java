/*
 * Parcelable post record whose identity is its id alone. equals and hashCode ignore every other
 * field, so collections treat two rows with one id as one post. The fields cross a Parcel in one
 * fixed order, ending with isSearch as a single byte.
 */
package cc.cloudist.yuchaioa.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A posted document. Two posts are the same when their id is (a page repeats the last row of the
 * page before).
 */
public class Posts extends Model implements Parcelable {
    public String id;
    public String title;
    public String time;
    public String position;
    public String outline;
    public boolean isSearch;

    public Posts() {
    }

    protected Posts(Parcel in) {
        id = in.readString();
        title = in.readString();
        time = in.readString();
        position = in.readString();
        outline = in.readString();
        // writeToParcel writes 1 for true and 0 for false; any nonzero byte reads back as true.
        isSearch = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(time);
        dest.writeString(position);
        dest.writeString(outline);
        dest.writeByte((byte) (isSearch ? 1 : 0));
    }

    public static final Creator<Posts> CREATOR = new Creator<Posts>() {
        @Override
        public Posts createFromParcel(Parcel source) {
            return new Posts(source);
        }

        @Override
        public Posts[] newArray(int size) {
            return new Posts[size];
        }
    };

    /**
     * Only the exact same class counts, so a subclass instance never equals a Posts. Two posts
     * whose ids are both null are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Posts posts = (Posts) o;
        return id != null ? id.equals(posts.id) : posts.id == null;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal ids give equal hashes, and a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }
}
