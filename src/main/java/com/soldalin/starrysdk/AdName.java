/*
 * Ad kinds, each paired with the string it is known by. getType maps a string back to its constant
 * with exact, case-sensitive matching and gives null for null or unknown input.
 */
package com.soldalin.starrysdk;

public enum AdName {
    BANNER("banner"),
    NATIVE("native"),
    VIDEO("video"),
    SPLASH("splash"),
    OFFER_WALL("offerWall"),
    INTERACTION("Interaction"),
    INTERACTION_DIALOG("InteractionDialog");

    private String value;

    AdName(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Example: "offerWall" gives OFFER_WALL, but "offerwall" gives null, and so does
     * "interaction", since INTERACTION's value starts with a capital.
     */
    public static AdName getType(String value) {
        if (BANNER.getValue().equals(value)) {
            return BANNER;
        }
        if (NATIVE.getValue().equals(value)) {
            return NATIVE;
        }
        if (VIDEO.getValue().equals(value)) {
            return VIDEO;
        }
        if (SPLASH.getValue().equals(value)) {
            return SPLASH;
        }
        if (OFFER_WALL.getValue().equals(value)) {
            return OFFER_WALL;
        }
        if (INTERACTION.getValue().equals(value)) {
            return INTERACTION;
        }
        if (INTERACTION_DIALOG.getValue().equals(value)) {
            return INTERACTION_DIALOG;

        }
        return null;
    }

}
