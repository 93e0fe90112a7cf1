/*
 * Holds one key string built when the interface loads, from a fixed prefix plus
 * SystemUtil.getKeySuffix().
 */
package com.soldalin.game.app;

import com.soldalin.game.util.SystemUtil;

public interface AdConstants {
    String adCloseKey = "adClose-" + SystemUtil.getKeySuffix();
}
