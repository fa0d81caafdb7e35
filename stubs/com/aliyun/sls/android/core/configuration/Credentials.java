// Stand-in for the Aliyun Log Service SDK (io.github.aliyun-sls:sls-android-core, not on a
// reachable registry): the credentials given to SLSAndroid.initialize.
package com.aliyun.sls.android.core.configuration;

public class Credentials {
    public final NetworkDiagnosisCredentials networkDiagnosisCredentials = new NetworkDiagnosisCredentials();

    public static class NetworkDiagnosisCredentials {
        public String secretKey;
        public String endpoint;
        public String project;
        public String logstore;
        public String accessKeyId;
        public String accessKeySecret;
    }
}
