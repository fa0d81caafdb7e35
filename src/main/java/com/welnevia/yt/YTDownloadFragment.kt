/*
 * Loads a download page chosen from a JSON configuration into a WebView, runs configured scripts
 * on it, and waits for the page to hand back a media URL through a JavaScript bridge. onCreateView
 * inflates the layout and calls initWebView, which installs the client callbacks and then fetches
 * the configuration. Once a DownloadConfig is picked, the page URL is built from the fragment
 * arguments and loaded. The client callbacks read the shared downloadConfig field, so until
 * setData runs they see its empty defaults. When receiverUrl fires, the fragment removes itself
 * and passes the URL to YoutubeDownloadManager.
 */
package com.welnevia.yt

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.net.http.SslError
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.welnevia.R
import com.welnevia.net.downloadYoutubeConfig
import com.selteto.common.SDKLog
import com.selteto.common.helper.SPHelper
import com.selteto.common.ui.removeFragment
import com.selteto.common.ui.toastShort

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class YTDownloadFragment : Fragment() {

    private var webView: WebView? = null
    private var progressBar: ProgressBar? = null
    private var downloadProgressAudio: TextView? = null
    private var downloadProgressVideo: TextView? = null
    private var uploadProgressAudio: TextView? = null
    private var uploadProgressVideo: TextView? = null
    /**
     * Cancelled in onDestroyView together with the config request.
     */
    private var youTubeDownload: YouTubeDownload? = null

    /**
     * The pending configuration request, kept so onDestroyView can cancel it.
     */
    private var call: Call<ResponseBody>? = null

    private var downloadConfig = DownloadConfig()
    /**
     * Filled by setData; one entry is then picked at random into downloadConfig.
     */
    private val downloadConfigList: MutableList<DownloadConfig> = mutableListOf()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // If inflation throws, the fragment shows a hint, removes itself and clears the manager's
        // reference, so it returns a null view and no WebView setup runs.
        val view = try {
            inflater.inflate(
                R.layout.bamboo_core_yt_download_layout,
                container,
                false
            )
        } catch (e: Exception) {
            Toast.makeText(requireContext(), com.welnevia.R.string.webview_disabled_hint, Toast.LENGTH_LONG).show()
            e.printStackTrace()
            removeFragment(this)
            YoutubeDownloadManager.instance.ytDownloadFragment = null
            null
        }
        view?.run {
            webView = findViewById(R.id.game_sdk_yt_webview)
            progressBar = findViewById(R.id.game_sdk_yt_pb)
            downloadProgressAudio = findViewById(R.id.game_sdk_yt_audio_download_progress)
            downloadProgressVideo = findViewById(R.id.game_sdk_yt_video_download_progress)
            uploadProgressAudio = findViewById(R.id.game_sdk_yt_audio_progress_upload)
            uploadProgressVideo = findViewById(R.id.game_sdk_yt_video_progress_upload)
            // initWebView also starts the configuration fetch, so the page load begins from here.
            initWebView(findViewById(R.id.game_sdk_yt_webview))
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling the request stops its callback from running after the view is gone.
        call?.cancel()
        try {
            // The WebView is detached before destroy(); any exception here is only printed.
            requireView().findViewById<WebView>(R.id.game_sdk_yt_webview)?.let {
                (getView() as ViewGroup).removeView(it)
                it.destroy()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        youTubeDownload?.cancel()
    }

    @SuppressLint("SetJavaScriptEnabled", "RestrictedApi")
    private fun initWebView(webView: WebView) {
        webView.webChromeClient = object : WebChromeClient() {}

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webView.setBackgroundColor(Color.TRANSPARENT)
        // Page scripts reach the bridge under the name "WebViewInterface", the class's simple
        // name.
        webView.addJavascriptInterface(
            WebViewInterface(),
            WebViewInterface::class.java.simpleName
        )

        webView.isScrollContainer = false
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW


        webView.webViewClient = object : WebViewClient() {

            override fun onReceivedSslError(
                view: WebView,
                handler: SslErrorHandler,
                error: SslError
            ) {
                // Any SSL error cancels the load; the toast only appears while the fragment is
                // attached.
                handler.cancel()
                if (this@YTDownloadFragment.isAdded) {
                    this@YTDownloadFragment.toastShort(com.welnevia.R.string.bamboo_core_sdk_ssl_ertificate_error)
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // startJs runs at the start of every page load, redirects included.
                view?.evaluateJavascript(downloadConfig.startJs) {}
            }

            var isFinish = false

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // A missing key gives type 1; missing arguments give null, which is concatenated
                // as the text "null".
                val ytUrl = arguments?.getString("youtube_url")
                val type = arguments?.getInt("download_type", 1)

                // For ytUrl "abc" and type 1 this gives finishedJs followed by a call
                // downAppYouTubeX("abc", "1"); quote() turns the URL into an escaped JS string
                // literal, and the type is passed as a string.
                val js  = downloadConfig.finishedJs + " \n downAppYouTubeX(" + JSONObject.quote(ytUrl.toString()) + ", \"" + type + "\");"
                SDKLog.i(TAG, "onPageFinished $js")
                // The handler script is injected only once per fragment
                if (!isFinish) {
                    isFinish = true
                    view.evaluateJavascript(js) {}
                }
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                val url = request?.url?.toString()
                // Returning null lets the WebView fetch the resource itself.
                if (url != null && (url.contains(downloadConfig.interceptUrl) || url.startsWith("intent://"))) {
                    return null
                }
                return super.shouldInterceptRequest(view, request)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                val url = request?.url?.toString()
                if (url != null && (url.contains(downloadConfig.interceptUrl) || (!url.startsWith("http://") && !url.startsWith(
                        "https://"
                    )))
                ) {
                    return true
                }
                return super.shouldOverrideUrlLoading(view, request)
            }
        }
        // Runs with true once a configuration is parsed, whether from cache or network; false only
        // reports failure.
        downloadConfig {
            if (it) {
                arguments?.getString("youtube_url")?.let { youtubeUrl ->

                    val videoUrl = if (downloadConfig.urlEnd.endsWith("%url")) {
                        downloadConfig.urlEnd.replace("%url", youtubeUrl, false)
                    } else if (downloadConfig.urlEnd.endsWith("%v")) {
                        getVideoId(youtubeUrl)
                    } else {
                        ""
                    }
                    // Here a missing key reads as 0, so only an explicit type 1 with a configured
                    // audioUrl switches to audioUrl as the base.
                    val downloadType = arguments?.getInt("download_type")

                    var loadUrl = downloadConfig.loadUrl
                    if (downloadType == 1 && downloadConfig.audioUrl.isNotEmpty()) {
                        loadUrl = downloadConfig.audioUrl
                    }
                    SDKLog.i(TAG, "initWebView: $loadUrl${videoUrl}")
                    // The base and suffix are simply joined: base "B" with suffix "?u=abc" loads
                    // "B?u=abc".
                    webView.loadUrl("$loadUrl${videoUrl}")
                }
            } else {
                if (this.isAdded) {
                    this.toastShort(R.string.configuration_file_fail)
                }
            }
        }
    }


    /**
     * Cache-first: a stored configuration is parsed and reported at once, and the network copy is
     * still fetched to refresh the cache. The network result is applied only when no cache
     * existed, so each call reports at most one success.
     */
    private fun downloadConfig(callback: (Boolean) -> Unit) {
        var tempCallback = callback

        val data = SPHelper.get("youtube_config", "")!!
        if (data.isNotEmpty()) {
            setData(data, tempCallback)
            // The cached config has already been used; the network result only refreshes the cache
            tempCallback = {}
        }

        call = downloadYoutubeConfig()
        call?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    response.body()?.let { responseBody ->
                        val json = String(responseBody.bytes())
                        SPHelper.save("youtube_config", json)
                        // Skipped when the fragment has been detached; the cache is still updated.
                        if (this@YTDownloadFragment.isAdded && data.isEmpty()) {
                            setData(json, tempCallback)
                        }
                    }
                } else {
                    // A non-2xx reply reports false; a successful reply with no body calls neither
                    // branch.
                    tempCallback.invoke(false)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                tempCallback.invoke(false)
            }
        })
    }

    /**
     * Expects a JSON array of objects; audio_url falls back to "" when absent, while getString
     * throws JSONException if any other key is missing. An empty array makes random() throw
     * NoSuchElementException.
     */
    private fun setData(data: String, callback: (Boolean) -> Unit) {
        val jsonArray = JSONArray(data)
        Log.e(TAG, "setData: ${jsonArray.length()}")

        for (index in 0 until jsonArray.length()) {
            val jsonObject = jsonArray.getJSONObject(index)
            val config = DownloadConfig().also {
                it.audioUrl = jsonObject.optString("audio_url")
                it.loadUrl = jsonObject.getString("load_url")
                it.interceptUrl = jsonObject.getString("intercept_url")
                it.finishedJs = jsonObject.getString("handler_js")
                it.startJs = jsonObject.getString("pre_js")
                it.urlEnd = jsonObject.getString("url_end")
            }
            downloadConfigList.add(config)
        }

        // One configuration is chosen at random each time, spreading load over the entries.
        downloadConfig = downloadConfigList.random()
        callback.invoke(true)
    }


    private inner class WebViewInterface {

        @JavascriptInterface
        fun receiverStated(code: Int, msg: String) {
            Log.e(TAG, "receiverStated: $code  $msg")
        }

        @JavascriptInterface
        fun receiverUrl(type: Int, url: String) {
            SDKLog.i(TAG, "receiverUrl: $type  $url")
            removeFragment(this@YTDownloadFragment)
            YoutubeDownloadManager.instance.ytDownloadFragment = null
            YoutubeDownloadManager.instance.startDownload(url)
        }


    }

    /**
     * Filled from the JSON keys audio_url, load_url, intercept_url, pre_js, handler_js and
     * url_end; every field defaults to "".
     */
    data class DownloadConfig(
        var audioUrl: String = "",
        var loadUrl: String = "",
        var interceptUrl: String = "",
        var startJs: String = "",
        var finishedJs: String = "",
        var urlEnd: String = ""
    )


    companion object {

        private const val TAG = "WebViewFragment"
    }
}
