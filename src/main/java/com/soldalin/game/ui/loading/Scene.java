/*
 * Holds one constant. Both lookups ignore their argument and return loading_empty and 0.
 */
package com.soldalin.game.ui.loading;

import com.soldalin.xiangsu.R;

public enum Scene {
    DEFAULT;

    public static int getEmptyString(Scene scene) {
        return R.string.loading_empty;
    }

    public static int getEmptyDrawable(Scene scene) {
        return 0;
    }
}
