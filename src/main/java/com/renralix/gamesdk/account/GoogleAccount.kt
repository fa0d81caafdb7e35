/*
 * Signs a player in with Google through the Android Credential Manager and turns the returned ID
 * token into the SDK's UserInfo. Login and bind both start with getCredential, which builds a Sign
 * in with Google request from a string resource, runs it in a main-thread coroutine and passes the
 * response to handleSignIn, which checks the credential type and calls toUserInfo. Login reports
 * the result to both the caller and the SDK-wide login callback. Bind first copies the Google
 * details onto the shared account and passes that account to HttpClient.bindGoogle. Logout clears
 * the stored credential state.
 */
package com.renralix.gamesdk.account

import android.content.Context
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.renralix.gamesdk.Gamesdk
import com.renralix.gamesdk.R
import com.renralix.gamesdk.common.Helper
import com.renralix.gamesdk.net.HttpClient
import com.selteto.common.model.ThirdPartyUserInfo
import com.selteto.common.model.UserInfo
import com.selteto.common.net.HttpCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GoogleAccount(val context: Context) : AccountInterface() {

    /**
     * Lazy, so the SDK-wide login callback is read from Gamesdk the first time a login result
     * arrives, not when this object is built.
     */
    private val loginCallback by lazy {
        Gamesdk.getInstance().getLoginCallback()
    }

    override fun onBind(callback: Gamesdk.AccountBindCallback, vararg data: Any) {
        getCredential(object : AccountCompleteCallback {
            override fun onSuccess(userInfo: UserInfo) {
                // bindGoogle is given the shared account's UserInfo rather than the new one, so
                // the Google details must be copied onto it before the request.
                Account.getInstance().getUserInfo().setThirdPartyUserInfo(userInfo.getThirdPartyUserInfo())
                HttpClient.bindGoogle(Account.getInstance().getUserInfo(), object : HttpCallback {
                    override fun onSuccess(json: String?) {
                        callback.onSuccess(userInfo, userInfo.getThirdPartyUserInfo())
                    }

                    override fun onFail(code: Int, msg: String) {
                        // Prefers text from Helper.matchString for the code and falls back to the
                        // given message when that is null or empty; the caller always receives -1
                        // as the code.
                        var message = Helper.matchString(code)
                        if (null == message || message.isEmpty()) {
                            message = msg
                        }
                        callback.onFail(-1, message)
                    }
                })
            }

            override fun onFail(code: Int, msg: String?) {
                callback.onFail(code, msg)
            }

            override fun onCancel() {
                callback.onCancel()
            }
        })
    }


    /**
     * Each outcome goes first to the caller and then to the SDK-wide login callback; on failure
     * the original code is replaced by -1.
     */
    override fun onLogin(callback: AccountCompleteCallback, vararg data: Any) {
        getCredential(object : AccountCompleteCallback {
            override fun onSuccess(userInfo: UserInfo?) {
                callback.onSuccess(userInfo)
                loginCallback.onSuccess(userInfo)
            }

            override fun onFail(code: Int, msg: String?) {
                callback.onFail(-1, msg)
                loginCallback.onFail(-1, msg)
            }

            override fun onCancel() {
                callback.onCancel()
                loginCallback.onCancel()
            }

        })
    }

    override fun onLogout(callback: AccountCompleteCallback) {
        // After the suspending clear finishes, the callback runs on the main thread. Only
        // ClearCredentialException is caught; on success null is passed as the user info.
        CoroutineScope(Dispatchers.Main).launch {
            val credentialManager = CredentialManager.create(context)
            val clearCredentialState = ClearCredentialStateRequest()
            try {
                credentialManager.clearCredentialState(clearCredentialState)
            } catch (e: ClearCredentialException) {
                e.printStackTrace()
                // Concatenating with "" turns a null exception message into the text "null"
                // instead of passing null.
                callback.onFail(-1, "" + e.message)
                return@launch
            }
            callback.onSuccess(null)
        }
    }


    private fun getCredential(callback: AccountCompleteCallback) {
        // An empty client id fails at once, before any coroutine or system UI is started.
        val clientId = context.getString(R.string.google_request_id_token)
        if (clientId.isEmpty()) {
            callback.onFail(-1,"Google service id is empty")
            return
        }

        val signInWithGoogleOption: GetSignInWithGoogleOption =
            GetSignInWithGoogleOption.Builder(clientId).build()

        val request = GetCredentialRequest.Builder()
            .addCredentialOption(signInWithGoogleOption)
            .build()
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val credentialManager = CredentialManager.create(context)
                val result =
                    credentialManager.getCredential(context, request)
                handleSignIn(result, callback)
            } catch (e: GetCredentialException) {
                // Cancellation maps to onCancel. A missing credential and every other
                // GetCredentialException map to onFail with -1, and only the general case prints
                // the stack trace.
                if (e is NoCredentialException) {
                    // No stored credential: report the failure
                    callback.onFail(-1, "" + e.message)
                } else if (e is GetCredentialCancellationException) {
                    callback.onCancel()
                } else {
                    e.printStackTrace()
                    callback.onFail(-1,"" + e.message)
                }
            }
        }
    }


    private fun handleSignIn(result: GetCredentialResponse, callback: AccountCompleteCallback) {
        val credential = result.credential
        // A Google ID token arrives as a CustomCredential tagged with a type string. Any other
        // type is rejected, and the message includes that type or the credential's class name.
        if (credential is CustomCredential) {
            if (credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                // The catch covers a failed createFrom parse and any exception thrown by
                // toUserInfo or by callback.onSuccess itself, so any of these ends in onFail.
                try {
                    val googleIdTokenCredential =
                        GoogleIdTokenCredential.createFrom(credential.data)
                    callback.onSuccess(toUserInfo(googleIdTokenCredential))
                } catch (e: Exception) {
                    e.printStackTrace()
                    callback.onFail(-1,"Login failure " + e.message)
                }
            } else {
                callback.onFail(-1,"The account type is not supported " + credential.type)
            }
        } else {
            callback.onFail(-1, "The account type is not supported " + credential.javaClass.name)
        }
    }

    /**
     * The type and the account type are both set to "Google". The loading indicator is hidden
     * here, so it is hidden only on the success path and no failure branch hides it.
     */
    private fun toUserInfo(googleIdTokenCredential: GoogleIdTokenCredential): UserInfo {
        val thirdPartyUserInfo = ThirdPartyUserInfo()
        thirdPartyUserInfo.setType("Google")
        thirdPartyUserInfo.setToken(googleIdTokenCredential.idToken)
        thirdPartyUserInfo.setUID(googleIdTokenCredential.id)
        thirdPartyUserInfo.setName(googleIdTokenCredential.displayName)
        val userInfo = UserInfo()
        userInfo.setThirdPartyUserInfo(thirdPartyUserInfo)
        userInfo.setAccountType("Google")
        Account.setUserName(userInfo)
        Gamesdk.getInstance().getGameWindowManager().hideLoading()
        return userInfo
    }
}
