/*
 * Shows the users the signed-in user follows and lets them unfollow any of them. After the toolbar
 * and status bar are set up, apiCallGetUsers runs two chained background queries. The first reads
 * Follow rows whose FromUser is the current user's id and collects their ToUser ids. The second
 * fetches those users and fills mListMiberixUsers, which is handed to the adapter. listenerRemove,
 * reached through IMiberixRemoveListener with a list position, deletes the matching Follow row,
 * drops that entry, pushes a notice to the other user and logs an analytics event. boolUpdate
 * records that a removal happened, so onBackPressed broadcasts "UpdateData" before closing.
 */
package com.miberix.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.miberix.BaseActivity;
import com.miberix.GlobalContext;
import com.miberix.R;
import com.miberix.main.adapter.FollowingAdapter;
import com.miberix.model.IMiberixRemoveListener;
import com.miberix.model.Miberix;
import com.miberix.model.MiberixUser;

import java.util.ArrayList;
import java.util.List;

public class FollowingActivity extends BaseActivity implements IMiberixRemoveListener {

    /**
     * Log tag taken from the runtime class's simple name.
     */
    private String TAG = getClass().getSimpleName();

    private Toolbar toolbar;

    private TextView textNoFound;
    private RecyclerView recyclerView;

    /**
     * Backing list for the adapter; positions passed to listenerRemove index into it. It is
     * appended to in apiCallGetUsers and shrunk in listenerRemove.
     */
    private List<MiberixUser> mListMiberixUsers = new ArrayList<MiberixUser>();
    private FollowingAdapter mFollowingAdapter;

    /**
     * Set true only after a Follow row is actually deleted; onBackPressed reads it to decide
     * whether to broadcast a refresh.
     */
    boolean boolUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_following);
        this.initControls();
    }

    private void initControls() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_launcher);

        // setStatusBarColor and the system-bar flags exist only from API 21, so older devices keep
        // the theme's status bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(mUtilityManager.getColor(R.color.colorPrimary_status));
        }
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        boolUpdate = false;

        textNoFound = (TextView) findViewById(R.id.textNoData);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(baseActivity);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        mFollowingAdapter = new FollowingAdapter(this, baseActivity, mListMiberixUsers, true);
        recyclerView.setAdapter(mFollowingAdapter);

        // The load starts only after textNoFound and recyclerView are bound, because its callbacks
        // toggle their visibility.
        apiCallGetUsers();
    }

    private void apiCallGetUsers() {
        mUtilityManager.showProgressDialog(getString(R.string.loading), false);

        ParseQuery<ParseObject> queryFollow = ParseQuery.getQuery("Follow");
        // Follow rows hold user ids as plain strings in FromUser and ToUser, so the match is on
        // the object id rather than on the user object.
        queryFollow.whereEqualTo("FromUser", GlobalContext.getCurrentUser().getObjectId());
        queryFollow.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> list, ParseException e) {
                // The branch tests the result list, not the exception; a null list means the query
                // failed.
                if (list != null) {
                    List<String> listUser = new ArrayList<>();
                    for (ParseObject object : list) {
                        // Each Follow row contributes the id of one followed user; the second
                        // query resolves these ids into user records.
                        listUser.add(object.getString("ToUser"));
                    }
                    ParseQuery<ParseUser> query = ParseUser.getQuery();
                    query.whereContainedIn("objectId", listUser);
                    query.findInBackground(new FindCallback<ParseUser>() {
                        public void done(List<ParseUser> list, ParseException e) {
                            if (e == null) {
                                Log.e(TAG, "list: " + list.size());
                                for (ParseUser parseUser : list) {
                                    MiberixUser mMiberixUser = new MiberixUser();
                                    mMiberixUser.setUserId(parseUser.getObjectId());
                                    if (parseUser.getParseFile("Profile") != null)
                                        mMiberixUser.setUserImage(parseUser.getParseFile("Profile").getUrl());
                                    mMiberixUser.setUserName(parseUser.getString("FullName"));
                                    mMiberixUser.setUserEmail(parseUser.getEmail());
                                    mMiberixUser.setUserInstallId(parseUser.getParseObject("InstallationKey").getObjectId());
                                    mMiberixUser.setCountryCode(parseUser.getString("CountryCode"));
                                    mMiberixUser.setCountryName(parseUser.getString("Country"));
                                    mMiberixUser.setPhoneNumber(parseUser.getString("Phone"));
                                    mMiberixUser.setDialCode(parseUser.getString("DialCode"));
                                    // Entries are appended to whatever the list already holds
                                    // rather than replacing it.
                                    mListMiberixUsers.add(mMiberixUser);
                                }
                            } else {
                                // Something went wrong.
                                e.printStackTrace();
                            }

                            // Runs after both success and failure, so a failed query with an empty
                            // list still swaps in the "no data" text. For example, 0 users shows
                            // textNoFound and hides the list; 3 users does the reverse.
                            if (mListMiberixUsers.size() > 0) {
                                textNoFound.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                textNoFound.setVisibility(View.VISIBLE);
                            }
                            mUtilityManager.dismissProgressDialog();
                            // The whole accumulated list is passed to the adapter after the
                            // progress dialog is dismissed.
                            mFollowingAdapter.updateData(mListMiberixUsers);
                            recyclerView.invalidate();
                        }
                    });
                } else {
                    e.printStackTrace();
                    mUtilityManager.dismissProgressDialog();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_close, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Close goes through onBackPressed so the refresh broadcast still fires; the result of
        // super is returned for every item.
        switch (item.getItemId()) {
            case R.id.action_close:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void loadMore() {

    }

    @Override
    public void listenerVS(Miberix mMiberix) {

    }

    /**
     * The user is read at the current position before any network work, so the push and analytics
     * use that user even if the list changes meanwhile. The Follow row is matched on both ids.
     */
    @Override
    public void listenerRemove(final int position) {
        Log.e(TAG, "listenerRemove: " + position);
        final MiberixUser mMiberixUser = mListMiberixUsers.get(position);

        ParseQuery<ParseObject> queryFollow = ParseQuery.getQuery("Follow");
        queryFollow.whereEqualTo("FromUser", GlobalContext.getCurrentUser().getObjectId());
        queryFollow.whereEqualTo("ToUser", mMiberixUser.getUserId());
        queryFollow.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> list, ParseException e) {
                // Only the first matching row is deleted; if none is found, nothing is removed and
                // no message is shown.
                if (list != null && list.size() != 0) {
                    list.get(0).deleteInBackground(new DeleteCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                boolUpdate = true;
                                // Removes the user read when the row was tapped, wherever that row
                                // now stands, then refreshes the adapter and the empty state.
                                mListMiberixUsers.remove(mMiberixUser);
                                mFollowingAdapter.notifyDataSetChanged();
                                recyclerView.invalidate();
                                Log.d(TAG, "Follow delete.");
                                mUtilityManager.showMessage("Unfollow user successfully.");

                                if (mListMiberixUsers.size() > 0) {
                                    textNoFound.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                } else {
                                    recyclerView.setVisibility(View.GONE);
                                    textNoFound.setVisibility(View.VISIBLE);
                                }

                                // The notice text is built from the current user's FullName and
                                // sent to the installation stored on the unfollowed user.
                                String message = GlobalContext.getCurrentUser().get("FullName") + " has unfollow your profile.";
                                GlobalContext.SendPush(mMiberixUser.getUserInstallId(), message);

                                // The analytics event identifies both sides by email: "User" is
                                // the current user and "ToUser" is the unfollowed one.
                                Bundle bundle = new Bundle();
                                bundle.putString("User", GlobalContext.getCurrentUser().getEmail());
                                bundle.putString("ToUser", mMiberixUser.getUserEmail());
                                GlobalContext.getAnalytics().logEvent("UnFollow", bundle);
                            } else {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            }
        });
    }

    /**
     * When something was unfollowed, receivers registered for "UpdateData" get UPDATE=true, and
     * the activity finishes with a slide-out. Otherwise default back handling applies.
     */
    @Override
    public void onBackPressed() {
        if (boolUpdate) {
            Intent in = new Intent("UpdateData");
            in.putExtra("UPDATE", true);
            this.sendBroadcast(in);
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        } else {
            super.onBackPressed();
        }
    }
}
