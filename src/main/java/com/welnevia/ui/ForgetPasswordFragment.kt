/*
 * The password-reset screen: the user enters an email, a code sent to that email and a new
 * password, and submits them to GatewayManager. Views are looked up once in onCreateView and kept
 * in fields, and one onClick handles back, send-code and submit. Submit checks email, password and
 * code in that order and stops at the first failure. It then shows a loading shade, hides the
 * keyboard and sends the request. A response with code 0 shows a success toast and navigates to
 * the email login screen; any other response shows the server's message.
 */
package com.welnevia.ui

import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.welnevia.R
import com.welnevia.gateway.GatewayManager
import com.unity3d.player.Helper
import com.selteto.common.helper.JSONHelper
import com.selteto.common.net.HttpCallback

class ForgetPasswordFragment : Fragment(), View.OnClickListener {

    private var emailEt: EditText? = null
    private var passwordEt: PasswordInputLayout? = null
    private var codeEt: EditText? = null

    private var rootView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.bamboo_core_forget_password, container, false)
        rootView?.let {
            it.findViewById<ImageButton>(R.id.bamboo_core_forget_back)
                .setOnClickListener(this::onClick)
            it.findViewById<TextView>(R.id.bamboo_core_forget_get_code)
                .setOnClickListener(this::onClick)
            it.findViewById<Button>(R.id.bamboo_core_forget_btn)
                .setOnClickListener(this::onClick)
            it.findViewById<FrameLayout>(R.id.bamboo_core_forget_loading_shade)
                .setOnClickListener(this::onClick)
            emailEt = it.findViewById(R.id.bamboo_core_forget_email_et)
            emailEt?.let { email -> email.filters = arrayOf(Helper.emailInputFilter()) }
            passwordEt = it.findViewById(R.id.bamboo_core_forget_pw_ll)
            codeEt = it.findViewById(R.id.bamboo_core_forget_code_et)
        }
        return rootView
    }

    override fun onClick(v: View?) {
        // A null view returns here before any branch runs.
        val id = v?.id ?: return
        when (id) {
            R.id.bamboo_core_forget_back -> {
                findNavController().popBackStack()
            }

            R.id.bamboo_core_forget_get_code -> {
                // The cast requires the get-code view to be a CountDownTextView in the layout; the
                // lookup above as TextView works because TextView is its superclass.
                sendCode(v as CountDownTextView)
            }

            R.id.bamboo_core_forget_btn -> {
                forgetPassword()
            }
        }
    }

    private fun sendCode(countDownTextView: CountDownTextView) {
        // Trimming chars up to ' ' removes spaces and control characters at both ends, as
        // String.trim does.
        val email = emailEt!!.text.toString().trim { it <= ' ' }
        if (!Helper.checkEmail(email, requireContext())) {
            return
        }
        //显示倒计时
        countDownTextView.countDown()
        //发送请求
        GatewayManager.getInstance().sendEmailCode(email, object : HttpCallback {
            // The response is ignored, so the countdown started above runs whether or not the code
            // was sent.
            override fun onSuccess(json: String?) {
            }

            override fun onFail(code: Int, msg: String?) {
            }

        })
    }

    /**
     * 忘记密码
     */
    private fun forgetPassword() {
        //检测邮箱
        val email = emailEt!!.text.toString().trim { it <= ' ' }
        if (!Helper.checkEmail(email, context)) {
            return
        }
        //检测密码
        val password = passwordEt!!.password
        if (!Helper.checkPassword(password, context)) {
            return
        }
        val code = codeEt!!.text.toString().trim { it <= ' ' }
        if (!Helper.checkCode(code, context)) {
            return
        }
        // The shade is shown before the request and hidden in both callbacks.
        showLoginShade(true)
        Helper.hideSoftInput(requireActivity())
        GatewayManager.getInstance().forgetPassword(email, code, password, object : HttpCallback {
            override fun onSuccess(json: String) {
                showLoginShade(false)
                // If the fragment was detached before the response, it stops here, after the
                // null-safe shade call.
                val host = activity ?: return
                val jsonHelper = JSONHelper(json)
                // A missing code field reads as -1, which is handled as a failure.
                if (jsonHelper.getInt("code", -1) == 0) {
                    showToast(host.getString(R.string.bamboo_core_password_changed_succ))

                    // Navigation is posted to the UI thread because the HTTP callback may run on
                    // another thread.
                    host.runOnUiThread { safeFragmentNavigate(R.id.emailLoginFragment) }
                } else {
                    val message = jsonHelper.getString("message")
                    showToast(message)
                }
            }

            override fun onFail(code: Int, errorMsg: String) {
                showLoginShade(false)
                showToast(errorMsg)
            }
        })
    }

    private fun showToast(msg: String) {
        // The helpers post to the UI thread so callbacks can call them from any thread.
        // Nothing is shown if the fragment is detached when the response arrives.
        val host = activity ?: return
        host.runOnUiThread {
            Toast.makeText(
                host, msg,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun showLoginShade(isShow: Boolean) {
        // Does nothing when detached; the view lookup and the visibility change both run on the UI
        // thread.
        activity?.runOnUiThread {
            val view =
                rootView?.findViewById<FrameLayout>(R.id.bamboo_core_forget_loading_shade)
            view?.visibility = if (isShow) View.VISIBLE else View.GONE
        }
    }
}
