/*
 * Holds the process-wide ad configuration. init stores the builder, starts the vendor loader, and
 * fills seven ADStratifiedEntry id sets from one of two sources: a stratified model taken from an
 * assets JSON or a copy cached in ADSPUtils, or the builder's own vendor list.
 * setStratifiedStrategy lets the app push a new model later, which is cached and applied at once.
 * Most methods read sdkBuilder or globalAdIdModelMap, so init must run first.
 */
package com.norrovex.adbase;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.norrovex.adbase.builder.ADSDKBuilder;
import com.norrovex.adbase.builder.IVendor;
import com.norrovex.adbase.loader.ADVendorLoaderImpl;
import com.norrovex.adbase.loader.IADVendorLoader;
import com.norrovex.adbase.model.ADIdModel;
import com.norrovex.adbase.model.ADStratifiedEntry;
import com.norrovex.adbase.model.ADStratifiedModel;
import com.norrovex.adbase.model.PledgeEntry;
import com.norrovex.adbase.type.ADStrategy;
import com.norrovex.adbase.type.ADType;
import com.norrovex.adbase.type.ADVendorType;
import com.norrovex.adbase.util.ADLog;
import com.norrovex.adbase.util.ADSPUtils;
import com.norrovex.adbase.util.PosIdUtils;
import com.norrovex.adbase.util.StarryUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class InitializeManager {

    /**
     * volatile lets the unlocked first check in getInstance see only a fully constructed instance;
     * the field is public, so it can also be read or replaced directly.
     */
    public static volatile InitializeManager instance = null;

    private InitializeManager() {
    }

    public static InitializeManager getInstance() {
        // The second null test inside the lock stops two threads that both saw null from each
        // creating an instance.
        if (instance == null) {
            synchronized (InitializeManager.class) {
                if (instance == null) {
                    instance = new InitializeManager();
                }
            }
        }
        return instance;
    }

    public ADSDKBuilder sdkBuilder;
    public IADVendorLoader vendorLoader;
    /**
     * Each entry holds the position ids for one ad kind and is replaced as a whole by setStrategy;
     * all stay null until setStrategy has run.
     */
    public ADStratifiedEntry splashIdsEntry, bannerIdsEntry, videoIdsEntry, insertScreenIdsEntry, insertPopIdsEntry, dialogIdsEntry, offerWallIdsEntry;
    public ADStratifiedModel stratifiedModel;
    public HashMap<String, ADIdModel> globalAdIdModelMap;

    public String adTag = "app-default";
    /**
     * These switches are copied from the stratified model, and the enable methods treat only the
     * value 1 as on. The local branch of setStrategy leaves them unchanged, so without a
     * stratified config they stay 0.
     */
    public int rvCache = 0, rvInitCache = 0, dialogCache = 0, rvTimeout = 0;

    /**
     * Five core threads and at most ten in all; a SynchronousQueue keeps no backlog, so a task
     * submitted while all ten are busy is rejected by the default policy with
     * RejectedExecutionException, and extra idle threads end after 60 seconds.
     */
    public final ExecutorService executor = new ThreadPoolExecutor(5, 10, 60L, TimeUnit.SECONDS, new SynchronousQueue<>());
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public void init(ADSDKBuilder sdkBuilder) {

        this.sdkBuilder = sdkBuilder;
        // A new map on each init drops any id models added earlier.
        this.globalAdIdModelMap = new HashMap<>();

        ADLog.setLogToggle(sdkBuilder.isDebug());

        vendorLoader = new ADVendorLoaderImpl();
        vendorLoader.initSDK(sdkBuilder.getContext(), sdkBuilder);

        boolean isLoadBuilderConfig ;
        // Decides whether the assets JSON may be used. With no cached model the answer is true.
        // With a cached model and stratified_ad_config_from_out set, it is false, so the pushed
        // copy is kept. With a cached model but no flag, it is true, so assets are read again and
        // overwrite the cache.
        if (checkStratifiedCacheExist()) {
            // 本地缓存存在，看是否为 SDK 外处理 这些 json 缓存
            isLoadBuilderConfig = !ADSPUtils.getInstance(sdkBuilder.getContext()).getBoolean("stratified_ad_config_from_out");
        } else {
            isLoadBuilderConfig = true ;
        }

        // 缓存不存在，且设置了Assets路径，则读取Assets内默认配置
        if (sdkBuilder.getStrategy() == ADStrategy.STRATIFIED_PRIORITY &&
                !TextUtils.isEmpty(sdkBuilder.getAdConfigAssetsPath()) && isLoadBuilderConfig) {
            // Reached only for the stratified strategy with a non-empty assets path; every other
            // case passes the builder's strategy to setStrategy unchanged.
            ADStratifiedModel adStratifiedModelResult = StarryUtils.getAssetsJsonModel(sdkBuilder.getContext(), sdkBuilder.getAdConfigAssetsPath());
            // A file that cannot be turned into a model stops init with a NullPointerException
            // naming the path, with no fallback.
            if (adStratifiedModelResult == null) {
                throw new NullPointerException("Assets adConfig json fail : " + sdkBuilder.getAdConfigAssetsPath());
            } else {
                // Passing true leaves the from-out flag unset, so a later init will keep rereading
                // the assets file rather than trusting the cache.
                setStratifiedStrategyInner(sdkBuilder.getContext(), adStratifiedModelResult, true);
                ADLog.d("Assets adConfig json init success");
            }
        } else {
            setStrategy(sdkBuilder.getStrategy());
        }
    }

    public IADVendorLoader getADVendorLoaderImpl() {
        return vendorLoader;
    }

    public ADStratifiedEntry getSplashIdsEntry() {
        return splashIdsEntry;
    }

    public ADStratifiedEntry getBannerIdsEntry() {
        return bannerIdsEntry;
    }

    public ADStratifiedEntry getVideoIdsEntry() {
        return videoIdsEntry;
    }

    public ADStratifiedEntry getInsertScreenIdsEntry() {
        return insertScreenIdsEntry;
    }

    public ADStratifiedEntry getInsertPopIdsEntry() {
        return insertPopIdsEntry;
    }

    public ADStratifiedEntry getDialogIdsEntry() {
        return dialogIdsEntry;
    }

    public ADStratifiedEntry getOfferWallIdsEntry() {
        return offerWallIdsEntry;
    }

    /**
     * @return ADStratifiedModel {@link ADStratifiedModel}
     */
    public ADStratifiedModel getADStratifiedModel() {
        return stratifiedModel;
    }

    /**
     * whether running in the main process
     *
     * @return true or false
     */
    public boolean isMainProcess() {
        // Like getApplication, isScreenVertical and getApkChannel, this dereferences sdkBuilder
        // with no null check, so init must have run.
        return this.sdkBuilder.isMainProcess();
    }

    public Application getApplication() {
        return this.sdkBuilder.getApplication();
    }

    public boolean isScreenVertical() {
        return sdkBuilder.isScreenVertical();
    }

    public ADSDKBuilder getSDKBuilder() {
        return sdkBuilder;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * 获取广告标识
     *
     * @return 标识，默认 app-default
     */
    public String getADTag() {
        return adTag;
    }

    /**
     * Returns {width, height} for the first vendor of the given type; banner and dialog sizes pick
     * portrait or landscape getters by isScreenVertical, while the other two handled kinds have
     * one size. Cases match ADType ordinals, so reordering that enum changes the result; no
     * builder, no matching vendor or an unhandled kind gives null.
     */
    public int[] getADTypeWH(ADVendorType vendorType, ADType adType) {

        if (sdkBuilder == null) {
            return null;
        }

        List<IVendor> vendors = sdkBuilder.getVendors();
        for (IVendor vendor : vendors) {

            // 查找渠道
            if (vendor.getVendorType() != vendorType) {
                continue;
            }

            switch (adType.ordinal()) {

                case 1:
                    // Banner宽高缓存
                    return isScreenVertical()
                            ? new int[]{vendor.getBannerWidth(), vendor.getBannerHeight()}
                            : new int[]{vendor.getBannerLandscapeWidth(), vendor.getBannerLandscapeHeight()};
                case 7:
                    // 弹窗宽高缓存
                    return isScreenVertical()
                            ? new int[]{vendor.getDialogWidth(), vendor.getDialogHeight()}
                            : new int[]{vendor.getDialogLandscapeWidth(), vendor.getDialogLandscapeHeight()};
                case 6:
                    // 插屏弹窗宽高缓存
                    return new int[]{vendor.getInsertScreenPopWidth(), vendor.getInsertScreenPopHeight()};

                case 10:
                    // 积分墙宽高
                    return new int[]{vendor.getOfferWallWidth(), vendor.getOfferWallHeight()};
                default:
                    break;
            }
        }

        return null;
    }

    /**
     * Get the AppID
     *
     * @param vendorType {@link ADVendorType}
     * @return AppID
     */
    public String getAppId(ADVendorType vendorType) {
        // The first vendor whose type matches wins; with no builder or no match the result is
        // null, and getPledgeEntries looks up vendors the same way.
        if (sdkBuilder == null) {
            return null;
        }
        for (IVendor builderVendor : sdkBuilder.getVendors()) {
            if (builderVendor.getVendorType() == vendorType) {
                return builderVendor.getAppId();
            }
        }
        return null;
    }

    public List<PledgeEntry> getPledgeEntries(ADVendorType vendorType) {
        if (sdkBuilder == null) {
            return null;
        }
        for (IVendor builderVendor : sdkBuilder.getVendors()) {
            if (builderVendor.getVendorType() == vendorType) {
                return builderVendor.getPledgeEntries();
            }
        }
        return null;
    }

    public String getApkChannel() {
        return sdkBuilder.getApkChannel();
    }

    @Deprecated
    public String getDefaultChannel() {
        return sdkBuilder.getApkDefaultChannel();
    }

    /**
     * get Current Ad Sdk Version
     *
     * @return Version
     */
    public String getASdkVersion() {
        return "1.2.0";
    }

    /**
     * set stratified strategy ids configuration
     *
     * @param context   Application context
     * @param adConfig  {@link ADStratifiedModel}
     */
    private void setStratifiedStrategyInner(Context context, ADStratifiedModel adConfig, boolean isLoadBuilderConfig) {

        // Only the public setStratifiedStrategy passes false, and the stored flag makes the next
        // init keep this cached model instead of rereading assets. It is written before the checks
        // below, so it is stored even if the model is then not applied.
        if (!isLoadBuilderConfig){
            //则代表为SDK 外处理 Json 缓存
            ADSPUtils.getInstance(context).putBoolean("stratified_ad_config_from_out", true);
        }

        Objects.requireNonNull(context, "context must not be null");

        // When this is called before init, the model is only persisted, so init later finds the
        // cache and applies it.
        if (sdkBuilder == null) {
            ADSPUtils.getInstance(context).putObject("stratified_ad_config", adConfig);
            return;
        }

        // With the local strategy the model is neither cached nor applied.
        if (ADStrategy.LOCAL_SEQUENCE == sdkBuilder.getStrategy()) {
            ADLog.e("configurator strategy failed, please check your builder strategy configuration is {STRATIFIED_PRIORITY} ?");
            return;
        }

        // Saved first because setStrategy reads the model back from ADSPUtils rather than using
        // adConfig directly.
        ADSPUtils.getInstance(context).putObject("stratified_ad_config", adConfig);
        setStrategy(ADStrategy.STRATIFIED_PRIORITY);
    }

    public void setStratifiedStrategy(Context context, ADStratifiedModel adConfig) {
        setStratifiedStrategyInner(context, adConfig, false);
    }

    /**
     * set strategy to configurator
     */
    public void setStrategy(ADStrategy strategy) {

        final ADSDKBuilder builder = getSDKBuilder();
        // Branches on the strategy's ordinal, so the order of the ADStrategy constants decides the
        // meaning; ordinals other than 0 and 1 change nothing.
        switch (strategy.ordinal()) {
            case 1: {
                // 分层配置

                stratifiedModel = ADSPUtils.getInstance(sdkBuilder.getContext()).getObject("stratified_ad_config", ADStratifiedModel.class);
                // The model is read from ADSPUtils using sdkBuilder's context; if none is cached,
                // the method switches to setStrategy(LOCAL_SEQUENCE) and returns.
                if (stratifiedModel == null) {
                    setStrategy(ADStrategy.LOCAL_SEQUENCE);
                    ADLog.v("------ stratified ad configuration failure, local data is null, ignore. ------");
                    return;
                }

                splashIdsEntry = PosIdUtils.generateIdsEntry(stratifiedModel.splashIds);
                bannerIdsEntry = PosIdUtils.generateIdsEntry(stratifiedModel.bannerIds);
                videoIdsEntry = PosIdUtils.generateIdsEntry(stratifiedModel.videoIds);
                insertScreenIdsEntry = PosIdUtils.generateIdsEntry(stratifiedModel.insertScreenIds);
                insertPopIdsEntry = PosIdUtils.generateIdsEntry(stratifiedModel.insertPopIds);
                dialogIdsEntry = PosIdUtils.generateIdsEntry(stratifiedModel.dialogIds);
                offerWallIdsEntry = PosIdUtils.generateIdsEntry(stratifiedModel.offerWallsIds);

                // An empty tag keeps the current value, for example app-default on first use, or a
                // tag set by an earlier config.
                adTag = !TextUtils.isEmpty(stratifiedModel.adTag) ? stratifiedModel.adTag : adTag;

                // Copied as raw ints; enableRVCache and its siblings test for exactly 1, so a
                // value of 2 reads as off.
                rvCache = stratifiedModel.rvCache;
                dialogCache = stratifiedModel.dialogCache;
                rvInitCache = stratifiedModel.videoInitCache;
                rvTimeout = stratifiedModel.rvTimeout;

                ADLog.v("------ stratified ad configuration successful, adTag = " + adTag +
                        " | adClose = " + stratifiedModel.adClose + " | rvCache = " + rvCache + " | dialogCache = " + dialogCache + " | rvTimeout = " + rvTimeout + " ------");
                ADLog.v("------ stratified ad content = " + new Gson().toJson(stratifiedModel));
                return;
            }
            // Each entry comes from its own generateLocalIdsEntry call over the builder's vendors;
            // adTag, stratifiedModel and the cache switches keep their previous values.
            case 0: {
                // 本地配置

                splashIdsEntry = PosIdUtils.generateLocalIdsEntry(builder.getVendors()).getSplashEntry();
                bannerIdsEntry = PosIdUtils.generateLocalIdsEntry(builder.getVendors()).getBannerEntry();
                videoIdsEntry = PosIdUtils.generateLocalIdsEntry(builder.getVendors()).getVideoEntry();
                insertScreenIdsEntry = PosIdUtils.generateLocalIdsEntry(builder.getVendors()).getInsertScreenEntry();
                insertPopIdsEntry = PosIdUtils.generateLocalIdsEntry(builder.getVendors()).getInsertPopEntry();
                dialogIdsEntry = PosIdUtils.generateLocalIdsEntry(builder.getVendors()).getDialogEntry();
                offerWallIdsEntry = PosIdUtils.generateLocalIdsEntry(builder.getVendors()).getOfferWallEntry();

                ADLog.v("------ localed ad configuration successful, adTag = " + adTag + " | adClose = unknown ------");
                return;
            }
            default:
                break;
        }
    }

    public boolean checkStratifiedCacheExist(){
        // Takes the context from sdkBuilder, so it needs init to have set it; any stored model
        // counts, whatever its content.
        ADStratifiedModel tempModel =  ADSPUtils.getInstance(sdkBuilder.getContext()).getObject("stratified_ad_config", ADStratifiedModel.class);
        return tempModel != null ;
    }

    public boolean enableRVCache() {
        return rvCache == 1;
    }

    public boolean enableRVInitCache() {
        return rvInitCache == 1;
    }

    public boolean enableDialogCache() {
        return dialogCache == 1;
    }

    public int getRvTimeout() {
        return rvTimeout;
    }

    public void addGlobalADIdModelMap(String vendorType, ADIdModel adIdModel) {
        // globalAdIdModelMap exists only after init; a second put for the same vendorType replaces
        // the first, and getADIdModel returns null for an unknown key.
        globalAdIdModelMap.put(vendorType, adIdModel);
    }

    public ADIdModel getADIdModel(String vendorType) {
        return globalAdIdModelMap.get(vendorType);
    }
}
