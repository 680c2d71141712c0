package com.elravex.linkmng;

public final class BuildConfig {
    /** Enable (true) or disable (false) the debug feature. */
    public static final boolean DEBUG = false;
}
