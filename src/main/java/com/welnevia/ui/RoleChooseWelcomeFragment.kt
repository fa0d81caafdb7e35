/*
 * Runs the first screen of the role-choose guide, where five message views and an action container
 * fade and slide up one after another while the scroll view follows them. onViewCreated hides all
 * six targets and then starts a chain: each animation's end action scrolls, then posts the next
 * reveal on the main-thread handler after a pause. onDestroyView clears that handler so no queued
 * step runs on a destroyed view.
 */
package com.welnevia.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ScrollView
import androidx.fragment.app.Fragment
import com.welnevia.R
import com.welnevia.Sdk
import kotlin.math.max

class RoleChooseWelcomeFragment : Fragment() {

    /**
     * The handler carries only the delayed reveal steps, so removeCallbacksAndMessages(null)
     * cancels exactly those.
     */
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var scrollView: ScrollView
    private lateinit var messageOneRow: View
    private lateinit var messageTwo: View
    private lateinit var messageThree: View
    private lateinit var messageFour: View
    private lateinit var messageFive: View
    private lateinit var actionContainer: View
    private lateinit var enterButton: Button

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_role_choose_welcome, container, false)
        scrollView = view.findViewById(R.id.role_choose_welcome_scroll)
        messageOneRow = view.findViewById(R.id.role_choose_welcome_message_one_row)
        messageTwo = view.findViewById(R.id.role_choose_welcome_message_two)
        messageThree = view.findViewById(R.id.role_choose_welcome_message_three)
        messageFour = view.findViewById(R.id.role_choose_welcome_message_four)
        messageFive = view.findViewById(R.id.role_choose_welcome_message_five)
        actionContainer = view.findViewById(R.id.role_choose_welcome_action_container)
        enterButton = view.findViewById(R.id.role_choose_welcome_enter_btn)
        enterButton.setOnClickListener {
            RoleChooseGuideTracker.trackWithEmptyRoleId("guide_welcome_continue")
            Sdk.getInstance().taEvent("show_role_choose_welcome_confirm", null)
            showRoleChooseStepOneFragment()
        }
        // These enter events fire each time the view is created, not once per fragment instance.
        RoleChooseGuideTracker.trackWithEmptyRoleId("guide_welcome_enter")
        Sdk.getInstance().taEvent("show_role_choose_welcome", null)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        RoleChooseProgressStore.markStep(1)
        // This is posted so the reset runs after the first layout pass and puts the content back
        // at the top even if a scroll position was restored.
        scrollView.post {
            scrollView.scrollTo(0, 0)
        }
        // Hiding must come first, or the later targets would already show at full alpha when the
        // chain starts.
        prepareForReveal()
        startRevealSequence()
    }

    override fun onDestroyView() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    private fun prepareForReveal() {
        listOf(
            messageOneRow,
            messageTwo,
            messageThree,
            messageFour,
            messageFive,
            actionContainer,
        ).forEach { target ->
            target.visibility = View.INVISIBLE
            // INVISIBLE rather than GONE keeps each target's layout space, so the top and bottom
            // values read while scrolling stay fixed; 14 dp at density 3 starts a target 42 px
            // low.
            target.alpha = 0f
            target.translationY = dp(INITIAL_TRANSLATE_DP)
        }
    }

    private fun startRevealSequence() {
        val targets = listOf(
            messageOneRow,
            messageTwo,
            messageThree,
            messageFour,
            messageFive,
            actionContainer,
        )
        revealInOrder(0, targets)
    }

    private fun revealInOrder(index: Int, targets: List<View>) {
        // This stops the chain once the fragment is detached or all six targets are shown.
        if (!isAdded || index >= targets.size) {
            return
        }
        val target = targets[index]
        target.visibility = View.VISIBLE
        target.animate()
            .alpha(1f)
            .translationY(0f)
            .setDuration(REVEAL_DURATION_MS)
            .withEndAction {
                // Each step takes 240 ms of animation plus a 500 ms pause, so step k starts near k
                // × 740 ms; the action container at index 5 starts near 3700 ms.
                autoScrollForStep(index, target, targets.lastIndex)
                if (index < targets.lastIndex) {
                    handler.postDelayed({
                        revealInOrder(index + 1, targets)
                    }, REVEAL_INTERVAL_MS)
                }
            }
            .start()
    }

    private fun autoScrollForStep(index: Int, target: View, lastIndex: Int) {
        scrollView.post {
            // At density 2 with a 1600 px viewport, a last target ending at 2000 scrolls to 2000 −
            // (1600 − 40) = 440, and an earlier target with top 300 scrolls to 300 − 16 = 284;
            // max(0, …) keeps the offset from going negative.
            val targetScrollY = if (index == lastIndex) {
                // Keep last step anchored near bottom without over-scrolling.
                val contentBottom = target.bottom
                val viewportBottom = scrollView.height - dp(AUTO_SCROLL_BOTTOM_GAP_DP).toInt()
                max(0, contentBottom - viewportBottom)
            } else {
                // Smoothly bring the current step into the visible area.
                max(0, target.top - dp(AUTO_SCROLL_TOP_GAP_DP).toInt())
            }
            scrollView.smoothScrollTo(0, targetScrollY)
        }
    }

    /**
     * Returns pixels as a Float; the scroll callers truncate the value with toInt().
     */
    private fun dp(value: Int): Float {
        return value * resources.displayMetrics.density
    }

    companion object {
        private const val AUTO_SCROLL_TOP_GAP_DP = 8
        private const val AUTO_SCROLL_BOTTOM_GAP_DP = 20
        private const val INITIAL_TRANSLATE_DP = 14
        private const val REVEAL_DURATION_MS = 240L
        private const val REVEAL_INTERVAL_MS = 500L
    }
}
