/*
 * Stand-in for Crashlytics Answers' search event, which is not served for this app's
 * support-library build: the analytics service is not rebuilt, the event records nothing.
 */
package com.crashlytics.android.answers;

public class SearchEvent {
    public SearchEvent putQuery(String query) {
        return this;
    }
}
