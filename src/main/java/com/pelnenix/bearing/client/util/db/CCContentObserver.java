package com.pelnenix.bearing.client.util.db;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

/**
 * Registers the observer that its wrapper holds for one or more URIs, and unregisters it from all
 * of them at once.
 */
public class CCContentObserver {

    public interface ContentObserverWrapper {
        ContentObserver getContentObserver();

        Context getContext();
    }

    private final ContentObserverWrapper wrapper;

    public CCContentObserver(ContentObserverWrapper wrapper) {
        this.wrapper = wrapper;
    }

    public void registerSelf(Uri uri, boolean notifyForDescendants) {
        wrapper.getContext().getContentResolver().registerContentObserver(uri, notifyForDescendants, wrapper.getContentObserver());
    }

    public void unregisterSelf() {
        wrapper.getContext().getContentResolver().unregisterContentObserver(wrapper.getContentObserver());
    }
}
