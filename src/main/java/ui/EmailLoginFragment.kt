/*
 * Shows an email and password login screen with extra sign-in buttons, help and policy links, and
 * a loading shade that covers the form while a login is pending. onCreateView inflates the layout,
 * routes every tappable view through onClick and registers a login result listener that
 * onDestroyView removes again. Email login is validated in login() before the gateway is called,
 * and each path that shows the shade also has a callback that hides it or moves to the next
 * screen.
 */
package ui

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
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.welnevia.R
import com.welnevia.gateway.GatewayManager
import com.welnevia.model.RenralixUserInfo
import com.welnevia.ui.PasswordInputLayout
import com.welnevia.ui.showNextFragment
import com.unity3d.player.Helper
import com.selteto.common.net.HttpCallback

private const val TAG = "EmailLoginFragment"

class EmailLoginFragment : Fragment() , View.OnClickListener {

    /**
     * Kept after inflation so that showLoginShade can find the shade view from callbacks that fire
     * later.
     */
    private var rootView: View? = null
    private var passwordLayout: PasswordInputLayout? = null
    private var emailEt: EditText? = null


    /**
     * Gets the outcome of the provider logins started in onClick. Success moves on with
     * showNextFragment without hiding the shade, and an error hides the shade so the form can be
     * used again.
     */
    private val mLoginResultCallback = object : GatewayManager.LoginResultCallback {
        override fun onSuccess(userInfo: RenralixUserInfo?) {
            showNextFragment()
        }

        override fun onError(code: Int, message: String?) {
            showLoginShade(false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var fragmentView =  layoutInflater.inflate(R.layout.bamboo_core_email_login, container, false)
        rootView = fragmentView
        if (fragmentView != null) {
            fragmentView.findViewById<Button>(R.id.bamboo_core_email_login_btn).setOnClickListener(this::onClick)
            fragmentView.findViewById<ImageButton>(R.id.bamboo_core_email_back).setOnClickListener(this::onClick)
            // The shade gets a listener only to make it clickable. onClick has no branch for its
            // id, so while it is visible it takes taps without doing anything and keeps them from
            // reaching the form beneath.
            fragmentView.findViewById<FrameLayout>(R.id.bamboo_core_email_loading_shade).setOnClickListener(this::onClick)
            fragmentView.findViewById<TextView>(R.id.bamboo_core_email_forget_tv).setOnClickListener(this::onClick)
            fragmentView.findViewById<LinearLayout>(R.id.bamboo_core_email_google).setOnClickListener(this::onClick)
            fragmentView.findViewById<LinearLayout>(R.id.bamboo_core_email_facebook).setOnClickListener(this::onClick)

            val helpTip =  fragmentView.findViewById<TextView>(R.id.bamboo_core_email_help_tip_tv)
            helpTip.setOnClickListener(this::onClick)
            // The prompt and the link label are joined as two differently colored spans in one
            // TextView, so a tap anywhere on the text opens the help page.
            helpTip.text = Html.fromHtml("<font color = '#000000'> " +
                    fragmentView.resources.getText(R.string.LP_Need_help_Visit_our ) + " </font>" +
                    "<font color = '#53a0f8'>" +
                    fragmentView.resources.getText(R.string.LP_Help_Center ) +
                    "</font>"
            )

            val bottomTip = fragmentView.findViewById<TextView>(R.id.bamboo_core_email_bottom_tip_tv)
            bottomTip.text = Html.fromHtml(
                "<font color = '#000000'>" +
                        fragmentView.resources.getText(R.string.LP_By_joining_you_agree_our ) +
                        "</font>" +
                        "<font color = '#53a0f8'>" +
                        fragmentView.resources.getText(R.string.LP_Team_of_Servers_Arbitration_Agreement ) +
                        "</font>" +
                        "<font color = '#000000'>" +
                        fragmentView.resources.getText(R.string.LP_and_Privacy_Policy ) +
                        "</font>"
            )
            bottomTip.setOnClickListener(this::onClick)

            emailEt = fragmentView.findViewById<EditText>(R.id.bamboo_core_email_et)
            emailEt?.let {
                // Assigning the array replaces any input filters the layout already set on this
                // field.
                it.filters = arrayOf(Helper.emailInputFilter())
            }
            passwordLayout = fragmentView.findViewById<PasswordInputLayout>(R.id.bamboo_core_email_password)
        }
        // The listener is registered each time the view is created and removed in onDestroyView,
        // so results that arrive while no view exists are not delivered here.
        GatewayManager.getInstance().setLoginResultCallback(mLoginResultCallback)
        return fragmentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        GatewayManager.getInstance().removeLoginResultCallback(mLoginResultCallback)
    }

    override fun onClick(v: View?) {
        // A null view cannot be matched to an id, so the click is ignored.
        v ?: return

        when(v.id) {
            R.id.bamboo_core_email_back -> {
                findNavController().popBackStack()
            }
            R.id.bamboo_core_email_forget_tv -> {
                // 忘记密码
                findNavController().navigate(R.id.emailForgetPasswordFragment)
            }
            R.id.bamboo_core_email_login_btn -> {
                login()
            }
            R.id.bamboo_core_email_google -> {
                // The shade is shown before the gateway call, and the result comes back through
                // mLoginResultCallback, which then hides the shade or moves on.
                showLoginShade(true)
                GatewayManager.getInstance().loginWithType("Google");
            }
            R.id.bamboo_core_email_facebook -> {
                showLoginShade(true)
                GatewayManager.getInstance().loginWithType("Facebook");
            }
            R.id.bamboo_core_email_help_tip_tv -> {
                val uri = Uri.parse("https://www.publisher.example")
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
            R.id.bamboo_core_email_bottom_tip_tv -> {
                val uri = Uri.parse("https://www.publisher.example/privacy-policy.html")
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
        }
    }

    private fun login() {
        // A null here means the views were not found at inflation, and the login is then dropped
        // without any message.
        val email = emailEt?.text
        val password = passwordLayout?.getPassword()


        if (email == null || password == null) {
            return
        }

        val emailTrim = email.trim()

        // When Helper.checkEmail returns false, login stops here without showing the shade.
        if (!Helper.checkEmail(emailTrim.toString(), requireContext())) {
            return
        }

        // Only an empty password is rejected here, with a short toast, and any other length is
        // passed to the gateway.
        if (password.isEmpty()) {
            Toast.makeText(requireContext(), R.string.bamboo_core_invalid_password, Toast.LENGTH_SHORT).show()
            return
        }
        showLoginShade(true)
        // The keyboard is hidden once the input has passed validation, so it does not cover the
        // shade during the request.
        Helper.hideSoftInput(requireActivity())
        GatewayManager.getInstance().emailPasswordLogin(emailTrim.toString(), password, object : HttpCallback {
            override fun onFail(code: Int, errorMsg: String) {
                showLoginShade(false)
            }

            override fun onSuccess(json: String) {
                // Any answer, with or without an error code, hides the shade so the user can try
                // again.
                showLoginShade(false)
            }
        })
    }

    private fun showLoginShade(isShow : Boolean) {
        // Login callbacks may arrive off the main thread, so the visibility change is posted to
        // the UI thread. Once the fragment is detached there is no activity, and the change is
        // skipped.
        activity?.runOnUiThread {
            rootView?.let {
                it.findViewById<FrameLayout>(R.id.bamboo_core_email_loading_shade)?.apply {
                    visibility = if (isShow) View.VISIBLE else View.GONE
                }
            }
        }
    }
}
