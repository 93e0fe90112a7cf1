package com.soldalin.game.model.event;

import com.soldalin.socialshare.base.Platform;
import com.soldalin.socialshare.model.ShareExtra;

public class LoginEvent {
    public boolean isLoginSuccess;
    public ShareExtra mParams;
    public Platform platform;
    public String extraData;

    public LoginEvent(boolean isLoginSuccess, ShareExtra mParams, Platform platform, String extraData) {
        this.isLoginSuccess = isLoginSuccess;
        this.mParams = mParams;
        this.platform = platform;
        this.extraData = extraData;
    }
}
