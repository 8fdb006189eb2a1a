/*
 * Collects one challenge's string values in a Bundle keyed by field name and tagged with the
 * challenge type, and can be parcelled. toJson turns only the values into a flat object, for
 * example {"first_name":"a","last_name":"b"}. The type is left out because AuthenticationPayload
 * files each answer under its type.
 */
package com.pelnenix.warehouse.auth;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The values that the user gave for one challenge, such as first_name and last_name for "names".
 */
public class AuthChallengeAnswer implements Parcelable {

    private final String challengeType;
    private final Bundle values;

    public AuthChallengeAnswer(String challengeType) {
        this(challengeType, new Bundle());
    }

    /**
     * Private so that the parcel creator can pass in the Bundle it read, while the public
     * constructor always starts with an empty one.
     */
    private AuthChallengeAnswer(String challengeType, Bundle values) {
        this.challengeType = challengeType;
        this.values = values;
    }

    public String getChallengeType() {
        return challengeType;
    }

    public void putValue(String key, String value) {
        // putString replaces any earlier value stored under the same key.
        values.putString(key, value);
    }

    public String getValue(String key) {
        // Returns null for a key that was never put.
        return values.getString(key);
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : values.keySet()) {
            json.put(key, values.getString(key));
        }
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(challengeType);
        dest.writeBundle(values);
    }

    public static final Creator<AuthChallengeAnswer> CREATOR = new Creator<AuthChallengeAnswer>() {
        @Override
        public AuthChallengeAnswer createFromParcel(Parcel source) {
            // Reads in the order writeToParcel wrote, type first and then the Bundle, using this
            // class's loader so the Bundle's contents can be rebuilt.
            return new AuthChallengeAnswer(source.readString(), source.readBundle(AuthChallengeAnswer.class.getClassLoader()));
        }

        @Override
        public AuthChallengeAnswer[] newArray(int size) {
            return new AuthChallengeAnswer[size];
        }
    };
}
