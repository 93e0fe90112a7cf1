/*
 * Error mapper for onErrorResumeNext. An ErrorThrowable passes through unchanged. An HTTP failure
 * keeps its status code and anything else gets -1, both with the generic network error string.
 */
package com.soldalin.game.network;

import com.soldalin.game.app.App;
import com.soldalin.game.network.exception.ErrorThrowable;
import com.soldalin.xiangsu.R;

import org.reactivestreams.Publisher;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import retrofit2.HttpException;

public class RxSchedulers {

    public static <T> Function<Throwable, Publisher<T>> handleError() {
        return throwable -> Flowable.error(throwable instanceof ErrorThrowable ? throwable
                : new ErrorThrowable(throwable instanceof HttpException ? ((HttpException) throwable).code() : -1,
                App.getInstance().getString(R.string.cocos_network_error)));
    }
}
