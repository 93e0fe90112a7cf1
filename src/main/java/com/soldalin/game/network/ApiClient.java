/*
 * Declares the REST endpoints and builds one Retrofit Service per base URL, cached in a static map
 * so repeated calls reuse the same client. The base URL comes from a system property with a
 * built-in default, or from a separate ad property when RequestConfig asks for it. Every request
 * passes an interceptor that adds a channel header and, when a user is signed in, token and uuid
 * headers. Gson turns bodies into Response envelopes, delivered as RxJava2 Flowables.
 */
package com.soldalin.game.network;

import com.norrovex.starryadbase.superModel.AdSuperInfo;
import com.soldalin.game.app.App;
import com.soldalin.game.model.Response;
import com.soldalin.game.model.UserInfo;
import com.soldalin.game.services.UserSession;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Flowable;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class ApiClient {

    public interface Service {
        @GET("api/order/query")
        Flowable<Response<Object>> requestOrder(@Query("order_no") String orderNo);

        @FormUrlEncoded
        @POST("api/user/bind")
        Flowable<Response<Object>> requestBind(@Field("nickname") String nickName, @Field("avatar") String avatarUrl);

        @GET("api/ad/config")
        Flowable<Response<AdSuperInfo>> requestAdInfo(@Query("token") String token, @Query("uuid") String uuid, @Query("cid") String cid,
                                                      @Query("platform") String platform, @Query("channel") String channel, @Query("version_code") String versionCode);

        @FormUrlEncoded
        @POST("api/user/login")
        Flowable<Response<Object>> login(@Field("account") String account, @Field("password") String password, @Field("code") String code,
                                                @Field("type") int type, @Field("uuid") String uuid);

        @POST("api/user/logoff")
        Flowable<Response<Object>> logoff();

        @FormUrlEncoded
        @POST("api/user/register")
        Flowable<Response<Object>> register(@Field("uuid") String uuid, @Field("account") String account, @Field("password") String password);
    }

    private static final Map<String, Service> services = new ConcurrentHashMap<>();

    public static Service getDefaultService() {
        return getService(new RequestConfig());
    }

    public static Service getService(RequestConfig config) {
        // Example: a default RequestConfig keeps useDefaultBaseUrl true and gets this URL.
        // useDefaultBaseUrl=false with useAdBaseUrl=true switches to the ad property, and falls
        // back to this URL when that property is unset.
        String baseUrl = System.getProperty("xiangsu.api.url", "http://127.0.0.1:8080/");
        if (!config.useDefaultBaseUrl && config.useAdBaseUrl) {
            baseUrl = System.getProperty("xiangsu.ad.url", baseUrl);
        }
        // The cache is keyed by the resolved URL, so identical ad and api URLs share one Service.
        // A property value lacking a trailing slash makes Retrofit's baseUrl throw.
        return services.computeIfAbsent(baseUrl, url -> new Retrofit.Builder()
                .baseUrl(url)
                .client(new OkHttpClient.Builder().addInterceptor(chain -> {
                    // The user is read per request, not when the client is built, so logging in or
                    // out changes the headers without rebuilding the cached Service.
                    UserInfo user = UserSession.getInstance().getUserInfo();
                    Request.Builder request = chain.request().newBuilder().header("channel", String.valueOf(App.CHANNEL));
                    // Each header is added only when its value is non-null. A user with a token
                    // but no uuid sends only the token.
                    if (user != null && user.token != null) request.header("token", user.token);
                    if (user != null && user.uuid != null) request.header("uuid", user.uuid);
                    return chain.proceed(request.build());
                }).build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Service.class));
    }
}
