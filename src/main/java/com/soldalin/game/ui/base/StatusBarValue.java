/*
 * Mutable value that BaseActivity passes to initStatusBar. It starts at NORMAL, and only
 * FULLSCREEN changes the window.
 */
package com.soldalin.game.ui.base;

public class StatusBarValue {

    public enum LayoutMode {
        NORMAL, FULLSCREEN
    }

    private LayoutMode layoutMode = LayoutMode.NORMAL;

    public void setLayoutMode(LayoutMode layoutMode) {
        this.layoutMode = layoutMode;
    }

    public LayoutMode getLayoutMode() {
        return layoutMode;
    }
}
