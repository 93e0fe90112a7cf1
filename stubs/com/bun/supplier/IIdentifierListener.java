// Stand-in for the MSA OAID SDK 1.0.x listener (not served).
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
