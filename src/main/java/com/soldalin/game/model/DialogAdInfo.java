/*
 * Gson model of an ad dialog: title, content, up to two DialogButtons, a header image code and
 * header text, and flags for closing and HTML content. Getters trim text and map the header code
 * to a drawable. initData moves a lone button into rightButton, so it changes what later reads of
 * the buttons see.
 */
package com.soldalin.game.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.soldalin.xiangsu.R;

public class DialogAdInfo {

    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;
    @SerializedName("leftButton")
    public DialogButton leftButton;
    @SerializedName("rightButton")
    public DialogButton rightButton;
    @SerializedName("closeOutside")
    public boolean closeOutside;
    @SerializedName("showClose")
    public boolean showClose;

    /**
     * A value of 0 means no image for hasHeaderData, 1 to 5 pick a drawable, and getHeaderImage
     * maps any other value to the first drawable.
     */
    @SerializedName("headerImage")
    public int headerImage = 0;
    @SerializedName("headerText")
    public String headerText;

    @SerializedName("slot")
    public String slot;
    @SerializedName("type")
    public int type;
    @SerializedName("isContentHtml")
    public boolean isContentHtml;

    //测试按钮使用
    public static DialogAdInfo test() {
        // Builds a sample dialog with HTML content and header text and header code 1. Its left
        // button shows the video icon (iconType 1) and its right button is shown light.
        DialogAdInfo adInfo = new DialogAdInfo();
        adInfo.slot = "testButton";
        adInfo.type = 0;
        adInfo.title = "测试标题";
        adInfo.content = "<font color='#9A9A9A'>使用 </font>" + "<font color='#fe3e3c'>" + 200+ "金币</font>" + "</font color='#9A9A9A'> 解锁图稿</font>";
        adInfo.isContentHtml = true;
        adInfo.showClose = true;
        adInfo.headerImage = 1;
        adInfo.headerText = "<font color='#ff0000'>+50</font>";
        adInfo.leftButton = new DialogButton();
        adInfo.leftButton.extraData = "clickLeft";
        adInfo.leftButton.text = "左边按钮";
        adInfo.leftButton.iconType = 1;
        adInfo.leftButton.isLight = false;

        adInfo.rightButton = new DialogButton();
        adInfo.rightButton.extraData = "clickRight";
        adInfo.rightButton.text = "右边按钮";
        adInfo.rightButton.isLight = true;
        return adInfo;
    }

    public String getContent() {
        // Null or empty content gives "", otherwise content with outer whitespace trimmed.
        return !TextUtils.isEmpty(content) ? content.trim() : "";
    }

    public int getHeaderImage() {
        int res;
        // For example, headerImage 3 gives dialog_ad_ic_3, while 0 or 7 both give dialog_ad_ic_1.
        switch (headerImage) {
            case 1:
                res = R.drawable.dialog_ad_ic_1;
                break;
            case 2:
                res = R.drawable.dialog_ad_ic_2;
                break;
            case 3:
                res = R.drawable.dialog_ad_ic_3;
                break;
            case 4:
                res = R.drawable.dialog_ad_ic_4;
                break;
            case 5:
                res = R.drawable.dialog_ad_ic_5;
                break;
            default:
                res = R.drawable.dialog_ad_ic_1;
                break;
        }
        return res;
    }

    public String getHeaderText() {
        return !TextUtils.isEmpty(headerText) ? headerText.trim() : "";
    }

    /**
     * True when either a non-zero image code or non-empty header text is set.
     */
    public boolean hasHeaderData() {
        return headerImage != 0 || !TextUtils.isEmpty(headerText);
    }

    // 只有一个按钮时统一放在右边
    public void initData() {
        // With exactly one button set, that button ends up in rightButton and leftButton becomes
        // null. With both or neither set, nothing changes. For example, with left only,
        // rightButton takes the left one and then leftButton is cleared.
        if ((leftButton != null && rightButton == null) ||
                (leftButton == null && rightButton != null)) {
            if (rightButton == null) {
                rightButton = leftButton;
            }
            leftButton = null;
        }
    }

    public boolean isContentHtml() {
        // The flag alone is enough; without it, any '<' or '>' in content marks it as HTML. Unlike
        // getContent, this needs content to be non-null.
        return isContentHtml || content.contains(">") || content.contains("<");
    }

    public boolean isHeaderTextHtml() {
        // Needs both '<' and '>' in headerText, and headerText must be non-null.
        return headerText.contains(">") && headerText.contains("<");
    }
}
