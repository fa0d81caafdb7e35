/*
 * Shows a page from a given URL under an optional title in a WebView with JavaScript and DOM
 * storage turned on. create stores the URL and title as fragment arguments, and onCreateView reads
 * them back to load the page. Any SSL error cancels that load and shows a toast. Both back views
 * pop the parent's back stack, and onDestroyView removes and destroys the WebView.
 */
package com.welnevia.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welnevia.R;
import com.selteto.common.SDKLog;
import com.selteto.common.helper.DeviceHelper;

public class WebViewFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "WebViewFragment";

    /**
     * The "Url" and "Title" keys must match the ones onCreateView reads; arguments are kept when
     * the fragment is recreated.
     */
    public static WebViewFragment create(String url, String title) {
        SDKLog.i(TAG, url);
        Bundle arguments = new Bundle();
        arguments.putString("Url", url);
        arguments.putString("Title", title);
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.bamboo_core_sdk_webview_layout, container, false);
        view.findViewById(R.id.game_sdk_webview_back).setOnClickListener(this);
        view.findViewById(R.id.game_sdk_webview_back_iv).setOnClickListener(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.width = DeviceHelper.getDisplaySize().x;
        layoutParams.height = DeviceHelper.getDisplaySize().y;
        Bundle arguments = getArguments();
        // With no arguments, the saved state bundle is used instead.
        if (arguments == null) arguments = savedInstanceState;
        String url = arguments.getString("Url");
        String title = arguments.getString("Title");
        // With no title, the layout's own text for the title view stays.
        if (title != null) {
            ((TextView) view.findViewById(R.id.game_sdk_web_title)).setText(title);
        }


        WebView webView = view.findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // cancel refuses the request that hit the SSL error; the toast is shown only while
                // attached, because requireContext throws otherwise.
                handler.cancel();
                if (isAdded()) {
                    Toast.makeText(requireContext(), R.string.bamboo_core_sdk_ssl_ertificate_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        // Hardware layer and transparent background let the content behind the WebView show where
        // the page itself is transparent.
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setScrollContainer(false);
        if (url != null) webView.loadUrl(url);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView is taken out of the root view before destroy is called on it.
        WebView webView = getView().findViewById(R.id.webview);
        if (webView != null) {
            ((ViewGroup) getView()).removeView(webView);
            webView.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Both back views do the same thing: they pop the top entry of the parent fragment
        // manager's back stack.
        if (viewId == R.id.game_sdk_webview_back || viewId == R.id.game_sdk_webview_back_iv) {
            getParentFragmentManager().popBackStack();
        }
    }
}
