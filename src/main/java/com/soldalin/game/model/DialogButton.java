package com.soldalin.game.model;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.soldalin.xiangsu.R;

public class DialogButton {
    //非0时显示视频图标
    @SerializedName("iconType")
    public int iconType;
    @SerializedName("text")
    public String text;
    @SerializedName("extraData")
    public String extraData;
    @SerializedName("isLight")
    public boolean isLight;
    /**
     * Defaults to true when the key is missing.
     */
    @SerializedName("clickClose")
    public boolean clickClose = true;
    @SerializedName("textIsHtml")
    public boolean textIsHtml;

    public String getButtonText() {
        return !TextUtils.isEmpty(text) ? text.trim() : "";
    }

    /**
     * Binds this button to the left or right views. buttonParent must contain both the text view and
     * the video icon for that side. isLight is shown through the selected state.
     */
    public void initView(View buttonParent, boolean left) {
        TextView textView = buttonParent.findViewById(left ? R.id.tvDialogAdLeftBtn : R.id.tvDialogAdRightBtn);
        textView.setText(getButtonText());
        textView.setSelected(isLight);
        ImageView videoIcon = buttonParent.findViewById(left ? R.id.videoIconLeft : R.id.videoIconRight);
        videoIcon.setVisibility(iconType != 0 ? View.VISIBLE : View.GONE);
    }
}
