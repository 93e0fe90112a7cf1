/*
 * Ad networks, each with a lowercase string value. getType maps a string to its constant ignoring
 * case, and getTypes turns a string list into the type array used by AdTypeCycle. AdTypeCycle
 * matches support lists against getValue case-sensitively, so those lists need these exact
 * lowercase strings.
 */
package com.soldalin.starrysdk;

import java.util.ArrayList;
import java.util.List;

public enum AdType {
    NULL ("null"),  // 没有广告
    TOPON("topon"),
    CSJ("csj"),
    GDT("gdt"),
    VIVO("vivo"),
    OPPO("oppo"),
    ADMOB("admob"),
    FACEBOOK("facebook"),
    SHAREIT("shareit"),
    BJX("bjx"),
    KUAISHOU("kuaishou"),
    IRON("iron");

    private String value;

    AdType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * NULL is never matched: "null" gives Java null, not AdType.NULL, and so does any unknown
     * string. Example: "GDT" gives GDT, "xyz" gives null.
     */
    public static AdType getType(String value) {
        if (CSJ.getValue().equalsIgnoreCase(value)) {
            return CSJ;
        }
        if (GDT.getValue().equalsIgnoreCase(value)) {
            return GDT;
        }
        if (OPPO.getValue().equalsIgnoreCase(value)) {
            return OPPO;
        }
        if (VIVO.getValue().equalsIgnoreCase(value)) {
            return VIVO;
        }
        if (ADMOB.getValue().equalsIgnoreCase(value)) {
            return ADMOB;
        }
        if (FACEBOOK.getValue().equalsIgnoreCase(value)) {
            return FACEBOOK;
        }
        if (TOPON.getValue().equalsIgnoreCase(value)) {
            return TOPON;
        }
        if (SHAREIT.getValue().equalsIgnoreCase(value)) {
            return SHAREIT;
        }

        if (BJX.getValue().equalsIgnoreCase(value)) {
            return BJX;
        }
        if (KUAISHOU.getValue().equalsIgnoreCase(value)) {
            return KUAISHOU;
        }
        if (IRON.getValue().equalsIgnoreCase(value)) {
            return IRON;
        }
        return null;
    }

    /**
     * Keeps input order and duplicates and drops unknown strings. Returns null, never an empty
     * array, when the input is null, empty or has no known value. Example: {"csj", "x", "CSJ"}
     * gives [CSJ, CSJ].
     */
    public static AdType[] getTypes(String[] values) {
        List<AdType> enums = new ArrayList<>();
        if (values != null && values.length > 0) {
            for (String value : values) {
                AdType type = getType(value);
                if (type != null) {
                    enums.add(type);
                }
            }
        }
        if (!enums.isEmpty()) {
            AdType[] types = new AdType[enums.size()];
            for (int i = 0; i < enums.size(); i++) {
                types[i] = enums.get(i);
            }
            return types;
        } else {
            return null;
        }
    }
}
