/*
 * Holds SearchData, the search form as a Parcelable, so it can travel in an Intent or Bundle. Any
 * field may be null; writeString and readString carry null through unchanged.
 */
package cc.cloudist.yuchaioa.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class WorkFlowSearchHelper {

    /**
     * The workflow search form: subject and the creation date range.
     */
    public static class SearchData implements Parcelable {
        public String subject;
        public String startTime;
        public String endTime;

        public SearchData() {
        }

        /**
         * Must read in the same order writeToParcel writes: subject, startTime, endTime; a
         * different order would swap the fields.
         */
        protected SearchData(Parcel in) {
            subject = in.readString();
            startTime = in.readString();
            endTime = in.readString();
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so 0.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(subject);
            dest.writeString(startTime);
            dest.writeString(endTime);
        }

        public static final Creator<SearchData> CREATOR = new Creator<SearchData>() {
            @Override
            public SearchData createFromParcel(Parcel source) {
                return new SearchData(source);
            }

            @Override
            public SearchData[] newArray(int size) {
                return new SearchData[size];
            }
        };
    }
}
