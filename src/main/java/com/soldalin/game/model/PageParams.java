/*
 * Describes one page parameter: a key, a string payload and a dataType. The leading code of
 * dataType says whether the payload is Serializable or Parcelable, and a second part follows an
 * '&'. Implements Parcelable, writing and reading its three fields in the same order.
 */
package com.soldalin.game.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PageParams implements Parcelable {

    private static final String SEPARATOR = "&";

    /**
     * Codes matched against the start of dataType by isSerializable and isParcelable.
     */
    private static final String TYPE_SERIALIZABLE = "1";
    private static final String TYPE_PARCELABLE = "2";

    @SerializedName("key")
    public String key;
    @SerializedName("dataType")
    public String dataType;
    @SerializedName("data")
    public String data;

    public String getDataType() {
        // Returns the part after the first '&' and before any second one; for example, "2&Foo"
        // gives "Foo". dataType must be non-null and must have text after the '&', since "2&"
        // splits into one element.
        String[] split = dataType.split(SEPARATOR);
        return split[1];
    }

    public boolean isParcelable() {
        // A plain prefix check, so any dataType starting with "2" counts.
        return dataType.startsWith(TYPE_PARCELABLE);
    }

    public boolean isSerializable() {
        return dataType.startsWith(TYPE_SERIALIZABLE);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.dataType);
        dest.writeString(this.data);
    }

    public PageParams() {
    }

    protected PageParams(Parcel in) {
        this.key = in.readString();
        this.dataType = in.readString();
        this.data = in.readString();
    }

    public static final Parcelable.Creator<PageParams> CREATOR = new Parcelable.Creator<PageParams>() {
        @Override
        public PageParams createFromParcel(Parcel source) {
            return new PageParams(source);
        }

        @Override
        public PageParams[] newArray(int size) {
            return new PageParams[size];
        }
    };
}
