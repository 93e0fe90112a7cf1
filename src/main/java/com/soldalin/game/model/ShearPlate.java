/*
 * Holder of a content string and a tip string, with no behaviour.
 */
package com.soldalin.game.model;

public class ShearPlate {
    public String content;
    public String tip;
}
