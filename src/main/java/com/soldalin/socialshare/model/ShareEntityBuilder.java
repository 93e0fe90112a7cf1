/*
 * Chaining wrapper around one ShareEntity created in the constructor; each setter forwards to the
 * entity and returns this. The builder is itself Parcelable: it writes the entity and then
 * compressThumb as a byte, and reads them back in that order.
 */
package com.soldalin.socialshare.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareEntityBuilder implements Parcelable {
    private ShareEntity entity;
    public boolean compressThumb;

    public ShareEntityBuilder() {
        entity = new ShareEntity();
    }

    /**
     * Copies compressThumb onto the entity and returns that same instance, not a copy. Setters
     * called afterwards still change it, and a later compressThumb change needs another getEntity
     * call.
     */
    public ShareEntity getEntity() {
        entity.compressThumb = compressThumb;
        return entity;
    }

    public ShareEntityBuilder setUrl(String url) {
        entity.setUrl(url);
        return this;
    }

    public ShareEntityBuilder setUserName(String username) {
        entity.setUserName(username);
        return this;
    }

    public ShareEntityBuilder setScene(int scene) {
        entity.setScene(scene);
        return this;
    }

    public ShareEntityBuilder setShareType(ShareType shareType) {
        entity.setShareType(shareType);
        return this;
    }


    public ShareEntityBuilder setDescription(String description) {
        entity.setDescription(description);
        return this;
    }

    public ShareEntityBuilder setTitle(String title) {
        entity.setTitle(title);
        return this;
    }

    public ShareEntityBuilder setContent(String content) {
        entity.setContent(content);
        return this;
    }

    public ShareEntityBuilder setImagePath(String imagePath) {
        entity.setImagePath(imagePath);
        return this;
    }

    /**
     * The icon is stored as the image path, so it overwrites any earlier setImagePath value, and
     * the other way round.
     */
    public ShareEntityBuilder setIcon(String icon) {
        return setImagePath(icon);
    }

    public ShareEntityBuilder setScaleSize(float scaleSize) {
        entity.setScaleSize(scaleSize);
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.entity, flags);
        dest.writeByte(this.compressThumb ? (byte) 1 : (byte) 0);
    }

    protected ShareEntityBuilder(Parcel in) {
        this.entity = in.readParcelable(ShareEntity.class.getClassLoader());
        this.compressThumb = in.readByte() != 0;
    }

    /**
     * Builders can be passed as a Parcel; CREATOR rebuilds them through the protected constructor.
     */
    public static final Parcelable.Creator<ShareEntityBuilder> CREATOR = new Parcelable.Creator<ShareEntityBuilder>() {
        @Override
        public ShareEntityBuilder createFromParcel(Parcel source) {
            return new ShareEntityBuilder(source);
        }

        @Override
        public ShareEntityBuilder[] newArray(int size) {
            return new ShareEntityBuilder[size];
        }
    };
}
