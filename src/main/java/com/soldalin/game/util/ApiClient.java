/*
 * Reports connectivity from the active network. checkNetwork wraps that check in a Flowable that
 * emits true or fails with NoNetworkException. Because it uses fromCallable, the check runs again
 * on each subscription.
 */
package com.soldalin.game.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.soldalin.game.app.App;
import com.soldalin.game.network.exception.NoNetworkException;

import io.reactivex.Flowable;

public class ApiClient {

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        // A missing ConnectivityManager and a missing active network both count as offline.
        return info != null && info.isConnected();
    }

    public static Flowable<Boolean> checkNetwork() {
        return Flowable.fromCallable(() -> {
            if (!isNetworkAvailable()) throw new NoNetworkException();
            return true;
        });
    }
}
