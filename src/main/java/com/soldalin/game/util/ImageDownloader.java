/*
 * Downloads an image into Glide's cache on an io thread, copies the cached file to the given file
 * and emits that file's absolute path on the main thread. Nothing starts until the returned
 * Observable is subscribed.
 */
package com.soldalin.game.util;

import android.content.Context;

import com.bumptech.glide.Glide;

import io.reactivex.Observable;

import java.io.File;

/**
 * 通过Glide下载图片并复制到目标文件
 */
public class ImageDownloader {

    public static Observable<String> downloadToFile(final Context context, final String imgUrl, final File file) {

        // The empty string only triggers the flatMap.
        return Observable.just("")
                .flatMap(s -> {
                    // submit().get() blocks until the download finishes, which is why the chain
                    // subscribes on Schedulers.io(). A failed download throws here and reaches
                    // subscribers as onError.
                    File cacheFile = Glide.with(context)
                            .downloadOnly()
                            .load(imgUrl)
                            .submit().get();
                    FileUtil.copyFile(cacheFile, file);
                    return Observable.just(file.getAbsolutePath());
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }
}
