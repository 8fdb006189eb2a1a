/*
 * Reports the user as signed in exactly when the stored user's ident is neither null nor empty.
 */
package com.pelnenix.bearing.client.account;

import android.text.TextUtils;

import com.pelnenix.bearing.client.model.User;

public class AuthenticationHelper {

    public static boolean isAuthenticated() {
        return !TextUtils.isEmpty(User.getInstance().getIdent());
    }
}
