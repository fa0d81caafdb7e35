/*
 * Drives the SDK's native screens from plain top-level functions. It works on two containers:
 * screens are added as fragments over fragment_content on a named back stack, and a
 * NavHostFragment in bamboo_core_nav_view is navigated and later popped back to bridgeFragment.
 * Each entry point moves to the UI thread. showFragment defers a transaction until the next
 * activity resume when the FragmentManager has already saved state. Role-choose screens write
 * their step number to RoleChooseProgressStore before they are shown, and
 * hideSplashKeepRoleChooseBackStack reads that step back to decide whether to hide. One
 * main-thread Handler schedules the delayed nav pops, dialog retries and first-draw fallbacks.
 */
package com.welnevia.ui

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewTreeObserver
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import com.welnevia.R
import com.welnevia.Sdk
import com.welnevia.debug.RoleChooseTrace
import com.welnevia.gateway.GatewayManager
import com.selteto.common.ActivityLifecycleCallback
import com.selteto.common.Common
import com.selteto.common.helper.SPHelper

/**
 * Every entry added by showFragment and by the no-flash step three carries this name. hideFragment
 * pops with a null name and the inclusive flag, so the name is never used to pick entries.
 */
private const val BackStackName = "BambooBackStack"

/**
 * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
 */
internal val mMainHandler = Handler(Looper.getMainLooper())
private const val ROLE_CHOOSE_WAITING_TAG = "RoleChooseWaitingDialog"
/**
 * Shared by the show and dismiss paths of the waiting dialog: one first attempt plus up to 5
 * retries, 120 ms apart, which is 600 ms of waiting in the worst case.
 */
private const val ROLE_CHOOSE_WAITING_SHOW_RETRY_MAX = 5
private const val ROLE_CHOOSE_WAITING_SHOW_RETRY_DELAY_MS = 120L

fun showWebViewFragment(
    fragmentActivity: FragmentActivity,
    url: String,
    title: String
) {
    // With awaitShow false, the web view fragment is dropped, not deferred, if the FragmentManager
    // has already saved state.
    showFragment(fragmentActivity, WebViewFragment.create(url, title)!!, awaitShow = false)
}

fun navigationFragment(activity: Activity, @IdRes destination: Int) {
    // Posted instead of run at once, so navigation happens after the current main-thread message.
    // Unlike getNavController, this lookup does not force the nav container visible.
    mMainHandler.post {
        activity.findNavController(R.id.bamboo_core_nav_view).navigate(destination)
    }
}

fun showStartupFragment(activity: FragmentActivity) {
    activity.runOnUiThread {
        // getNavController also makes the nav container visible before navigating.
        getNavController(activity).navigate(R.id.startupFragment)
    }
}

@JvmOverloads
fun showLoadingFragment(activity: FragmentActivity, onFirstDraw: Runnable? = null) {
    activity.runOnUiThread {
        val loadingFragment = UnityLoadingFragment()
        if (onFirstDraw != null) {
            // Registered before the transaction so the callback is already listening when the
            // loading fragment's view is created.
            registerFirstDrawCallback(activity.supportFragmentManager, loadingFragment, onFirstDraw)
        }
        showFragment(
            activity,
            loadingFragment,
            awaitShow = true
        )
        // 300 ms after the loading fragment is added, the nav graph is popped back to
        // bridgeFragment underneath it.
        delayPop(activity)
    }
}

fun showLoadingFragmentPersistent(activity: FragmentActivity) {
    activity.runOnUiThread {
        // Same as showLoadingFragment but without a first-draw hook and without delayPop, so the
        // current nav destination stays in place.
        showFragment(
            activity,
            UnityLoadingFragment(),
            awaitShow = true
        )
    }
}

fun dismissLoadingFragment(activity: FragmentActivity) {
    activity.runOnUiThread {
        val fragmentManager = activity.supportFragmentManager
        // The fragment now in fragment_content is the one added last. popBackStack removes only
        // the newest entry, and it does so asynchronously.
        if (fragmentManager.findFragmentById(R.id.fragment_content) is UnityLoadingFragment) {
            fragmentManager.popBackStack()
            return@runOnUiThread
        }

        val fragments = fragmentManager.fragments
        if (fragments.isEmpty()) return@runOnUiThread
        // Fallback when the top fragment is something else: if any loading fragment is still
        // added, the newest back-stack entry is popped.
        for (f in fragments) {
            if (f is UnityLoadingFragment && f.isAdded) {
                fragmentManager.popBackStack()
                return@runOnUiThread
            }
        }
    }
}

fun showRoleChooseWaitingIndicator(activity: FragmentActivity) {
    showRoleChooseWaitingIndicator(activity, retryCount = 0)
}

/**
 * Checks run in this order, each traced: preload already ready, state saved, dialog already added.
 * Only after all three pass is the dialog shown. A retry comes back through here, so all checks
 * run again on each attempt.
 */
private fun showRoleChooseWaitingIndicator(activity: FragmentActivity, retryCount: Int) {
    activity.runOnUiThread {
        if (RoleChooseFlowState.isCustomizePreloadReady()) {
            RoleChooseTrace.trace(
                "customize_waiting_indicator_show_skip",
                "reason=preload_ready"
            )
            return@runOnUiThread
        }
        val fragmentManager = activity.supportFragmentManager
        // show() would throw once state is saved. This path returns without scheduling a retry,
        // unlike a failed show.
        if (fragmentManager.isStateSaved) {
            RoleChooseTrace.trace(
                "customize_waiting_indicator_show_skip",
                "reason=state_saved"
            )
            return@runOnUiThread
        }
        val existing = fragmentManager.findFragmentByTag(ROLE_CHOOSE_WAITING_TAG)
        // A fragment found by the tag but not added does not stop a new dialog from being shown.
        if (existing is RoleChooseWaitingDialogFragment && existing.isAdded) {
            RoleChooseTrace.trace(
                "customize_waiting_indicator_show_skip",
                "reason=already_added"
            )
            return@runOnUiThread
        }
        RoleChooseTrace.trace(
            "customize_waiting_indicator_show",
            "tag=$ROLE_CHOOSE_WAITING_TAG"
        )
        try {
            RoleChooseWaitingDialogFragment().show(fragmentManager, ROLE_CHOOSE_WAITING_TAG)
        } catch (e: IllegalStateException) {
            // retryCount 0 to 4 schedules retries 1 to 5. When retryCount reaches 5, only the
            // failure is traced, so there are at most six attempts.
            if (retryCount < ROLE_CHOOSE_WAITING_SHOW_RETRY_MAX) {
                val nextRetry = retryCount + 1
                RoleChooseTrace.trace(
                    "customize_waiting_indicator_show_retry",
                    "retry=$nextRetry msg=${e.message ?: ""}"
                )
                mMainHandler.postDelayed(
                    { showRoleChooseWaitingIndicator(activity, nextRetry) },
                    ROLE_CHOOSE_WAITING_SHOW_RETRY_DELAY_MS
                )
            } else {
                RoleChooseTrace.trace(
                    "customize_waiting_indicator_show_skip",
                    "reason=show_failed_after_retry msg=${e.message ?: ""}"
                )
            }
        }
    }
}

fun dismissRoleChooseWaitingIndicator(activity: FragmentActivity) {
    dismissRoleChooseWaitingIndicator(activity, retryCount = 0)
}

/**
 * Unlike the show path, this does not look at preload readiness. A saved state makes it skip
 * without retrying.
 */
private fun dismissRoleChooseWaitingIndicator(activity: FragmentActivity, retryCount: Int) {
    activity.runOnUiThread {
        val fragmentManager = activity.supportFragmentManager
        if (fragmentManager.isStateSaved) {
            RoleChooseTrace.trace(
                "customize_waiting_indicator_dismiss_skip",
                "reason=state_saved"
            )
            return@runOnUiThread
        }
        try {
            val existing = fragmentManager.findFragmentByTag(ROLE_CHOOSE_WAITING_TAG)
            if (existing is RoleChooseWaitingDialogFragment) {
                RoleChooseTrace.trace(
                    "customize_waiting_indicator_dismiss",
                    "tag=$ROLE_CHOOSE_WAITING_TAG"
                )
                // Allowing state loss lets the dismissal go through even when the commit happens
                // after the state save.
                existing.dismissAllowingStateLoss()
            } else {
                RoleChooseTrace.trace(
                    "customize_waiting_indicator_dismiss_skip",
                    "reason=not_found"
                )
            }
        } catch (e: IllegalStateException) {
            // Reuses the show path's retry limit and delay.
            if (retryCount < ROLE_CHOOSE_WAITING_SHOW_RETRY_MAX) {
                val nextRetry = retryCount + 1
                RoleChooseTrace.trace(
                    "customize_waiting_indicator_dismiss_retry",
                    "retry=$nextRetry msg=${e.message ?: ""}"
                )
                mMainHandler.postDelayed(
                    { dismissRoleChooseWaitingIndicator(activity, nextRetry) },
                    ROLE_CHOOSE_WAITING_SHOW_RETRY_DELAY_MS
                )
            } else {
                RoleChooseTrace.trace(
                    "customize_waiting_indicator_dismiss_skip",
                    "reason=dismiss_failed_after_retry msg=${e.message ?: ""}"
                )
            }
        }
    }
}

fun showRoleChooseFragment() {
    // The step is stored on the calling thread before the UI hop. It therefore advances even if
    // the fragment is deferred or dropped. Step numbers used here: welcome 1, this screen and step
    // one 2, step two 3, step three 4, step four 5, step five 6.
    RoleChooseProgressStore.markStep(2)
    // Uses the SDK's current activity, not a caller-supplied one.
    val activity = Sdk.getInstance().fragmentActivity
    activity.runOnUiThread {
        showFragment(
            activity,
            RoleChooseFragment(),
            awaitShow = true
        )
        delayPop(activity)
    }
}

fun showRoleChooseStepOneFragment() {
    RoleChooseProgressStore.markStep(2)
    val activity = Sdk.getInstance().fragmentActivity
    activity.runOnUiThread {
        showFragment(
            activity,
            RoleChooseStepOneFragment(),
            awaitShow = true
        )
        delayPop(activity)
    }
}

fun showRoleChooseWelcomeFragment() {
    RoleChooseProgressStore.markStep(1)
    val activity = Sdk.getInstance().fragmentActivity
    activity.runOnUiThread {
        showFragment(
            activity,
            RoleChooseWelcomeFragment(),
            awaitShow = true
        )
        delayPop(activity)
    }
}

fun showRoleChooseStepTwoFragment(
    roleId: Int,
    @DrawableRes heroRes: Int,
    @DrawableRes thumbRes: Int,
    roleName: String
) {
    // The role id is stored before the step, so both describe the screen that is about to be
    // shown.
    RoleChooseProgressStore.markRoleId(roleId)
    RoleChooseProgressStore.markStep(3)
    val activity = Sdk.getInstance().fragmentActivity
    activity.runOnUiThread {
        showFragment(
            activity,
            RoleChooseStepTwoFragment.create(roleId, heroRes, thumbRes, roleName),
            awaitShow = true
        )
        delayPop(activity)
    }
}

fun showRoleChooseStepThreeFragment(roleId: Int, @DrawableRes portraitRes: Int) {
    RoleChooseProgressStore.markRoleId(roleId)
    RoleChooseProgressStore.markStep(4)
    val activity = Sdk.getInstance().fragmentActivity
    activity.runOnUiThread {
        showFragment(
            activity,
            RoleChooseStepThreeFragment.create(roleId, portraitRes),
            awaitShow = true
        )
        delayPop(activity)
    }
}

/**
 * Shows step three while fragment_content is hidden and reveals it afterwards, instead of showing
 * the container first as showFragment does.
 */
fun showRoleChooseStepThreeFragmentNoFlash(roleId: Int, @DrawableRes portraitRes: Int) {
    RoleChooseProgressStore.markRoleId(roleId)
    RoleChooseProgressStore.markStep(4)
    val activity = Sdk.getInstance().fragmentActivity
    activity.runOnUiThread {
        val fragmentManager = activity.supportFragmentManager
        if (fragmentManager.isStateSaved) {
            // On the next resume the whole function runs again, so roleId and step 4 are marked a
            // second time. No isDestroyed check is made here.
            registerLifecycleCallback {
                showRoleChooseStepThreeFragmentNoFlash(roleId, portraitRes)
            }
        } else {
            val contentView = activity.findViewById<View>(R.id.fragment_content)!!
            // Hidden before the add so the container is not drawn while the transaction is still
            // pending.
            contentView.visibility = View.GONE
            fragmentManager.beginTransaction()
                .setReorderingAllowed(true)
                .add(
                    R.id.fragment_content,
                    RoleChooseStepThreeFragment.create(roleId, portraitRes)
                )
                .addToBackStack(BackStackName)
                .commit()
            // commit() is asynchronous, so visibility is restored in a later main-thread message,
            // not at once.
            mMainHandler.post {
                contentView.visibility = View.VISIBLE
            }
            delayPop(activity)
        }
    }
}

fun showRoleChooseStepFourFragment(nickname: String) {
    RoleChooseProgressStore.markStep(5)
    RoleChooseProgressStore.markNickname(nickname)
    val activity = Sdk.getInstance().fragmentActivity
    activity.runOnUiThread {
        showFragment(
            activity,
            RoleChooseStepFourFragment.create(nickname),
            awaitShow = true
        )
        delayPop(activity)
    }
}

fun showRoleChooseStepFiveFragment() {
    RoleChooseProgressStore.markStep(6)
    val activity = Sdk.getInstance().fragmentActivity
    activity.runOnUiThread {
        showFragment(
            activity,
            RoleChooseStepFiveFragment(),
            awaitShow = true
        )
        delayPop(activity)
    }
}

fun showGenderChooseFragment() {
    val activity = Sdk.getInstance().fragmentActivity
    activity.runOnUiThread {
        showFragment(
            activity,
            GenderChooseFragment.create(GatewayManager.getInstance().mouldGroup),
            awaitShow = true
        )
        delayPop(activity)
    }
}

/**
 * Routes to the role-choose flow or the loading screen using
 * shouldShowRoleChooseForCurrentAccount.
 */
fun showNextFragment() {
    val activity = Sdk.getInstance().fragmentActivity
    val shouldShowRoleChoose = shouldShowRoleChooseForCurrentAccount()
    if (shouldShowRoleChoose) {
        showRoleChoose()
    } else {
        showLoadingFragment(activity)
    }
}

/**
 * 关闭 Splash 时的轻量收尾：
 * 1) 若存在已添加的角色创建流程 Fragment，不 popBackStack：保存的步骤为 7 时只隐藏容器，否则保持容器可见。
 * 2) 其余情况沿用 hideFragment 语义（清理到根）。
 */
fun hideSplashKeepRoleChooseBackStack(activity: FragmentActivity) {
    // Returns as soon as the first added role-choose fragment is found. RoleChooseFragment is not
    // in the type list, so a back stack holding only that screen reaches hideFragment.
    activity.runOnUiThread {
        val fragmentManager = activity.supportFragmentManager
        val fragments = fragmentManager.fragments
        if (fragments.isNotEmpty()) {
            for (i in fragments.indices) {
                val f = fragments[i]
                if (f.isAdded && (
                        f is RoleChooseStepOneFragment ||
                            f is RoleChooseWelcomeFragment ||
                            f is RoleChooseStepTwoFragment ||
                            f is RoleChooseStepThreeFragment ||
                            f is RoleChooseStepFourFragment ||
                            f is RoleChooseStepFiveFragment
                        )
                ) {
                    val snapshotStep = RoleChooseProgressStore.getSavedStep()
                    // For example, a saved step of 7 hides fragment_content and reports
                    // hide_native_ui. A saved step of 4 keeps the container visible and the back
                    // stack untouched.
                    if (snapshotStep == 7) {
                        activity.findViewById<View>(R.id.fragment_content)!!.visibility = View.GONE
                        RoleChooseTrace.trace(
                            "close_splash_hide_only",
                            "reason=role_choose_customize_step"
                        )
                        Sdk.getInstance().taEvent("hide_native_ui", null)
                    } else {
                        activity.findViewById<View>(R.id.fragment_content)!!.visibility = View.VISIBLE
                        RoleChooseTrace.trace(
                            "close_splash_skip_hide",
                            "reason=role_choose_step=$snapshotStep"
                        )
                    }
                    return@runOnUiThread
                }
            }
        }
        RoleChooseTrace.trace(
            "close_splash_fallback_hide",
            "reason=old_role_choose_or_no_new_flow"
        )
        // With no new-flow fragment added, the full hide runs: the whole back stack is popped and
        // the nav graph is rewound.
        hideFragment(activity)
    }
}

fun hideFragment(activity: FragmentActivity) {
    activity.runOnUiThread {
        // The container is hidden at once, even when the back-stack cleanup below has to wait for
        // a resume.
        activity.findViewById<View>(R.id.fragment_content)!!.visibility = View.GONE

        val fragmentManager = activity.supportFragmentManager
        if (fragmentManager.isStateSaved) {
            // On the next resume the whole hide runs again, but only if the activity is still
            // alive.
            registerLifecycleCallback {
                if (!activity.isDestroyed) hideFragment(activity)
            }
        } else {
            // A null name with the inclusive flag pops every entry on this manager's back stack,
            // which removes every fragment added through addToBackStack.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)

            val containerView =
                activity.findViewById<FragmentContainerView>(R.id.bamboo_core_nav_view)
            // findViewById returns null when the layout has no nav container, and then the nav
            // cleanup is skipped.
            if (containerView != null) {
                containerView.visibility = View.GONE
                val navController = getNavController(activity)
                // inclusive=false keeps bridgeFragment as the current destination and removes
                // everything above it.
                navController.popBackStack(R.id.bridgeFragment, false)
            }

            // The same analytics event is sent by the step-7 branch of
            // hideSplashKeepRoleChooseBackStack.
            Sdk.getInstance().taEvent("hide_native_ui", null)
        }
    }
}

/**
 * Changes only visibility. The back stack and nav state are left as they are.
 */
fun hideFragmentContentOnly(activity: FragmentActivity) {
    activity.runOnUiThread {
        activity.findViewById<View>(R.id.fragment_content)!!.visibility = View.GONE
    }
}

fun showFragmentContentOnly(activity: FragmentActivity) {
    activity.runOnUiThread {
        activity.findViewById<View>(R.id.fragment_content)!!.visibility = View.VISIBLE
    }
}

/**
 * Side effect on every call: the nav container is made visible. Callers include startup, login,
 * hideFragment and delayPop. It throws if the container or its NavHostFragment is missing.
 */
private fun getNavController(activity: FragmentActivity): NavController {
    // 确保容器视图可见
    val container = activity.findViewById<FragmentContainerView>(R.id.bamboo_core_nav_view)!!
    container.visibility = View.VISIBLE

    val fragmentManager = activity.supportFragmentManager
    val navHostFragment = 
        fragmentManager.findFragmentById(R.id.bamboo_core_nav_view) as NavHostFragment?
    return navHostFragment!!.navController
}

private fun showFragment(
    activity: FragmentActivity,
    fragment: Fragment,
    awaitShow: Boolean
) {
    activity.runOnUiThread {
        val fragmentManager = activity.supportFragmentManager
        if (fragmentManager.isStateSaved) {
            // When awaitShow is false, the fragment is discarded if state has been saved.
            if (awaitShow) {
                registerLifecycleCallback {
                    // The same fragment instance is retried on resume, unless the activity has
                    // been destroyed by then.
                    if (!activity.isDestroyed) showFragment(activity, fragment, true)
                }
            }
        } else {
            // The container is made visible before the add, so the new fragment appears as soon as
            // the commit runs.
            activity.findViewById<View>(R.id.fragment_content)!!.visibility = View.VISIBLE
            fragmentManager.beginTransaction()
                .add(
                    R.id.fragment_content,
                    fragment
                )
                .addToBackStack(BackStackName)
                .commit()
        }
    }
}

/**
 * Acts as a one-shot hook: the first onActivityResumed it receives unregisters the callback and
 * then runs block.
 */
private fun registerLifecycleCallback(block: () -> Unit) {
    Common.get().registerLifecycleCallback(object : ActivityLifecycleCallback() {
        override fun onActivityResumed(activity: Activity) {
            Common.get().unregisterLifecycleCallback(this)
            block()
        }
    })
}

/**
 * Runs onFirstDraw exactly once, either at the target fragment's first pre-draw or after a 700 ms
 * fallback, whichever comes first.
 */
private fun registerFirstDrawCallback(
    fragmentManager: FragmentManager,
    targetFragment: Fragment,
    onFirstDraw: Runnable
) {
    // Every path runs on the main thread, so this plain flag is enough to stop a second run of
    // onFirstDraw.
    var finished = false
    // lateinit because finish refers to callback before callback is assigned.
    lateinit var callback: FragmentManager.FragmentLifecycleCallbacks
    val finish = Runnable {
        if (finished) return@Runnable
        finished = true
        fragmentManager.unregisterFragmentLifecycleCallbacks(callback)
        onFirstDraw.run()
    }
    // A distinct Runnable instance, so removeCallbacks can cancel exactly this pending fallback.
    val fallback = Runnable { finish.run() }
    callback = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentViewCreated(
            fm: FragmentManager,
            fragment: Fragment,
            view: View,
            savedInstanceState: Bundle?
        ) {
            // Compared by reference, so only the instance passed in triggers the hook, not other
            // fragments of the same class.
            if (fragment !== targetFragment) return
            view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // Removing a listener from a dead ViewTreeObserver throws, which is why
                    // isAlive is checked first.
                    if (view.viewTreeObserver.isAlive) {
                        view.viewTreeObserver.removeOnPreDrawListener(this)
                    }
                    mMainHandler.removeCallbacks(fallback)
                    finish.run()
                    // Returning true lets this frame draw normally.
                    return true
                }
            })
        }
    }
    // false limits the callbacks to fragments directly managed by this manager, not child
    // fragments.
    fragmentManager.registerFragmentLifecycleCallbacks(callback, false)
    // For example, a view drawn at 200 ms cancels this fallback. If the fallback fires first, the
    // callback unregisters itself, and a later onPreDraw stops at the finished flag.
    mMainHandler.postDelayed(fallback, 700)
}

private fun delayPop(activity: FragmentActivity) {
    // After 300 ms the nav graph is rewound to bridgeFragment, but only if it has a current
    // destination. Each getNavController call also makes the nav container visible.
    mMainHandler.postDelayed({
        if (getNavController(activity).currentDestination != null) {
            getNavController(activity).popBackStack(R.id.bridgeFragment, false)
        }
    }, 300)
}

/**
 * Returns true only when user info is loaded, the remote mould id is blank, the locally stored
 * mould id is blank, and roleType is -1. For example, remote "", local " " and roleType -1 give
 * true, while the same ids with roleType 0 give false.
 */
fun shouldShowRoleChooseForCurrentAccount(): Boolean {
    val roleType = GatewayManager.getRoleType()
    val massUserInfo = GatewayManager.getInstance().mMassUserInfo
    // Missing user info counts as an unfinished login, so the answer is false. The local id is
    // read here only to fill in the trace.
    if (massUserInfo == null) {
        val localMouldId = SPHelper.get("com.XJWL.SSmetaverse.v2.playerprefs", "no_net_mould_id", "").trim()
        RoleChooseTrace.trace(
            "show_next_check",
            "reason=login_not_complete localMouldIdEmpty=${localMouldId.isEmpty()} roleType=$roleType massUserNull=true shouldRoleChoose=false"
        )
        return false
    }
    // Both ids are trimmed, so ids made only of whitespace count as empty.
    val remoteMouldId = massUserInfo.mouldId.trim()
    val localMouldId = SPHelper.get("com.XJWL.SSmetaverse.v2.playerprefs", "no_net_mould_id", "").trim()
    val shouldRoleChoose =
        remoteMouldId.isEmpty() &&
            localMouldId.isEmpty() &&
            roleType == -1
    RoleChooseTrace.trace(
        "show_next_check",
        "remoteMouldIdEmpty=${remoteMouldId.isEmpty()} localMouldIdEmpty=${localMouldId.isEmpty()} roleType=$roleType massUserNull=false shouldRoleChoose=$shouldRoleChoose"
    )
    return shouldRoleChoose
}

fun showRoleChoose() {
    // Clears saved progress so a new flow starts from the welcome step and not from an earlier snapshot.
    RoleChooseProgressStore.clear()
    // The welcome screen stores step 1 right after the clear above.
    showRoleChooseWelcomeFragment()
}

fun showMainLoginFragment(activity: FragmentActivity) {
    activity.runOnUiThread {
        // Navigating through getNavController makes the nav container visible first.
        getNavController(activity).navigate(R.id.loginMainFragment)
    }
}
