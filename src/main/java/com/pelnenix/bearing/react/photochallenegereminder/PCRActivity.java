package com.pelnenix.bearing.react.photochallenegereminder;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.pelnenix.bearing.game.RulesFragment;
import com.pelnenix.bearing.react.BaseReactActivity;
import com.pelnenix.bearing.react.photosubmission.PhotoSubmissionActivity;

public class PCRActivity extends BaseReactActivity {
    private PCRBroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate, so getMessageReceiver returns null until this line has
        // run.
        receiver = new PCRBroadcastReceiver(this);
    }

    @Override
    protected String getScreenName() {
        return "PhotoChallengeReminder";
    }

    @Override
    protected IntentFilter getIntentFilter() {
        return PCRBroadcastReceiver.getIntentFilter();
    }

    @Override
    protected BroadcastReceiver getMessageReceiver() {
        return receiver;
    }

    public void loadRules() {
        RulesFragment.loadRulesPageDetail(this);
    }

    /**
     * Reached from the receiver's "open_photo_submission" action, which
     * PCRModule.openPhotoSubmission broadcasts from the React side.
     */
    public void openPhotoSubmission() {
        startActivity(new Intent(this, PhotoSubmissionActivity.class));
    }
}
