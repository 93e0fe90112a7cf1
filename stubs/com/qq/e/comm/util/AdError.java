// Stand-in for the GDT ad SDK (not served): its error. A position id in NO_FILL gets the "no ad"
// error (5004) from every GDT stand-in load, as a network with nothing to fill the slot answers.
package com.qq.e.comm.util;

import java.util.HashSet;
import java.util.Set;

public class AdError {
    public static final Set<String> NO_FILL = new HashSet<>();
    private final int code;
    private final String msg;

    public AdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static AdError noFill(String posId) {
        return NO_FILL.contains(posId) ? new AdError(5004, "no ad: " + posId) : null;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMsg() {
        return msg;
    }
}
