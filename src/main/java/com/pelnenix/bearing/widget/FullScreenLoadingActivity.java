package com.pelnenix.bearing.widget;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import mobile.app1NjI4AWo6e.R;

/**
 * This abstract class provides a full screen loading activity which handles the loading
 * logic using an aysnctask. To use the activity with single generic object load: override {@link #doInBackground()}.
 * {@link #doInBackground()} must return an object which {@link #onPostExecute(Object)} will be passed (either the loaded
 * object or null if not loaded).
 * <p/>
 * To use the activity with more than one object,
 * use the {@code Object} generic type and return whatever the adapter can accept. Just be careful to check the type
 * in {@link #onPostExecute(Object)}.
 * <p/>
 * The activity handles the {@code ProgressBar} used to signify the loading of content, and the {@code FrameLayout} in which
 * the loaded content is displayed.
 *
 */
public abstract class FullScreenLoadingActivity<T> extends BaseToolbarActivity {

    /**
     * Both are assigned in onStart and are null before the first start.
     */
    ProgressBar loadingIndicator;
    FrameLayout content;

    /**
     * The latest load, cancelled at stop so that its result never reaches a stopped screen.
     */
    AsyncTask<Void, Void, T> loadingTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // show the up button
        this.showUpButton();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Looked up on every start, before runLoading needs them.
        this.loadingIndicator = this.findViewById(R.id.view_full_screen_loading_progressbar);
        this.content = this.findViewById(R.id.view_full_screen_loading_content);

        // Every onStart starts a new load, so loading runs again each time the activity comes back
        // to the foreground.
        this.runLoading();
    }

    @Override
    protected void onStop() {
        super.onStop();
        loadingTask.cancel(false);
    }

    @Override
    protected int specifyContentViewId() {
        return R.layout.full_screen_loading;
    }

    /**
     * Sets the content to display in the content frame layout
     */
    public void setContent(int layoutRes) {
        // Only one content layout is kept; any earlier one is removed first.
        if(this.content.getChildCount() > 0) {
            this.content.removeAllViews();
        }

        // attachToRoot is false, so the frame supplies layout params while addView attaches the
        // view exactly once.
        this.content.addView(this.getLayoutInflater().inflate(layoutRes, this.content, false));
    }

    /**
     * Override to perform any pre actiivites
     */
    public abstract void onPreExecute();

    /**
     * Override to perform any heavy work. SHould return object to use in {@link #onPostExecute(Object)}
     * @return an object if there is one to use, otherwise null (or if unable to obtain object)
     */
    public abstract T doInBackground();

    /**
     * Override to perform activity work after content has been loaded. Object passed in is the object
     * that is returned from {@link #doInBackground()}. This can be null depending on implementation of
     * {@link #onPreExecute()} and {@link #doInBackground()}.
     */
    public abstract void onPostExecute(T result);

    public void showLoadingIndicator() {
        this.content.setVisibility(View.GONE);
        this.loadingIndicator.setVisibility(View.VISIBLE);

    }

    public void showContent() {
        this.loadingIndicator.setVisibility(View.GONE);
        this.content.setVisibility(View.VISIBLE);
    }

    /**
     * Runs the async task to load using {@link #doInBackground()}.
     */
    private void runLoading() {
        AsyncTask<Void, Void, T> task = new AsyncTask<Void, Void, T>() {

            @Override
            protected void onPreExecute() {
                // Both run on the main thread before the background work, and the indicator is
                // shown before the subclass hook.
                FullScreenLoadingActivity.this.showLoadingIndicator();
                FullScreenLoadingActivity.this.onPreExecute();
            }

            @Override
            protected T doInBackground(Void... params) {
                // Runs on a pool thread, so implementations must not touch views here.
                return FullScreenLoadingActivity.this.doInBackground();
            }

            @Override
            protected void onPostExecute(T t) {
                // Content is made visible before the subclass hook, which can call
                // showLoadingIndicator again if needed.
                FullScreenLoadingActivity.this.showContent();
                FullScreenLoadingActivity.this.onPostExecute(t);
            }
        };

        // The load from an earlier start was cancelled at stop, so only the latest result is shown.
        loadingTask = task;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


}
