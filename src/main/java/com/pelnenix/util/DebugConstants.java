package com.pelnenix.util;

/**
 * Switches for extra debug logging, off in every build.
 */
public class DebugConstants {
    public static final boolean DEBUG_PUSH = false;
    public static final boolean DEBUG_SLIDING_LAYOUT = false;
}
