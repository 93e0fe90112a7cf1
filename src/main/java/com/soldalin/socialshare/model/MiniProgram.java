/*
 * Carries a mini program's id, path and type through Intents as a Parcelable. writeToParcel writes
 * the two strings and then the int, and the Parcel constructor reads them back in the same order.
 * Changing one order without the other would mix up the fields.
 */
package com.soldalin.socialshare.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MiniProgram implements Parcelable {
    public String programId;
    public String path;
    public int miniprogramType;

    public MiniProgram(String programId, String path, int miniprogramType) {
        this.programId = programId;
        this.path = path;
        this.miniprogramType = miniprogramType;
    }

    protected MiniProgram(Parcel in) {
        this(in.readString(), in.readString(), in.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(programId);
        dest.writeString(path);
        dest.writeInt(miniprogramType);
    }

    /**
     * Parcelable requires this creator, which rebuilds instances through the Parcel constructor.
     */
    public static final Creator<MiniProgram> CREATOR = new Creator<MiniProgram>() {
        @Override
        public MiniProgram createFromParcel(Parcel in) {
            return new MiniProgram(in);
        }

        @Override
        public MiniProgram[] newArray(int size) {
            return new MiniProgram[size];
        }
    };
}
