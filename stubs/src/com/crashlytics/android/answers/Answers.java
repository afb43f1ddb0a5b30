/*
 * Stand-in for Crashlytics Answers, which is not served for this app's support-library build:
 * the analytics service is not rebuilt, logging does nothing.
 */
package com.crashlytics.android.answers;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logSearch(SearchEvent event) {
    }
}
