package com.soldalin.starrysdk;

/**
 * Has no members; implementations are passed to AdPlatform.showInterstitial.
 */
public interface AdLoadParams {
}
