package com.pelnenix.bearing.react.photosubmission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.ref.WeakReference;

public class PhotoSubmissionReceiver extends BroadcastReceiver {

    private WeakReference<PhotoSubmissionActivity> activityRef;

    public PhotoSubmissionReceiver(PhotoSubmissionActivity activity) {
        this.activityRef = new WeakReference<PhotoSubmissionActivity>(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts are ignored once the activity has been collected. Only "finish" is handled,
        // and the filter must list every action handled here.
        PhotoSubmissionActivity activity = activityRef.get();
        if (activity != null) {
            switch (intent.getAction()) {
                case "finish":
                    activity.finish();
                    break;
            }
        }
    }

    public static IntentFilter getIntentFilter() {
        return new IntentFilter("PhotoSubmission") {{
            addAction("finish");
        }};
    }
}
