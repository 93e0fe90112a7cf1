/*
 * Event for a login outcome: the success flag, the share extra, the platform used and a free-form
 * extra string, all set by the single constructor.
 */
package com.soldalin.game.model.event;

import com.soldalin.socialshare.base.Platform;
import com.soldalin.socialshare.model.ShareExtra;

public class LoginEvent {
    public boolean isLoginSuccess;
    public ShareExtra extra;
    public Platform platform;
    public String extraData;

    public LoginEvent(boolean isLoginSuccess, ShareExtra extra, Platform platform, String extraData) {
        this.isLoginSuccess = isLoginSuccess;
        this.extra = extra;
        this.platform = platform;
        this.extraData = extraData;
    }
}
