// Stand-in for the Tencent Cloud COS Android SDK (com.qcloud.cos:cos-android), which the package
// registry does not serve. Signing credentials.
package com.tencent.qcloud.core.auth;

public interface QCloudCredentials {
}
