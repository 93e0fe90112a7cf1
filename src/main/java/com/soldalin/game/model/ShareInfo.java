/*
 * Share content fields: icon, title, des text, url and scaleSize.
 */
package com.soldalin.game.model;

public class ShareInfo {
    public String icon;
    public String title;
    public String des;
    public String url;
    public float scaleSize;
}
