/*
 * Static helpers that render a configurable dialog with a native ad into a caller's container and
 * report taps through DialogButtonListener. showDialogAd clears the container, inflates one of two
 * layouts chosen by info.type, fills in the title, content, header and buttons, then calls
 * loadNativeAd. loadNativeAd either collapses the ad slot for ad-off or VIP users or asks
 * AdManager to show a native ad. After a success, failure or preloaded-show log event,
 * preloadNativeAd is called so another ad is ready for the next dialog.
 */
package com.soldalin.game;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import ad.manager.AdManager;
import com.soldalin.game.services.UserSession;
import com.soldalin.game.model.DialogAdInfo;
import com.soldalin.game.model.DialogButton;
import com.soldalin.game.ui.ADActivity;
import com.soldalin.starrysdk.AdEventListener;
import com.soldalin.starrysdk.AdType;
import com.soldalin.starrysdk.model.LogKey;
import com.soldalin.xiangsu.R;

public class DialogAdHelper {

    /**
     * With a null listener, taps are dropped without any effect.
     */
    private static void dispatchButton(DialogButton button, DialogButtonListener listener) {
        if (listener != null) {
            listener.onButtonClick(button);
        }
    }

    /**
     * Returns early when ads are closed. Its listener only logs success or failure with the source
     * tag preload; the other callbacks are empty, and shouldShow always returns true.
     */
    public static void preloadNativeAd() {
        if (AppActivity.instance.isAdClose()) {
            return;
        }
        AdManager.getInstance().preloadNativeAd(AppActivity.instance, 0, 0, new AdEventListener() {
            @Override
            public void onAdClick(AdType adType, String slotToId) {

            }

            @Override
            public void onRequest(AdType adType, String slotToId, int errId) {

            }

            @Override
            public void onAdReady(int width, int height, AdType adType) {

            }

            @Override
            public void onAdError(int errId, String errMsg, AdType adType) {

            }

            @Override
            public void onLogEvent(LogKey logKey, AdType adType, String slotToId, int errId, String errMsg) {
                if (LogKey.EVENT_SUCCESS.equals(logKey) || LogKey.EVENT_FAIL.equals(logKey)) {
                    boolean success = LogKey.EVENT_SUCCESS.equals(logKey);
                    // 统计展示 广告
                    ADActivity.printAliLog(
                        success ? "showadsuc" : "showadfail", adType, "dialog", slotToId, "preload", success ? null : (errId + "," + errMsg));
                }

            }

            @Override
            public boolean shouldShow(String message, String slot) {
                return true;
            }
        });
    }

    /**
     * contentRoot is emptied first, so a repeated call replaces the earlier dialog instead of
     * stacking a second one.
     */
    public static void showDialogAd(Activity activity, ViewGroup contentRoot, DialogAdInfo info, DialogButtonListener listener) {
        contentRoot.removeAllViews();

        // 初始化数据
        info.initData();

        // 配置视图
        int layoutId = info.type == 0 ? R.layout.dialog_ad_simple : R.layout.dialog_ad_simple_color_finish;

        // The view is inflated without a parent, so it is added with explicit MATCH_PARENT params
        // to fill the container.
        View contentView = LayoutInflater.from(contentRoot.getContext()).inflate(layoutId, null);
        contentRoot.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 动画
        View imageView = contentView.findViewById(R.id.ivRotation);
        // The spinner animation runs only if the inflated layout contains ivRotation.
        if (imageView != null) {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.dialog_ad_loading);
            animation.setInterpolator(new LinearInterpolator());
            imageView.startAnimation(animation);
        }

        ((TextView) contentView.findViewById(R.id.tvDialogAdTitle)).setText(info.title);

        View ivClose = contentView.findViewById(R.id.btnDialogAdClose);
        ivClose.setVisibility(info.showClose ? View.VISIBLE : View.GONE);
        // Close and outside taps send a new DialogButton with clickClose set and empty extraData,
        // so the listener tells them apart from real buttons by that flag.
        ivClose.setOnClickListener(v -> {
            DialogButton button = new DialogButton();
            button.extraData = "";
            button.clickClose = true;
            dispatchButton(button, listener);
        });
        contentView.findViewById(R.id.llAdContent).setOnClickListener(v -> {
            // 拦截内容区域的点击
        });

        // A backdrop tap closes the dialog only when closeOutside is set. The empty listener on
        // llAdContent consumes taps inside the content, so they never reach this one.
        contentView.setOnClickListener(v -> {
            if (info.closeOutside) {
                DialogButton button = new DialogButton();
                button.extraData = "";
                button.clickClose = true;
                dispatchButton(button, listener);
            }
        });

        loadNativeAd(activity, info, contentView);

        TextView tvContent = contentView.findViewById(R.id.tvAdContent);
        tvContent.setVisibility(!TextUtils.isEmpty(info.content) ? View.VISIBLE : View.GONE);
        tvContent.setText(info.isContentHtml() ? Html.fromHtml(info.getContent()) : info.getContent());

        View rlHead = contentView.findViewById(R.id.rlHead);
        rlHead.setVisibility(info.hasHeaderData() ? View.VISIBLE : View.GONE);

        if (info.hasHeaderData()) {
            ImageView ivHeaderImg = rlHead.findViewById(R.id.ivHeadImg);
            TextView tvHeaderText = rlHead.findViewById(R.id.ivHeadText);

            ivHeaderImg.setVisibility(info.headerImage != 0 ? View.VISIBLE : View.GONE);
            tvHeaderText.setVisibility(!TextUtils.isEmpty(info.headerText) ? View.VISIBLE : View.GONE);
            if (info.headerImage != 0) {
                ivHeaderImg.setBackgroundResource(info.getHeaderImage());
            }
            if (!TextUtils.isEmpty(info.headerText)) {
                tvHeaderText.setText(info.isHeaderTextHtml() ? Html.fromHtml(info.getHeaderText()) : info.getHeaderText());
            }
        }

        TextView tvLeft = contentView.findViewById(R.id.tvDialogAdLeftBtn);
        TextView tvRight = contentView.findViewById(R.id.tvDialogAdRightBtn);
        View rlLeft = contentView.findViewById(R.id.tvDialogAdLeftBtnParent);
        View rlRight = contentView.findViewById(R.id.tvDialogAdRightBtnParent);

        // With no buttons, the row is hidden. With exactly one, only the right slot shows and it
        // is always filled from rightButton, so a single button is expected in rightButton. With
        // two, both slots show.
        if (info.leftButton == null && info.rightButton == null) {
            contentView.findViewById(R.id.llDialogAdButton).setVisibility(View.GONE);
        } else {
            if (info.leftButton == null || info.rightButton == null) {
                // rlLeft is null-checked only here, so the single-button path also works with a
                // layout that has no left slot.
                if (rlLeft != null) {
                    rlLeft.setVisibility(View.GONE);
                }
                rlRight.setVisibility(View.VISIBLE);
            } else {
                rlLeft.setVisibility(View.VISIBLE);
                rlRight.setVisibility(View.VISIBLE);
            }

            if (info.leftButton != null) {
                info.leftButton.initView(rlLeft, true);
            }

            info.rightButton.initView(rlRight, false);

            if (info.leftButton != null) {
                tvLeft.setOnClickListener(v -> {
                    dispatchButton(info.leftButton, listener);
                });
            }

            tvRight.setOnClickListener(v -> {
                dispatchButton(info.rightButton, listener);
            });


        }
    }

    /**
     * VIP means a logged-in user whose info reports isVip. For VIP users or with ads closed, the
     * first child of rlNative is set to zero height, which collapses the slot without removing it;
     * this expects the group to have at least one child.
     */
    private static void loadNativeAd(Activity activity, DialogAdInfo info, View contentView) {
        ViewGroup group = contentView.findViewById(R.id.rlNative);
        // 会员或者广告关闭
        boolean vip = UserSession.getInstance().getUserInfo() != null
            && UserSession.getInstance().getUserInfo().isVip();

        if (AppActivity.instance.isAdClose() || vip) {
            View adView = group.getChildAt(0);
            ViewGroup.LayoutParams params = adView.getLayoutParams();
            params.height = 0;
            adView.setLayoutParams(params);
            return;
        }
        // Logs from this listener carry info.slot as the source tag, where the preload path uses
        // preload.
        AdManager.getInstance().showNativeAd(activity, 0, 0, group, new AdEventListener() {
            @Override
            public void onAdClick(AdType adType, String slotToId) {
                // 统计点击 广告
                ADActivity.printAliLog("clickad", adType, "dialog", slotToId, info.slot, null);
            }

            @Override
            public void onRequest(AdType adType, String slotToId, int errId) {

            }

            @Override
            public void onAdReady(int width, int height, AdType adType) {

            }

            @Override
            public void onAdError(int errId, String errMsg, AdType adType) {
            }

            @Override
            public void onLogEvent(LogKey logKey, AdType adType, String slotToId, int errId, String errMsg) {
                if (LogKey.EVENT_SUCCESS.equals(logKey) || LogKey.EVENT_FAIL.equals(logKey)) {
                    boolean success = LogKey.EVENT_SUCCESS.equals(logKey);
                    // 统计展示 广告
                    ADActivity.printAliLog(
                        success ? "showadsuc" : "showadfail", adType, "dialog", slotToId, info.slot, success ? null : (errId + "," + errMsg));
                    // Both a shown ad and a failed one trigger a new preload to refill the cache.
                    preloadNativeAd();
                } else if (LogKey.SHOW_UI.equals(logKey) || LogKey.SHOW_UI_PRELOAD.equals(logKey)) {
                    boolean preload = LogKey.SHOW_UI_PRELOAD.equals(logKey);

                    ADActivity.printAliLog(preload ? "showuipre" : "showui", adType, "dialog", slotToId, info.slot, "");
                    // A plain SHOW_UI event is logged only, while a show served from preload also
                    // starts the next preload.
                    if (preload) {
                        preloadNativeAd();
                    }
                }
            }

            @Override
            public boolean shouldShow(String message, String slot) {
                return true;
            }
        });
    }

    /**
     * Receives both real buttons and the synthetic close button built for close and outside taps.
     */
    public interface DialogButtonListener {
        void onButtonClick(DialogButton button);
    }


}
