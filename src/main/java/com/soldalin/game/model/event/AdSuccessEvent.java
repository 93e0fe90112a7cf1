/*
 * Event carrying one success string, set in the constructor.
 */
package com.soldalin.game.model.event;

public class AdSuccessEvent {
    public String successStr;

    public AdSuccessEvent(String successStr) {
        this.successStr = successStr;
    }
}
