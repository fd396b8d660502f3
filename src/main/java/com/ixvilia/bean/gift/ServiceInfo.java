/*
 * A server opening: its open time and serial number, both strings, read-only.
 */
package com.ixvilia.bean.gift;

public class ServiceInfo {
    private String open_time;
    private String serial_num;

    public String getOpen_time() { return open_time; }
    public String getSerial_num() { return serial_num; }
}
