package com.pelnenix.bearing.client.navigation.access;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelnenix.bearing.client.eventguide.EventGuideActivity;
import com.pelnenix.bearing.client.eventguide.detail.FeedItemActivity;
import com.pelnenix.warehouse.auth.AuthenticationActivity;

/**
 * Turns urls into intents: web urls into view intents, nx:// urls into the intent of the screen
 * that shows them. The main screen shows every nx:// url that no other screen takes.
 */
public class IntentBuilder {

    public Intent buildIntentFromUrl(Context context, String url) throws NullIntentException {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            throw new NullIntentException(url);
        }
        return intent;
    }

    public Intent buildBaseActivityIntentFromNxUrl(Context context, String nxUrl) {
        Uri uri = Uri.parse(nxUrl);
        Class<?> screen = EventGuideActivity.class;
        if ("feed-items".equals(uri.getHost())) {
            screen = FeedItemActivity.class;
        } else if ("login".equals(uri.getHost())) {
            screen = AuthenticationActivity.class;
        }
        return new Intent(context, screen).setData(uri);
    }
}
