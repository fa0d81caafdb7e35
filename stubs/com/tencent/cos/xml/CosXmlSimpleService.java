// Stand-in for the Tencent Cloud COS Android SDK (com.qcloud.cos:cos-android), which the package
// registry does not serve. The service keeps the uploaded objects' bytes in this process, keyed by bucket and
// key, and answers head requests from them; an object's access URL has the service's usual form.
package com.tencent.cos.xml;

import android.content.Context;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.object.HeadObjectRequest;
import com.tencent.cos.xml.model.object.HeadObjectResult;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CosXmlSimpleService {
    private static final Map<String, byte[]> OBJECTS = new ConcurrentHashMap<>();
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

    /** The stored bytes of an object, or null. */
    public static byte[] getObject(String bucket, String key) {
        return OBJECTS.get(bucket + "/" + key);
    }

    public void putObject(String bucket, String key, byte[] bytes) {
        OBJECTS.put(bucket + "/" + key, bytes);
    }

    public void headObjectAsync(HeadObjectRequest request, CosXmlResultListener listener) {
        WORKER.execute(() -> {
            byte[] bytes = getObject(request.getBucket(), request.getCosPath());
            if (bytes == null) {
                listener.onFail(request, null, new CosXmlServiceException("NoSuchKey", 404));
            } else {
                HeadObjectResult result = new HeadObjectResult();
                result.httpCode = 200;
                result.contentLength = bytes.length;
                result.accessUrl = accessUrl(request.getBucket(), request.getCosPath());
                listener.onSuccess(request, result);
            }
        });
    }
}
