package com.pelnenix.warehouse.auth;

/**
 * Takes a challenge's answer and sends it to the challenge's url.
 */
public interface AuthenticationOnChallengeSubmitListener {
    void onSubmitChallengeAnswer(int newRequestMethod, String requestUrl, AuthChallengeAnswer challengeAnswer);
}
