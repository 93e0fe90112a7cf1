// Stand-in for the MSA OAID SDK 1.0.x id supplier (not served).
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
