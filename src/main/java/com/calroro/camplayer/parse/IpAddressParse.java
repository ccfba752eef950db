/*
 * Resolves a host name or IP literal after trimming whitespace; a name may need a blocking DNS
 * lookup.
 */
package com.calroro.camplayer.parse;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class IpAddressParse {
    // 域名或IP字符串解析为地址
    public static InetAddress getInetAddress(String domain) throws UnknownHostException {
        return InetAddress.getByName(domain.trim());
    }
}
