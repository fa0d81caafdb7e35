package com.selteto.common.ui

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.selteto.common.ActivityLifecycleCallback
import com.selteto.common.Common

private const val BackStackName = "BambooBackStack"
private val mainHandler = Handler(Looper.getMainLooper())

/**
 * @param awaitShow Does fragment need to be shown if transaction is committing after onSaveInstanceState()
 */
fun FragmentActivity.showFragment(
    containerViewId: Int,
    fragment: Fragment,
    awaitShow: Boolean = false,
    needPush : Boolean = true,
){
    runOnUiThread {
        val ft = supportFragmentManager
        // Committing after onSaveInstanceState() throws IllegalStateException, so the transaction
        // is deferred, or dropped when awaitShow is false.
        if (ft.isStateSaved){
            // TODO use FragmentManager.registerFragmentLifecycleCallbacks() and unregister
            // to replace registerLifecycleCallback()
            if (awaitShow) {
                // Retried at the next activity start; if state is saved again by then, it defers
                // once more.
                registerLifecycleCallback {
                    if (!isDestroyed) showFragment(containerViewId, fragment, awaitShow, needPush) // Recursion call in case of state saved again
                }
            }
        }else{
            // Resolves to Activity.setVisibility, so the container becomes visible before the
            // fragment is added.
            setVisibility(containerViewId, View.VISIBLE)
            val transaction = ft.beginTransaction()
                .add(
                    containerViewId,
                    fragment
                )
            // Without this entry, popBackStack() cannot undo this add.
            if (needPush) {
                transaction.addToBackStack(BackStackName)
            }
            transaction.commit()
        }
    }
}

@JvmName("showFragmentIn")
fun showFragment(activity: FragmentActivity, containerViewId: Int, fragment: Fragment, awaitShow: Boolean, needPush: Boolean = true) =
    activity.showFragment(containerViewId, fragment, awaitShow, needPush)

fun FragmentActivity.replaceFragment(containerViewId: Int, fragment: Fragment, awaitShow: Boolean){
    runOnUiThread {
        val ft = supportFragmentManager
        // Same state-saved handling as showFragment, but replace always goes onto the back stack.
        if (ft.isStateSaved){
            // TODO use FragmentManager.registerFragmentLifecycleCallbacks() and unregister
            // to replace registerLifecycleCallback()
            if (awaitShow) {
                registerLifecycleCallback {
                    if (!isDestroyed) replaceFragment(containerViewId, fragment, awaitShow) // Recursion call in case of state saved again
                }
            }
        }else{
            setVisibility(containerViewId, View.VISIBLE)
            ft.beginTransaction()
                .replace(
                    containerViewId,
                    fragment
                ).addToBackStack(BackStackName).commit()
        }
    }
}

fun Fragment.replaceFragment(containerViewId: Int, fragment: Fragment, awaitShow: Boolean){
    // A detached fragment has no activity, so the call is dropped rather than letting
    // requireActivity() throw.
    if(activity == null){
        return
    }
    requireActivity().replaceFragment(containerViewId, fragment, awaitShow)
}

fun FragmentActivity.addFragment(
    fragmentManager: FragmentManager,
    containerViewId: Int,
    fragment: Fragment,
    awaitShow: Boolean
){
    runOnUiThread {
        // The state check uses the given manager, such as a child manager, not
        // supportFragmentManager.
        if (fragmentManager.isStateSaved){
            if (awaitShow) {
                registerLifecycleCallback {
                    if (!isDestroyed) addFragment(fragmentManager, containerViewId, fragment, awaitShow) // Recursion call in case of state saved again
                }
            }
        }else{
            setVisibility(containerViewId, View.VISIBLE)
            fragmentManager.beginTransaction()
                .add(
                    containerViewId,
                    fragment
                ).addToBackStack(BackStackName).commit()
        }
    }
}

fun hideFragment(fragment: Fragment?){
    fragment?.let {
        val fm = fragment.parentFragmentManager
        // Unlike the container variants, this runs on the calling thread and always defers when
        // state is saved.
        if (fm.isStateSaved){
            // TODO use FragmentManager.registerFragmentLifecycleCallbacks() and unregister
            // to replace registerLifecycleCallback()
            registerLifecycleCallback {
                hideFragment(it) // Recursion call in case of state saved again
            }
        }else{
            val transaction = fm.beginTransaction()
            transaction.hide(fragment)
            transaction.commit()
        }
    }
}

fun showFragment(fragment: Fragment?){
    fragment?.let {
        val fm = fragment.parentFragmentManager
        if (fm.isStateSaved){
            // TODO use FragmentManager.registerFragmentLifecycleCallbacks() and unregister
            // to replace registerLifecycleCallback()
            registerLifecycleCallback {
                showFragment(it) // Recursion call in case of state saved again
            }
        }else{
            val transaction = fm.beginTransaction()
            transaction.show(fragment)
            transaction.commit()
        }
    }
}

fun removeFragment(fragment: Fragment?){
    if (fragment == null){
        return
    }
    // Post to the main thread
    mainHandler.post {
        // Checked when the post runs, since the fragment may have been removed meanwhile;
        // parentFragmentManager throws for a fragment that is not added.
        if (fragment.isAdded){
            val fm = fragment.parentFragmentManager
            if (fm.isStateSaved){
                // TODO use FragmentManager.registerFragmentLifecycleCallbacks() and unregister
                // to replace registerLifecycleCallback()
                registerLifecycleCallback {
                    removeFragment(fragment) // Recursion call in case of state saved again
                }
            }else{
                val transaction = fm.beginTransaction()
                transaction.remove(fragment)
                transaction.commit()
            }
        }
    }
}

fun Fragment.popFragment(){
    val fm = parentFragmentManager
    if (fm.isStateSaved){
        // TODO better to use FragmentManager.registerFragmentLifecycleCallbacks() and unregister
        registerLifecycleCallback {
            popFragment() // Recursion call in case of state saved again
        }
    }else{
        // popBackStack() is asynchronous; the pop happens when the manager next runs its pending
        // transactions.
        fm.popBackStack()
    }
}

/**
 *   Runs [block] once, the next time an activity is started.
 */
private fun registerLifecycleCallback(block: () -> Unit){
    // Fires on any activity's start, not only the one that deferred the work.
    Common.get().registerLifecycleCallback(
        object : ActivityLifecycleCallback(){
            override fun onActivityStarted(activity: Activity) {
                // Unregistering before invoking means a single run, and a callback that block
                // registers again is not removed.
                Common.get().unregisterLifecycleCallback(this)
                block.invoke()
            }
        }
    )
}

fun Fragment.showToast(strId: Int) {
    // When detached, context is null and the toast is skipped.
    showToast(context?.getString(strId))
}

fun Fragment.showToast(strId: Int, msg: String) {
    // Fragment.getString() needs a context, so it only runs inside let; otherwise null reaches
    // showToast and nothing shows.
    showToast(context?.let { getString(strId) + " " + msg })
}

fun Fragment.showToast(msg: String?) {
    if (!msg.isNullOrEmpty() && isAdded && !isDetached) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
