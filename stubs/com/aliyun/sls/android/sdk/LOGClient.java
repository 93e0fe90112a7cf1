// Stand-in for the Aliyun log service Android SDK 2.x (not served): posts each log group as JSON to
// <endpoint>/logstores/<store>/shards/lb. The system property aliyun.log.endpoint, when set, replaces
// the endpoint the app names (runs and tests point it at this machine).
package com.aliyun.sls.android.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.aliyun.sls.android.sdk.core.auth.CredentialProvider;
import com.aliyun.sls.android.sdk.core.callback.CompletedCallback;
import com.aliyun.sls.android.sdk.request.PostLogRequest;
import com.aliyun.sls.android.sdk.result.PostLogResult;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LOGClient {
    private final Context context;
    private final String endpoint;
    private final CredentialProvider credentialProvider;
    private final ClientConfiguration conf;
    private final ExecutorService executor;

    public LOGClient(Context context, String endpoint, CredentialProvider credentialProvider, ClientConfiguration conf) {
        this.context = context.getApplicationContext();
        this.endpoint = System.getProperty("aliyun.log.endpoint", endpoint).replaceAll("/+$", "");
        this.credentialProvider = credentialProvider;
        this.conf = conf;
        this.executor = Executors.newFixedThreadPool(Math.max(1, conf.maxConcurrentRequest));
        if (conf.cachable) SLSDatabaseManager.getInstance().setupDB(context);
    }

    public void asyncPostLog(PostLogRequest request, CompletedCallback<PostLogRequest, PostLogResult> callback) throws LogException {
        if (request == null || request.mLogGroup == null) throw new LogException("InvalidRequest", "no log group", null);
        String url = endpoint + "/logstores/" + request.mLogStoreName + "/shards/lb";
        String body = request.mLogGroup.LogGroupToJsonString();
        executor.execute(() -> {
            if (conf.connectType == ClientConfiguration.NetworkPolicy.WIFI_ONLY && !onWifi()) {
                cacheOrFail(request, callback, url, body, new LogException("NetworkPolicy", "not on wifi", null));
                return;
            }
            try {
                callback.onSuccess(request, new PostLogResult(post(url, request.mProject, body)));
            } catch (IOException e) {
                cacheOrFail(request, callback, url, body, new LogException("ClientError", String.valueOf(e.getMessage()), e));
                return;
            }
            try {
                for (Map.Entry<Long, String[]> row : SLSDatabaseManager.getInstance().pending().entrySet()) {
                    post(row.getValue()[0], row.getValue()[1], row.getValue()[2]);
                    SLSDatabaseManager.getInstance().delete(row.getKey());
                }
            } catch (IOException ignored) {
            }
        });
    }

    private void cacheOrFail(PostLogRequest request, CompletedCallback<PostLogRequest, PostLogResult> callback, String url, String body, LogException e) {
        if (conf.cachable) SLSDatabaseManager.getInstance().insert(url, request.mProject, body);
        callback.onFailure(request, e);
    }

    private boolean onWifi() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private int post(String url, String project, String body) throws IOException {
        IOException last = null;
        for (int attempt = 0; attempt <= conf.maxErrorRetry; attempt++) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setConnectTimeout(conf.connectionTimeout);
                connection.setReadTimeout(conf.socketTimeout);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("x-log-project", project);
                // In this stub the Authorization header holds only the access key ID and the
                // request is not signed. The Aliyun log service API expects a signed header of the
                // form LOG accessKeyId:signature.
                connection.setRequestProperty("Authorization", "LOG " + credentialProvider.getAccessKeyId());
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                int status = connection.getResponseCode();
                if (status / 100 == 2) return status;
                last = new IOException("HTTP " + status);
            } catch (IOException e) {
                last = e;
            } finally {
                connection.disconnect();
            }
        }
        throw last;
    }
}
