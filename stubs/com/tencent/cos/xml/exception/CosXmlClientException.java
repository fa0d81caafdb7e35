// Stand-in for the Tencent Cloud COS Android SDK (com.qcloud.cos:cos-android), which the package
// registry does not serve. An error on the client side (bad input, I/O, cancel).
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {
    public CosXmlClientException(int errorCode, String message, Throwable cause) {
        super(message, cause);
    }
}
