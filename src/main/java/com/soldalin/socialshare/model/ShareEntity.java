/*
 * Parcelable holder of what gets shared: share type, texts, url, image and page paths, user name,
 * mini program, scene and scale. ShareEntityBuilder fills it through the setters, and it moves
 * between components as a Parcel. writeToParcel and the Parcel constructor must list the fields in
 * the same order and with the same types. getShareType is not a plain getter, because it can
 * rewrite the stored type.
 */
package com.soldalin.socialshare.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

public class ShareEntity implements Parcelable {

    /**
     * Rebuilds entities through the Parcel constructor, so any field added there must also be
     * added to writeToParcel.
     */
    public static final Creator<ShareEntity> CREATOR = new Creator<ShareEntity>() {
        @Override
        public ShareEntity createFromParcel(Parcel in) {
            return new ShareEntity(in);
        }

        @Override
        public ShareEntity[] newArray(int size) {
            return new ShareEntity[size];
        }
    };

    private ShareType shareType;
    private String title;
    private String text;
    private String url;
    private String content;
    private String imagePath;
    private String pagePath;
    private String userName;
    private ArrayList<String> images;
    private String description;
    private MiniProgram miniProgram;
    private int scene;
    private float scaleSize;
    /**
     * Copied from ShareEntityBuilder.compressThumb by getEntity: the thumbnail is made to fit
     * WeChat's size limit.
     */
    public boolean compressThumb;

    /**
     * Defaults are an empty text and the TEXT type. scene and scaleSize stay 0 by Java default.
     */
    public ShareEntity() {
        text = "";
        shareType = ShareType.TEXT;
        title = null;
        url = null;
        content = null;
        imagePath = null;
        pagePath = null;
        userName = null;
        images = null;
        description = null;
        miniProgram = null;
    }

    protected ShareEntity(Parcel in) {
        int tmpShareType = in.readInt();
        // -1 marks a null type; any other value is an ordinal into ShareType.values(), so the
        // writing and reading sides must share the same constant order.
        this.shareType = tmpShareType == -1 ? null : ShareType.values()[tmpShareType];
        this.title = in.readString();
        this.text = in.readString();
        this.url = in.readString();
        this.content = in.readString();
        this.imagePath = in.readString();
        this.pagePath = in.readString();
        this.userName = in.readString();
        // Pairs with writeStringList; a null list written there comes back as null.
        this.images = in.createStringArrayList();
        this.description = in.readString();
        // readParcelable needs MiniProgram's class loader to find its CREATOR.
        this.miniProgram = in.readParcelable(MiniProgram.class.getClassLoader());
        this.scene = in.readInt();
        this.scaleSize = in.readFloat();
    }

    public String getUrl() {
        return url;
    }

    public String getUserName() {
        return userName;
    }

    public MiniProgram getMiniProgram() {
        return miniProgram;
    }

    public String getPagePath() {
        return pagePath;
    }

    public int getScene() {
        return scene;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public ShareType getShareType() {
        // A WEB share with null or empty content is stored back as TEXT. Example: after
        // setShareType(WEB) with no content, this returns TEXT, and it keeps returning TEXT even
        // if content is set later.
        if (shareType == ShareType.WEB && TextUtils.isEmpty(content)) {
            shareType = ShareType.TEXT;
        }
        return shareType;
    }

    public String getImagePath() {
        return imagePath;
    }


    public String getContent() {
        return content;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public void setShareType(ShareType shareType) {
        this.shareType = shareType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public float getScaleSize() {
        return scaleSize;
    }

    public void setScaleSize(float scaleSize) {
        this.scaleSize = scaleSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(shareType == null ? -1 : shareType.ordinal());
        dest.writeString(this.title);
        dest.writeString(this.text);
        dest.writeString(this.url);
        dest.writeString(this.content);
        dest.writeString(this.imagePath);
        dest.writeString(this.pagePath);
        dest.writeString(this.userName);
        dest.writeStringList(this.images);
        dest.writeString(this.description);
        dest.writeParcelable(this.miniProgram, flags);
        dest.writeInt(this.scene);
        dest.writeFloat(this.scaleSize);
    }
}
