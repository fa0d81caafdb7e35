// Stand-in for the Tencent Cloud COS Android SDK (com.qcloud.cos:cos-android), which the package
// registry does not serve. The service sends its requests to the bucket's host (the GameServer stand-in
// on loopback answers for it): put and head of objects; an object's access URL has the service's
// usual form.
package com.tencent.cos.xml;

import android.content.Context;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.object.HeadObjectRequest;
import com.tencent.cos.xml.model.object.HeadObjectResult;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CosXmlSimpleService {
    private static final ExecutorService WORKER = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "cos-transfer");
        t.setDaemon(true);
        return t;
    });

    private final Context context;
    private final CosXmlServiceConfig config;

    public CosXmlSimpleService(Context context, CosXmlServiceConfig config) {
        this.context = context.getApplicationContext();
        this.config = config;
    }

    /** Runs transfer work on the service's worker threads. */
    public static void execute(Runnable work) {
        WORKER.execute(work);
    }

    public Context getContext() {
        return context;
    }

    public String accessUrl(String bucket, String key) {
        return (config.isHttps() ? "https://" : "http://") + bucket + ".cos." + config.getRegion()
                + ".myqcloud.com/" + key;
    }

    /** PUT of an object's bytes with the session token; the service's error status when refused. */
    public void putObject(String bucket, String key, byte[] bytes, String securityToken)
            throws IOException, CosXmlServiceException {
        HttpURLConnection connection = (HttpURLConnection) new URL(accessUrl(bucket, key)).openConnection();
        try {
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(bytes.length);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            if (securityToken != null) connection.setRequestProperty("x-cos-security-token", securityToken);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) throw new CosXmlServiceException(code == 403 ? "AccessDenied" : "PutObjectFailed", code);
        } finally {
            connection.disconnect();
        }
    }

    public void headObjectAsync(HeadObjectRequest request, CosXmlResultListener listener) {
        WORKER.execute(() -> {
            String url = accessUrl(request.getBucket(), request.getCosPath());
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("HEAD");
                int code = connection.getResponseCode();
                connection.disconnect();
                if (code != 200) {
                    listener.onFail(request, null, new CosXmlServiceException(code == 404 ? "NoSuchKey" : "HeadObjectFailed", code));
                    return;
                }
                HeadObjectResult result = new HeadObjectResult();
                result.accessUrl = url;
                listener.onSuccess(request, result);
            } catch (IOException e) {
                listener.onFail(request, new CosXmlClientException(10001, e.toString(), e), null);
            }
        });
    }
}
