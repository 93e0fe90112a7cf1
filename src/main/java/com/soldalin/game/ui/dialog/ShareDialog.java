/*
 * Shows the share targets as a vertical list in a dialog and passes the tapped target to an
 * OnShareListener. The static show builds the dialog and displays it in one step. The constructor
 * adds one tappable row per target through addItem, and each row dismisses the dialog before its
 * action runs. Cancelling the dialog runs the separate onCancel callback instead.
 */
package com.soldalin.game.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldalin.socialshare.base.Platform;
import com.soldalin.socialshare.model.ShareEntityBuilder;

public class ShareDialog extends Dialog {

    public interface OnShareListener {
        void onLinkClick();

        void onPlatformClick(Platform platform, Platform.Extra extra);
    }

    private final LinearLayout items;

    private ShareDialog(Activity activity, ShareEntityBuilder builder, OnShareListener listener, Runnable onCancel) {
        super(activity);
        items = new LinearLayout(activity);
        items.setOrientation(LinearLayout.VERTICAL);
        addItem("微信好友", () -> listener.onPlatformClick(Platform.WEIXIN, Platform.Extra.SESSION));
        addItem("微信朋友圈", () -> listener.onPlatformClick(Platform.WEIXIN, Platform.Extra.TIMELINE));
        addItem("QQ", () -> listener.onPlatformClick(Platform.QQ, Platform.Extra.NONE));
        addItem("微博", () -> listener.onPlatformClick(Platform.SINA, Platform.Extra.NONE));
        // The link row is added only when the builder's entity has a non-empty URL, so a null or
        // empty URL leaves just the four platform rows.
        if (!TextUtils.isEmpty(builder.getEntity().getUrl())) addItem("打开链接", listener::onLinkClick);
        setContentView(items);
        // This fires only on a cancel, such as the back key or a touch outside. It does not fire
        // on the dismiss that a row tap performs, so a tapped row never also runs onCancel.
        setOnCancelListener(dialog -> onCancel.run());
    }

    private void addItem(String text, Runnable action) {
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        item.setPadding(0, 36, 0, 36);
        item.setOnClickListener(v -> {
            // The dialog is dismissed before the action runs, so it is already closed even if the
            // action throws.
            dismiss();
            action.run();
        });
        // Each row is MATCH_PARENT wide and WRAP_CONTENT tall, and the padding above is in raw
        // pixels.
        items.addView(item, new LinearLayout.LayoutParams(-1, -2));
    }

    public static ShareDialog show(Activity activity, ShareEntityBuilder builder, OnShareListener listener, Runnable onCancel) {
        ShareDialog dialog = new ShareDialog(activity, builder, listener, onCancel);
        dialog.show();
        return dialog;
    }
}
