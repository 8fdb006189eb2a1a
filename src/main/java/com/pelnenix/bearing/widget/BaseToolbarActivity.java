/*
 * Base activity that inflates the subclass's layout, finds its toolbar and installs it as the
 * support action bar. Subclasses can switch the home button between the default up arrow and a
 * cancel icon; either way, pressing it calls onBackPressed. A search menu item can be bound so
 * that its expand and collapse reach two hooks, which do nothing unless overridden.
 */
package com.pelnenix.bearing.widget;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import mobile.app1NjI4AWo6e.R;

/**
 * An activity whose layout holds a toolbar (R.id.toolbar), used as its action bar. The home button
 * goes back.
 */
public abstract class BaseToolbarActivity extends AppCompatActivity {

    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before findViewById, because the toolbar is looked up inside
        // it.
        setContentView(specifyContentViewId());

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * @return the layout of the screen, holding R.id.toolbar
     */
    protected abstract int specifyContentViewId();

    /**
     * Call only after onCreate, because getSupportActionBar depends on the toolbar installed
     * there.
     */
    public void showUpButton() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A null indicator restores the theme's default up arrow, undoing an earlier
        // showCancelButton.
        getSupportActionBar().setHomeAsUpIndicator(null);
    }

    public void showCancelButton() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Shows a platform close icon in place of the arrow. The tap still arrives as
        // android.R.id.home.
        getSupportActionBar().setHomeAsUpIndicator(android.R.drawable.ic_menu_close_clear_cancel);
    }

    public int getActionBarTitleColor() {
        return Color.WHITE;
    }

    /**
     * Makes the item's expand and collapse call onExpandSearchView and onCollapseSearchView.
     */
    public void bindSearchItem(MenuItem item) {
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                onExpandSearchView(item);
                // Returning true lets the expand go ahead; returning false would keep the item
                // collapsed.
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                onCollapseSearchView(item);
                return true;
            }
        });
    }

    protected void onExpandSearchView(MenuItem item) {
    }

    protected void onCollapseSearchView(MenuItem item) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home is treated as back for both the up and the cancel icon, and returning true
            // marks the event as consumed.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
