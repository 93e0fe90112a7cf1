/*
 * One-value asynchronous callback shared by both web engines, the file choosers and the location
 * prompt.
 */
package com.soldalin.game.ui.web;

public interface ReceiveCallback<T> {
    void onReceiveValue(T t);
}
