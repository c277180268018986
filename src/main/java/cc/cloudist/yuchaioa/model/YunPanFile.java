package cc.cloudist.yuchaioa.model;

/**
 * A file or folder of the cloud drive. updateTime is in epoch milliseconds, fileSize in bytes.
 * Two entries are the same file when their fileId is.
 */
public class YunPanFile extends Model {
    public String fileId;
    public String fileName;
    public boolean folder;
    public long updateTime;
    public long fileSize;
    public String md5;
    public String version;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        YunPanFile that = (YunPanFile) o;
        return fileId != null ? fileId.equals(that.fileId) : that.fileId == null;
    }

    @Override
    public int hashCode() {
        return fileId != null ? fileId.hashCode() : 0;
    }
}
