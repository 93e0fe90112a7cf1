package com.soldalin.game.services;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.norrovex.starryadbase.superModel.AdSuperInfo;
import com.soldalin.game.app.App;
import com.soldalin.game.model.Response;
import com.soldalin.game.network.ApiClient;
import com.soldalin.game.network.RequestConfig;
import com.soldalin.game.network.transformer.ResponseTransformer;
import com.soldalin.game.util.DeviceUuidFactory;

/**
 * Static wrappers over the API services. Every call is passed through ResponseTransformer.create()
 * before it is returned.
 */
public class NetworkApi {

    public static io.reactivex.Flowable<Response<Object>> queryOrder(String order_no) {
        return ApiClient.getDefaultService()
                .requestOrder(order_no)
                .compose(ResponseTransformer.create());
    }

    public static io.reactivex.Flowable<Response<Object>> bindAccount(String nickName, String avatarUrl) {
        return ApiClient.getDefaultService()
                .requestBind(nickName, avatarUrl)
                .compose(ResponseTransformer.create());
    }

    /**
     * Uses the ad base URL instead of the default one. versionCode stays "1" if the package lookup
     * throws or returns null.
     */
    public static io.reactivex.Flowable<Response<AdSuperInfo>> fetchAdInfo(String type, String event, String appGames) {
        RequestConfig config = new RequestConfig();
        config.useDefaultBaseUrl = false;
        config.useAdBaseUrl = true;
        Context context = App.getInstance().getApplicationContext();
        String versionCode = "1";
        try {
            // Flags 0 request no extra package data; only versionCode is read.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info != null) {
                versionCode = String.valueOf(info.versionCode);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ApiClient.getService(config).requestAdInfo(type, event, appGames, "gnandroid", App.CHANNEL, versionCode).compose(ResponseTransformer.create());
    }

    /**
     * Guests are reported without a device uuid (null). Everyone else sends the uuid from
     * DeviceUuidFactory.
     */
    private static io.reactivex.Flowable<Response<Object>> reportEvent(String action, String value, String record, int type, boolean guest) {
        String uuid = guest ? null : DeviceUuidFactory.getInstance().getUuidString();
        return ApiClient.getDefaultService()
                .requestEvent(action, value, record, type, uuid)
                .compose(ResponseTransformer.create());
    }

    public static io.reactivex.Flowable<Response<Object>> reportAction(String action, String value, boolean guest) {
        // Action events always use type 3 and send no record.
        return reportEvent(action, value, null, 3, guest);
    }

    public static io.reactivex.Flowable<Response<Object>> reportPage(String record, boolean guest) {
        // Page events always use type 4 and send no action or value.
        return reportEvent(null, null, record, 4, guest);
    }

    public static io.reactivex.Flowable<Response<Object>> getConfig() {
        return ApiClient.getDefaultService()
                .requestConfig()
                .compose(ResponseTransformer.create());
    }

    /**
     * Same guest rule as reportEvent: uuid is null for guests.
     */
    public static io.reactivex.Flowable<Response<Object>> sendInfo(boolean guest, String key, String value) {
        String uuid = guest ? null : DeviceUuidFactory.getInstance().getUuidString();
        return ApiClient.getDefaultService()
                .requestInfo(uuid, key, value)
                .compose(ResponseTransformer.create());
    }
}
