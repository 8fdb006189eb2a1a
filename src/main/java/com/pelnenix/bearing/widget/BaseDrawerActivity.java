package com.pelnenix.bearing.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Notification;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.navigation.DrawerNavigationHelper;
import com.pelnenix.bearing.client.util.BadgeCounter;
import com.pelnenix.bearing.client.util.db.CCContentObserver;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DebugConstants;
import com.pelnenix.view.util.MenuStyleHelper;

import java.util.Observable;
import java.util.Observer;

import mobile.app1NjI4AWo6e.R;

/**
 * This class adds drawer controls to the BaseToolbarActivity class.
 * <p/>
 * NOTE: This class only provides drawer layout control, not drawer contents populating.
 *
 */
public abstract class BaseDrawerActivity extends BaseToolbarActivity implements DrawerNavigationHelper.NavigationDrawerActions,
        CCContentObserver.ContentObserverWrapper, Observer {

    private static final String TAG = BaseDrawerActivity.class.getSimpleName();
    private static final boolean DEBUG = DebugConstants.DEBUG_SLIDING_LAYOUT;

    protected DrawerLayout drawerLayout;
    protected View drawer;
    protected ActionBarDrawerToggle drawerToggle;

    private BroadcastReceiver receiver;
    private CCContentObserver contentObserver;
    private ContentObserver observer;

    protected Runnable drawerClosedAction;
    private boolean searchExpanded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        drawerLayout = findViewById(R.id.drawer_layout);
        drawer = findViewById(R.id.navigation_drawer);

        initDrawerToggle();

        // Depends on drawerToggle, so initDrawerToggle must run first. Without a toggle, the
        // button is left untouched.
        showDrawerButton();
    }

    @Override
    protected void onDestroy() {
        // Undoes the addDrawerListener call from initDrawerToggle.
        if (drawerLayout != null) {
            drawerLayout.removeDrawerListener(drawerToggle);
        }

        super.onDestroy();
    }

    /**
     * Initiates the drawer toggle for use in the toggle button on the ActionBar to toggle the drawer.
     */
    protected void initDrawerToggle() {
        // No toggle is created on tablets or in layouts without R.id.drawer_layout. That is why
        // every later use of drawerToggle is null-checked.
        if (!isTablet() && drawerLayout != null) {
            // ARGB scrim: alpha 0xb3 is 179/255, so content is dimmed by about 70% black.
            drawerLayout.setScrimColor(0xb3000000);
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                    com.pelnenix.bearing.R.string.drawer_open, com.pelnenix.bearing.R.string.drawer_close) {

                /** Called when a drawer has settled in a completely open state. */
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);

                    KeyboardHelper.dismissKeyboard(BaseDrawerActivity.this);
                    onDrawerOpen();
                }

                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    onDrawerClose();
                }

                @Override
                public void onDrawerStateChanged(int newState) {
                    super.onDrawerStateChanged(newState);
                    // The drawer goes idle after any settle (open, close or a cancelled drag); the
                    // pending action runs on the first settle with the drawer closed.
                    if (newState == DrawerLayout.STATE_IDLE && !isDrawerOpen()) {
                        performDrawerClosedAction();
                    }

                }
            };

            // The toggle uses this listener when its drawer indicator is disabled, i.e. while the
            // up or cancel button is shown.
            drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            drawerLayout.addDrawerListener(drawerToggle);
        }
    }

    /**
     * Override to add a hook to execute code when the navigation drawer opens
     */
    protected abstract void onDrawerOpen();

    /**
     * Override to add a hook to execute code when the navigation drawer closes
     */
    protected abstract void onDrawerClose();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Read before badgeView is replaced, so a rebuilt menu keeps a hidden badge hidden.
        boolean hidden = this.badgeView != null && this.badgeView.isHidden();

        if(this.isBadgeable()) {
            getMenuInflater().inflate(R.menu.action_badge, menu);
            MenuItem item = menu.findItem(R.id.action_badge);
            // A new view starts with count 0 and stays hidden until updateBadgeCount delivers a
            // positive count.
            this.badgeView = new BadgeActionView(this.getContext(), item);

            MenuItemCompat.setActionView(item, this.badgeView);

            if(hidden)
                this.badgeView.hide();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Every menu preparation starts a fresh background count.
        this.updateBadgeCount();

        // Returns true whatever super returns, so the menu is always displayed.
        return true;
    }

    /**
     * While the SearchView is expanded, we should hide the badge.
     */
    @Override
    protected void onExpandSearchView(MenuItem item) {
        super.onExpandSearchView(item);

        this.searchExpanded = true;

        if(this.badgeView != null) {
            this.badgeView.hide();
        }
    }

    @Override
    protected void onCollapseSearchView(MenuItem item) {
        super.onCollapseSearchView(item);

        this.searchExpanded = false;

        if(this.badgeView != null) {
            this.badgeView.show();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after onPostCreate so the indicator matches the drawer state restored from
        // savedInstanceState.
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // override in BaseToolbarActivity: if you click the drawer toggle we must open/close the drawer
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only leaves the screen when the drawer is closed.
        if (isDrawerOpen()) {
            closeDrawer();

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Is the navigation drawer currently open?
     *
     * @return true if open, false otherwise
     */
    public boolean isDrawerOpen() {
        // With no drawer layout, the drawer counts as closed.
        return (drawerLayout == null) ? false : drawerLayout.isDrawerOpen(drawer);
    }

    /**
     * @return true if on a tablet, false otherwise
     */
    public boolean isTablet() {
        return ApplicationDelegate.isTablet();
    }

    /**
     * Shows the fragment under the given tag, replacing a fragment already added with that tag or adding it otherwise.
     *
     * @param fragment the fragment to swap
     * @param tag a unique id for the fragment
     * @param containerID the resource ID for this container
     */
    protected void exchangeFragmentByTag(Fragment fragment, String tag, int containerID) {
        if (fragment != null && tag != null) {
            Fragment oldFragment = getSupportFragmentManager().findFragmentByTag(tag);

            // bail if adding same fragment
            if (fragment == oldFragment) {
                return;
            }

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);

            // Replace swaps out whatever the container holds; add is used when no fragment has
            // this tag yet.
            if(getSupportFragmentManager().findFragmentByTag(tag) != null){
                ft.replace(containerID, fragment, tag);

            } else {
                ft.add(containerID, fragment, tag);
            }

            ft.commit();
            // Applies the transaction immediately, so findFragmentByTag sees the new fragment as
            // soon as this returns.
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Open the navigation drawer (if not null)
     */
    public void openDrawer() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(drawer);
        }
    }

    /**
     * Closes the navigation drawer (if not null)
     */
    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawer);
        }
    }

    public void showDrawerButton() {
        if (getSupportActionBar() != null && drawerToggle != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            drawerToggle.setDrawerIndicatorEnabled(true);
            MenuStyleHelper.tintDrawerUpButton(toolbar, getActionBarTitleColor());

            // show() still checks count and search state, so this alone does not force the badge
            // visible.
            if(this.badgeView != null) {
                this.badgeView.show();
            }
        }
    }

    @Override
    public void showUpButton() {
        if (drawerToggle != null) {
            // With the indicator disabled, isDrawerEnabled returns false and
            // BadgeActionView.show() refuses until showDrawerButton runs.
            drawerToggle.setDrawerIndicatorEnabled(false);
        }
        super.showUpButton();

        if(this.badgeView != null) {
            this.badgeView.hide();
        }
    }

    public boolean isDrawerEnabled(){
        if(drawerToggle != null) {
            return drawerToggle.isDrawerIndicatorEnabled();
        }
        return false;
    }

    @Override
    public void showCancelButton() {
        if (drawerToggle != null) {
            drawerToggle.setDrawerIndicatorEnabled(false);
        }
        super.showCancelButton();
    }

    //<editor-fold desc="Drawer closed action (optional action to run after drawer closed)">
    public void setDrawerClosedAction(Runnable runnable) {
        // Replaces any pending action; only the most recently set one runs.
        drawerClosedAction = runnable;
    }

    private void performDrawerClosedAction() {
        if (drawerClosedAction != null) {
            drawerClosedAction.run();
            // Cleared after running, so each action runs at most once.
            drawerClosedAction = null;
        }
    }

    //</editor-fold>

    //<editor-fold desc="Badge view">

    BadgeActionView badgeView;

    /**
     * Toolbar action view that shows the unread count and opens the drawer when clicked. hide()
     * and show() change both the text view and the menu item.
     */
    public class BadgeActionView extends LinearLayout  {
        private MenuItem menuItem;
        private TextView badgeTextView;
        private int count;

        public BadgeActionView(Context context, MenuItem item) {
            super(context);

            this.init(context);
            this.menuItem = item;
        }

        public boolean isHidden() {
            // Based on the text view only, not on the menu item.
            return this.badgeTextView.getVisibility() != View.VISIBLE;
        }

        private void init(Context context) {
            this.badgeTextView = new TextView(context);
            // Starts GONE. Only setCount with a positive value (via show) makes it visible.
            this.badgeTextView.setVisibility(GONE);
            this.badgeTextView.setGravity(Gravity.CENTER);
            //noinspection deprecation
            this.badgeTextView.setBackground(getResources().getDrawable(com.pelnenix.bearing.R.drawable.bkg_badge_count_oval));
            this.badgeTextView.setTextColor(getResources().getColor(R.color.badge_count_text));
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            this.badgeTextView.setLayoutParams(textParams);

            this.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!isDrawerOpen()) {
                        openDrawer();
                    }
                }
            });

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Converts 10dp to pixels; at density 2.0 this gives 20 px on each side.
            int pixelPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            this.setPadding(pixelPadding, 0, pixelPadding, 0);
            this.setLayoutParams(params);

            this.addView(this.badgeTextView);
        }

        public void setCount(int count){
            // Stored even when not positive, so later show() calls see the current value.
            this.count = count;
            if(count > 0){
                this.badgeTextView.setText(BadgeCounter.getCountString(count));
                this.show();

            }else{
                this.hide();
            }
        }

        public void hide() {
            this.badgeTextView.setVisibility(GONE);
            this.menuItem.setVisible(false);
        }

        public void show() {
            // All three must hold: drawer indicator enabled (not in up or cancel mode), count
            // above 0, and search collapsed.
            if(isDrawerEnabled() && this.count > 0 && !searchExpanded) {
                this.badgeTextView.setVisibility(VISIBLE);
                this.menuItem.setVisible(true);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // These three are paired with the unregistrations in onStop, so badge updates arrive only
        // between start and stop.
        this.initBroadcastReceiver();
        this.registerContentObserver();
        Notification.registerStateChangeObserver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only the first.
        Notification.forceNotifyObservers();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if(this.receiver != null) {
            // Unregisters from the same application-context manager used in initBroadcastReceiver.
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(ApplicationDelegate.getContext());
            manager.unregisterReceiver(this.receiver);

        }

        this.unregisterContentObserver();
        Notification.unregisterStateChangeObserver(this);
    }

    @Override
    public void update(Observable observable, Object o) {
        this.updateBadgeCount();
    }

    private void initBroadcastReceiver() {
        // Created once and reused on later starts; only the registration is repeated.
        if(this.receiver == null) {
            this.receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();

                    if("com.pelnenix.userUpdated".equals(action) || "com.pelnenix.unreadMessages".equals(action)) {
                        BaseDrawerActivity.this.updateBadgeCount();
                    } else if("com.pelnenix.downsync.finished".equals(action)) {
                        // The event's settings may have switched badges on: rebuild the menu.
                        BaseDrawerActivity.this.supportInvalidateOptionsMenu();
                    }
                }
            };
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnenix.userUpdated");
        filter.addAction("com.pelnenix.unreadMessages");
        filter.addAction("com.pelnenix.downsync.finished");

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(ApplicationDelegate.getContext());
        if(manager != null) {
            manager.registerReceiver(this.receiver, filter);
        }
    }

    private void registerContentObserver() {
        // With no active event, no content observer is registered until the next onStart.
        Event event = ActiveEventHelper.getActiveEvent(this.getContext());
        if(event == null) {
            CCLogger.warn(TAG, "registerContentObserver", "Unable to register content observer for null event.");
            return ;
        }

        // new Handler() binds to the calling thread's looper. onStart runs on the main thread, so
        // onChange does too.
        this.observer = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                // Reads the active event again when a change arrives instead of keeping the one
                // used at registration.
                Event activeEvent = ActiveEventHelper.getActiveEvent(BaseDrawerActivity.this.getContext());
                if(uri == null || activeEvent == null) {
                    CCLogger.warn(TAG, "registerContentObserver:onChange", "Unable to handle change to content"
                            + ": uri = " + uri + ", event = " + activeEvent);
                    return ;
                }

                // Only the three URIs registered below trigger a badge refresh.
                boolean isImportantChange =
                    uri.equals(EventContentProvider.buildEntityUri(activeEvent, "contacts").build()) ||
                    uri.equals(EventContentProvider.buildEntityUri(activeEvent, "schedule-item-invitees").build()) ||
                    uri.equals(EventContentProvider.buildListUri(activeEvent, "invitations").build());

                if(isImportantChange) {
                    BaseDrawerActivity.this.updateBadgeCount();
                }
            }
        };

        // observer is assigned above, so getContentObserver already returns it when registerSelf
        // runs.
        this.contentObserver = new CCContentObserver(this);

        Uri uri = EventContentProvider.buildEntityUri(event, "contacts").build();
        this.contentObserver.registerSelf(uri, false);

        uri = EventContentProvider.buildEntityUri(event, "schedule-item-invitees").build();
        this.contentObserver.registerSelf(uri, false);

        uri = EventContentProvider.buildListUri(event, "invitations").build();
        this.contentObserver.registerSelf(uri, false);
    }

    private void unregisterContentObserver() {
        if(this.contentObserver != null) {
            this.contentObserver.unregisterSelf();
            this.contentObserver = null;
        }

        // After this, getContentObserver returns null until the next registration.
        this.observer = null;
    }

    protected boolean isBadgeable() {
        // Badges are shown only on phones and only when the opened event enables them.
        return !this.isTablet() && new OpenedEvent().isBadgesEnabled();
    }

    private void updateBadgeCount() {
        // Does nothing until onCreateOptionsMenu has created badgeView.
        if(this.isBadgeable() && this.badgeView != null) {
            AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
                @Override
                protected Integer doInBackground(Void... params) {
                    // Counted on a worker thread; onPostExecute delivers the result on the main
                    // thread.
                    return BadgeCounter.getTotalCount(BaseDrawerActivity.this.getContext());
                }

                @Override
                protected void onPostExecute(Integer integer) {
                    // badgeView is read at delivery time, so a view recreated in the meantime by
                    // onCreateOptionsMenu still gets the count.
                    if(BaseDrawerActivity.this.badgeView != null) {
                        BaseDrawerActivity.this.badgeView.setCount(integer);
                    }
                }
            };

            // The thread pool lets several refreshes run at once, and they may finish in any
            // order; the last setCount to run decides the badge.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    //</editor-fold>

    //<editor-fold desc="ContentObserverWrapper">

    @Override
    public ContentObserver getContentObserver() {
        return this.observer;
    }

    @Override
    public Context getContext() {
        // The activity itself is the context used for queries and views.
        return this;
    }

    //</editor-fold>
}
