// Stand-in for the Tencent Cloud COS Android SDK (com.qcloud.cos:cos-android), which the package
// registry does not serve. A request's answer.
package com.tencent.cos.xml.model;

public class CosXmlResult {
    public String accessUrl;
}
