/*
 * Shows a loading screen with a random background, animated status text and a progress bar, and
 * hands off to role choice once conditions allow. onCreateView inflates the layout, and
 * showLoadingPage binds the views and starts a 200 ms Timer whose ticks call
 * changingLoadingProgress on a background thread; that method posts its UI writes to the main
 * thread. The displayed percentage is the timer-driven proOffset plus the value observed from the
 * activity-scoped BambooViewModel. maybeRecoverToRoleChoose is reached from login completion, a
 * delayed check and onResume, and hasRecoveredToRoleChoose lets it act only once. onDestroyView
 * stops the timer and pending handler work.
 */
package com.welnevia.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import com.welnevia.R
import com.welnevia.Sdk
import com.welnevia.debug.RoleChooseTrace
import com.welnevia.ui.viewmodel.BambooViewModel
import com.bumptech.glide.Glide
import com.selteto.common.Common

import java.util.Random
import java.util.Timer
import java.util.TimerTask

private const val TAG = "UnityLoadingFragment"

class UnityLoadingFragment : Fragment() {

    private var mRootView: View? = null
    private var mTextView: TextView? = null
    private var mProTextView: TextView? = null
    private var detailTextView: TextView? = null
    private var progressBar: ProgressBar? = null
    /**
     * Local part of the percentage; the timer adds 1 per tick up to 30, about 6 s at 200 ms per
     * tick.
     */
    private var proOffset = 0
    /**
     * Latest progress from the view model; the view model observer and the timer tick both add it
     * to proOffset.
     */
    private var additionalValue = 0
    private var mLoadingTimer: Timer? = null
    private var dotIndex = 0
    /**
     * Set before showRoleChoose so later triggers (resume, timeout, login) return early.
     */
    private var hasRecoveredToRoleChoose = false
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mRootView = inflater.inflate(R.layout.fragment_unity_loading, container, false)
        showLoadingPage()
        // Scoped to the activity, so this fragment sees the same BambooViewModel instance as the
        // activity and its other fragments.
        val viewModel = ViewModelProvider(requireActivity() as ViewModelStoreOwner)[BambooViewModel::class.java]
        viewModel.loadingText().observe(viewLifecycleOwner) { msg ->
            detailTextView?.text = msg
        }
        viewModel.loadingProgress().observe(viewLifecycleOwner) { progress ->
            additionalValue = progress
            // For example, proOffset 30 and progress 50 give 80%.
            val num = proOffset + additionalValue
            progressBar!!.progress = num
            mProTextView!!.text = "$num%"
        }
        viewModel.isLoginComplete.observe(viewLifecycleOwner) { value ->
            if (value == true) {
                maybeRecoverToRoleChoose("login_complete")
            }
        }
        // Re-checks the role-choice condition in case it already held before any observer fired.
        mainHandler.postDelayed({
            maybeRecoverToRoleChoose("loading_timeout_check")
        }, 1_200L)
        return mRootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling the timer stops ticks that would otherwise write to views of a destroyed
        // layout; nulling it lets showLoadingPage start a fresh timer for the next view.
        mLoadingTimer?.cancel()
        mLoadingTimer = null
        // Passing null drops every pending callback, including the delayed timeout check.
        mainHandler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
        maybeRecoverToRoleChoose("loading_resume")
    }

    private fun showLoadingPage() {
        mTextView = mRootView?.findViewById(R.id.bamboo_core_splash_step)
        mProTextView = mRootView?.findViewById(R.id.bamboo_core_splash_progress_tv)
        detailTextView = mRootView?.findViewById(R.id.bamboo_core_splash_detail)
        progressBar = mRootView?.findViewById(R.id.bamboo_core_splash_progress)
        progressBar?.progress = 0
        additionalValue = 0
        val imageView = mRootView?.findViewById<ImageView>(R.id.bamboo_core_splash_loading_bg)
        Glide.with(requireActivity())
            .load(getBgImage())
            .dontAnimate()
            .into(imageView!!)

        // Guards against a second concurrent timer if this runs while one is still active.
        if (mLoadingTimer == null) {
            mLoadingTimer = Timer()
            mLoadingTimer?.schedule(object : TimerTask() {
                override fun run() {
                    changingLoadingProgress()
                }
            }, 0, 200)
        }
    }

    // Picks a random bamboo_load_bg_N drawable, or the default one if none exist.
    @SuppressLint("DiscouragedApi")
    @DrawableRes
    private fun getBgImage(): Int {
        // Probes bamboo_load_bg_0, _1, … in order and stops at the first missing name, so a gap
        // hides all later indices.
        val array = ArrayList<Int>()
        var id: Int
        var index = 0
        while (true) {
            id = resources.getIdentifier(
                "bamboo_load_bg_$index",
                "drawable",
                requireContext().packageName
            )
            if (id != 0) {
                array.add(id)
            } else {
                break
            }
            index += 1
        }

        return if (array.size == 0) {
            R.drawable.bamboo_load_bg_def
        } else {
            // index equals array.size at this point: with _0 and _1 present and _2 missing, index
            // is 2 and nextInt(2) picks 0 or 1.
            val randomInt = Random().nextInt(index)
            array[randomInt]
        }

    }

    fun changingLoadingProgress() {
        val res = Common.get().context.resources
        var str = res.getString(R.string.LP_Landing_on_MASS_metaverse)
        // Cycles 1 to 6, appending that many dots, so the text grows then restarts.
        dotIndex++
        if (dotIndex > 6) {
            dotIndex = 1
        }
        when (dotIndex) {
            1 -> { str = "${res.getString(R.string.LP_Landing_on_MASS_metaverse)}." }
            2 -> { str = "${res.getString(R.string.LP_Landing_on_MASS_metaverse)}.." }
            3 -> { str = "${res.getString(R.string.LP_Landing_on_MASS_metaverse)}..." }
            4 -> { str = "${res.getString(R.string.LP_Landing_on_MASS_metaverse)}...." }
            5 -> { str = "${res.getString(R.string.LP_Landing_on_MASS_metaverse)}....." }
            6 -> { str = "${res.getString(R.string.LP_Landing_on_MASS_metaverse)}......" }
        }
        // requireActivity throws once the fragment is detached, so a tick after detach is caught
        // here instead of crashing the timer thread.
        try {
            requireActivity().runOnUiThread {
                mTextView!!.text = str
                if (proOffset < 30) {
                    proOffset += 1
                    val num = proOffset + additionalValue
                    progressBar!!.progress = num
                    mProTextView!!.text = "$num%"
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun maybeRecoverToRoleChoose(trigger: String) {
        // isAdded rules out triggers arriving while the fragment is detached.
        if (hasRecoveredToRoleChoose || !isAdded) {
            return
        }
        val activity = Sdk.getInstance().fragmentActivity
        val currentFragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_content)
        // Acts only while a UnityLoadingFragment is the fragment shown in the fragment_content
        // container of the Sdk's activity.
        if (currentFragment !is UnityLoadingFragment) {
            return
        }
        // A false condition is only logged; the flag stays clear so a later trigger can retry.
        if (!shouldShowRoleChooseForCurrentAccount()) {
            RoleChooseTrace.trace(
                "unity_loading_recover_skip",
                "trigger=$trigger reason=condition_false"
            )
            return
        }
        hasRecoveredToRoleChoose = true
        RoleChooseTrace.trace(
            "unity_loading_recover_role_choose",
            "trigger=$trigger"
        )
        showRoleChoose()
    }
}
