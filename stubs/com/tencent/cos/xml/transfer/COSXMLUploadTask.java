// Stand-in for the Tencent Cloud COS Android SDK (com.qcloud.cos:cos-android), which the package
// registry does not serve. An upload: the source is read in slices (multipart above the division size), the
// progress is reported per slice, and the service puts the bytes under the request's key.
// Listeners may be set right after the task is returned: the transfer begins on a worker thread.
package com.tencent.cos.xml.transfer;

import android.content.Context;
import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.cos.xml.model.tag.InitiateMultipartUpload;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class COSXMLUploadTask extends COSXMLTask {
    private final CosXmlSimpleService service;
    private final TransferConfig config;
    private final PutObjectRequest request;
    private volatile InitMultipleUploadListener initMultipleUploadListener;
    private String uploadId;

    COSXMLUploadTask(CosXmlSimpleService service, TransferConfig config, PutObjectRequest request, String uploadId) {
        this.service = service;
        this.config = config;
        this.request = request;
        this.uploadId = uploadId;
    }

    public void setInitMultipleUploadListener(InitMultipleUploadListener listener) {
        initMultipleUploadListener = listener;
    }

    void start() {
        CosXmlSimpleService.execute(this::run);
    }

    private void run() {
        try {
            // Give the caller the moment it needs to attach its listeners.
            Thread.sleep(50);
        } catch (InterruptedException ignored) {
        }
        if (state == TransferState.CANCELED) return;
        if (service == null) {
            fail(new CosXmlClientException(10000, "service is not initialised", null), null);
            return;
        }
        if (request.getCredential() instanceof SessionQCloudCredentials
                && !((SessionQCloudCredentials) request.getCredential()).isValid()) {
            fail(null, new CosXmlServiceException("AccessDenied", 403));
            return;
        }
        setState(TransferState.IN_PROGRESS);
        try (InputStream in = open(service.getContext())) {
            long total = length(service.getContext());
            boolean multipart = !config.forceSimpleUpload && total > config.divisionForUpload;
            if (multipart) {
                // The upload id is made up locally here, whereas in the Tencent Cloud COS SDK it
                // is the id the service returns when the multipart upload is initiated.
                if (uploadId == null || uploadId.isEmpty()) uploadId = UUID.randomUUID().toString();
                InitiateMultipartUpload init = new InitiateMultipartUpload();
                init.uploadId = uploadId;
                InitMultipleUploadListener l = initMultipleUploadListener;
                if (l != null) l.onSuccess(init);
            }
            int slice = (int) (multipart ? config.sliceSizeForUpload : (total > 0 ? total : 64 * 1024));
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(total, 0));
            byte[] buf = new byte[slice];
            long sent = 0;
            int n;
            while ((n = readFully(in, buf)) > 0) {
                if (state == TransferState.CANCELED) return;
                out.write(buf, 0, n);
                sent += n;
                CosXmlProgressListener p = progressListener;
                if (p != null) p.onProgress(sent, total);
            }
            if (state == TransferState.CANCELED) return;
            String token = request.getCredential() instanceof SessionQCloudCredentials
                    ? ((SessionQCloudCredentials) request.getCredential()).getToken() : null;
            // The whole source is buffered in memory and sent in this one putObject call, even in
            // multipart mode, whereas the COS SDK sends each slice as its own part request.
            service.putObject(request.getBucket(), request.getCosPath(), out.toByteArray(), token);
            COSXMLUploadTaskResult result = new COSXMLUploadTaskResult();
            result.accessUrl = service.accessUrl(request.getBucket(), request.getCosPath());
            setState(TransferState.COMPLETED);
            CosXmlResultListener r = resultListener;
            if (r != null) r.onSuccess(request, result);
        } catch (IOException e) {
            fail(new CosXmlClientException(10001, e.toString(), e), null);
        } catch (CosXmlServiceException e) {
            fail(null, e);
        }
    }

    private InputStream open(Context context) throws IOException {
        if (request.getSrcPath() != null) return new FileInputStream(request.getSrcPath());
        InputStream in = context.getContentResolver().openInputStream(request.getUri());
        if (in == null) throw new IOException("cannot open " + request.getUri());
        return in;
    }

    private long length(Context context) throws IOException {
        if (request.getSrcPath() != null) return new java.io.File(request.getSrcPath()).length();
        try (android.content.res.AssetFileDescriptor fd =
                     context.getContentResolver().openAssetFileDescriptor(request.getUri(), "r")) {
            return fd == null ? -1 : fd.getLength();
        }
    }

    private static int readFully(InputStream in, byte[] buf) throws IOException {
        int off = 0;
        while (off < buf.length) {
            int n = in.read(buf, off, buf.length - off);
            if (n < 0) break;
            off += n;
        }
        return off;
    }

    private void fail(CosXmlClientException client, CosXmlServiceException service) {
        if (state == TransferState.CANCELED) return;
        setState(TransferState.FAILED);
        CosXmlResultListener r = resultListener;
        if (r != null) r.onFail(request, client, service);
    }

    public static class COSXMLUploadTaskResult extends CosXmlResult {
    }
}
