/*
 * Describes one file by id, name, size and link, all kept as strings; equality and hash code
 * depend only on id, and a null id equals only another null id.
 */
package cc.cloudist.yuchaioa.model;

public class AnnounceFile extends Model {
    public String id;
    public String name;
    public String size;
    public String link;

    @Override
    public String toString() {
        return "AnnounceFile{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", size='" + size + '\'' +
                ", link='" + link + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AnnounceFile that = (AnnounceFile) o;
        return !(id != null ? !id.equals(that.id) : that.id != null);

    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
