/*
 * Static entry points for server calls. Each one gets a service from ApiClient, calls one request
 * method and composes ResponseTransformer.create() onto the returned Flowable. Login and register
 * share one rule: a change of account sends a null device uuid. Only fetchAdInfo switches to a
 * separate ad base URL through RequestConfig.
 */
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

public class NetworkApi {

    /**
     * Queries an order by its order number.
     */
    public static io.reactivex.Flowable<Response<Object>> queryOrder(String order_no) {
        return ApiClient.getDefaultService()
                .requestOrder(order_no)
                .compose(ResponseTransformer.create());
    }

    /**
     * Binds the given nickname and avatar URL to the account.
     */
    public static io.reactivex.Flowable<Response<Object>> bindAccount(String nickName, String avatarUrl) {
        return ApiClient.getDefaultService()
                .requestBind(nickName, avatarUrl)
                .compose(ResponseTransformer.create());
    }

    public static io.reactivex.Flowable<Response<AdSuperInfo>> fetchAdInfo(String token, String uuid, String cid) {
        // Turns off the default base URL and turns on the ad base URL for this one service.
        RequestConfig config = new RequestConfig();
        config.useDefaultBaseUrl = false;
        config.useAdBaseUrl = true;
        Context context = App.getInstance().getApplicationContext();
        // Falls back to "1" when package info can't be read. Any exception is printed and
        // swallowed, so the request is still built.
        String versionCode = "1";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info != null) {
                // The integer build number becomes a string, so 42 gives "42".
                versionCode = String.valueOf(info.versionCode);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Besides the caller's token, uuid and cid, sends a fixed platform tag, App.CHANNEL and
        // the version code.
        return ApiClient.getService(config).requestAdInfo(token, uuid, cid, "gnandroid", App.CHANNEL, versionCode).compose(ResponseTransformer.create());
    }

    /**
     * A change of account is sent without a device uuid (null). Otherwise the uuid comes from
     * DeviceUuidFactory.
     */
    private static io.reactivex.Flowable<Response<Object>> login(String account, String password, String code, int type, boolean isChangeAccount) {
        String uuid = isChangeAccount ? null : DeviceUuidFactory.getInstance().getUuidString();
        return ApiClient.getDefaultService()
                .login(account, password, code, type, uuid)
                .compose(ResponseTransformer.create());
    }

    public static io.reactivex.Flowable<Response<Object>> loginWithAccount(String account, String password, boolean isChangeAccount) {
        // Account logins always use type 3 and send no code.
        return login(account, password, null, 3, isChangeAccount);
    }

    public static io.reactivex.Flowable<Response<Object>> loginWithWechatCode(String code, boolean isChangeAccount) {
        // WeChat logins always use type 4 and send no account or password.
        return login(null, null, code, 4, isChangeAccount);
    }

    /**
     * Logs off the current session; the request takes no arguments.
     */
    public static io.reactivex.Flowable<Response<Object>> logoff() {
        return ApiClient.getDefaultService()
                .logoff()
                .compose(ResponseTransformer.create());
    }

    /**
     * Same rule as login: uuid is null for a change of account.
     */
    public static io.reactivex.Flowable<Response<Object>> register(boolean isChangeAccount, String account, String password) {
        String uuid = isChangeAccount ? null : DeviceUuidFactory.getInstance().getUuidString();
        return ApiClient.getDefaultService()
                .register(uuid, account, password)
                .compose(ResponseTransformer.create());
    }
}
