package com.soldalin.game.util;

import android.content.Context;

import com.bumptech.glide.e;

import io.reactivex.l;

import java.io.File;

/**
 * 通过Glide下载图片并复制到目标文件
 */
public class ImageDownloader {

    public static l<String> downloadToFile(final Context context, final String imgUrl, final File file) {

        // The seed item is ignored; it only starts the chain.
        return l.just("")
                .flatMap(s -> {
                    File cacheFile = e.t(context)
                            .k()
                            .h0(imgUrl)
                            .k0().get();
                    // If cacheFile is null or missing, copyFile writes nothing, yet the target
                    // path is still emitted.
                    FileUtil.copyFile(cacheFile, file);
                    return l.just(file.getAbsolutePath());
                }).subscribeOn(io.reactivex.e0.a_2.b())
                .observeOn(io.reactivex.x.c.a_2.a());
    }
}
