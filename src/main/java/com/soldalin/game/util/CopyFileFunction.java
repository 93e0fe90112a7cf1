package com.soldalin.game.util;

import java.io.File;

/**
 * An Rx map step that copies the file at sourceUrl to targetUrl through FileUtil.copyFile as a
 * side effect and passes its input through unchanged; FileUtil.copyFileAsync uses it this way.
 */
public final class CopyFileFunction implements io.reactivex.functions.Function<Object, Object> {
    public final String sourceUrl, targetUrl;

    public CopyFileFunction(String sourceUrl, String targetUrl) {
        this.sourceUrl = sourceUrl;
        this.targetUrl = targetUrl;
    }

    @Override
    public final Object apply(Object o) throws Exception {
        // Both strings are used as plain file paths; a null or missing source makes copyFile
        // return without copying.
        FileUtil.copyFile(new File(sourceUrl), new File(targetUrl));
        return o;
    }
}
