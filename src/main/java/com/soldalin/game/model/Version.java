/*
 * Update description from the server plus local download progress. status is transient, so Gson
 * skips it. The constructor starts it at INIT, and setStatus moves it through DOING and DONE.
 */
package com.soldalin.game.model;

import android.text.TextUtils;

public class Version {
    public enum DownloadStatus {INIT, DOING, DONE}

    public String title;
    public String infoCode;
    public String confirmText;
    public String cancelText;
    public String completeText;
    public String downUrl;
    public String md5;
    public boolean force;
    public float percent;
    private transient DownloadStatus status;

    public Version() {
        status = DownloadStatus.INIT;
    }

    public boolean isForce() {
        return force;
    }

    public String getCompleteText() {
        // Falls back to a built-in install label when the server sends null or empty text.
        return TextUtils.isEmpty(completeText) ? "立即安装" : completeText;
    }

    public boolean isStatus(DownloadStatus status) {
        return this.status == status;
    }

    public void setStatus(DownloadStatus status) {
        this.status = status;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }
}
