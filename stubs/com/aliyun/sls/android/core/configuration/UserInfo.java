// Stand-in for the Aliyun Log Service SDK (sls-android-core): the user the logs are tagged with.
package com.aliyun.sls.android.core.configuration;

public class UserInfo {
    public String uid;
}
