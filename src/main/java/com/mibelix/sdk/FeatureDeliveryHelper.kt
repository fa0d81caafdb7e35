/*
 * Installs one feature module on demand through the Play split-install API and reports its
 * progress as JSON. initFeatureDelivery registers the activity-result launcher that the
 * confirmation dialog uses later, so it has to run before an install can reach that dialog.
 * startInstallFeatureDelivery registers a single session listener, starts the request, and turns
 * each failure into a toast, a retry or a check of existing sessions. Listener updates and that
 * check both go through status(). The file-level currentStatus and errorCode are shared by these
 * paths and are merged by playFeatureDeliveryStatus into the message sent when status() takes its
 * updateAppInfo branch.
 */
package com.mibelix.sdk

import android.net.Network
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import com.welnevia.R
import com.welnevia.ui.BambooDialog
import com.welnevia.ui.NativeInterface
import com.google.android.gms.common.wrappers.InstantApps
import com.google.android.play.core.splitcompat.SplitCompat
import com.google.android.play.core.splitinstall.SplitInstallException
import com.google.android.play.core.splitinstall.SplitInstallHelper
import com.google.android.play.core.splitinstall.SplitInstallManager
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import com.google.android.play.core.splitinstall.SplitInstallRequest
import com.google.android.play.core.splitinstall.SplitInstallSessionState
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener
import com.selteto.common.Common
import com.selteto.common.helper.NetworkHelper

private const val TAG = "FeatureDeliveryHelper"
private const val moduleName = "dynamicfeature"
/**
 * Counts calls to startInstallFeatureDelivery, including its own retries, and nothing in this file
 * resets it. Once the limit is passed, every later call returns immediately.
 */
private var retryCount: Int = 0
/**
 * Holds the last session status seen by status(). It is reported only while errorCode is 0.
 */
private var currentStatus: Int = 0
/**
 * Holds the last SplitInstallException code, or -5 for any other failure. It is cleared to 0 only
 * by the updateAppInfo branch in status(), so until then the status JSON reports this code instead
 * of currentStatus.
 */
private var errorCode: Int = 0
/**
 * Set only by initFeatureDelivery. showDialog's button dereferences it with !!, so tapping that
 * button before initialisation throws.
 */
private var downloadRemindResultLauncher: ActivityResultLauncher<IntentSenderRequest>? = null
/**
 * Kept together with listenerManager so that the next start can unregister this listener from the
 * manager it was registered on.
 */
private var stateListener: SplitInstallStateUpdatedListener? = null
private var listenerManager: SplitInstallManager? = null
fun initFeatureDelivery(activity: ComponentActivity) {
    // Follows the AndroidX rule: it must be called before the activity reaches STARTED. The result
    // is only logged.
    downloadRemindResultLauncher = activity.registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) {
        Log.e(TAG, "showDialog:registerForActivityResult ${it.resultCode}  ${it.data?.extras}")
    }
}

/**
 * The status field is errorCode when it is non-zero, otherwise currentStatus. For example,
 * errorCode -6 with currentStatus 2 gives "status":-6; after a reset, errorCode 0 with
 * currentStatus 5 gives "status":5.
 */
fun playFeatureDeliveryStatus() = """
{
  "moudle": "other",
  "data": {
    "action": "play_feature_delivery_status",
    "data": {
      "status":${if (errorCode == 0) currentStatus else errorCode}
    }
  }
}
""".trimIndent()

fun startInstallFeatureDelivery(activity: ComponentActivity) {
    Log.i(TAG, "startInstallFeatureDelivery")
    // The counter is incremented before the check, so the 11th call and every call after it do
    // nothing.
    retryCount++
    if (retryCount > 10) {
        return
    }

    // Skipped when running as an instant app.
    if (!InstantApps.isInstantApp(activity)) {
        SplitCompat.install(activity)
    }
    val splitInstallManager = SplitInstallManagerFactory.create(activity)
    // Repeated starts would otherwise stack listeners, and every one of them would call status()
    // for the same update.
    stateListener?.let { listenerManager?.unregisterListener(it) }
    val listener = SplitInstallStateUpdatedListener {
        printInstallSessionState("SplitInstallStateUpdatedListener", it)

        status(activity, splitInstallManager, it)
    }
    stateListener = listener
    listenerManager = splitInstallManager
    splitInstallManager.registerListener(listener)

    val request =
        SplitInstallRequest
            .newBuilder()
            // Load and install the requested feature module.
            .addModule(moduleName)
            .build()
    // The success callback only logs. Progress arrives through the listener registered above.
    val task = splitInstallManager.startInstall(request)
    task.addOnSuccessListener {
        Log.e(TAG, "OnSuccess: $it")
    }.addOnFailureListener {
        it.printStackTrace()
        if (it is SplitInstallException) {
            // Stored before branching, so codes without a case below still show up in the status
            // JSON.
            errorCode = it.errorCode
            when (it.errorCode) {
                -100 -> {
                    showToast(R.string.play_error, errorCode)

                    // Retries immediately. The recursion is bounded only by the retryCount limit.
                    startInstallFeatureDelivery(activity)
                }

                -1 -> {
                    // Instead of reporting this failure, queries the existing sessions so that one
                    // of them can still reach confirmation or completion through status().
                    checkForActiveDownloads(activity, splitInstallManager)
                }

                -2 -> {
                    showToast(R.string.feature_download_fail, errorCode)
                }

                -3 -> {
                    showToast(R.string.feature_download_fail, errorCode)
                }

                -5 -> {
                    showToast(R.string.not_support_feature_delivery, errorCode)
                }

                -6 -> {
                    showToast(R.string.net_error, errorCode)

                    // Retry once the network comes back
                    NetworkHelper.registerNetworkChangeListener(object :
                        NetworkHelper.NetworkChangeListener {
                        override fun onNetworkAvailable(network: Network) {
                            startInstallFeatureDelivery(activity)

                            NetworkHelper.unregisterNetworkChangeListener(this)
                        }

                        override fun onNetworkLost(network: Network) {
                        }
                    })
                }

                -13,
                -12,
                -11,
                    -> {
                    showToast(R.string.next_startup_available, errorCode)
                }

                -10 -> {
                    showToast(R.string.storage_insufficient, errorCode)
                }

                -14 -> {
                    showToast(R.string.play_not_install, errorCode)
                }

                -15 -> {
                    showToast(R.string.not_play_install, errorCode)
                }
            }
        } else {
            // Failures that are not SplitInstallException take the same code as the
            // not_support_feature_delivery case, but no toast is shown.
            errorCode = -5
        }
    }
}

private fun checkForActiveDownloads(
    context: ComponentActivity,
    splitInstallManager: SplitInstallManager
) {
    // Every session returned here goes through status(), the same way listener updates do. Codes
    // without a case are ignored there.
    splitInstallManager.sessionStates
        .addOnCompleteListener {
            if (it.isSuccessful) {
                it.result.forEach {
                    printInstallSessionState("checkForActiveDownloads", it)
                    status(context, splitInstallManager, it)
                }
            }
        }
        .addOnFailureListener {
            Log.e(TAG, "checkForActiveDownloads: OnFailure")
            it.printStackTrace()
        }
}

private fun status(
    context: ComponentActivity,
    splitInstallManager: SplitInstallManager,
    task: SplitInstallSessionState
) {
    // Stored before branching, so statuses without a case below are still reported by
    // playFeatureDeliveryStatus.
    currentStatus = task.status()
    when (task.status()) {
        0 -> {
            showToast(R.string.feature_download_fail, currentStatus)
        }

        6 -> {
            showToast(R.string.feature_download_fail, currentStatus)
        }

        5 -> {
            SplitInstallHelper.updateAppInfo(context)
            // errorCode is cleared after updateAppInfo so that the message sent next carries this
            // status and not an old error.
            errorCode = 0

            NativeInterface.nativeInterface.sendDataToUnity(playFeatureDeliveryStatus())
        }

        3 -> {
            SplitCompat.install(context)
        }

        8 -> {
            // This status pauses the session until the user confirms. The dialog's button hands
            // the session to Play's confirmation flow through the launcher.
            showDialog(context, splitInstallManager, task)
        }
    }
}

private fun showDialog(
    activity: ComponentActivity,
    splitInstallManager: SplitInstallManager,
    task: SplitInstallSessionState
) {
    BambooDialog(activity).apply {
        setTitleText(R.string.download_hint)
        setContent(R.string.download_hint_content)
        setSingleBtn(R.string.download) {
            splitInstallManager.startConfirmationDialogForResult(
                task,
                downloadRemindResultLauncher!!
            )
        }
    }.show()
}

private fun showToast(msg: Int, code: Int) {
    // Uses the context held by Common, so callbacks that have no activity can still show the
    // toast.
    val context = Common.get().context
    Toast.makeText(context, "${context.getString(msg)} ($code)", Toast.LENGTH_SHORT).show()
}

private fun printInstallSessionState(tag: String, state: SplitInstallSessionState) = Log.i(
    TAG,
    """
        $tag
        status      ${state.status()}
        moduleNames ${state.moduleNames()}
        sessionId   ${state.sessionId()}
        errorCode   ${state.errorCode()}
        languages   ${state.languages()}
        hasTerminalStatus    ${state.hasTerminalStatus()}
        bytesDownloaded      ${state.bytesDownloaded()}
        totalBytesToDownload ${state.totalBytesToDownload()}
        """.trimMargin()
)
