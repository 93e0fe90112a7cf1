/*
 * Singleton holding the current user and the ad config. The user is read lazily from preferences
 * under "key-user" and then cached. setUserInfo updates the cache and the stored copy together,
 * and a non-empty token decides login state.
 */
package com.soldalin.game.services;

import android.text.TextUtils;

import com.soldalin.game.model.AdConfig;
import com.soldalin.game.model.UserInfo;
import com.soldalin.game.util.PreferenceUtil;

public class UserSession {
    private AdConfig adConfig;
    private UserInfo userInfo;

    private static volatile UserSession instance;

    private UserSession() {
        loadUser();
    }

    public static UserSession getInstance() {
        if (instance == null) {
            synchronized (UserSession.class) {
                if (instance == null) {
                    instance = new UserSession();
                }
            }
        }
        return instance;
    }

    /**
     * Reads from preferences only while the cache is null, so after a missing entry or a logout
     * each call reads again.
     */
    private void loadUser() {
        if (userInfo == null) {
            userInfo = PreferenceUtil.getInstance().getObject("key-user", UserInfo.class);
        }
    }

    /**
     * 获得广告投放映配置数据
     */
    public AdConfig getAdConfig() {
        // Returns a new AdConfig with field defaults when adConfig is null, so callers never
        // receive null.
        return adConfig != null ? adConfig : new AdConfig();
    }

    public UserInfo getUserInfo() {
        loadUser();
        return userInfo;
    }

    public boolean isLoggedIn() {
        // A user counts as logged in only if one is stored and its token is non-empty; a user
        // without a token counts as logged out.
        return getUserInfo() != null && !TextUtils.isEmpty(getUserInfo().token);
    }

    public void setUserInfo(UserInfo user) {
        userInfo = user;
        // A null user clears the stored entry by writing a null string; otherwise the whole object
        // is stored.
        if(userInfo == null) {
            PreferenceUtil.getInstance().putString("key-user", null);
        }else {
            PreferenceUtil.getInstance().putObject("key-user", user);
        }
    }


}
