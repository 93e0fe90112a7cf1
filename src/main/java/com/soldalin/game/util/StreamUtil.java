/*
 * Closes each non-null argument in turn and swallows any failure, so the later closeables still
 * get closed.
 */
package com.soldalin.game.util;

import java.io.Closeable;

public class StreamUtil {

    public static void close(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            try {
                if (closeable != null) closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
