/*
 * Configures and starts the ad manager for two ad platforms, CSJ and GDT. initialize first works
 * out interstitial image sizes from the screen width and reads the last splash platform the
 * manager recorded. It then builds one AdConfigBuilder and hands it to AdManager.init. The builder
 * holds per-platform ids (a default config plus a per-channel override), the platform list for
 * each ad kind, the lazy flag, the config file path and the package name. App calls it from
 * initAfterUserAgree with isLazy false.
 */
package com.soldalin.game.app;

import android.content.Context;

import com.soldalin.game.util.FileUtil;
import com.soldalin.starrysdk.AdName;
import com.soldalin.starrysdk.AdType;
import com.soldalin.starrysdk.AdConfigBuilder;
import com.soldalin.starrysdk.model.LogEntry;
import com.soldalin.starrysdk.util.StarryUtils;

public class AdInitializer implements Initializer {
    @Override
    public void initialize(Context context, boolean isLazy) {
        // Each array lists the platforms allowed for one kind of ad; the interstitial list puts
        // GDT first, while the others put CSJ first.
        String[] supportAdtypes = new String[]{AdType.CSJ.getValue(), AdType.GDT.getValue()};
        AdType[] bannerAdtypes = new AdType[]{AdType.CSJ, AdType.GDT};
        AdType[] rewardVideoAdtypes = new AdType[]{AdType.CSJ, AdType.GDT};
        AdType[] splashAdTypes = new AdType[]{AdType.CSJ, AdType.GDT};
        AdType[] offerWallAdTypes = new AdType[]{AdType.CSJ, AdType.GDT};
        AdType[] interstitialAdTypes = new AdType[]{AdType.GDT, AdType.CSJ};

        // Width is three quarters of the screen up to 720 pixels and half above it, using integer
        // division: 720 gives 540, and 1080 also gives 540.
        int screenWidth = StarryUtils.getDisplayMetrics(context).widthPixels;
        if (screenWidth<=720){
            screenWidth = screenWidth*3/4;
        }else {
            screenWidth = screenWidth*3/6;
        }
        int interstitialImageWidth = screenWidth;
        // The CSJ interstitial height is two thirds of that width, so 540 gives 360.
        int interstitialImageHeight = screenWidth*4/6;

        // The GDT interstitial height keeps a 1280:720 ratio, so 540 gives 540*720/1280 = 303
        // after integer truncation.
        int interstitialGdtImageHeight = screenWidth*720/1280;

        // The splash platform recorded on the last run is read before init and passed to
        // setSplashAdTypes together with the splash list.
        AdType adType = ad.manager.AdManager.getInstance().getLastAdType(context, AdName.SPLASH);
        // setChannel reads App.CHANNEL, which App.onCreate resolves in initChannel before any call
        // through initAfterUserAgree; ids differ per platform and per channel config, and the
        // banner size is fixed at 1000 by 170.
        ad.manager.AdManager.getInstance().init(context,
                new AdConfigBuilder()
                        //穿山甲
                        .addPlatform(new AdConfigBuilder.AdRequestBuilder(AdType.CSJ)
                                .setAppId("YOUR_CSJ_APP_ID")
                                .setChannel(App.CHANNEL)
                                .setDefaultConfig(new LogEntry("other")
                                        .setSplashId("887335760")
                                        .setRewardVideoId("945234421")
                                        .setBannerId("945234423", 1000, 170)
                                        .setInterstitialId("945495219", interstitialImageWidth, interstitialImageHeight)
                                )
                                .addChannelConfig(new LogEntry("vivo")
                                        .setSplashId("")
                                        .setRewardVideoId("945292001")
                                        .setBannerId("945234423", 1000, 170)
                                        .setInterstitialId("945495219", interstitialImageWidth, interstitialImageHeight))
                        )
                        //广点通
                        .addPlatform(new AdConfigBuilder.AdRequestBuilder(AdType.GDT)
                                .setAppId("YOUR_GDT_APP_ID")
                                .setChannel(App.CHANNEL)
                                .setDefaultConfig(new LogEntry("other")
                                        .setSplashId("6091910903572090")
                                        .setRewardVideoId("5021814993377096")
                                        .setBannerId("9041918953578173", 1000, 170)
                                        .setInterstitialId("1011439309991131", interstitialImageWidth, interstitialGdtImageHeight)
                                )
                                .addChannelConfig(new LogEntry("vivo")
                                        .setSplashId("7051214903269897")
                                        .setRewardVideoId("1051919983965524")
                                        .setBannerId("1041211903569993", 1000, 170)
                                        .setInterstitialId("1011439309991131", interstitialImageWidth, interstitialGdtImageHeight)
                                )
                                )
                        .setSupportAdTypes(supportAdtypes)
                        .setBannerAdTypes(bannerAdtypes)
                        .setRewardVideoAdTypes(rewardVideoAdtypes)
                        .setSplashAdTypes(splashAdTypes, adType)
                        .setOfferWallAdTypes(offerWallAdTypes)
                        .setInterstitialAdTypes(interstitialAdTypes)
                        .setLazy(isLazy)
                        .setConfigPath(FileUtil.getDefaultConfigFile().getAbsolutePath())
                        .setPackageName(context.getPackageName())
                        .setEnabled(true)
        );
    }
}
