/*
 * Adds one text entry to the drawer for each pair of TITLES and URLS. Clicking an entry stores a
 * Runnable as the activity's drawer-closed action and then closes the drawer. That Runnable starts
 * the screen for the entry's nx URL through IntentBuilder, so the screen opens only after the
 * drawer has closed.
 */
package com.pelnenix.bearing.client.navigation;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

import mobile.app1NjI4AWo6e.R;

/**
 * Fills the navigation drawer with an entry per screen. An entry closes the drawer and opens its
 * screen once the drawer has closed.
 */
public class DrawerNavigationHelper {

    public interface NavigationDrawerActions {
        void setDrawerClosedAction(Runnable runnable);

        void closeDrawer();
    }

    /**
     * TITLES and URLS pair by index. The loop runs over TITLES.length and reads URLS[i], so both
     * arrays must keep the same length.
     */
    private static final int[] TITLES = {R.string.drawer_home, R.string.drawer_schedule, R.string.drawer_game_rules, R.string.drawer_sign_in};
    private static final String[] URLS = {"nx://home", "nx://schedule", "nx://game-rules", "nx://login"};

    public static <T extends Activity & NavigationDrawerActions> void populateDrawer(final T activity, ViewGroup drawer) {
        for (int i = 0; i < TITLES.length; i++) {
            // With attachToRoot false, inflate returns the entry itself, and addView below
            // attaches it.
            TextView entry = (TextView) activity.getLayoutInflater().inflate(R.layout.drawer_entry, drawer, false);
            entry.setText(TITLES[i]);
            // Copying the URL into a final local lets each listener capture its own entry's URL
            // rather than the loop index.
            final String url = URLS[i];
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.setDrawerClosedAction(new Runnable() {
                        @Override
                        public void run() {
                            activity.startActivity(new IntentBuilder().buildBaseActivityIntentFromNxUrl(activity, url));
                        }
                    });
                    activity.closeDrawer();
                }
            });
            drawer.addView(entry);
        }
    }
}
