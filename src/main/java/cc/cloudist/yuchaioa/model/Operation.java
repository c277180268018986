/*
 * Parcelable holder for the three strings of one workflow action, rebuilt from a Parcel through
 * CREATOR.
 */
package cc.cloudist.yuchaioa.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An action the workflow page offers: its label, the script that runs it and its message.
 */
public class Operation implements Parcelable {
    public String name;
    public String opera;
    public String msg;

    public Operation() {
    }

    /**
     * Reads in the same order that writeToParcel writes (name, opera, msg). Changing one order
     * without the other swaps the values between fields.
     */
    protected Operation(Parcel in) {
        name = in.readString();
        opera = in.readString();
        msg = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(opera);
        dest.writeString(msg);
    }

    /**
     * Lets the framework rebuild single Operation objects and arrays of them from a Parcel.
     */
    public static final Creator<Operation> CREATOR = new Creator<Operation>() {
        @Override
        public Operation createFromParcel(Parcel source) {
            return new Operation(source);
        }

        @Override
        public Operation[] newArray(int size) {
            return new Operation[size];
        }
    };
}
