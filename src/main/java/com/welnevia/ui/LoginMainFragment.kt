/*
 * Shows the login entry screen and turns button taps into a gateway login or a navigation step.
 * Guest, Google and Facebook taps show a loading shade and call GatewayManager.loginWithType, and
 * the registered result callback hides the shade again, moving on via showNextFragment on success.
 * The email buttons navigate straight to the register or login destinations. The callback is
 * registered in onCreateView and removed in onDestroyView, and taps closer than 500 ms apart are
 * dropped.
 */
package com.welnevia.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.welnevia.R
import com.welnevia.gateway.GatewayManager
import com.welnevia.model.RenralixUserInfo

class LoginMainFragment : Fragment(), View.OnClickListener {
    var rootView: View? = null

    /**
     * Both outcomes hide the shade first; an error leaves the user on this screen with no message
     * shown.
     */
    private val mLoginResultCallback = object : GatewayManager.LoginResultCallback {
        override fun onSuccess(userInfo: RenralixUserInfo) {
            showLoginShade(false)
            showNextFragment()
        }

        override fun onError(errorCode: Int, errorMsg: String) {
            showLoginShade(false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.bamboo_core_login_main, container, false)
        rootView?.let {
            it.findViewById<ImageView>(R.id.login_main_guest_iv).setOnClickListener(this)
            it.findViewById<TextView>(R.id.login_main_google).setOnClickListener(this)
            it.findViewById<TextView>(R.id.login_main_fb).setOnClickListener(this)
            it.findViewById<ImageView>(R.id.login_main_email_reg).setOnClickListener(this)
            it.findViewById<TextView>(R.id.login_main_email_login).setOnClickListener(this)
            // The shade is also a click target, but onClick has no branch for its id, so taps on
            // it do nothing beyond updating lastClickTime.
            it.findViewById<FrameLayout>(R.id.bamboo_core_main_loading_shade).setOnClickListener(this)

            val str =
                "<font color = '#000000'>" + it.resources.getText(R.string.LP_By_joining_you_agree_our) + "</font>" +
                        "<font color = '#53a0f8'>" + it.resources.getText(R.string.LP_Team_of_Servers_Arbitration_Agreement) + "</font>" +
                        "<font color = '#000000'>" + it.resources.getText(R.string.LP_and_Privacy_Policy) + "</font>"
        }
        GatewayManager.getInstance().setLoginResultCallback(mLoginResultCallback)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        GatewayManager.getInstance().removeLoginResultCallback(mLoginResultCallback)
    }

    /**
     * Starts at 0, so the first tap always passes the 500 ms check.
     */
    private var lastClickTime: Long = 0

    override fun onClick(v: View?) {
        if (v == null) return

        //防止按钮连击
        val currTime = System.currentTimeMillis()
        // Example: taps at 1000 and 1300 ms differ by 300, so the second is ignored and
        // lastClickTime stays 1000; a tap at 1600 differs by 600 and is accepted.
        if (currTime - lastClickTime < 500) {
            return
        }
        lastClickTime = currTime

        val id = v.id
        // Only the three gateway logins show the shade, since only they end in the callback that
        // hides it; the email branches leave the screen instead.
        if (id == R.id.login_main_guest_iv) {
            // 游客登录
            showLoginShade(true)
            GatewayManager.getInstance().loginWithType("Guest")
        } else if (id == R.id.login_main_google) {
            // Google 登录
            showLoginShade(true)
            GatewayManager.getInstance().loginWithType("Google")
        } else if (id == R.id.login_main_fb) {
            // Facebook 登录
            showLoginShade(true)
            GatewayManager.getInstance().loginWithType("Facebook")
        } else if (id == R.id.login_main_email_reg) {
            // 邮箱注册
            findNavController().navigate(R.id.emailRegisterFragment)
        } else if (id == R.id.login_main_email_login) {
            // 邮箱登录
            findNavController().navigate(R.id.emailLoginFragment)
        }
    }

    private fun showLoginShade(isShow: Boolean) {
        // This runs on the UI thread even when called from a callback. If the fragment is detached
        // or rootView is null it does nothing.
        activity?.runOnUiThread {
            val loadingShade = rootView?.findViewById<FrameLayout>(R.id.bamboo_core_main_loading_shade)
            loadingShade?.visibility = if (isShow) View.VISIBLE else View.GONE
        }
    }
}
