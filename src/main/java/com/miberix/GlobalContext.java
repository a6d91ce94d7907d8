/*
 * Sets up the Parse backend with a local datastore and revocable sessions, plus Firebase
 * Analytics, once when the process starts. It then exposes static accessors for the current Parse
 * user, the cached installation and a shared category list. getAnalytics returns null until
 * onCreate has run.
 */
package com.miberix;

import android.app.Application;
import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.parse.FunctionCallback;
import com.parse.Parse;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.miberix.utils.ParseUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class GlobalContext extends Application {
    static ParseUser parseUser ;
    static ParseInstallation parseInstallation;
    static ArrayList<String> listCategory = new ArrayList<String>();

    public static ArrayList<String> getCategories()
    {
        return  listCategory;
    }
    public static void setCategories(ArrayList<String> listCat)
    {
         // Appends rather than replaces, so repeated calls pile up duplicates; nothing here ever
         // clears the list.
         listCategory.addAll(listCat);
    }
    private static FirebaseAnalytics mFirebaseAnalytics;
    public static FirebaseAnalytics getAnalytics()
    {
        return mFirebaseAnalytics;
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        Parse.enableLocalDatastore(this);
        ParseUtils.registerParse(this);

        Parse.setLogLevel(Parse.LOG_LEVEL_VERBOSE);

        ParseUser.enableRevocableSessionInBackground();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }
    public static ParseUser getCurrentUser()
    {
        // Re-reads the Parse current user on every call instead of trusting the cached static, so
        // a logout shows up as null.
        if(ParseUser.getCurrentUser() != null)
            parseUser = ParseUser.getCurrentUser();
         else
            parseUser = null;
        return  parseUser;
    }

    public static ParseInstallation getCurrentInstallation()
    {
        // The installation is fetched once and then cached for the life of the process.
        if (parseInstallation == null)
            parseInstallation = ParseInstallation.getCurrentInstallation();
        return parseInstallation;
    }

    public static void updateInstallation()
    {
        // Needs a logged-in user: with none, parseUser is null and the put throws. Links the user
        // record to this device's installation under "InstallationKey" and saves in the background
        // with no callback.
        parseUser = getCurrentUser();
        parseUser.put("InstallationKey", getCurrentInstallation());
        parseUser.saveInBackground();

    }
    public static void SendPush(String installid, String message)
    {
        ArrayList<String> listInstallation = new ArrayList<String>();
        listInstallation.add(installid);
        SendPush(listInstallation, message);
    }
    public static void SendPush(ArrayList<String> listInstallation, String message)
    {
        // Pushes need the master key, so the Cloud Code function "sendPush" sends them.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("installations", listInstallation);
        params.put("message", message);
        ParseCloud.callFunctionInBackground("sendPush", params, new FunctionCallback<Object>() {
            public void done(Object result, ParseException e) {
                if (e != null)
                    e.printStackTrace();
            }
        });
    }
}
