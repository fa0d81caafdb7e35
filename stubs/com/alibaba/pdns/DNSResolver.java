// Stand-in for Alibaba Cloud Public DNS (com.alibaba.pdns:alidns-android-sdk, not on a reachable
// registry): resolves through the system resolver and keeps the answers in a cache.
package com.alibaba.pdns;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ConcurrentHashMap;

public class DNSResolver {
    private static volatile DNSResolver sInstance;

    private final ConcurrentHashMap<String, String> mCache = new ConcurrentHashMap<>();

    public static DNSResolver getInstance() {
        if (sInstance == null) {
            synchronized (DNSResolver.class) {
                if (sInstance == null) sInstance = new DNSResolver();
            }
        }
        return sInstance;
    }

    /**
     * The first IPv4 address of the host, looked up now; null when it has none.
     */
    public String getIPV4ByHost(String host) throws UnknownHostException {
        for (InetAddress address : InetAddress.getAllByName(host)) {
            if (address instanceof Inet4Address) {
                String ip = address.getHostAddress();
                mCache.put(host, ip);
                return ip;
            }
        }
        return null;
    }

    /**
     * The address an earlier lookup found, without a new lookup; null when there was none.
     */
    public String getIPV4ByHostFromCache(String host) {
        return mCache.get(host);
    }
}
