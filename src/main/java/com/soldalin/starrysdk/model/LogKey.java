/*
 * Names nine log event kinds, most of them success and failure pairs.
 */
package com.soldalin.starrysdk.model;

public enum LogKey {
    LOAD_SUCCESS,
    LOAD_FAIL,

    SHOW_SUCCESS,
    SHOW_FAIL,

    EVENT_FAIL,
    EVENT_SUCCESS,

    SHOW_UI,
    SHOW_UI_PRELOAD,

    START_REQUEST_AD
}
