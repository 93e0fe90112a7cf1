/*
 * Holds a mini program id, path and type. It is parsed from JSON through its Gson names, passed
 * between components as a Parcelable, and converted by getMiniProgram into the sharing library's
 * MiniProgram.
 */
package com.soldalin.game.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.soldalin.socialshare.model.MiniProgram;

public class MiniProgramModel implements Parcelable {
    @SerializedName("programId")
    public String programId;
    @SerializedName("path")
    public String path;
    @SerializedName("miniprogramType")
    public int miniprogramType = 0;


    public MiniProgram getMiniProgram() {
        // Builds a new MiniProgram from the current fields on each call; the type is 0 unless set.
        return new MiniProgram(programId, path, miniprogramType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.programId);
        dest.writeString(this.path);
        dest.writeInt(this.miniprogramType);
    }

    public MiniProgramModel() {
    }

    public MiniProgramModel(String programId, String path, int miniprogramType) {
        this.programId = programId;
        this.path = path;
        this.miniprogramType = miniprogramType;
    }

    protected MiniProgramModel(Parcel in) {
        this.programId = in.readString();
        this.path = in.readString();
        this.miniprogramType = in.readInt();
    }

    /**
     * Lets Android rebuild single instances and arrays from a Parcel through the protected
     * constructor.
     */
    public static final Parcelable.Creator<MiniProgramModel> CREATOR = new Parcelable.Creator<MiniProgramModel>() {
        @Override
        public MiniProgramModel createFromParcel(Parcel source) {
            return new MiniProgramModel(source);
        }

        @Override
        public MiniProgramModel[] newArray(int size) {
            return new MiniProgramModel[size];
        }
    };
}
