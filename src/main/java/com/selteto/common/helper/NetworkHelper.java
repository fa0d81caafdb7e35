/*
 * Tracks the default network: listener(Context) registers one system callback, and each change it
 * reports is passed on to every listener in the static list. isNetworkConnected asks the
 * ConnectivityManager that listener stored or, before listener has run, one fetched from Common's
 * context. Listeners sit in a copy-on-write list, so registering or removing one during a callback
 * does not disturb the loop in progress.
 */
package com.selteto.common.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import com.selteto.common.Common;
import com.selteto.common.SDKLog;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Network state: whether a connection is up now, and listeners told when one comes or goes.
 */
public class NetworkHelper {
    private static final String TAG = "NetworkHelper";

    /**
     * Copy-on-write: each loop walks a snapshot, so a listener may unregister itself inside its
     * own callback.
     */
    private static final CopyOnWriteArrayList<NetworkChangeListener> mListeners = new CopyOnWriteArrayList<>();
    private static ConnectivityManager mConnectivityManager;

    public interface NetworkChangeListener {
        void onNetworkAvailable(Network network);

        void onNetworkLost(Network network);
    }

    /**
     * Starts following the default network; listeners registered before or after hear every change.
     */
    public static void listener(Context context) {
        // Only the first call registers; later calls, even with another context, do nothing.
        if (mConnectivityManager != null) return;
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        mConnectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                SDKLog.i(TAG, "onAvailable");
                for (NetworkChangeListener listener : mListeners) {
                    listener.onNetworkAvailable(network);
                }
            }

            @Override
            public void onLost(Network network) {
                SDKLog.i(TAG, "onLost");
                for (NetworkChangeListener listener : mListeners) {
                    listener.onNetworkLost(network);
                }
            }
        });
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = mConnectivityManager;
        if (cm == null) {
            // Before listener has run, the context comes from Common; with none known the answer
            // is false.
            Context context = Common.get().getContext();
            if (context == null) return false;
            cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void registerNetworkChangeListener(NetworkChangeListener listener) {
        // Null and duplicates are ignored, so a listener hears each change once.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public static void unregisterNetworkChangeListener(NetworkChangeListener listener) {
        mListeners.remove(listener);
    }
}
