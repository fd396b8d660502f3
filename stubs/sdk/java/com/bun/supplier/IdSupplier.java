package com.bun.supplier;

// Stand-in for the outside MSA device-id SDK (cannot be had): the ids the device service reports.
public interface IdSupplier {
    String getOAID();
}
