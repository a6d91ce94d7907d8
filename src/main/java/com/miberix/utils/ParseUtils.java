package com.miberix.utils;

import android.content.Context;

import com.parse.Parse;
import com.parse.ParseInstallation;

public class ParseUtils {

    /**
     * Connects the SDK to the Parse Server at AppConfig.PARSE_SERVER_URL. The local datastore is
     * switched on again here because initialize(Configuration) replaces the flag that
     * Parse.enableLocalDatastore set. The installation is saved at once so it has the objectId
     * that pushes are addressed to.
     */
    public static void registerParse(Context context) {
        Parse.initialize(new Parse.Configuration.Builder(context)
                .applicationId(AppConfig.PARSE_APPLICATION_ID)
                .clientKey(AppConfig.PARSE_CLIENT_KEY)
                .server(AppConfig.PARSE_SERVER_URL)
                .enableLocalDataStore()
                .build());
        ParseInstallation.getCurrentInstallation().saveInBackground();
    }
}
