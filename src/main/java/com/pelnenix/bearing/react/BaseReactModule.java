package com.pelnenix.bearing.react;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public abstract class BaseReactModule extends ReactContextBaseJavaModule {

    public BaseReactModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    public abstract String getName();

    /**
     * Sends through LocalBroadcastManager on the application context, so only receivers registered
     * in this process get the intent.
     */
    protected void sendBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(getReactApplicationContext().getApplicationContext()).sendBroadcast(intent);
    }
}
