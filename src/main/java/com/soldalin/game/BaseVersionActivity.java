/*
 * Builds a full-screen ad layer over the activity's content and runs an in-app update dialog on
 * top of it. createAdView must run first: it inflates the layer, registers with EventBus and binds
 * the dialog views that every later method uses. handleVersion takes a Version, marks it DONE when
 * a matching downloaded file already exists, and shows the dialog. onSureClick then either
 * installs the file or starts an Aria download, and the task callbacks update the shared Version's
 * status and percent before refreshProgress redraws the dialog. Window-focus handling runs the
 * queued native callbacks once after each resume.
 */
package com.soldalin.game;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.baidu.mobstat.StatService;
import com.soldalin.game.app.App;
import com.soldalin.game.services.ListenerHub;
import com.soldalin.game.model.Version;
import com.soldalin.game.model.event.DialogEvent;
import com.soldalin.game.model.event.ShareSuccessEvent;
import com.soldalin.game.ui.ADActivity;
import com.soldalin.game.ui.dialog.ConfirmDialog;
import com.soldalin.game.util.FileUtil;
import timber.log.Timber;
import com.soldalin.game.util.ApiClient;
import com.soldalin.game.util.ActivityNavigator;
import com.soldalin.game.util.PreferenceUtil;
import com.soldalin.game.util.SystemUtil;
import com.soldalin.xiangsu.R;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseVersionActivity extends ADActivity {

    /**
     * Set from outside before leaving for a web page; onWindowFocusChanged clears it and fires the
     * native callback once, on the first focused return after a resume.
     */
    public boolean launchWebFlag = false;
    /**
     * Works like launchWebFlag, but for the mini-program launch callback.
     */
    public boolean launchWxMiniFlag = false;
    private RelativeLayout adLayout;
    private ImageView launchImage;
    private ViewGroup versionLayout;
    private TextView titleView;
    private View normalLine;
    private LinearLayout doubleButtons;
    private TextView cancelView;
    private View closeView;
    private View dividerView;
    private TextView sureView;
    private TextView contentView;
    private ViewStub progressStub;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * The Version shown in the dialog. It stays null until handleVersion runs, and the click
     * handlers and download callbacks read it without a null check, so they rely on handleVersion
     * having been called first.
     */
    private Version version;
    /**
     * Set to true the first time the notification dialog is tried, so later systemNotify calls
     * return at once.
     */
    private boolean notified;
    /**
     * Set by onResume and cleared by onWindowFocusChanged, so the focus work runs once per resume
     * and not on every focus change, such as a dialog closing.
     */
    private boolean resumed;

    /**
     * Close and cancel only hide the dialog and leave the Version untouched, so the next
     * handleVersion call shows it again with the same status.
     */
    private void onCloseClick(View view) {
        versionLayout.setVisibility(View.GONE);
    }

    private void onCancelClick(View view) {
        versionLayout.setVisibility(View.GONE);
    }

    /**
     * Only DONE and INIT act; taps while DOING do nothing. If the install fails its md5 check, the
     * status drops back to INIT and the button shows confirmText again, so the next tap starts a
     * fresh download.
     */
    private void onSureClick(View view) {
        if (version.isStatus(Version.DownloadStatus.DONE)) {
            if (!SystemUtil.installApk(this, version.md5)) {
                version.setStatus(Version.DownloadStatus.INIT);
                showStatusText(version.confirmText);
            }
        } else if (version.isStatus(Version.DownloadStatus.INIT)) {
            startDownload();
        }
    }

    /**
     * The prompt appears only when notifications are off and nothing is stored under
     * notify_dialog. The timestamp is written only on confirm, so dismissing the dialog without
     * confirming lets it appear again on a later run.
     */
    private void showNotifyDialog() {
        if (TextUtils.isEmpty(PreferenceUtil.getInstance().getString("notify_dialog")) && !NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            ConfirmDialog dialog = ConfirmDialog.with(this);
            dialog.setMessageRes(R.string.dialog_notify);
            dialog.setConfirmTextRes(R.string.version_sure);
            dialog.setOnConfirmListener(v -> {
                ActivityNavigator.openNotificationSettings(Cocos2dxActivity.getContext());
                PreferenceUtil.getInstance().putString("notify_dialog", System.currentTimeMillis() + "");
            });
            dialog.build().show();
        }
    }

    /**
     * Maps the Version status onto the dialog. DOING shows the progress bar and the percent cut to
     * an int, so 42.7 displays as 42; DONE puts getCompleteText on the button, and INIT puts
     * confirmText there. Any other status leaves the views unchanged.
     */
    private void refreshProgress() {

        if (version.isStatus(Version.DownloadStatus.DOING)) {
            // 后台下载
            showStatusText(getString(R.string.dialog_download_background));

            // showStatusText must run before this line because it inflates the stub and assigns
            // progressBar and progressText on first use; touching the bar earlier would hit null
            // fields.
            progressBar.setProgress((int) version.percent);
            progressText.setText(String.format(getString(R.string.dialog_download_percent), (int) version.percent) + "%");
        } else if (version.isStatus(Version.DownloadStatus.DONE)) {
            showStatusText(version.getCompleteText());
        } else if (version.isStatus(Version.DownloadStatus.INIT)) {
            showStatusText(version.confirmText);
        }
    }

    /**
     * An inflated ViewStub loses its parent, so the stub is inflated and the progress views looked
     * up only on the first call. After that, visibility follows status: DOING shows the progress
     * area and hides the text, button row and close icon. Cancel shows only in INIT for a
     * non-forced update, and the divider copies cancel's visibility.
     */
    private void showStatusText(String statusText) {
        if (progressStub.getParent() != null) {
            progressStub.inflate();
            progressBar = findViewById(R.id.progressBar);
            progressText = findViewById(R.id.tvProgress);
        }
        progressStub.setVisibility(version.isStatus(Version.DownloadStatus.DOING) ? View.VISIBLE : View.GONE);
        contentView.setVisibility(version.isStatus(Version.DownloadStatus.DOING) ? View.GONE : View.VISIBLE);
        if (contentView.getVisibility() == View.VISIBLE) {
            contentView.setText(version.infoCode);
        }
        titleView.setText(version.title);
        normalLine.setVisibility(version.isStatus(Version.DownloadStatus.DOING) ? View.GONE : View.VISIBLE);
        doubleButtons.setVisibility(version.isStatus(Version.DownloadStatus.DOING) ? View.GONE : View.VISIBLE);
        cancelView.setVisibility(version.isStatus(Version.DownloadStatus.INIT) && !version.isForce() ? View.VISIBLE : View.GONE);
        closeView.setVisibility(version.isStatus(Version.DownloadStatus.DOING) || version.isForce() ? View.GONE : View.VISIBLE);
        dividerView.setVisibility(cancelView.getVisibility());

        sureView.setText(statusText);
        cancelView.setText(version.cancelText);
    }

    /**
     * 开始下载
     */
    private void startDownload() {
        if (ApiClient.isNetworkAvailable()) {
            dividerView.setVisibility(View.GONE);
            cancelView.setVisibility(View.GONE);
            version.setPercent(0);
            version.setStatus(Version.DownloadStatus.DOING);
            refreshProgress();

            String downloadPath = FileUtil.getApkDownloadPath();
            Timber.d("downloadPath: " + downloadPath);
            Timber.d("downloadUrl: " + version.downUrl);
            // Aria keeps a finished task's record; one whose file was rejected (md5) is dropped so
            // the download starts again.
            DownloadEntity finished = Aria.download(this).getFirstDownloadEntity(version.downUrl);
            if (finished != null && finished.isComplete()) Aria.download(this).load(finished.getId()).removeRecord();
            // The task writes to the same path that handleVersion later checks by md5, so a
            // finished file is found again on the next check.
            Aria.download(this)
                .load(version.downUrl)
                .setFilePath(downloadPath)
                .create();
        } else {
            AppNative.toast(getString(R.string.error_no_network));
        }
    }

    /**
     * Must run before any other method here: it registers for EventBus events, which onDestroy
     * unregisters, and it binds every dialog view the other methods use. The layer is added on top
     * of android.R.id.content, with the launch image visible and the version dialog hidden.
     */
    protected ViewGroup createAdView(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);

        adLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.layout_ad, null);
        ViewGroup root = findViewById(android.R.id.content);
        root.addView(adLayout);
        launchImage = adLayout.findViewById(R.id.ivLaunch);
        launchImage.setVisibility(View.VISIBLE);
        super.bindViews(adLayout);

        versionLayout = adLayout.findViewById(R.id.rlVersion);
        versionLayout.setOnClickListener(v -> {
        }); // 禁止点击
        versionLayout.setVisibility(View.GONE);
        titleView = versionLayout.findViewById(R.id.tvTitle);
        normalLine = versionLayout.findViewById(R.id.lineUpdateNormal);
        doubleButtons = versionLayout.findViewById(R.id.llDouble);
        dividerView = versionLayout.findViewById(R.id.divider);
        closeView = versionLayout.findViewById(R.id.ivClose);
        cancelView = versionLayout.findViewById(R.id.tvCancel);
        closeView.setOnClickListener(this::onCloseClick);
        cancelView.setOnClickListener(this::onCancelClick);
        sureView = versionLayout.findViewById(R.id.tvSure);
        sureView.setOnClickListener(this::onSureClick);
        contentView = versionLayout.findViewById(R.id.tvContent);
        progressStub = versionLayout.findViewById(R.id.viewProgress);

        // Statistics collection starts only when this is not the first install.
        if (!App.isFirstInstall()) {
            StatService.start(this);
        }

        return adLayout;
    }

    /**
     * An INIT version becomes DONE when the file at the download path exists and its md5 matches,
     * so the button offers install without downloading again. Any other incoming status is kept as
     * given.
     */
    public void handleVersion(Version version) {
        if (version.isStatus(Version.DownloadStatus.INIT)) {
            File file = new File(FileUtil.getApkDownloadPath());
            if (file.exists() && SystemUtil.checkMd5(file, version.md5)) {
                version.setStatus(Version.DownloadStatus.DONE);
            }
        }
        Timber.d("DONE ? " + version.isStatus(Version.DownloadStatus.DONE));
        this.version = version;
        versionLayout.setVisibility(View.VISIBLE);
        refreshProgress();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The dialog is not shown here; it is handed to ListenerHub and built on AppActivity.instance
     * when that listener runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDialogEvent(DialogEvent event) {
        ListenerHub.getInstance().addListener(() -> {
            ConfirmDialog dialog = ConfirmDialog.with(AppActivity.instance);
            dialog.setMessageRes(R.string.dialog_save_account);
            dialog.setConfirmTextRes(R.string.dialog_know);
            dialog.build().show();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareSuccessEvent(ShareSuccessEvent event) {
        ListenerHub.getInstance().addListener(() -> {
            AppNative.shareCallback(event);
        });
    }

    /**
     * A finished task forces 100 percent and DONE, so the button switches to the completion text.
     */
    public void onTaskComplete(DownloadTask task) {
        Timber.d("taskComplete");

        version.setPercent(100);
        version.setStatus(Version.DownloadStatus.DONE);
        refreshProgress();
    }

    /**
     * A failure resets the status to INIT at zero percent, so the button offers the download
     * again.
     */
    public void onTaskFail(DownloadTask task) {
        AppNative.toast("Download failed!");

        version.setStatus(Version.DownloadStatus.INIT);
        version.setPercent(0);
        refreshProgress();
    }

    /**
     * Each progress report sets DOING again, so a running report after a failure puts the dialog
     * back into progress mode.
     */
    public void onTaskRunning(DownloadTask task) {
        Timber.d("running............");
        int percent = task.getPercent();

        version.setPercent(percent);
        version.setStatus(Version.DownloadStatus.DOING);
        refreshProgress();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // dataHandle runs on the first focused moment after each resume. Each launch flag is
        // cleared before its callback, so each callback fires only once per flag set.
        if (resumed && hasFocus) {
            AppNative.dataHandle();

            if (launchWebFlag) {
                launchWebFlag = false;
                AppNative.launchWebCallback();
            }

            if (launchWxMiniFlag) {
                launchWxMiniFlag = false;
                AppNative.launchWxMiniCallback();
            }

            resumed = false;
        }
    }

    public void setLaunchImgGone() {
        if (launchImage != null) {
            launchImage.setVisibility(View.GONE);
        }
    }

    /**
     * The rule is in the comment below. For example, storage granted but phone always denied
     * matches neither pair, so nothing shows and notified stays false, which lets a later call try
     * again.
     */
    public void systemNotify() {
        if (notified) {
            return;
        }
        boolean storage = com.yanzhenjie.permission.AndPermission.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean phone = com.yanzhenjie.permission.AndPermission.hasPermissions(this, Manifest.permission.READ_PHONE_STATE);
        boolean storageHandle = com.yanzhenjie.permission.AndPermission.hasAlwaysDeniedPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean phoneHandle = com.yanzhenjie.permission.AndPermission.hasAlwaysDeniedPermission(this, Manifest.permission.READ_PHONE_STATE);

        // Both permissions must pass the same check, both granted or both always denied, before the dialog is
        // tried.
        if ((storage && phone || storageHandle && phoneHandle) && !notified) {
            notified = true;
            showNotifyDialog();
        }
    }

}
