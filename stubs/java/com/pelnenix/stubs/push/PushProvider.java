package com.pelnenix.stubs.push;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the push provider, which cannot be had here: it gives this install's device
 * token, made once and kept. Delivering pushes is the host's part (a local broadcast
 * "pushMessageReceived" with the "bundlePushMessage" bundle).
 */
public class PushProvider {

    public static String getToken(Context context) {
        String token = context.getSharedPreferences("push_provider", Context.MODE_PRIVATE).getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            context.getSharedPreferences("push_provider", Context.MODE_PRIVATE).edit().putString("token", token).apply();
        }
        return token;
    }
}
