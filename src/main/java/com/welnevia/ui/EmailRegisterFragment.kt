/*
 * Runs the e-mail sign-up screen. onCreateView inflates the layout, points every tappable view at
 * the one onClick dispatcher and keeps the input fields, and onClick routes each tap by view id.
 * Sending a code and registering both validate input through Helper and stop silently at the first
 * failed check, before any request is made. Registration raises a loading shade, calls the
 * gateway, and on code 0 toasts and moves to the login screen. Gateway callbacks may arrive off
 * the main thread, so every view change and toast goes through runOnUiThread.
 */
@file:JvmName("EmailRegisterFragmentKt")

package com.welnevia.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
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

/**
 * Private to this file, so it does not clash with other TAG constants in the package.
 */
private const val TAG = "EmailRegisterFragment"

/**
 * E-mail register screen: the code is sent to the address, then address, password and code are
 * registered, and the e-mail login screen follows.
 */
class EmailRegisterFragment : Fragment(), View.OnClickListener {

    /**
     * Set in onCreateView and read with !! in sendCode and register, which run only from taps on
     * the inflated view.
     */
    private var emailEt: EditText? = null
    private var passwordLayout: PasswordInputLayout? = null
    private var codeEt: EditText? = null

    /**
     * Kept so showLoginShade can still reach the shade when a request returns later.
     */
    private var rootView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.bamboo_core_email_reg, container, false)
        rootView?.let {
            it.findViewById<ImageButton>(R.id.bamboo_core_email_reg_back).setOnClickListener(this::onClick)
            it.findViewById<TextView>(R.id.bamboo_core_email_reg_get_code).setOnClickListener(this::onClick)
            it.findViewById<Button>(R.id.bamboo_core_email_reg_btn).setOnClickListener(this::onClick)
            it.findViewById<TextView>(R.id.bamboo_core_email_reg_tip_tv).setOnClickListener(this::onClick)
            // The shade takes taps while a request runs; onClick has no branch for it.
            it.findViewById<FrameLayout>(R.id.bamboo_core_email_reg_loading_shade).setOnClickListener(this::onClick)
            val bottomTip = it.findViewById<TextView>(R.id.bamboo_core_email_reg_bottom_tip_tv)
            // Joins three string resources into one line, with the middle part coloured like a
            // link. A tap anywhere on this TextView, not only the coloured part, opens the policy
            // page.
            bottomTip.text = Html.fromHtml(
                "<font color = '#000000'>" + it.resources.getText(R.string.LP_By_joining_you_agree_our) + "</font>" +
                        "<font color = '#53a0f8'>" + it.resources.getText(R.string.LP_Team_of_Servers_Arbitration_Agreement) + "</font>" +
                        "<font color = '#000000'>" + it.resources.getText(R.string.LP_and_Privacy_Policy) + "</font>"
            )
            bottomTip.setOnClickListener(this::onClick)
            emailEt = it.findViewById(R.id.bamboo_core_email_reg_et)
            // Replaces any filters from the layout with Helper's single e-mail filter.
            emailEt?.let { email -> email.filters = arrayOf(Helper.emailInputFilter()) }
            passwordLayout = it.findViewById(R.id.bamboo_core_email_reg_password)
            codeEt = it.findViewById(R.id.bamboo_core_email_reg_code_et)
        }
        return rootView
    }

    override fun onClick(v: View?) {
        // A null view does nothing, and so does an id with no matching branch.
        val id = v?.id ?: return
        when (id) {
            R.id.bamboo_core_email_reg_back -> {
                findNavController().popBackStack()
            }

            R.id.bamboo_core_email_reg_get_code -> {
                // The cast relies on the layout declaring this view as a CountDownTextView; any
                // other type throws ClassCastException.
                sendCode(v as CountDownTextView)
            }

            R.id.bamboo_core_email_reg_btn -> {
                register()
            }

            R.id.bamboo_core_email_reg_tip_tv -> {
                // 已有账号，去登录
                safeFragmentNavigate(R.id.emailLoginFragment)
            }

            R.id.bamboo_core_email_reg_bottom_tip_tv -> {
                val uri = Uri.parse("https://www.publisher.example/privacy-policy.html")
                // Throws ActivityNotFoundException when no installed app handles ACTION_VIEW for
                // the URI.
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
        }
    }

    private fun sendCode(countDownTextView: CountDownTextView) {
        // trim with it <= ' ' drops spaces and control characters at both ends, the same way
        // Java's String.trim does.
        val email = emailEt!!.text.toString().trim { it <= ' ' }
        if (!Helper.checkEmail(email, requireContext())) {
            return
        }
        //显示倒计时
        countDownTextView.countDown()
        //发送请求
        GatewayManager.getInstance().sendEmailCode(email, object : HttpCallback {
            // Both callbacks are empty, so the countdown runs whatever the send result is.
            override fun onSuccess(json: String?) {
            }

            override fun onFail(code: Int, msg: String?) {
            }
        })
    }

    /**
     * 注册
     */
    private fun register() {
        val email = emailEt!!.text.toString().trim { it <= ' ' }
        if (!Helper.checkEmail(email, context)) {
            return
        }
        val password = passwordLayout!!.password
        if (!Helper.checkPassword(password, context)) {
            return
        }
        val code = codeEt!!.text.toString().trim { it <= ' ' }
        if (!Helper.checkCode(code, context)) {
            return
        }
        // The shade goes up before the keyboard is hidden and the request starts, so later taps
        // land on the shade and not on the form.
        showLoginShade(true)
        Helper.hideSoftInput(requireActivity())
        GatewayManager.getInstance().emailRegister(email, code, password, object : HttpCallback {
            override fun onSuccess(json: String) {
                showLoginShade(false)
                // If the fragment was detached while the request ran, the response is dropped
                // after the shade call.
                val act = activity ?: return
                // A body without a numeric code reads -1 and so takes the failure branch, which
                // passes that code to codeToString with core_login_fail as the fallback.
                val result = JSONHelper(json).getInt("code", -1)
                if (result == 0) {
                    showToast(act.getString(R.string.bamboo_core_register_success))
                    // Navigation touches the fragment manager, so it is posted to the UI thread
                    // like the toast.
                    act.runOnUiThread { safeFragmentNavigate(R.id.emailLoginFragment) }
                } else {
                    showToast(codeToString(result, null, R.string.core_login_fail))
                }
            }

            override fun onFail(code: Int, errorMsg: String?) {
                showLoginShade(false)
                showToast(codeToString(code, errorMsg, R.string.core_login_fail))
            }
        })
    }

    /**
     * Callable from gateway callback threads; the message is dropped when the fragment has no
     * activity.
     */
    private fun showToast(msg: String) {
        val act = activity ?: return
        act.runOnUiThread {
            Toast.makeText(act, msg, Toast.LENGTH_SHORT).show()
        }
    }

    private fun showLoginShade(isShow: Boolean) {
        activity?.runOnUiThread {
            // The shade is looked up again on each call, so a destroyed view simply does nothing.
            rootView?.findViewById<FrameLayout>(R.id.bamboo_core_email_reg_loading_shade)?.visibility =
                if (isShow) View.VISIBLE else View.GONE
        }
    }
}
