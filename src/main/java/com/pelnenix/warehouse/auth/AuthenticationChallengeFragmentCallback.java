package com.pelnenix.warehouse.auth;

/**
 * A fragment that shows one challenge.
 */
public interface AuthenticationChallengeFragmentCallback {
    String getChallengeId();
}
