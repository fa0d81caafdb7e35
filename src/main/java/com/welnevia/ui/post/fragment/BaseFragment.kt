/*
 * Gives fragments the activity's shared PostViewModel, removes a fragment when that model signals
 * destruction, and offers toast helpers that do nothing once the fragment is detached.
 */
package com.welnevia.ui.post.fragment

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.welnevia.ui.post.fragment.viewmodel.PostViewModel
import com.selteto.common.ui.removeFragment

open class BaseFragment : Fragment() {

    /**
     * Because it is scoped to the activity, every fragment there gets the same instance. The first
     * access needs an attached fragment, since requireActivity throws otherwise.
     */
    val postViewModel: PostViewModel by lazy {
        ViewModelProvider(requireActivity())[PostViewModel::class.java]
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Subclasses that override onViewCreated must call super, or this removal observer is
        // never registered.
        postViewModel.getDestroyPostViewModel().observe(viewLifecycleOwner) {
            if(it) {
                removeFragment(this@BaseFragment)
            }
        }
    }

    fun showToast(@StringRes strId: Int) {
        if (isAdded) {
            Toast.makeText(requireContext(), strId, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Shows the string followed by a space and the code; for example, code 500 shows the text and
     * then 500.
     */
    fun showToast(@StringRes strId: Int, code: Int) {
        if (isAdded) {
            val message = getString(strId) + " " + code
            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
        }
    }

    protected fun showToast(message: String) {
        if (isAdded) {
            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
        }
    }
}
