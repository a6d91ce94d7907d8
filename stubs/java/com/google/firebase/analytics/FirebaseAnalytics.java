/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which no reachable
 * registry serves: instead of sending events to the analytics service it keeps them in memory and
 * writes each to the log.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private final Context context;
    private final List<Pair<String, Bundle>> events = new ArrayList<>();
    private String userId;

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    /**
     * One instance per application, as the real service has.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new FirebaseAnalytics(application);
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        events.add(new Pair<>(name, params));
        Log.i(TAG, "event " + name + " user " + userId + " params " + params);
    }

    public void setUserId(String id) {
        userId = id;
        Log.i(TAG, "user " + id);
    }

    /**
     * The events logged so far, oldest first: name and parameters.
     */
    public List<Pair<String, Bundle>> getEvents() {
        return events;
    }
}
