/*
 * Uploads files to a Tencent COS bucket and looks up stored YouTube audio or video objects, using
 * temporary credentials fetched from a server. One lazily created instance holds the credentials,
 * service client, bucket name and upload-task list, so all callers share them. Every upload first
 * calls init, which fetches new credentials only when isExpired reports the cached ones stale, and
 * starts the transfer inside init's callback. headObject does not call init, so it depends on an
 * earlier init having built the service.
 */
package com.welnevia.yt

import android.content.Context
import android.net.Uri
import android.util.Log

import com.welnevia.R
import com.welnevia.model.TxCosAuth
import com.welnevia.net.getAliCosAuth
import com.tencent.cos.xml.CosXmlServiceConfig
import com.tencent.cos.xml.CosXmlSimpleService
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.model.`object`.HeadObjectRequest
import com.tencent.cos.xml.model.`object`.HeadObjectResult
import com.tencent.cos.xml.model.`object`.PutObjectRequest
import com.tencent.cos.xml.transfer.COSXMLTask
import com.tencent.cos.xml.transfer.COSXMLUploadTask
import com.tencent.cos.xml.transfer.TransferConfig
import com.tencent.cos.xml.transfer.TransferManager
import com.tencent.qcloud.core.auth.SessionQCloudCredentials
import com.selteto.common.Common

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private const val TAG = "TxCloudHelper"

class TxCloudHelper private constructor() {
    companion object {
        val instance: TxCloudHelper by lazy {
            TxCloudHelper()
        }
    }

    /**
     * Null until initAliCos runs after a successful credential fetch; calls made through it before
     * then do nothing.
     */
    private var cosXmlSimpleService: CosXmlSimpleService? = null
    private var sessionQCloudCredentials: SessionQCloudCredentials? = null
    /**
     * Server response whose cosPower supplies keys, bucket, region and validity times;
     * responseTime is stamped locally when it arrives.
     */
    private var txCosAuth: TxCosAuth? = null
    /**
     * Default bucket, used until initAliCos replaces it with the one from the credentials.
     */
    private var bucket = "mass-0000000000"
    /**
     * Each started upload task is added here and stays until cancel() runs, even after it
     * finishes.
     */
    private val uploadTask: MutableList<COSXMLTask> = mutableListOf()

    /**
     * Calls callback with true at once when cached credentials are still valid; otherwise it
     * requests new ones and reports true only for a successful response carrying cosPower, after
     * storing it and rebuilding the service.
     */
    fun init(
        context: Context,
        callback: (Boolean) -> Unit = {}
    ) {
        Log.e(TAG, "init: $this")
        if (isExpired()) {
            try {
                getAliCosAuth().enqueue(object : Callback<TxCosAuth> {
                    override fun onResponse(
                        call: Call<TxCosAuth>,
                        response: Response<TxCosAuth>
                    ) {
                        if (response.isSuccessful && response.body()?.cosPower != null) {
                            txCosAuth = response.body()
                            // isExpired measures elapsed time from this local arrival time, not
                            // from startTime.
                            txCosAuth?.cosPower?.responseTime = System.currentTimeMillis()
                            initAliCos(context)
                            callback.invoke(true)

                        } else {
                            callback.invoke(false)
                        }
                    }

                    override fun onFailure(call: Call<TxCosAuth>, t: Throwable) {
                        t.printStackTrace()
                        callback.invoke(false)
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            callback.invoke(true)
        }
    }

    /**
     * True when there are no credentials, or when the seconds since responseTime, less a
     * 300-second margin, reach expiredTime - startTime. Example: with a span of 1800 and the
     * response 1500 s ago, c = 1200 and the credentials are still valid; at 2100 s c = 1800, so
     * they count as expired 300 s before the span ends.
     */
    private fun isExpired(): Boolean {
        val cosPower = txCosAuth?.cosPower
        if (cosPower != null) {
            val all = cosPower.expiredTime - cosPower.startTime
            val c =
                (System.currentTimeMillis() - cosPower.responseTime) / 1000 - 300
            Log.e(
                TAG,
                "token是否过期: ${c >= all}  $all   $c"
            )
            return c >= all
        } else {
            Log.e(TAG, "isExpired: token为空")
        }
        return true
    }

    /**
     * Builds session credentials and an HTTPS service for the credential's region and switches
     * bucket; does nothing if cosPower is missing.
     */
    private fun initAliCos(context: Context) {
        val cosPower = txCosAuth?.cosPower
        if (cosPower != null) {
            sessionQCloudCredentials = SessionQCloudCredentials(
                cosPower.credentials.tmpSecretId,
                cosPower.credentials.tmpSecretKey,
                cosPower.credentials.sessionToken,
                cosPower.startTime,
                cosPower.expiredTime
            )
            bucket = cosPower.bucket

            val config = CosXmlServiceConfig.Builder()
                .setRegion(cosPower.region)
                .isHttps(true)
                .builder()
            cosXmlSimpleService = CosXmlSimpleService(
                context,
                config
            )

        }
    }


    /**
     * Cancels every upload started since the last cancel and empties the list.
     */
    fun cancel() {
        uploadTask.forEach {
            it.cancel()
        }
        uploadTask.clear()
    }

    /**
     * Passes the access URL to callback when an object exists at getPath(type, vid) in the current
     * bucket, and null on any failure. If init has not built the service yet, no request is sent
     * and callback is not called.
     */
    fun headObject(type: String, vid: String, callback: (filePath: String?) -> Unit) {
        val path = getPath(type, vid)


        val headObjectRequest =
            HeadObjectRequest(bucket, path)

        cosXmlSimpleService?.headObjectAsync(
            headObjectRequest,
            object : CosXmlResultListener {
                override fun onSuccess(request: CosXmlRequest, result: CosXmlResult) {
                    val headObjectResult: HeadObjectResult = result as HeadObjectResult
                    val accessUrl = headObjectResult.accessUrl
                    callback.invoke(accessUrl)
                }

                override fun onFail(
                    cosXmlRequest: CosXmlRequest,
                    clientException: CosXmlClientException?,
                    serviceException: CosXmlServiceException?
                ) {

                    callback.invoke(null)
                    if (clientException != null) {
                        clientException.printStackTrace()
                    } else {
                        serviceException!!.printStackTrace()
                    }

                }
            })

    }

    /**
     * Uploads a local file to the caller's cosPath, using vid as the transfer's upload id.
     */
    fun uploadYoutube(
        vid: String,
        localPath: String,
        cosPath: String,
        progressCallback: ProgressCallback
    ) {
        val putObjectRequest = PutObjectRequest(bucket, cosPath, localPath)
        upload(vid, putObjectRequest, progressCallback)
    }

    fun upload(uri: Uri, cosPath: String, progressCallback: ProgressCallback) {
        val putObjectRequest = PutObjectRequest(bucket, cosPath, uri)
        // The current time in milliseconds serves as the upload id.
        upload(System.currentTimeMillis().toString(), putObjectRequest, progressCallback)
    }

    fun upload(filePath: String, cosPath: String, progressCallback: ProgressCallback) {
        val putObjectRequest = PutObjectRequest(bucket, cosPath, filePath)
        upload(System.currentTimeMillis().toString(), putObjectRequest, progressCallback)
    }

    /**
     * Runs init first so stale credentials are refreshed before each transfer; if init fails,
     * progressCallback.fail gets the localized init error and nothing is uploaded.
     */
    fun upload(
        uploadId: String,
        putRequest: PutObjectRequest,
        progressCallback: ProgressCallback
    ) {
        val context = Common.get().context
        init(context) { isSuccess ->
            if (!isSuccess) {
                progressCallback.fail(Common.get().context.getString(R.string.txyun_initialization_failed))
                return@init
            }
            // Example: a 5 MiB file is above the 2 MiB threshold and goes up as five 1 MiB parts,
            // while a 1.5 MiB file goes up in one request.
            val transferConfig: TransferConfig = TransferConfig.Builder()
                .setDivisionForUpload(2 * 1024 * 1024) //设置启动分块上传的阈值，大于该值启用分块上传
                .setSliceSizeForUpload(1 * 1024 * 1024) //设置分块上传的分块大小，单位是 Byte
                .setForceSimpleUpload(false) //设置强制简单上传
                .build()

            // Credentials are attached per request, taken from whatever init last stored.
            putRequest.setCredential(sessionQCloudCredentials)
            // Each upload gets a new TransferManager over the shared service.
            val transferManager = TransferManager(cosXmlSimpleService, transferConfig)
            val cosxmlUploadTask = transferManager.upload(putRequest, uploadId)
            // Kept so cancel() can stop it. The progress listener below swaps the order, passing
            // max as fileSize and progress as currentSize.
            uploadTask.add(cosxmlUploadTask)
            //设置初始化分块上传的回调
            cosxmlUploadTask.setInitMultipleUploadListener { initMultipleUpload ->
                val uploadId = initMultipleUpload.uploadId
            }
            //设置整体上传进度回调
            cosxmlUploadTask.setCosXmlProgressListener { progress, max ->
                progressCallback.progress(max, progress)
                //progress：已发送的数据大小  max:需要发送的总数据大小
            }
            //设置返回结果回调
            cosxmlUploadTask.setCosXmlResultListener(object : CosXmlResultListener {
                // done receives the uploaded object's access URL as its path.
                override fun onSuccess(request: CosXmlRequest, result: CosXmlResult) {
                    val uploadResult = result as COSXMLUploadTask.COSXMLUploadTaskResult
                    Log.e(TAG, "onSuccess: ${result.accessUrl}")
                    val accessUrl = result.accessUrl
                    progressCallback.done(accessUrl)
                }

                override fun onFail(
                    request: CosXmlRequest,
                    clientException: CosXmlClientException?,
                    serviceException: CosXmlServiceException?
                ) {

                    // The client exception's message is reported first, then the service
                    // exception's, and an empty message when neither is present.
                    if (clientException != null) {
                        progressCallback.fail(clientException.message.toString())
                        clientException.printStackTrace()
                    } else if (serviceException != null) {
                        progressCallback.fail(serviceException.message.toString())
                        serviceException.printStackTrace()
                    } else {
                        Log.e(TAG, "upload onFail: ")
                        progressCallback.fail("")
                    }
                }
            })

            // State changes are only logged.
            cosxmlUploadTask.setTransferStateListener { state ->
                Log.e(TAG, "setTransferStateListener: $state")
            }
        }
    }

    /**
     * Maps type "audio" to youtube/audio/<vid>.mp3 and any other type to youtube/video/<vid>.mp4;
     * e.g. type "video" with vid "abc" gives youtube/video/abc.mp4.
     */
    private fun getPath(type: String, vid: String): String {
        return if (type == "audio") {
            "youtube/audio/$vid.mp3"
        } else {
            "youtube/video/$vid.mp4"
        }
    }
}
