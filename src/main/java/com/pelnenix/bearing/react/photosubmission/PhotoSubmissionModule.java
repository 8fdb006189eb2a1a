package com.pelnenix.bearing.react.photosubmission;

import android.content.Intent;

import com.pelnenix.bearing.react.BaseReactModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

public class PhotoSubmissionModule extends BaseReactModule {
    public static final String NAME = "PhotoSubmissionModule";

    public PhotoSubmissionModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void finish() {
        // PhotoSubmissionReceiver handles this. setAction replaces the constructor's action, so
        // the intent carries only "finish".
        sendBroadcast(new Intent("PhotoSubmission") {{setAction("finish");}});
    }
}
