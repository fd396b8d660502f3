package com.bun.supplier;

// Stand-in for the outside MSA device-id SDK (cannot be had): receives the device ids.
public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
