package com.pelnenix.bearing.client.eventguide;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.pelnenix.bearing.client.eventguide.list.NotificationsFragment;
import com.pelnenix.bearing.client.eventguide.schedule.ScheduleListFragment;
import com.pelnenix.bearing.client.navigation.DrawerNavigationHelper;
import com.pelnenix.bearing.game.RulesFragment;
import com.pelnenix.bearing.widget.BaseDrawerActivity;

import mobile.app1NjI4AWo6e.R;

/**
 * The main screen: shows the screen of the nx:// url it is started with, nx://home by default.
 */
public class EventGuideActivity extends BaseDrawerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DrawerNavigationHelper.populateDrawer(this, (ViewGroup) drawer);
        showScreen(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the intent makes later getIntent calls see the newest url rather than the one
        // the activity was started with.
        setIntent(intent);
        showScreen(intent);
    }

    private void showScreen(Intent intent) {
        Uri url = intent.getData() != null ? intent.getData() : Uri.parse("nx://home");
        Fragment screen;
        switch (String.valueOf(url.getHost())) {
            case "schedule":
                screen = ScheduleListFragment.newInstance("activity-tracks");
                break;
            case "invitations":
                screen = ScheduleListFragment.newInstance("invitations");
                break;
            case "game-rules":
                screen = new RulesFragment();
                break;
            default:
                screen = new NotificationsFragment();
        }
        exchangeFragmentByTag(screen, "screen", R.id.container);
    }

    @Override
    protected int specifyContentViewId() {
        return R.layout.event_guide_activity;
    }

    @Override
    protected void onDrawerOpen() {
    }

    @Override
    protected void onDrawerClose() {
    }
}
