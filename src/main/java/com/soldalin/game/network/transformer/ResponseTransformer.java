/*
 * Transformer for API response streams that first runs the network check, then subscribes to the
 * real request. It turns any response whose code is not 1 into an error and routes errors through
 * RxSchedulers.handleError.
 */
package com.soldalin.game.network.transformer;

import com.soldalin.game.model.Response;
import com.soldalin.game.network.RxSchedulers;
import com.soldalin.game.network.exception.ErrorThrowable;
import com.soldalin.game.util.ApiClient;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.functions.Function;

import org.reactivestreams.Publisher;

/**
 * 接口api 加载接口结果拦截
 */
public class ResponseTransformer<T> implements FlowableTransformer<Response<T>, Response<T>> {

    private ResponseTransformer() {
    }

    /**
     * Returns a raw type, so callers get an unchecked conversion to the element type they need.
     */
    public static ResponseTransformer create() {
        return new ResponseTransformer();
    }

    @Override
    public Publisher<Response<T>> apply(Flowable<Response<T>> upstream) {
        // The order matters: checkNetwork runs first, and its boolean is replaced by the upstream
        // request, so the request is only subscribed after the check emits. Next, ResponseMapper
        // turns failures into errors, handleError takes over any error from either step, the work
        // runs on the io scheduler, and results are delivered on the Android main thread.
        return ApiClient.checkNetwork().flatMap(new BooleanToObservable<>(upstream))
                .flatMap(new ResponseMapper<T>())
                .onErrorResumeNext(RxSchedulers.handleError())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    protected static class ResponseMapper<T> implements Function<Response<T>, Flowable<Response<T>>> {

        @Override
        public Flowable<Response<T>> apply(Response<T> response) throws Exception {
            // Code 1 is the only success value. For example, a response with code 0 becomes an
            // ErrorThrowable built from that same response, so its details travel with the error.
            if (response.code == 1) {
                return Flowable.just(response);
            }
            return Flowable.error(new ErrorThrowable(response));
        }
    }

}
