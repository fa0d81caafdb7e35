/*
 * A password field with an eye toggle and a clear button, inflated from a layout, with itself as
 * the click listener for both buttons. Every constructor calls init, so the field reference is set
 * before any click. The eye switches between visible and masked text and swaps its icon, and
 * getPassword returns the trimmed text.
 */
package com.welnevia.ui;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class PasswordInputLayout extends FrameLayout implements View.OnClickListener{

    private EditText mEt;
    /**
     * Starts false, so the first eye tap switches to visible text.
     */
    private boolean isShowPassword;


    public PasswordInputLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public PasswordInputLayout(Context context) {
        super(context);
        init(context);
    }

    public PasswordInputLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init(context);
    }

    public PasswordInputLayout(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Inflates the layout with this view as parent; mEt must be found here because onClick and
     * getPassword use it without null checks.
     */
    public void init(Context context) {
        LayoutInflater.from(context).inflate(com.welnevia.R.layout.bamboo_core_password_et, this);
        findViewById(com.welnevia.R.id.bamboo_core_pw_et_eye).setOnClickListener(this);
        findViewById(com.welnevia.R.id.bamboo_core_pw_et_clear).setOnClickListener(this);
        mEt = findViewById(com.welnevia.R.id.bamboo_core_pw_et);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == com.welnevia.R.id.bamboo_core_pw_et_eye) {
            ImageView eye = findViewById(com.welnevia.R.id.bamboo_core_pw_et_eye);
            // Only the display transformation changes; the stored text is the same in both states.
            if (!isShowPassword) {
                isShowPassword = true;
                mEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                eye.setImageResource(com.welnevia.R.drawable.dl_mimaguanbi);
            } else {
                isShowPassword = false;
                mEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                eye.setImageResource(com.welnevia.R.drawable.dl_mimadakai);
            }
            // The cursor goes to the end of the text, including any leading or trailing spaces.
            String textContent = mEt.getText().toString();
            mEt.setSelection(textContent.length());
        } else if (view.getId() == com.welnevia.R.id.bamboo_core_pw_et_clear) {
            // Clearing leaves the visible or masked state unchanged.
            mEt.setText("");
        }
    }

    /**
     * Leading and trailing whitespace is removed, so "  abc " returns "abc" and a password of only
     * spaces returns an empty string.
     */
    public String getPassword() {
        if (mEt.getText() != null) {
            return mEt.getText().toString().trim();
        }
        return "";
    }

}
