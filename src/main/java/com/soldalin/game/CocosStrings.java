/*
 * Maps a fixed set of string keys to Android string resource ids, returning -1 for any unknown
 * key, including null.
 */
package com.soldalin.game;

import androidx.annotation.StringRes;

import com.soldalin.xiangsu.R;

public class CocosStrings {
    @StringRes
    public static int getStringResId(String key) {
        if ("ANIM_PLAY_SAVE".equals(key)) {
            return R.string.cocos_anim_play_save;
        } else if ("ANIM_PLAY_SHARE".equals(key)) {
            return R.string.cocos_anim_play_share;
        } else if ("NETWORK_ERR".equals(key)) {
            return R.string.cocos_network_error;
        }
        return -1;
    }
}
