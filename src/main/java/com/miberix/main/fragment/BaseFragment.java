/*
 * Gives every subclass shared setup done in onCreateView: the host activity, a UtilityManager
 * built on it, and preferences opened under the app_name string along with an editor. The
 * preference fields are static, so all instances share one reference, which is replaced each time
 * any subclass calls through. Subclasses must call super.onCreateView before using these fields.
 */
package com.miberix.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miberix.R;

import miberix.library.util.UtilityManager;

public class BaseFragment extends Fragment
{
    public UtilityManager mUtilityManager;
    public static SharedPreferences SharedPreferences;
    public static SharedPreferences.Editor SharedPreferencesEditor;
    public Activity baseActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        baseActivity = getActivity();
        mUtilityManager = new UtilityManager(baseActivity);
        SharedPreferences = baseActivity.getSharedPreferences(getResources().getString(R.string.app_name),Context.MODE_APPEND);
        SharedPreferencesEditor = SharedPreferences.edit();
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
