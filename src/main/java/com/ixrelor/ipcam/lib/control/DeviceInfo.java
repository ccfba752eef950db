/*
 * Holds a device's API and firmware version strings, which stay null until assigned.
 */
package com.ixrelor.ipcam.lib.control;

public class DeviceInfo {
    public String apiVersion;
    public String firmVersion;
}
