/*
 * Forwards Aria's download running, complete and fail callbacks to the same-named methods of a
 * registered AppActivity. Aria hands the activity over through setListener, which must happen
 * before any callback, since obj starts null.
 */
package com.soldalin.game;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

// What Aria's annotation processor would generate for AppActivity's download callbacks; Aria
// finds it by the registered class's name plus "$$DownloadListenerProxy".
public final class AppActivity$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
  private AppActivity obj;

  @Override public void onTaskRunning(DownloadTask task) {
    obj.onTaskRunning(task);
  }

  @Override public void onTaskComplete(DownloadTask task) {
    obj.onTaskComplete(task);
  }

  @Override public void onTaskFail(DownloadTask task, Exception e) {
    obj.onTaskFail(task);
  }

  @Override public void setListener(Object obj) {
    this.obj = (AppActivity) obj;
  }
}
