// Stand-in for the Aliyun Log Service network diagnosis SDK
// (io.github.aliyun-sls:sls-android-network-diagnosis: native MTR, not on a reachable registry).
// Works only once SLSAndroid.initialize turned it on; a probe resolves the domain and times a TCP
// connect to port 443 in place of the native MTR.
package com.aliyun.sls.android.network_diagnosis;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class NetworkDiagnosis implements INetworkDiagnosis {
    private static final NetworkDiagnosis sInstance = new NetworkDiagnosis();
    private static final int TIMEOUT = 5000;

    private volatile boolean mEnabled;

    public static NetworkDiagnosis getInstance() {
        return sInstance;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    @Override
    public void mtr(MtrRequest request, Callback callback) {
        if (!mEnabled || request == null || callback == null) return;
        new Thread(() -> callback.onComplete(probe(request.domain)), "sls-mtr").start();
    }

    private Response probe(String domain) {
        Response response = new Response();
        JSONObject content = new JSONObject();
        try {
            content.put("method", "mtr");
            content.put("domain", domain);
            try {
                InetAddress address = InetAddress.getByName(domain);
                content.put("ip", address.getHostAddress());
                long start = System.nanoTime();
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(address, 443), TIMEOUT);
                    content.put("reachable", true);
                } catch (Exception e) {
                    content.put("reachable", false);
                    content.put("error", e.toString());
                }
                content.put("time_ms", (System.nanoTime() - start) / 1_000_000);
            } catch (Exception e) {
                content.put("error", e.toString());
            }
        } catch (JSONException ignored) {
        }
        response.content = content.toString();
        return response;
    }
}
