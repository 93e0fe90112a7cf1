/*
 * Static entry points that LogTree calls for messages, warnings and errors.
 */
package com.soldalin.game.util.logging;

public final class LogUtil {

    public static void logMessage(int priority, String tag, String message) {

    }

    public static void logWarning(Throwable t) {

    }

    public static void logError(Throwable t) {

    }
}
