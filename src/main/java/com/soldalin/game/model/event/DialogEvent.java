/*
 * Empty event whose type alone carries the meaning, with no data.
 */
package com.soldalin.game.model.event;

public class DialogEvent {
}
