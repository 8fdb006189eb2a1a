package com.pelnenix.warehouse.auth;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The state of a sign-in: the server's last response, which names the current challenge as
 * {"challenge": {"type": ..., "url": ...}}, and the answer given for each challenge so far.
 */
public class AuthenticationPayload implements Parcelable {

    private final String eventOid;
    private final String redirectUrl;
    private String serverResponse = "{}";
    private final Bundle answers;

    public AuthenticationPayload(String eventOid, String redirectUrl) {
        this(eventOid, redirectUrl, new Bundle());
    }

    private AuthenticationPayload(String eventOid, String redirectUrl, Bundle answers) {
        this.eventOid = eventOid;
        this.redirectUrl = redirectUrl;
        this.answers = answers;
    }

    public void saveServerResponse(JSONObject response) {
        serverResponse = response.toString();
    }

    /**
     * @return the current challenge's type and url, empty when the response asks for none
     */
    public String[] getCurrentChallenge() {
        try {
            JSONObject challenge = new JSONObject(serverResponse).optJSONObject("challenge");
            if (challenge != null) {
                return new String[]{challenge.optString("type"), challenge.optString("url")};
            }
        } catch (JSONException e) {
            // A stored response is always JSON.
        }
        return new String[]{"", ""};
    }

    public AuthChallengeAnswer getChallengeAnswerForChallenge(String challengeType) {
        return answers.getParcelable(challengeType);
    }

    /**
     * Keeps the answer and builds the request body: every answer given so far, by challenge type.
     */
    public JSONObject buildAnswerPayload(AuthChallengeAnswer challengeAnswer) {
        answers.putParcelable(challengeAnswer.getChallengeType(), challengeAnswer);
        try {
            JSONObject allAnswers = new JSONObject();
            for (String type : answers.keySet()) {
                allAnswers.put(type, getChallengeAnswerForChallenge(type).toJson());
            }
            return new JSONObject().put("event_oid", eventOid).put("redirect_url", redirectUrl).put("answers", allAnswers);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(eventOid);
        dest.writeString(redirectUrl);
        dest.writeString(serverResponse);
        dest.writeBundle(answers);
    }

    public static final Creator<AuthenticationPayload> CREATOR = new Creator<AuthenticationPayload>() {
        @Override
        public AuthenticationPayload createFromParcel(Parcel source) {
            AuthenticationPayload payload = new AuthenticationPayload(source.readString(), source.readString(), new Bundle());
            payload.serverResponse = source.readString();
            payload.answers.putAll(source.readBundle(AuthChallengeAnswer.class.getClassLoader()));
            return payload;
        }

        @Override
        public AuthenticationPayload[] newArray(int size) {
            return new AuthenticationPayload[size];
        }
    };
}
