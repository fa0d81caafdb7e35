/*
 * Holds observable startup state for a screen: a login-complete flag, the current startup step
 * name, and loading text and progress. The text and progress setters post to the main looper, so
 * any thread may call them, while the step setter writes in place.
 */
package com.welnevia.ui.viewmodel

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class BambooViewModel : ViewModel() {
    private val handler = Handler(Looper.getMainLooper())
    private val isLoginCompleteData: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>().apply {
            value = false
        }
    }

    /**
     * Returns the mutable holder itself, so observers can also write the flag.
     */
    val isLoginComplete: MutableLiveData<Boolean>
        get() = isLoginCompleteData

    private val startupStepData: MutableLiveData<String> by lazy {
        MutableLiveData<String>().apply {
            value = "STARTUP_STEP_VIDEO"
        }
    }

    fun startupStep(): MutableLiveData<String> = startupStepData

    /**
     * This is a direct assignment, which LiveData permits only on the main thread.
     */
    fun setStartupStep(step: String) {
        startupStepData.value = step
    }

    private val loadingTextData: MutableLiveData<String> by lazy {
        MutableLiveData<String>().apply {
            value = ""
        }
    }
    fun loadingText(): MutableLiveData<String> = loadingTextData

    fun setLoadingText(text: String) {
        // The value is applied later on the main thread, and successive posts take effect in
        // order.
        handler.post { loadingTextData.value = text }
    }

    private val loadingProgressData: MutableLiveData<Int> by lazy {
        MutableLiveData<Int>().apply {
            value = 0
        }
    }
    fun loadingProgress(): MutableLiveData<Int> = loadingProgressData

    fun setLoadingProgress(progress: Int) {
        handler.post { loadingProgressData.value = progress }
    }

}
