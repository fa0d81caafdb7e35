/*
 * Builds a request to fetch and parse a server-list response, then submits it with the caller's
 * callback. Method a chooses IPv4 or IPv6 host and port lists from three config sources, depending
 * on the network detector. It merges them in order and targets the first merged server. The base
 * request is wrapped in nested layers: a parser using g.a, a layer given the timeout, one given
 * the whole server array, and one given a retry count. The outer layer is paired with the callback
 * and passed to config.c_4().execute.
 */
package com.alibaba.sdk.android.httpdns.m;

import com.alibaba.sdk.android.httpdns.HttpDnsSettings;
import com.alibaba.sdk.android.httpdns.NetType;
import com.alibaba.sdk.android.httpdns.RequestIpType;
import com.alibaba.sdk.android.httpdns.k.i;
import com.alibaba.sdk.android.httpdns.k.j;
import com.alibaba.sdk.android.httpdns.k.k;
import com.alibaba.sdk.android.httpdns.k.m;

import java.util.ArrayList;

import org.json.JSONException;

public class h {

    public static void a(com.alibaba.sdk.android.httpdns.f.c config, String unused, int timeout, final i<g> callback) {

        a_2[] servers;
        RequestIpType requestIpType;
        // The query string is fixed except for the leading segment from config.b_4() and the
        // suffix from com.alibaba.sdk.android.httpdns.l.h.a(), appended directly after
        // region=global.
        String path = "/" + config.b_4() + "/ss?platform=android&sdk_version=2.6.7&region=global" + com.alibaba.sdk.android.httpdns.l.h.a();
        HttpDnsSettings.NetworkDetector detector = config.a_7();
        // IPv6-only networks use the IPv6 server lists
        if (detector == null || detector.getNetType(config.a_6()) != NetType.v6) {
            // A missing detector counts as IPv4. The merge order a_10, b, a_9 decides servers[0],
            // which is the first a_10 host when that list is non-empty.
            servers = a(config.a_10().b_4(), config.a_10().b(), config.b().b_4(), config.b().b(), config.a_9().b_4(), config.a_9().b());
            requestIpType = RequestIpType.v4;
        } else {
            servers = a(config.a_10().a_5(), config.a_10().a_4(), config.b().a_5(), config.b().a_4(), config.a_9().a_5(), config.a_9().a_4());
            requestIpType = RequestIpType.v6;
        }
        // Needs at least one merged server; an empty merge throws on servers[0] here, before the
        // try block, so the callback is not invoked.
        com.alibaba.sdk.android.httpdns.k.e request = new com.alibaba.sdk.android.httpdns.k.e(config.e(), servers[0].a(),
                servers[0].a(config.e()), path, config.a_5(), requestIpType);
        request.c(config.f());
        com.alibaba.sdk.android.httpdns.k.d parsingRequest = new com.alibaba.sdk.android.httpdns.k.d<>(request, new j<g>() {
            @Override
            public g a(String unusedArg, String response) throws JSONException {
                return g.a(response);
            }
        });
        com.alibaba.sdk.android.httpdns.k.g timedRequest = new com.alibaba.sdk.android.httpdns.k.g<>(parsingRequest, new m(timeout, config.a_12()));
        // Each layer wraps the previous one. For example, 2 hosts from a_10, 1 from b and none
        // from a_9 give 3 servers and a retry count of 2.
        com.alibaba.sdk.android.httpdns.k.g switchingRequest = new com.alibaba.sdk.android.httpdns.k.g<>(timedRequest, new e(servers));
        // one retry for each additional server
        k retryingRequest = new k<>(switchingRequest, servers.length - 1);
        // Any Throwable thrown while submitting goes to callback.a instead of out of this method.
        try {
            config.c_4().execute(new com.alibaba.sdk.android.httpdns.k.f<>(retryingRequest, callback));
        } catch (Throwable th) {
            callback.a(th);
        }
    }

    // Merges the three server lists; a missing port becomes -1
    private static a_2[] a(String[] hosts, int[] ports, String[] hosts2, int[] ports2, String[] hosts3, int[] ports3) {
        // Raw lists kept index-aligned: every loop adds exactly one host and one port, so entry i
        // of each list belongs together.
        ArrayList hostList = new ArrayList();
        ArrayList portList = new ArrayList();
        if (hosts != null) {
            for (int i = 0; i < hosts.length; i++) {
                hostList.add(hosts[i]);
                // Hosts {"x","y"} with ports {443} yield ports 443 and -1; hosts in a null list
                // add nothing.
                portList.add(Integer.valueOf((ports == null || ports.length <= i) ? -1 : ports[i]));
            }
        }
        if (hosts2 != null) {
            for (int i2 = 0; i2 < hosts2.length; i2++) {
                hostList.add(hosts2[i2]);
                portList.add(Integer.valueOf((ports2 == null || ports2.length <= i2) ? -1 : ports2[i2]));
            }
        }
        if (hosts3 != null) {
            for (int i3 = 0; i3 < hosts3.length; i3++) {
                hostList.add(hosts3[i3]);
                portList.add(Integer.valueOf((ports3 == null || ports3.length <= i3) ? -1 : ports3[i3]));
            }
        }
        a_2[] servers = new a_2[hostList.size()];
        for (int i4 = 0; i4 < hostList.size(); i4++) {
            servers[i4] = new a_2((String) hostList.get(i4), (Integer) portList.get(i4));
        }
        return servers;
    }
}
