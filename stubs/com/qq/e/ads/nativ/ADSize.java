// Stand-in for the GDT ad SDK (not served): the size asked for an express ad.
package com.qq.e.ads.nativ;

public class ADSize {
    /**
     * Size ignored here.
     */
    public ADSize(int width, int height) {
    }
}
