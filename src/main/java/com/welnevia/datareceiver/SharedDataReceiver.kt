/*
 * Serves the share module. A lifecycle callback captures a deep link or shared text from launch
 * and new intents into sharedData, which Unity fetches once with get_shared_data. Other actions
 * open the email chooser, the system text share sheet, or the Facebook share and Messenger
 * dialogs. The two Facebook flows register a lifecycle callback so activity results reach
 * callbackManager, then report cancel, error or success to Unity and unregister it.
 */
package com.welnevia.datareceiver

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.welnevia.Sdk
import com.welnevia.ui.NativeInterface
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.MessageDialog
import com.facebook.share.widget.ShareDialog
import com.selteto.common.ActivityLifecycleCallback
import com.selteto.common.Common
import com.selteto.common.helper.JSONHelper
import org.json.JSONObject

/**
 * The link that opened the app (a deep link or shared text), kept as the whole reply to
 * get_shared_data. Empty while none is pending.
 */
internal var sharedData: String = ""

/**
 * Keeps [link] as the pending shared data: {"moudle":"share","data":{"action":"get_shared_data","data":link}}.
 */
fun putSharedData(link: String) {
    val data = JSONObject().put("action", "get_shared_data").put("data", link)
    sharedData = JSONObject().put("moudle", "share").put("data", data).toString()
}

/**
 * 共享数据接收器
 */
class SharedDataReceiver : DataReceiver {

    /**
     * Takes the link from the intent that starts or reaches the host activity.
     */
    private val intentCallback = object : ActivityLifecycleCallback() {
        override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
            val intent = activity?.intent
            // A non-null saved state means the activity is being recreated, so its launch intent
            // is not taken again.
            if (savedInstanceState != null) return
            // A launch from the recent-apps list carries the old intent, so its link is ignored
            // rather than replayed.
            if (((intent?.flags ?: 0) and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) return
            takeLink(intent)
        }

        override fun onNewIntent(activity: Activity?, intent: Intent?) {
            takeLink(intent)
        }

        private fun takeLink(intent: Intent?) {
            // The data URI wins over EXTRA_TEXT when both are present; an empty result leaves any
            // pending link in place.
            val link = intent?.dataString ?: intent?.getStringExtra(Intent.EXTRA_TEXT)
            if (!link.isNullOrEmpty()) putSharedData(link)
        }
    }

    init {
        // Registered at construction, so only activity events that happen after this receiver
        // exists are seen.
        Common.get().registerLifecycleCallback(intentCallback)
    }

    /**
     * Shared by both Facebook dialogs; it only gets activity results while lifecycleCallback is
     * registered.
     */
    val callbackManager = CallbackManager.Factory.create()
    private val lifecycleCallback =
        object : ActivityLifecycleCallback() {
            override fun onActivityResult(
                activity: Activity?,
                requestCode: Int,
                resultCode: Int,
                data: Intent?
            ) {
                // Forwards each activity result to the Facebook SDK so the dialog callbacks below
                // can fire.
                callbackManager.onActivityResult(requestCode, resultCode, data)
            }
        }

    override fun moduleName(): String {
        return "share"
    }

    override fun receiver(data: String) {
        val helper = JSONHelper(data)
        // read_contracts and sms match but do nothing.
        when (helper.getString("action")) {
            "read_contracts" -> {
            }
            "get_shared_data" -> {
                // Handed out once: the stored reply goes to Unity and is then cleared, so a second
                // request sends nothing until another link arrives.
                val data = sharedData
                if (data.length <= 0) return
                NativeInterface.nativeInterface.sendDataToUnity(sharedData)
                sharedData = ""
            }
            "facebook" -> {
                sharedFacebook(data)
            }
            "email" -> {
                val jsonObject = helper.getJSONObject("data")
                val email = jsonObject.getString("email")
                val title = jsonObject.getString("title")
                val content = jsonObject.getString("content")
                sendEmail(email!!, title!!, content!!)
            }
            "system" -> {
                val jsonOb = helper.getJSONObject("data")
                // The content field becomes the share text and is joined to the url by a space, so
                // content Hi with url U gives "Hi U".
                val title = jsonOb.getString("content")
                val url = jsonOb.getString("url")
                share(title!!, url!!)
            }

            "sms" -> {
            }

            "messenger" -> {
                messengerShared(data)
            }
        }
    }

    private fun sendEmail(email: String, title: String, content: String) {
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto; the
        // address is also put in EXTRA_EMAIL.
        val uri = Uri.parse("mailto:$email")
        val intent = Intent(Intent.ACTION_SENDTO, uri)
        intent.putExtra(Intent.EXTRA_EMAIL, email)
        intent.putExtra(Intent.EXTRA_SUBJECT, title)
        intent.putExtra(Intent.EXTRA_TEXT, content)
        val activity = Sdk.getInstance().fragmentActivity
        activity.startActivity(Intent.createChooser(intent, "Chooser Email"))
    }

    private fun share(content: String, shareUrl: String) {
        val textIntent = Intent()
        textIntent.setAction(Intent.ACTION_SEND)
        textIntent.putExtra(Intent.EXTRA_TEXT, "$content $shareUrl")
        textIntent.setType("text/plain")
        val activity = Sdk.getInstance().fragmentActivity
        activity.startActivity(Intent.createChooser(textIntent, "Shared to "))
    }

    /**
     * Messenger分享
     *
     * @param msg
     */
    private fun messengerShared(msg: String) {
        // Only data.url is used, turned into ShareLinkContent for the MessageDialog.
        val helper = JSONHelper(msg).getJSONObject("data")
        val url = helper.getString("url")
        Log.e("SharedDataReceiver", "canShow: " + MessageDialog.canShow(ShareLinkContent::class.java))
        val activity = Sdk.getInstance().fragmentActivity
        val content = ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build()
        // Registered before the dialog is shown so its activity result reaches callbackManager;
        // each outcome unregisters it and sends Unity a messenger reply whose stated is cancel,
        // error or success.
        Common.get().registerLifecycleCallback(lifecycleCallback)
        val shareDialog = MessageDialog(activity)
        shareDialog.registerCallback(callbackManager, object : FacebookCallback<Sharer.Result> {
            override fun onCancel() {
                Log.e("SharedDataReceiver", "onCancel: ")
                Common.get().unregisterLifecycleCallback(lifecycleCallback)
                NativeInterface.nativeInterface.sendDataToUnity("{\"moudle\":\"share\",\"data\":{\"action\":\"messenger\",\"stated\":\"cancel\"}}")
            }

            override fun onError(error: FacebookException) {
                Log.e("SharedDataReceiver", "onError: $error")
                Common.get().unregisterLifecycleCallback(lifecycleCallback)
                NativeInterface.nativeInterface.sendDataToUnity("{\"moudle\":\"share\",\"data\":{\"action\":\"messenger\",\"stated\":\"error\"}}")
            }

            override fun onSuccess(result: Sharer.Result) {
                Log.e("SharedDataReceiver", "onSuccess: $result")
                Common.get().unregisterLifecycleCallback(lifecycleCallback)
                NativeInterface.nativeInterface.sendDataToUnity("{\"moudle\":\"share\",\"data\":{\"action\":\"messenger\",\"stated\":\"success\"}}")
            }
        })
        shareDialog.show(content)
    }

    private fun sharedFacebook(msg: String) {
        val helper = JSONHelper(msg).getJSONObject("data")
        val url = helper.getString("url")
        val activity = Sdk.getInstance().fragmentActivity
        val content = ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build()
        // Same flow as messengerShared, but with ShareDialog and action facebook in the replies.
        Common.get().registerLifecycleCallback(lifecycleCallback)
        val shareDialog = ShareDialog(activity)
        shareDialog.registerCallback(callbackManager, object : FacebookCallback<Sharer.Result> {
            override fun onCancel() {
                Common.get().unregisterLifecycleCallback(lifecycleCallback)
                NativeInterface.nativeInterface.sendDataToUnity("{\"moudle\":\"share\",\"data\":{\"action\":\"facebook\",\"stated\":\"cancel\"}}")
                Log.e("SharedDataReceiver", "onCancel: ")
            }

            override fun onError(error: FacebookException) {
                Common.get().unregisterLifecycleCallback(lifecycleCallback)
                NativeInterface.nativeInterface.sendDataToUnity("{\"moudle\":\"share\",\"data\":{\"action\":\"facebook\",\"stated\":\"error\"}}")
                Log.e("SharedDataReceiver", "onError: $error")
            }

            override fun onSuccess(result: Sharer.Result) {
                NativeInterface.nativeInterface.sendDataToUnity("{\"moudle\":\"share\",\"data\":{\"action\":\"facebook\",\"stated\":\"success\"}}")
                Common.get().unregisterLifecycleCallback(lifecycleCallback)
                Log.e("SharedDataReceiver", "onSuccess: $result")
            }
        })
        shareDialog.show(content)
    }
}
