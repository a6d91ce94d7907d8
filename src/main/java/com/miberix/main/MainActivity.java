/*
 * Hosts a bottom navigation bar and routes its taps through setTab, which either swaps a fragment
 * into R.id.container or starts another activity (share chooser, login, create). The static
 * fragment field records the last chosen fragment; it decides which options menu is inflated,
 * which fragment the menu actions call, and where activity results are forwarded. At start-up a
 * country list is read from an asset, slot 0 is set to an "All" entry, and if no country is stored
 * yet one is picked from the network country code. A rating prompt is also scheduled here.
 */
package com.miberix.main;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.luseen.spacenavigation.SpaceItem;
import com.luseen.spacenavigation.SpaceNavigationView;
import com.luseen.spacenavigation.SpaceOnClickListener;
import com.parse.ParseUser;
import com.miberix.BaseActivity;
import com.miberix.GlobalContext;
import com.miberix.R;
import com.miberix.authentication.LoginActivity;
import com.miberix.main.activities.CreateMiberixActivity;
import com.miberix.main.activities.EditProfileActivity;
import com.miberix.main.fragment.CategoryFragment;
import com.miberix.main.fragment.HomeFragment;
import com.miberix.main.fragment.MyFollowVSFragment;
import com.miberix.main.fragment.MyMiberixFragment;
import com.miberix.main.fragment.ProfileFragment;
import com.miberix.utils.GPSTracker;
import com.miberix.utils.Constant;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import miberix.library.util.FilterAdapter;
import miberix.library.util.UtilityManager;

public class MainActivity extends BaseActivity {
	private String TAG = getClass().getSimpleName();
	/**
	 * Shared across setTab, onCreateOptionsMenu, onOptionsItemSelected and onActivityResult; being
	 * static it belongs to the class, not to one activity instance.
	 */
	public static Fragment fragment = null;
	public static String fragmentTag = null;
	private Toolbar toolbar;
	private SpaceNavigationView spaceNavigationView;
	/**
	 * Filled by requestForReadCountry; index 0 holds the "All" entry, which has a name but no
	 * code.
	 */
	private JSONArray arrCountry;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Must run before bindCountry, because it fills arrCountry, which bindCountry searches.
		initControls(savedInstanceState);
		// An empty result means no country has been saved yet; only then is a default chosen.
		String country = SharedPreferences.getString("Country", "");
		if (country.equals("")) {
			bindCountry();
		}
	}



	/**
	 * Matches the network country ISO code against the "code" of each country entry and saves the
	 * matching entry's "name" under the "Country" preference.
	 */
	private void bindCountry() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String defaultCode = tm.getNetworkCountryIso().toUpperCase();
		if (defaultCode == null || defaultCode.trim().length() == 0) {
			// A blank code, for example with no mobile network, falls back to "US".
			defaultCode = "US";
		}
		Log.e("Code Country", "Code is: " + defaultCode);
		JSONObject jsonCountry = null;
		try {
			// Starts at 1 to skip the "All" entry, whose missing "code" key would make getString
			// throw.
			for (int i = 1; i < arrCountry.length(); i++) {
				JSONObject objCountry = arrCountry.getJSONObject(i);
				if (objCountry.getString("code").equalsIgnoreCase(defaultCode)) {
					jsonCountry = objCountry;
					break;
				}
			}
			Log.e("Code Country", "jsonCountry: " + jsonCountry);
			// If no entry matches, jsonCountry is still null, this call throws, the catch below
			// swallows it and nothing is saved, so the lookup runs again on the next create.
			SharedPreferencesEditor.putString("Country", jsonCountry.getString("name"));
			SharedPreferencesEditor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initControls(Bundle savedInstanceState) {
		// Loaded first so arrCountry is ready for bindCountry and for the country dialog.
		requestForReadCountry();
		mUtilityManager = new UtilityManager(baseActivity);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_launcher);

		// setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(mUtilityManager.getColor(R.color.colorPrimary_status));
		}

		// The rating dialog may appear from the install day onward, after two launches, with a
		// remind interval of 2 and a later button; the click listener does nothing.
		AppRate.with(this).setInstallDays(0)
				.setLaunchTimes(2).setRemindInterval(2).setShowLaterButton(true)
				.setDebug(false)
				.setOnClickButtonListener( // callback listener.
						new OnClickButtonListener() {
							@Override
							public void onClickButton(int which) {
							}
						}).monitor();
		// Show a dialog if meets conditions
		AppRate.showRateDialogIfMeetsConditions(this);

		spaceNavigationView = (SpaceNavigationView) findViewById(R.id.space);
		// Restores the bar's state saved in onSaveInstanceState.
		spaceNavigationView.initWithSaveInstanceState(savedInstanceState);
		// Items are indexed 0 to 3 in this order and map straight to setTab cases 0 to 3; item 0,
		// titled Home, loads CategoryFragment.
		spaceNavigationView.addSpaceItem(new SpaceItem("Home", R.drawable.home));
		spaceNavigationView.addSpaceItem(new SpaceItem("Share", R.drawable.view_grid));
		spaceNavigationView.addSpaceItem(new SpaceItem("Favorite", R.drawable.heart));
		spaceNavigationView.addSpaceItem(new SpaceItem("Profile", R.drawable.account));
		spaceNavigationView.shouldShowFullBadgeText(true);
		spaceNavigationView.setCentreButtonIconColorFilterEnabled(false);
		spaceNavigationView.showIconOnly();
		spaceNavigationView.setSpaceOnClickListener(new SpaceOnClickListener() {
			@Override
			public void onCentreButtonClick() {
				spaceNavigationView.shouldShowFullBadgeText(true);
				// The centre button maps to setTab(Constant.TabCreate), the create-or-login case.
				setTab(Constant.TabCreate);
			}

			@Override
			public void onItemClick(int itemIndex, String itemName) {
				Log.e(TAG, "onItemClick " + itemIndex);
				setTab(itemIndex);
			}

			@Override
			public void onItemReselected(int itemIndex, String itemName) {
				Log.e(TAG, "onItemReselected " + itemIndex);
				// Reselecting an item reloads a fresh fragment and adds another back stack entry.
				setTab(itemIndex);
			}
		});
		spaceNavigationView.changeCurrentItem(Constant.TabCategory);
	}

	/**
	 * Returns the upper-case country code of the first geocoder result for the GPS position, or
	 * null when GPS is off (after showing the settings alert) or when any step throws, including
	 * an empty address list.
	 */
	private String GetLocation() {
		GPSTracker gps = new GPSTracker(MainActivity.this); // check if GPS enabled
		if (gps.canGetLocation()) {
			double latitude;
			try {
				latitude = gps.getLatitude();
				double longitude = gps.getLongitude();
				Log.e("latitude", latitude + "");
				Log.e("longitude", longitude + "");
				Geocoder geocoder = new Geocoder(baseActivity, Locale.getDefault());
				List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
				return addresses.get(0).getCountryCode().toUpperCase();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else
			gps.showSettingsAlert();
		return null;
	}

	/**
	 * Parses the countries asset; if the asset cannot be read, ReadFromfile returns an empty
	 * string, parsing throws, and arrCountry stays null.
	 */
	private void requestForReadCountry() {
		try {
			String jsonData = ReadFromfile("countries.json");
			arrCountry = new JSONArray(jsonData);
			JSONObject mJsonObject = new JSONObject();
			mJsonObject.put("name", "All");
			// put with an index replaces the element at that slot, so index 0 becomes the "All"
			// entry instead of the asset's first element.
			arrCountry.put(0, mJsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads an asset as text; errors are swallowed, so a missing file yields an empty string and a
	 * failure midway yields what was read so far.
	 */
	public String ReadFromfile(String fileName) {
		StringBuilder returnString = new StringBuilder();
		InputStream fIn = null;
		InputStreamReader isr = null;
		BufferedReader input = null;
		try {
			fIn = getResources().getAssets().open(fileName, AssetManager.ACCESS_RANDOM);
			isr = new InputStreamReader(fIn);
			input = new BufferedReader(isr);
			String line = "";
			// Lines are joined without separators, which keeps JSON content parseable.
			while ((line = input.readLine()) != null) {
				returnString.append(line);
			}
		} catch (Exception e) {
			e.getMessage();
		} finally {
			try {
				if (isr != null)
					isr.close();
				if (fIn != null)
					fIn.close();
				if (input != null)
					input.close();
			} catch (Exception e2) {
				e2.getMessage();
			}
		}
		return returnString.toString();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_category:
			if (fragment instanceof HomeFragment) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				// findFragmentById returns the fragment actually attached to the container, which
				// is then cast to reach its method.
				HomeFragment homeFragment = (HomeFragment) fragmentManager.findFragmentById(R.id.container);
				homeFragment.onLatestVS();
			}
			break;
		case R.id.action_filter:
			if (fragment instanceof HomeFragment)
				((HomeFragment) getCurrentFragment()).onSearch();
			break;
		case R.id.action_country:
			if (fragment instanceof HomeFragment) {
				// Picking an entry stores its name, "All" included, and refreshes the home list so
				// it reloads for that country.
				mUtilityManager.showCountryDialog("Choose Country", arrCountry, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> itemClicked, View view, int position, long id) {
						try {
							FilterAdapter mAdapter = (FilterAdapter) itemClicked.getAdapter();
							JSONObject jsonObjectCountry = mAdapter.getItem(position);
							SharedPreferencesEditor.putString("Country", jsonObjectCountry.getString("name"));
							SharedPreferencesEditor.commit();
							FragmentManager fragmentManager = getSupportFragmentManager();
							HomeFragment homeFragment = (HomeFragment) fragmentManager.findFragmentById(R.id.container);
							homeFragment.onRefresh();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else if (fragment instanceof MyMiberixFragment) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				MyMiberixFragment myMiberixFragment = (MyMiberixFragment) fragmentManager.findFragmentById(R.id.container);
				myMiberixFragment.onSearch();
			}
			break;
		case R.id.action_edit:
			Intent myIntent = new Intent(baseActivity, EditProfileActivity.class);
			startActivity(myIntent);
			baseActivity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;
		case R.id.action_logout:
			// Analytics fields are read before ParseUser.logOut, while the user's data is still
			// reachable.
			Bundle params = new Bundle();
			params.putString("UserObjectId", GlobalContext.getCurrentUser().getObjectId());
			params.putString("User", GlobalContext.getCurrentUser().getEmail());
			params.putString("Country", GlobalContext.getCurrentUser().getString("Country"));
			params.putString("Name", GlobalContext.getCurrentUser().getString("FullName"));
			GlobalContext.getAnalytics().logEvent("Logout", params);
			GlobalContext.getCurrentUser();
			ParseUser.logOut();
			// Restarting this activity and finishing the old one rebuilds the screen for the
			// logged-out state.
			Intent intent = new Intent(baseActivity, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "onResume");
		// Forces onCreateOptionsMenu to run again so the menu matches the current fragment after
		// returning here.
		invalidateOptionsMenu();
	}

	/**
	 * Returns the fragment showing in the container, which the last loadFragment put there.
	 */
	private Fragment getCurrentFragment() {
		FragmentManager manager = baseActivity.getSupportFragmentManager();
		Fragment currentFragment = manager.findFragmentById(R.id.container);
		return currentFragment;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.e(TAG, "onCreateOptionsMenu");
		// fragment is null before the first setTab or after a case that starts an activity instead
		// of loading a fragment, so the fragment manager is asked instead.
		if (fragment == null)
			fragment = getCurrentFragment();
		if (fragment instanceof HomeFragment) {
			getMenuInflater().inflate(R.menu.menu_search, menu);
			// Html.fromHtml turns the title text white.
			menu.findItem(R.id.action_category).setTitle(Html.fromHtml("<font color='#FFFFFF'>Latest VS</font>"));
		} else if (fragment instanceof ProfileFragment) {
			getMenuInflater().inflate(R.menu.menu_edit, menu);
			menu.findItem(R.id.action_edit).setTitle(Html.fromHtml("<font color='#FFFFFF'>Edit</font>"));
		}
		// Fragments other than Home and Profile get an empty menu.
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the bar's state for initWithSaveInstanceState on recreation.
		spaceNavigationView.onSaveInstanceState(outState);
	}

	/**
	 * Selects a bar item by index through the navigation view rather than calling setTab directly.
	 */
	public void changeTab(int appIndex) {
		spaceNavigationView.changeCurrentItem(appIndex);
	}

	public void setTab(int appIndex) {
		// Reset first so cases that only start an activity leave fragment null and skip loading;
		// e.g. setTab(Constant.TabShare) opens the share chooser, loads nothing, and the menu falls back to
		// getCurrentFragment.
		fragment = null;
		fragmentTag = null;
		switch (appIndex) {
		case Constant.TabCategory:
			// Only TabCategory hides the toolbar; every other case shows it again.
			toolbar.setVisibility(View.GONE);
			fragment = new CategoryFragment();
			fragmentTag = "CategoryFragment";
			break;
		case Constant.TabShare:
			toolbar.setVisibility(View.VISIBLE);
			// Builds a store link from the app's own package name.
			String text = "Join me at " + getString(R.string.app_name) + "! "
					+ "https://play.google.com/store/apps/details?id=" + baseActivity.getPackageName();
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, text);
			startActivity(Intent.createChooser(share, "Share " + getString(R.string.app_name)));
			break;
		case Constant.TabFavorite:
			toolbar.setVisibility(View.VISIBLE);
			// Favorites and Profile need a logged-in user; otherwise the login screen opens and no
			// fragment is loaded.
			if (GlobalContext.getCurrentUser() != null) {
				fragment = new MyFollowVSFragment();
				fragmentTag = "MyFollowVSFragment";
			} else {
				Intent intent = new Intent(baseActivity, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
			break;
		case Constant.TabProfile:
			toolbar.setVisibility(View.VISIBLE);
			if (GlobalContext.getCurrentUser() != null) {
				fragment = new ProfileFragment();
				fragmentTag = "ProfileFragment";
			} else {
				Intent intent = new Intent(baseActivity, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
			break;
		case Constant.TabHome:
			toolbar.setVisibility(View.VISIBLE);
			fragment = new HomeFragment();
			fragmentTag = "HomeFragment";
			break;
		case Constant.TabCreate:
			toolbar.setVisibility(View.VISIBLE);
			if (GlobalContext.getCurrentUser() != null) {
				Intent intent = new Intent(baseActivity, CreateMiberixActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			} else {
				Intent intent = new Intent(baseActivity, LoginActivity.class);
				startActivity(intent);
				baseActivity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
			break;
		default:
			break;
		}
		// Invalidated before loading so the menu is rebuilt from the new fragment value.
		invalidateOptionsMenu();
		if (fragment != null)
			loadFragment(fragment, fragmentTag);
	}

	/**
	 * Each load replaces the container, where getCurrentFragment finds it, and pushes a tagged back
	 * stack entry.
	 */
	public void loadFragment(Fragment mFragment, String mTag) {
		if (mFragment != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.container, mFragment, mTag).addToBackStack(mTag).commit();
		} else {
			Log.e(mTag, "Error in creating fragment");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results go only to the last fragment chosen through setTab; nothing is forwarded while
		// it is null.
		if (fragment != null)
			fragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back always closes the activity rather than popping fragment back stack entries.
		finish();
	}
}
