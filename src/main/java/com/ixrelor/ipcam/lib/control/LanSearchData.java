/*
 * Holds one device found by LAN search, identified by its uuid.
 */
package com.ixrelor.ipcam.lib.control;

public class LanSearchData {
    public String uuid;
}
