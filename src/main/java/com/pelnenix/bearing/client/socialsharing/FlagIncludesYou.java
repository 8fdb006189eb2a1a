package com.pelnenix.bearing.client.socialsharing;

/**
 * Something the user can flag; true when the user's own flag is on it.
 */
public interface FlagIncludesYou {
    boolean getFlagIncludesYou();
}
