package com.parse;

/** Test helper: Parse keeps its set-up in statics; this clears it so the next test's app starts anew. */
public final class ParseReset {
    public static void reset() {
        Parse.destroy();
        Parse.disableLocalDatastore();
    }
}
