package com.pelnenix.bearing.react.photochallenegereminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.ref.WeakReference;

/**
 * Maps actions broadcast by PCRModule to calls on PCRActivity. It holds the activity through a
 * WeakReference, so the receiver alone does not keep it alive.
 */
public class PCRBroadcastReceiver extends BroadcastReceiver {
    private WeakReference<PCRActivity> activityRef;

    public PCRBroadcastReceiver(PCRActivity activity) {
        this.activityRef = new WeakReference<PCRActivity>(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Once the activity has been collected, every broadcast is dropped. Actions with no case
        // in the switch do nothing.
        PCRActivity activity = activityRef.get();
        if (activity != null) {
            switch (intent.getAction()) {
                case "finish":
                    activity.finish();
                    break;
                case "load_rules":
                    activity.loadRules();
                    break;
                case "open_photo_submission":
                    activity.openPhotoSubmission();
                    break;
            }
        }
    }

    public static IntentFilter getIntentFilter() {
        // The action list must match both the switch in onReceive and the actions PCRModule sends.
        // The constructor argument is also an action.
        return new IntentFilter("PhotoChallengeReminder") {{
            addAction("finish");
            addAction("load_rules");
            addAction("open_photo_submission");
        }};
    }
}
