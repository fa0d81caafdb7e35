// Stand-in for the Aliyun Log Service SDK (io.github.aliyun-sls:sls-android-core, native code, not on
// a reachable registry): keeps the set-up and turns network diagnosis on when the options ask for it.
package com.aliyun.sls.android.core;

import android.content.Context;

import com.aliyun.sls.android.core.configuration.Credentials;
import com.aliyun.sls.android.core.configuration.UserInfo;
import com.aliyun.sls.android.network_diagnosis.NetworkDiagnosis;

public class SLSAndroid {
    private static Credentials sCredentials;
    private static UserInfo sUserInfo;
    private static String sUtdid;

    public static class Options {
        public boolean enableNetworkDiagnosis;
    }

    public interface OptionConfiguration {
        void setup(Options options);
    }

    public static boolean initialize(Context context, Credentials credentials, OptionConfiguration configuration) {
        sCredentials = credentials;
        Options options = new Options();
        if (configuration != null) configuration.setup(options);
        NetworkDiagnosis.getInstance().setEnabled(options.enableNetworkDiagnosis);
        return true;
    }

    public static void setUserInfo(UserInfo userInfo) {
        sUserInfo = userInfo;
    }

    public static void setUtdid(Context context, String utdid) {
        sUtdid = utdid;
    }
}
