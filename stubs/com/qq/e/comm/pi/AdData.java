// Stand-in for the GDT ad SDK (not served): data bound to an express ad view.
package com.qq.e.comm.pi;

public interface AdData {
    int getAdPatternType();
}
