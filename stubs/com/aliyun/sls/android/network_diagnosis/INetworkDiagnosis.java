// Stand-in for the Aliyun Log Service network diagnosis SDK
// (io.github.aliyun-sls:sls-android-network-diagnosis, not on a reachable registry).
package com.aliyun.sls.android.network_diagnosis;

public interface INetworkDiagnosis {

    class MtrRequest {
        public String domain;
    }

    class Response {
        public String content;
    }

    interface Callback {
        void onComplete(Response response);
    }

    void mtr(MtrRequest request, Callback callback);
}
