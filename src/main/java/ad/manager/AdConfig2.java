/*
 * Holds the server ad configuration as a process-wide singleton and mirrors it to a JSON file at
 * the configured path. init copies configPath from AdManager's config once, so it must run after
 * that config is set and before setAdSuperInfo can persist anything. The count methods choose a
 * source for each ad kind. When any server configuration is held, they use its list; when none is
 * held, they use the local type cycle from AdSettings.
 */
package ad.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.norrovex.starryadbase.superModel.AdModel;
import com.norrovex.starryadbase.superModel.AdSuperInfo;
import com.soldalin.starrysdk.AdConfigBuilder.AdSettings;
import com.soldalin.starrysdk.AdConfigBuilder.AdTypeCycle;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.List;

//? 广告配置: 服务器配置 (未下发时为 null, 使用本地配置)
public class AdConfig2 {
    private static final AdConfig2 instance = new AdConfig2();
    private AdSuperInfo adSuperInfo;
    private String configPath;

    public static AdConfig2 getInstance() {
        return instance;
    }

    //? 配置文件路径 (AdConfigBuilder.setConfigPath); 读取上次保存的服务器配置, 文件不存在或无法读取时仍用本地配置
    public void init() {
        configPath = AdManager.getInstance().getConfig().configPath;
        // With no path or no file yet, adSuperInfo stays null and every count falls back to the
        // local cycle.
        if (TextUtils.isEmpty(configPath) || !new File(configPath).exists()) return;
        try (Reader reader = new FileReader(configPath)) {
            adSuperInfo = new Gson().fromJson(reader, AdSuperInfo.class);
        } catch (IOException | RuntimeException e) {
            // RuntimeException also covers Gson's parse errors, so a corrupt file is only logged
            // and adSuperInfo keeps its previous value.
            e.printStackTrace();
        }
    }

    public AdSuperInfo getAdSuperInfo() {
        return adSuperInfo;
    }

    //? 保存服务器配置, 并写入配置文件
    public void setAdSuperInfo(AdSuperInfo info) {
        adSuperInfo = info;
        // The in-memory value changes even without a path, so the new config applies to this run
        // but is not written to disk.
        if (TextUtils.isEmpty(configPath)) return;
        try (Writer writer = new FileWriter(configPath)) {
            new Gson().toJson(info, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //? 一次请求最多尝试的广告条数
    private int count(List<AdModel> models, AdTypeCycle types) {
        // The presence of a server config decides the source, not the list. If a server config is
        // held but its splash list is null, the count is 0 even when the local cycle has 3 types.
        if (adSuperInfo != null) return models == null ? 0 : models.size();
        return types == null ? 0 : types.size();
    }

    public int getSplashCount(AdSettings config) {
        return count(adSuperInfo == null ? null : adSuperInfo.splash, config.splashTypes);
    }

    public int getVideoCount(AdSettings config) {
        return count(adSuperInfo == null ? null : adSuperInfo.video, config.videoTypes);
    }

    public int getNativeCount(AdSettings config) {
        return count(adSuperInfo == null ? null : adSuperInfo.nativeAds, config.interstitialTypes);
    }

    public int getBannerCount(AdSettings config) {
        return count(adSuperInfo == null ? null : adSuperInfo.banner, config.bannerTypes);
    }

    public int getInteractionCount(AdSettings config) {
        return count(adSuperInfo == null ? null : adSuperInfo.interaction, config.offerWallTypes);
    }
}
