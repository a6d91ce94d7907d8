package com.miberix;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import miberix.library.util.UtilityManager;

/**
 * Base for activities: the activity itself, a UtilityManager and the shared preferences store,
 * all set in onCreate before subclasses use them.
 */
public class BaseActivity extends AppCompatActivity
{
    public BaseActivity baseActivity;
    public UtilityManager mUtilityManager;
    /**
     * Static, as in BaseFragment, so activities and fragments share the last store and editor.
     */
    public static SharedPreferences SharedPreferences;
    public static SharedPreferences.Editor SharedPreferencesEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseActivity = this;
        mUtilityManager = new UtilityManager(baseActivity);
        SharedPreferences = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_APPEND);
        SharedPreferencesEditor = SharedPreferences.edit();
    }
}
