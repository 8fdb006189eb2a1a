/*
 * Loads one feed item by the oid in its url, shows its body and flag button, and sends flag
 * changes to the server. onCreate adds the access handler fragment. doInBackground finds the item,
 * downsyncing once when it is missing, and onPostExecute shows it and starts watching the feed
 * item store. Each store change reruns the lookup and redraws.
 */
package com.pelnenix.bearing.client.eventguide.detail;

import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnenix.bearing.client.eventguide.sync.SynchronizationClient;
import com.pelnenix.bearing.client.model.FeedItem;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;
import com.pelnenix.bearing.client.socialsharing.FlagButtonHandler;
import com.pelnenix.bearing.net.httpclient.HttpClientManager;
import com.pelnenix.bearing.net.queue.QueuedShareItem;
import com.pelnenix.bearing.net.request.FetchDataRequest;
import com.pelnenix.bearing.widget.FullScreenLoadingActivity;
import com.pelnenix.view.StyledCustomToggleButton;

import mobile.app1NjI4AWo6e.R;

/**
 * A feed item (nx://feed-items/{oid}) with its flag button. An item that is not stored yet is
 * downsynced first; one that the server does not have closes the screen. The item is shown again
 * whenever the stored feed items change, so a saved flag shows at once.
 */
public class FeedItemActivity extends FullScreenLoadingActivity<FeedItem> {

    /**
     * The Handler is bound to the thread that builds the activity, so onChange runs there and may
     * touch views; a null lookup result is ignored by showItem.
     */
    private final ContentObserver observer = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            showItem(findItem());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the handler fragment itself, so it is added
        // only on first creation; commitNow attaches it before onCreate returns.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(new AccessHandler(), "access_handler").commitNow();
        }
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public FeedItem doInBackground() {
        FeedItem item = findItem();
        // Only one downsync is tried, and if the item is still absent, null goes on to
        // onPostExecute, which closes the screen.
        if (item == null) {
            SynchronizationClient.getInstance().downsync();
            item = findItem();
        }
        return item;
    }

    private FeedItem findItem() {
        return SyncObject.findFirstByOid(FeedItem.class, getIntent().getData().getLastPathSegment());
    }

    @Override
    public void onPostExecute(FeedItem item) {
        if (item == null) {
            Toast.makeText(this, R.string.feed_item_not_found, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContent(R.layout.feed_item);
        showItem(item);
        // Unregistering first keeps a second onPostExecute from registering the observer twice.
        getContentResolver().unregisterContentObserver(observer);
        getContentResolver().registerContentObserver(SyncObject.getEntityUri(FeedItem.class), false, observer);
    }

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(observer);
        super.onDestroy();
    }

    private void showItem(final FeedItem item) {
        if (item == null) {
            return;
        }
        ((TextView) findViewById(R.id.feed_item_body)).setText(item.getBody());
        final FlagButtonHandler handler = new FlagButtonHandler((StyledCustomToggleButton) findViewById(R.id.feed_item_flag), this);
        handler.updateFlagButton(item);
        handler.bindFlagButton(item, new Runnable() {
            @Override
            public void run() {
                // The request asks for the opposite of the item's current flag state: flagged by
                // you becomes unflagged, and the other way round.
                QueuedShareItem shareItem = new QueuedShareItem(SyncableAction.FLAG, item.getOid(), !item.getFlagIncludesYou());
                final FetchDataRequest request = shareItem.toRequest();
                request.setResultCallback(handler.getFlagResultCallback(item, shareItem));
                // The send runs on the shared thread pool, off the calling thread, and its result
                // goes to the handler's flag callback.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        HttpClientManager.getThreadSafeClient().send(request);
                    }
                });
            }
        });
    }
}
