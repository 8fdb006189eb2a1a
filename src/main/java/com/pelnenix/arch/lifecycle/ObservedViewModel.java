/*
 * Holds one value of type T for a screen and pushes each new value to a single observer. The
 * constructor registers a local broadcast receiver for the subclass's filter, and each matching
 * broadcast goes to onBroadcastReceived. The subclass answers by calling deliverResult. onCleared
 * must be called to unregister that receiver.
 */
package com.pelnenix.arch.lifecycle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.pelnenix.bearing.client.ApplicationDelegate;

/**
 * A screen's data, kept up to date by the local broadcasts of getBroadcastIntentFilter() until
 * onCleared. The screen's observer gets each result that deliverResult hands over.
 */
public abstract class ObservedViewModel<T> {

    public interface Observer<T> {
        void onChanged(T data);
    }

    protected T data;
    protected boolean contentChanged;
    protected boolean enableReloadWhenContentChanged;
    private Observer<T> observer;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBroadcastReceived(context, intent);
        }
    };

    public ObservedViewModel() {
        // getBroadcastIntentFilter runs here, inside the base constructor, before any subclass
        // field is initialized, and ApplicationDelegate's context must already be set.
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).registerReceiver(receiver, getBroadcastIntentFilter());
    }

    public void observe(Observer<T> observer) {
        this.observer = observer;
    }

    public T getData() {
        return data;
    }

    protected void deliverResult(T data) {
        // The value is stored even with no observer, so getData still returns it before observe is
        // called or after onCleared.
        this.data = data;
        if (observer != null) {
            observer.onChanged(data);
        }
    }

    protected abstract void onBroadcastReceived(Context context, Intent intent);

    protected abstract IntentFilter getBroadcastIntentFilter();

    public void onCleared() {
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).unregisterReceiver(receiver);
        observer = null;
    }
}
