/*
 * Creates one adapter per supported ad platform, named in the app's list, and fans lifecycle,
 * banner, native and back-press interstitial calls out to all of them.
 */
package ad.manager;

import android.app.Activity;
import android.content.Context;

import com.norrovex.adcommon.csj.CsjAdPlatform;
import com.norrovex.adcommon.gdt.GdtAdapter;
import com.soldalin.starrysdk.AdConfigBuilder;
import com.soldalin.starrysdk.AdLoadParams;
import com.soldalin.starrysdk.AdPlatform;
import com.soldalin.starrysdk.AdType;

import java.util.LinkedHashMap;
import java.util.Map;

//? 广告平台 代理: 每个支持的平台一个适配器
class AdDelegate {
    /**
     * LinkedHashMap keeps the order of supportAdTypes, which is the order in which
     * showInterstitial offers the ad and in which the pause and destroy calls run.
     */
    private final Map<AdType, AdPlatform> platforms = new LinkedHashMap<>();

    void init(Context context, String[] supportAdTypes, AdConfigBuilder.AdSettings config) {
        for (String name : supportAdTypes) {
            AdType type = AdType.getType(name);
            // A name that maps to neither CSJ nor GDT adds nothing. A repeated name creates and
            // initialises a fresh adapter that replaces the earlier one under the same key.
            AdPlatform platform = type == AdType.CSJ ? new CsjAdPlatform() : type == AdType.GDT ? new GdtAdapter() : null;
            if (platform != null) {
                platform.init(context, config);
                platforms.put(type, platform);
            }
        }
    }

    AdPlatform getPlatform(AdType type) {
        return platforms.get(type);
    }

    //? 返回键插屏: 有平台处理则返回 true
    boolean showInterstitial(Activity activity, AdLoadParams params) {
        // Stops at the first platform that returns true, so later platforms are not asked. With no
        // platforms it returns false.
        for (AdPlatform platform : platforms.values()) {
            if (platform.showInterstitial(activity, params)) return true;
        }
        return false;
    }

    void onPause(Activity activity) {
        for (AdPlatform platform : platforms.values()) platform.pauseAds(activity);
    }

    void onDestroy(Activity activity) {
        for (AdPlatform platform : platforms.values()) platform.destroyBanner(activity);
    }

    void resetBanner(String tag) {
        for (AdPlatform platform : platforms.values()) platform.resetBanner(tag);
    }

    void resetNative(String tag) {
        for (AdPlatform platform : platforms.values()) platform.resetNative(tag);
    }
}
