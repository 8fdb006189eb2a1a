/*
 * Reports the device as online only when an active network exists and is connected, read through
 * the application context's connectivity service.
 */
package com.pelnenix.bearing.net.httpclient;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelnenix.bearing.client.ApplicationDelegate;

public class HttpUtils {

    public static boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) ApplicationDelegate.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
