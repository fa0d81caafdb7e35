/*
 * Shows the account-binding panel inside BaseFragment's frame. It fills in the current user's
 * nickname and id, then loads the list of platforms already bound, either from the arguments or
 * from a bindList request, and handleBindList greys out those rows. Google and Facebook taps go
 * through Account.bind in bindAccount. The email row switches to a form where sendBindEmailCode
 * requests a code and bindEmail submits it. A shared Timer drives a resend countdown on the Get
 * button until onChildDestroy cancels it, and outcomes are passed on to the window manager's
 * mBindCallback.
 */
package com.renralix.gamesdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnevia.config.UserConfigKt;
import com.renralix.gamesdk.Gamesdk;
import com.renralix.gamesdk.R;
import com.renralix.gamesdk.account.Account;
import com.renralix.gamesdk.common.Helper;
import com.renralix.gamesdk.net.HttpClient;
import com.selteto.common.helper.StringHelper;
import com.selteto.common.model.ThirdPartyUserInfo;
import com.selteto.common.model.UserInfo;
import com.selteto.common.net.HttpCallback;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountBindFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "AccountBindWindow";

    private View mRootView;
    private EditText mEmailEt;
    /**
     * Seconds left before another code can be requested; each timer tick shows this value and then
     * decrements it, and it is reset to 59 when the countdown ends.
     */
    private int mResendTime = 59;
    /**
     * Raw bind-list response, kept only after it parsed with a list array, so onSaveInstanceState
     * can store it.
     */
    private String mBindListJSON;
    /**
     * Current countdown task; every successful code send cancels the old one and replaces it.
     */
    private TimerTask timerTask;
    /**
     * One Timer per fragment runs the countdown off the main thread; onChildDestroy cancels it.
     */
    private final Timer mTimer = new Timer();

    @Override
    public View onChildCreate(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflating with a non-null parent attaches the layout and returns the parent itself, so
        // rootView is BaseFragment's content frame, not the layout's own root.
        View rootView = inflater.inflate(R.layout.renralix_game_sdk_bind, parent);
        mRootView = rootView;

        final ImageView avatar = rootView.findViewById(R.id.renralix_game_sdk_bind_avatar);
        // Clips the avatar to a rectangle with 30-pixel corner radii; setClipToOutline below is
        // what makes the outline actually cut the drawing.
        avatar.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0,0, view.getWidth(), view.getHeight(), 30);
            }
        });
        avatar.setClipToOutline(true);

        TextView nameView = rootView.findViewById(R.id.renralix_game_sdk_name);
        nameView.setText(UserConfigKt.getMassUser().getNickname());

        // Fills the string resource template with the user id through String.format.
        String uid = String.format(Helper.getString(R.string.renralix_game_sdk_bind_id), UserConfigKt.getMassUser().getUserId());
        TextView uidView = rootView.findViewById(R.id.renralix_game_sdk_uid);
        uidView.setText(uid);

        // A listener on the content frame takes taps inside the panel, and onClick matches none of
        // its ids for it, so those taps do nothing instead of reaching the outer frame that closes
        // every SDK fragment.
        rootView.setOnClickListener(this);
        rootView.findViewById(R.id.renralix_game_sdk_bind_google).setOnClickListener(this);
        rootView.findViewById(R.id.renralix_game_sdk_bind_facebook).setOnClickListener(this);
        rootView.findViewById(R.id.game_sdk_code_get).setOnClickListener(this);
        rootView.findViewById(R.id.game_sdk_verify_email_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.game_sdk_verify_email).setOnClickListener(this);
        rootView.findViewById(R.id.renralix_game_sdk_bind_email).setOnClickListener(this);

        mEmailEt = rootView.findViewById(R.id.game_sdk_account_bind_account);

        // Prefills the email and code fields from the arguments bundle, under the same keys that
        // onSaveInstanceState writes.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String email = bundle.getString("Email");
            String code = bundle.getString("Code");
            if (email != null) {
                mEmailEt.setText(email);
            }
            if (code != null) {
                EditText verificationEt = rootView.findViewById(R.id.game_sdk_phone_reg_verification);
                verificationEt.setText(code);
            }
        }

        // Without a logged-in user a login is started and no bind list is loaded, so every
        // platform row stays enabled.
        if (Account.getInstance().getUserInfo() == null) {
            Gamesdk.getInstance().login(-1);
        } else {
            // With an arguments bundle the list comes from its BindListJSON string and no request
            // is made; otherwise it is fetched behind the progress bar, and a failed fetch only
            // hides the bar.
            if (bundle != null) {
                handleBindList(bundle.getString("BindListJSON"), rootView);
            } else {
                showProgressBar(true);
                HttpClient.bindList(Account.getInstance().getUserInfo(), new HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        showProgressBar(false);
                        handleBindList(result, rootView);
                    }

                    @Override
                    public void onFail(int code, String message) {
                        showProgressBar(false);
                    }
                });
            }
        }

        return rootView;
    }

    /**
     * Parses the bind-list JSON and disables the row of each bound platform; for example
     * {"data":{"totalCount":1,"list":[{"third_plat":"google"}]}} marks the status secure and greys
     * the Google row, icon and name. Missing data or a zero totalCount returns before the status
     * changes. Any exception is caught and printed, and rows handled before it stay disabled.
     */
    private void handleBindList(String result, View rootView) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            final JSONObject dataJsonObject = jsonObject.optJSONObject("data");
            if (dataJsonObject == null) {
                return;
            }

            int totalCount = dataJsonObject.optInt("totalCount");
            if (totalCount == 0) {
                return;
            }

            // The status turns secure as soon as totalCount is non-zero, even if the list array
            // turns out to be missing.
            TextView status = rootView.findViewById(R.id.renralix_game_sdk_bind_status);
            status.setText(R.string.renralix_game_sdk_bind_status_secure);

            final JSONArray jsonArray = dataJsonObject.optJSONArray("list");
            if (jsonArray == null) {
                return;
            }
            mBindListJSON = result;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemJson = jsonArray.getJSONObject(i);
                String value = itemJson.optString("third_plat");
                // 0 google, 1 facebook, 2 meta, 3 email
                int loginPlat = -1;
                // Unknown third_plat values keep loginPlat at -1, which matches no case below, so
                // nothing is disabled for them.
                switch (value) {
                    case "google":
                        loginPlat = 0;
                        break;
                    case "facebook":
                        loginPlat = 1;
                        break;
                    case "meta":
                        loginPlat = 2;
                        break;
                    case "email":
                        loginPlat = 3;
                        break;
                }
                switch (loginPlat) {
                    case 0:
                        View google = rootView.findViewById(R.id.renralix_game_sdk_bind_google);
                        google.setEnabled(false);

                        View googleIcon = rootView.findViewById(R.id.renralix_game_sdk_bind_google_icon);
                        googleIcon.setEnabled(false);

                        TextView googleName = rootView.findViewById(R.id.renralix_game_sdk_bind_google_name);
                        googleName.setEnabled(false);
                        // Dims the name text to show this platform is already bound.
                        googleName.setTextColor(Color.parseColor("#48000000"));

                        ImageView googlegetIcon = rootView.findViewById(R.id.renralix_game_sdk_bind_google_icon);
                        googlegetIcon.setImageResource(R.drawable.renralix_game_google_gray);
                        break;
                    // Both facebook and meta bindings disable the same Facebook row.
                    case 1:
                    case 2:
                        View facebook = rootView.findViewById(R.id.renralix_game_sdk_bind_facebook);
                        facebook.setEnabled(false);

                        View facebookIcon = rootView.findViewById(R.id.renralix_game_sdk_bind_fb_icon);
                        facebookIcon.setEnabled(false);

                        TextView facebookName = rootView.findViewById(R.id.renralix_game_sdk_bind_fb_name);
                        facebookName.setEnabled(false);
                        facebookName.setTextColor(Color.parseColor("#48000000"));

                        ImageView facebookgetIcon = rootView.findViewById(R.id.renralix_game_sdk_bind_fb_icon);
                        facebookgetIcon.setImageResource(R.drawable.renralix_game_fb_gray);
                        break;
                    case 3:
                        View email = rootView.findViewById(R.id.renralix_game_sdk_bind_email);
                        email.setEnabled(false);

                        ImageView emailIcon = rootView.findViewById(R.id.renralix_game_sdk_bind_email_icon);
                        emailIcon.setImageResource(R.drawable.renralix_game_sdk_email_gray);

                        TextView emailName = rootView.findViewById(R.id.renralix_game_sdk_bind_email_name);
                        emailName.setEnabled(false);
                        emailName.setTextColor(Color.parseColor("#48000000"));
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the form and the bind list only when the app config enables email accounts; empty
        // strings are not written, so their keys are then absent.
        if (mRootView != null && getWindowManager().getAppConfig().isEnableEmailAccount()) {
            String email = mEmailEt.getText().toString();
            EditText verificationEt = mRootView.findViewById(R.id.game_sdk_phone_reg_verification);
            String verication = verificationEt.getText().toString();
            if (!TextUtils.isEmpty(email)) {
                outState.putString("Email", email);
            }
            if (!TextUtils.isEmpty(verication)) {
                outState.putString("Code", verication);
            }
            if (mBindListJSON != null && mBindListJSON.length() > 0) {
                outState.putString("BindListJSON", mBindListJSON);
            }
        }
    }

    @Override
    public void onChildDestroy() {
        // Stops the countdown so no further tick runs after the view is gone, then hides the
        // keyboard still tied to the email field.
        if (timerTask != null) {
            timerTask.cancel();
        }
        mTimer.cancel();

        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mEmailEt.getWindowToken(), 0);
    }

    @Override
    protected void onOutsideBlankClick() {
        if (getWindowManager().mBindCallback != null) {
            getWindowManager().mBindCallback.onCancel();
        }
    }

    /**
     * Toasts are skipped once the fragment is detached, because network callbacks can arrive after
     * that point, when getContext returns null.
     */
    private void toast(int resId) {
        if (isAdded()) {
            Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
        }
    }

    private void toast(String msg) {
        if (isAdded()) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // The type passed to Account.bind (1 for Google, 2 for Facebook) uses its own numbering,
        // not the loginPlat values in handleBindList.
        if (v.getId() == R.id.renralix_game_sdk_bind_google) {
            bindAccount((Activity) v.getContext(), 1);
        } else if (v.getId() == R.id.renralix_game_sdk_bind_facebook) {
            bindAccount((Activity) v.getContext(), 2);
        } else if (v.getId() == R.id.renralix_game_sdk_bind_email) {
            switchLayout();
        } else if (v.getId() == R.id.game_sdk_verify_email_cancel) {
            switchLayout();
        } else if (v.getId() == R.id.game_sdk_verify_email) {
            String email = mEmailEt.getText().toString();
            String code = ((EditText) getView().findViewById(R.id.game_sdk_phone_reg_verification)).getText().toString();
            if (!StringHelper.isEmail(email)) {
                toast(R.string.renralix_game_sdk_email_format_error);
                return;
            }
            // Codes of 4 to 8 characters pass: "12345" is sent, while "123" is rejected with a
            // toast before any request.
            if (code.length() < 4 || code.length() > 8) {
                toast(R.string.renralix_game_sdk_email_code_error);
                return;
            }
            // bindEmail hides this progress bar in both of its callbacks.
            showProgressBar(true);
            bindEmail(email, code);
        } else if (v.getId() == R.id.game_sdk_code_get) {
            String email = mEmailEt.getText().toString();
            if (!StringHelper.isEmail(email)) {
                toast(R.string.renralix_game_sdk_email_format_error);
                return;
            }
            // Focus moves to the code field right away so the user can type the code while the
            // request runs.
            mEmailEt.clearFocus();
            EditText codeInput = getView().findViewById(R.id.game_sdk_phone_reg_verification);
            codeInput.requestFocus();

            showProgressBar(true);
            HttpClient.sendBindEmailCode(email, new HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    showProgressBar(false);

                    // The countdown starts only after the server accepts the send and while the
                    // fragment is still attached.
                    if (AccountBindFragment.this.isAdded()) {
                        final TextView codeTv = getView().findViewById(R.id.game_sdk_code_get);
                        if (timerTask != null) {
                            timerTask.cancel();
                        }
                        // The TimerTask runs on the Timer's background thread, so each tick posts
                        // its UI changes to the view. With a 1000 ms delay and period, ticks 1 to
                        // 59 show 59 down to 1 and disable the button, and tick 60, about 60
                        // seconds in, re-enables Get and resets the counter.
                        timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                getView().post(() -> {
                                    if (mResendTime <= 0) {
                                        codeTv.setText(R.string.renralix_game_sdk_get);
                                        codeTv.setTextColor(Color.parseColor("#FF4ED5B2"));
                                        codeTv.setEnabled(true);
                                        mResendTime = 59;
                                        // Cancelling only the task ends its ticks; the Timer
                                        // itself stays usable for the next send.
                                        timerTask.cancel();
                                    } else {
                                        String resendTextTemplate = Helper.getString(R.string.renralix_game_sdk_sms_resend);
                                        codeTv.setText(String.format(resendTextTemplate, mResendTime));
                                        codeTv.setTextColor(Color.parseColor("#33000000"));
                                        codeTv.setEnabled(false);
                                        mResendTime--;
                                    }
                                });
                            }
                        };

                        mTimer.schedule(timerTask, 1000, 1000);
                    }
                }

                @Override
                public void onFail(int code, String message) {
                    showProgressBar(false);
                    toast(message);
                }
            });
        }
    }

    /**
     * Binds the email to the current user with the entered code; on success the panel closes and
     * the callback receives the current user and a newly constructed ThirdPartyUserInfo.
     */
    private void bindEmail(String email, String code) {
        HttpClient.bindEmail(Account.getInstance().getUserInfo().getUserID(), email, code, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                showProgressBar(false);
                popBackStack();
                toast(R.string.renralix_game_sdk_bind_success);
                if (getWindowManager().mBindCallback != null) {
                    getWindowManager().mBindCallback.onSuccess(Account.getInstance().getUserInfo(), new ThirdPartyUserInfo());
                }
            }

            @Override
            public void onFail(int code, String message) {
                showProgressBar(false);
                toast(message);
            }
        });
    }

    /**
     * isShown is true only when the list and all its ancestors are visible; hiding the list shows
     * the email form and its button frame, and showing it hides them again.
     */
    private void switchLayout() {
        View rootView = getView();
        View bindLayout = rootView.findViewById(R.id.renralix_game_sdk_bind_ll);
        if (bindLayout.isShown()) {
            bindLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.renralix_game_sdk_bind_gmail_ll).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.renralix_game_sdk_bind_btn_fl).setVisibility(View.VISIBLE);
        } else {
            bindLayout.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.renralix_game_sdk_bind_gmail_ll).setVisibility(View.GONE);
            rootView.findViewById(R.id.renralix_game_sdk_bind_btn_fl).setVisibility(View.GONE);
        }
    }

    /**
     * Starts a third-party bind and maps its outcome to the panel. Success closes the panel and
     * forwards the user data. Cancel notifies the callback, toasts a failure and closes the panel.
     * A failure only toasts the message and leaves the panel open for another try.
     */
    private void bindAccount(Activity activity, int type, Object... params) {
        showProgressBar(true);
        Account.getInstance().bind(activity, type, new Gamesdk.AccountBindCallback() {
            @Override
            public void onSuccess(UserInfo userInfo, ThirdPartyUserInfo thirdPartyUserInfo) {
                showProgressBar(false);
                popBackStack();
                toast(R.string.renralix_game_sdk_bind_success);
                if (getWindowManager().mBindCallback != null) {
                    getWindowManager().mBindCallback.onSuccess(userInfo, thirdPartyUserInfo);
                }
            }

            @Override
            public void onCancel() {
                showProgressBar(false);
                if (getWindowManager().mBindCallback != null) {
                    getWindowManager().mBindCallback.onCancel();
                }
                toast(R.string.renralix_game_sdk_bind_fail);
                popBackStack();
            }

            @Override
            public void onFail(int code, String message) {
                showProgressBar(false);
                toast(message);
            }
        }, params);
    }
}
