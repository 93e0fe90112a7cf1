package com.soldalin.game.network.transformer;

import com.soldalin.game.model.Response;
import com.soldalin.game.network.RxSchedulers;
import com.soldalin.game.network.exception.ErrorThrowable;
import com.soldalin.game.util.ApiClient;

import io.reactivex.a0.o;
import io.reactivex.e;
import io.reactivex.g;

/**
 * 接口api 加载接口结果拦截
 */
public class ResponseTransformer<T> implements g<Response<T>, Response<T>> {

    private ResponseTransformer() {
    }

    public static ResponseTransformer create() {
        return new ResponseTransformer();
    }

    @Override
    public b.b.a_2<Response<T>> apply(e<Response<T>> upstream) {
        // The Boolean from the network check is discarded and replaced by the upstream call. That
        // call is then unwrapped by ResponseMapper, and failures go through
        // RxSchedulers.handleError().
        return ApiClient.checkNetwork().g(new BooleanToObservable<>(upstream))
                .g(new ResponseMapper<T>())
                .t(RxSchedulers.handleError())
                .y(io.reactivex.e0.a_2.b())
                .n(io.reactivex.x.c.a_2.a());
    }

    protected static class ResponseMapper<T> implements o<Response<T>, e<Response<T>>> {

        @Override
        public e<Response<T>> apply(Response<T> response) throws Exception {
            // Only code 1 counts as success. Any other code becomes an ErrorThrowable built from
            // the response.
            if (response.code == 1) {
                return e.l(response);
            }
            return e.e(new ErrorThrowable(response));
        }
    }

}
