package com.pelnenix.bearing.react.photosubmission;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import com.pelnenix.bearing.react.BaseReactActivity;

public class PhotoSubmissionActivity extends BaseReactActivity {

    private PhotoSubmissionReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate, so getMessageReceiver returns null before this line runs.
        // The receiver holds this activity only weakly.
        receiver = new PhotoSubmissionReceiver(this);
    }

    @Override
    protected String getScreenName() {
        return "PhotoSubmission";
    }

    @Override
    protected BroadcastReceiver getMessageReceiver() {
        return receiver;
    }

    @Override
    protected IntentFilter getIntentFilter() {
        return PhotoSubmissionReceiver.getIntentFilter();
    }
}
