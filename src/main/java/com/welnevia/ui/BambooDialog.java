/*
 * Builds an alert dialog in one of two styles. Callers set the title, content and button texts
 * with chained setters and then show it, and onCreate copies those fields into the layout. A
 * non-empty single-button text selects the one-button layout; otherwise the cancel and confirm
 * pair is shown, and each button and the back key forward to the matching ClickListener. Showing
 * and dismissing move to the main thread when called from elsewhere. A lifecycle callback
 * registered in onCreate dismisses the dialog when its host activity is destroyed, and dismiss
 * removes that callback and drops every listener.
 */
package com.welnevia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnevia.R;
import com.selteto.common.ActivityLifecycleCallback;
import com.selteto.common.Common;
import com.selteto.common.helper.SystemHelper;

public class BambooDialog extends Dialog {
    private final static String TAG = "BambooDialog";
    public final static int BTN_SINGLE = 1;
    public final static int BTN_CANCEL = 2;
    public final static int BTN_CONFIRM = 3;
    /**
     * Bound to the main looper so show and dismiss can be re-posted there from other threads.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Registered in onCreate and removed in dismiss; the instance is kept so that the same object
     * can be unregistered.
     */
    private ActivityLifecycleCallback activityLifecycleCallback;

    /**
     * The texts below reach the views only in onCreate, which the platform runs once on the first
     * show, so a text changed after that does not appear; the listeners, by contrast, are read at
     * click time.
     */
    private String mTitleText;
    private String mContextText;
    private String mSingleText;
    private String mCancelText;
    private String mConfirmText;
    private String mTipsText;
    private ClickListener mSingleClickListener;
    private ClickListener mCancelClickListener;
    private ClickListener mConfirmClickListener;

    public interface ClickListener {
        void onClick();
    }


    public BambooDialog(Context context) {
        super(context, R.style.Bamboo_core_Dialog);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bamboo_core_dialog);
        showText();
        showButton();
        // Taps outside never close the dialog; the back key is handled separately in
        // onBackPressed.
        setCanceledOnTouchOutside(false);

        // Close the dialog when its host activity is destroyed
        activityLifecycleCallback = new ActivityLifecycleCallback() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                // A dialog built with a theme holds a ContextThemeWrapper around the activity, so
                // besides a direct match the wrapper's base context is compared too.
                if (activity == getContext()) {
                    dismiss();
                } else if (getContext() instanceof ContextWrapper) {
                    if (activity == ((ContextWrapper) getContext()).getBaseContext()) {
                        dismiss();
                    }
                }
            }
        };
        Common.get().registerLifecycleCallback(activityLifecycleCallback);
    }

    @Override
    public void onBackPressed() {
        // Both listeners are copied first because super.onBackPressed cancels the dialog, which
        // calls dismiss, and dismiss sets the listener fields to null before they could be used.
        ClickListener singleClickListener = mSingleClickListener;
        ClickListener cancelClickListener = mCancelClickListener;
        super.onBackPressed();
        // Mirrors showButton: with a single-button text, back acts as that button, otherwise as
        // cancel. Example: setSingleBtn("OK", a) plus setCancelBtn("No", b) makes back call a
        // only, and b is never reached.
        if ((mSingleText != null) && !mSingleText.isEmpty()) {
            if (singleClickListener != null) {
                singleClickListener.onClick();
            }
        } else if (cancelClickListener != null) {
            cancelClickListener.onClick();
        }
    }

    private void showText() {
        TextView dialogTitle = findViewById(R.id.bamboo_core_dialog_title);
        TextView dialogContent = findViewById(R.id.bamboo_core_dialog_content);

        dialogTitle.setText(mTitleText);
        dialogContent.setText(mContextText);
    }

    private void showButton() {
        // An empty string counts as no single button, so setSingleBtn("", l) still shows the
        // cancel and confirm pair.
        if ((mSingleText != null) && !mSingleText.isEmpty()) {
            findViewById(R.id.bamboo_core_dialog_btn_group).setVisibility(View.GONE);
            Button btn = findViewById(R.id.bamboo_core_dialog_single);
            btn.setText(mSingleText);
            findViewById(R.id.bamboo_core_dialog_single).setVisibility(View.VISIBLE);

            // The field is read at click time, so a listener replaced after show is the one
            // called, and nothing runs once dismiss has cleared it.
            btn.setOnClickListener(view -> {
                if (mSingleClickListener != null) {
                    mSingleClickListener.onClick();
                }
            });
        } else {
            findViewById(R.id.bamboo_core_dialog_btn_group).setVisibility(View.VISIBLE);

            Button cancelbtn = findViewById(R.id.bamboo_core_dialog_cancel);
            Button confirmbtn = findViewById(R.id.bamboo_core_dialog_confirm);

            cancelbtn.setText(mCancelText);
            confirmbtn.setText(mConfirmText);

            findViewById(R.id.bamboo_core_dialog_single).setVisibility(View.GONE);
            cancelbtn.setOnClickListener(view -> {
                if (mCancelClickListener != null) {
                    mCancelClickListener.onClick();
                }
            });
            confirmbtn.setOnClickListener(view -> {
                if (mConfirmClickListener != null) {
                    mConfirmClickListener.onClick();
                }
            });

        }
    }

    /**
     * Returns null for any value other than the three BTN_ constants; the button that showButton
     * hid is still returned, just not visible.
     */
    public Button getButton(int buttonType) {

        switch (buttonType) {
            case BTN_SINGLE:
                return findViewById(R.id.bamboo_core_dialog_single);
            case BTN_CANCEL:
                return findViewById(R.id.bamboo_core_dialog_cancel);
            case BTN_CONFIRM:
                return findViewById(R.id.bamboo_core_dialog_confirm);
        }

        return null;
    }

    public BambooDialog setTitleText(String title) {
        mTitleText = title;
        return this;
    }

    public BambooDialog setTitleText(int resId) {
        mTitleText = getContext().getString(resId);
        return this;
    }

    public BambooDialog setContent(int resId) {
        return setContent(getContext().getString(resId));
    }

    public BambooDialog setContent(String text) {
        mContextText = text;
        return this;
    }

    public BambooDialog setSingleBtn(int resId, ClickListener clickListener) {
        setSingleBtn(getContext().getString(resId), clickListener);
        return this;
    }

    public BambooDialog setSingleBtn(String text, ClickListener clickListener) {
        mSingleText = text;
        mSingleClickListener = clickListener;
        return this;
    }

    public BambooDialog setCancelBtn(int resId, ClickListener clickListener) {
        return setCancelBtn(getContext().getString(resId), clickListener);
    }

    public BambooDialog setCancelBtn(String text, ClickListener clickListener) {
        mCancelText = text;
        mCancelClickListener = clickListener;
        return this;
    }

    public BambooDialog setConfirmBtn(int resId, ClickListener clickListener) {
        return setConfirmBtn(getContext().getString(resId), clickListener);
    }

    public BambooDialog setConfirmBtn(String text, ClickListener clickListener) {
        mConfirmText = text;
        mConfirmClickListener = clickListener;

        return this;
    }

    public BambooDialog setTips(String text) {
        mTipsText = text;

        return this;
    }

    @Override
    public void show() {
        // Off the main thread the real show is posted to the main looper, so this call returns
        // before the dialog appears.
        if (!SystemHelper.isMainThread()) {
            mMainHandler.post(() -> super.show());
        } else {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        // The callback is removed first, so a later activity destruction cannot call dismiss a
        // second time.
        Common.get().unregisterLifecycleCallback(activityLifecycleCallback);
        if (!SystemHelper.isMainThread()) {
            mMainHandler.post(() -> super.dismiss());
        } else {
            super.dismiss();
        }

        // Listeners are cleared at once even when super.dismiss is only posted, which also
        // releases the caller objects they reference.
        mSingleClickListener = null;
        mCancelClickListener = null;
        mConfirmClickListener = null;
    }
}
