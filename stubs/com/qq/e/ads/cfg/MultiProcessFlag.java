// Stand-in for the GDT ad SDK (not served): the multi-process switch.
package com.qq.e.ads.cfg;

public class MultiProcessFlag {
    /**
     * Empty in this stub.
     */
    public static void setMultiProcess(boolean multiProcess) {
    }
}
