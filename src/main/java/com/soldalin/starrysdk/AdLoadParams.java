package com.soldalin.starrysdk;

/**
 * Has no members; implementations are passed to AdPlatform.initAd.
 */
public interface AdLoadParams {
}
