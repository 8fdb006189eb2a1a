package com.pelnenix.bearing.react;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactPackage;

import java.util.Collections;
import java.util.List;

/**
 * A React Native screen: its component is getScreenName(), its native modules come from the app's
 * package, and its message receiver takes the modules' broadcasts while the screen is shown.
 */
public abstract class BaseReactActivity extends ReactActivity {

    protected abstract String getScreenName();

    protected abstract IntentFilter getIntentFilter();

    protected abstract BroadcastReceiver getMessageReceiver();

    @Override
    protected String getMainComponentName() {
        return getScreenName();
    }

    @Override
    protected boolean getUseDeveloperSupport() {
        return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
        return Collections.<ReactPackage>singletonList(new EventGuideReactPackage());
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(getMessageReceiver(), getIntentFilter());
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(getMessageReceiver());
        super.onPause();
    }
}
