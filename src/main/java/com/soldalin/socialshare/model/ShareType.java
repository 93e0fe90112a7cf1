/*
 * Two constants, TEXT and WEB, with no behavior attached.
 */
package com.soldalin.socialshare.model;

public enum ShareType {
    TEXT, WEB
}
