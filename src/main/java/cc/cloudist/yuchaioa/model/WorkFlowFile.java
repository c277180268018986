/*
 * Holds five string fields describing one workflow file and passes them between Android components
 * as a Parcel. The Parcel constructor and writeToParcel must handle the fields in the same order,
 * txTab first and txFileType last.
 */
package cc.cloudist.yuchaioa.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WorkFlowFile extends Model implements Parcelable {
    public String txTab;
    public String txFileName;
    public String txFileSize;
    public String txUnid;
    public String txFileType;

    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<WorkFlowFile> CREATOR = new Parcelable.Creator<WorkFlowFile>() {
        @Override
        public WorkFlowFile createFromParcel(Parcel source) {
            return new WorkFlowFile(source);
        }

        @Override
        public WorkFlowFile[] newArray(int size) {
            return new WorkFlowFile[size];
        }
    };

    /**
     * No-arg constructor for code that sets the public fields directly.
     */
    public WorkFlowFile() {
    }

    /**
     * Field order must match writeToParcel; a string written as null reads back as null.
     */
    protected WorkFlowFile(Parcel in) {
        txTab = in.readString();
        txFileName = in.readString();
        txFileSize = in.readString();
        txUnid = in.readString();
        txFileType = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the five strings in declaration order, the order the Parcel constructor reads them
     * back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(txTab);
        dest.writeString(txFileName);
        dest.writeString(txFileSize);
        dest.writeString(txUnid);
        dest.writeString(txFileType);
    }

    @Override
    public String toString() {
        return "WorkFlowFile{" +
                "txTab='" + txTab + '\'' +
                ", txFileName='" + txFileName + '\'' +
                ", txFileSize='" + txFileSize + '\'' +
                ", txUnid='" + txUnid + '\'' +
                ", txFileType='" + txFileType + '\'' +
                '}';
    }
}
