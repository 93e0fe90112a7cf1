/*
 * Timber tree that drops verbose and debug output, forwards every other message to LogUtil, and
 * passes on a throwable only at error or warning level.
 */
package com.soldalin.game.util.logging;

import android.util.Log;

import timber.log.Timber;

public class LogTree extends Timber.Tree {

  @Override
  protected void log(int priority, String tag, String message, Throwable t) {
    if (priority == Log.VERBOSE || priority == Log.DEBUG) {
      return;
    }
    LogUtil.logMessage(priority, tag, message);
    if (t != null) {
      if (priority == Log.ERROR) {
        LogUtil.logError(t);
      } else if (priority == Log.WARN) {
        LogUtil.logWarning(t);
      }
    }
  }
}
