/*
 * Lists the users who follow the current user and lets the current user remove any of them.
 * Loading takes two queries: first all "Follow" rows whose ToUser is the current user's id,
 * collecting each row's FromUser, then all users whose objectId is in that collection, each turned
 * into a MiberixUser row. Removing goes through listenerRemove, which finds the Follow row linking
 * that follower to the current user and deletes it, dropping the list row only on success. Any
 * successful removal sets boolUpdate, so leaving the screen broadcasts "UpdateData" for other
 * screens to refresh.
 */
package com.miberix.main.activities;

import android.content.Intent;
import android.os.Build;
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
import com.miberix.main.adapter.FollowerAdapter;
import com.miberix.model.IMiberixRemoveListener;
import com.miberix.model.Miberix;
import com.miberix.model.MiberixUser;

import java.util.ArrayList;
import java.util.List;

public class FollowerActivity extends BaseActivity implements IMiberixRemoveListener {

    private String TAG = getClass().getSimpleName();
    private Toolbar toolbar;
    /**
     * Backing list for the rows; positions passed to listenerRemove index into it.
     */
    private List<MiberixUser> mListMiberixUsers = new ArrayList<>();
    private FollowerAdapter mFollowerAdapter;

    private TextView textNoFound;
    private RecyclerView recyclerView;
    /**
     * Set true after a follower is removed; read in onBackPressed to decide whether to broadcast.
     */
    boolean boolUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follower);

        initControls();
    }

    private void initControls() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_launcher);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(mUtilityManager.getColor(R.color.colorPrimary_status));
        }

        // Keeps the soft keyboard hidden when the screen opens; the screen has no text input.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        boolUpdate = false;

        textNoFound = (TextView) findViewById(R.id.textNoData);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(baseActivity);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        mFollowerAdapter = new FollowerAdapter(this, baseActivity, mListMiberixUsers, true);
        recyclerView.setAdapter(mFollowerAdapter);

        // Called last because its callbacks touch the list views set up above.
        apiCallGetUsers();
    }


    private void apiCallGetUsers() {
        // show a progress dialog
        mUtilityManager.showProgressDialog(getString(R.string.loading), false);

        // Follow rows hold user ids as strings in FromUser and ToUser; matching ToUser against the
        // current id yields the people who follow the current user.
        ParseQuery<ParseObject> followQuery = ParseQuery.getQuery("Follow");
        followQuery.whereEqualTo("ToUser", GlobalContext.getCurrentUser().getObjectId());
        followQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> followList, ParseException e) {
                // The outer result is judged by the list, not by e; a null list prints the error
                // and dismisses the dialog without running the second query.
                if (followList != null) {
                    List<String> listUser = new ArrayList<>();
                    for (ParseObject follow : followList) {
                        // One id per Follow row; repeated ids do not repeat users, because
                        // whereContainedIn matches each user once, so rows A, A, B give users A
                        // and B.
                        listUser.add(follow.getString("FromUser"));
                    }
                    ParseQuery<ParseUser> userQuery = ParseUser.getQuery();
                    userQuery.whereContainedIn("objectId", listUser);
                    // This callback's e shadows the outer one, so the checks below refer only to
                    // the user query.
                    userQuery.findInBackground(new FindCallback<ParseUser>() {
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
                                    // Rows are appended; this method runs once from initControls,
                                    // so the list starts empty.
                                    mListMiberixUsers.add(mMiberixUser);
                                }
                            } else {
                                e.printStackTrace();
                            }

                            // Notify adapter
                            if (mListMiberixUsers.size() > 0) {
                                textNoFound.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                textNoFound.setVisibility(View.VISIBLE);
                            }
                            mUtilityManager.dismissProgressDialog();

                            mFollowerAdapter.updateData(mListMiberixUsers);
                            recyclerView.invalidate();
                        }
                    });
                } else {
                    e.printStackTrace();
                    // Dismissed here too, because the branch that would otherwise dismiss it never
                    // runs on this path.
                    mUtilityManager.dismissProgressDialog();
                }
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_close, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_close:
                // Close goes through onBackPressed so the update broadcast also applies when
                // leaving by the menu.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void listenerRemove(final int position) {
        Log.e(TAG, "listenerRemove: " + position);

        // The user is read now, while position still matches the list; the row is removed only
        // after the delete returns.
        MiberixUser mMiberixUser = mListMiberixUsers.get(position);
        // Constraining both ToUser and FromUser finds the one relationship between this follower
        // and the current user.
        ParseQuery<ParseObject> followQuery = ParseQuery.getQuery("Follow");
        followQuery.whereEqualTo("ToUser", GlobalContext.getCurrentUser().getObjectId());
        followQuery.whereEqualTo("FromUser", mMiberixUser.getUserId());
        followQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> parseObjects, ParseException e) {
                // Only the first match is deleted; a null or empty result does nothing and shows
                // no message.
                if (parseObjects != null && parseObjects.size() != 0) {
                    ParseObject parseObject = parseObjects.get(0);
                    parseObject.deleteInBackground(new DeleteCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                // Set before the list changes, so a later back press sends the
                                // update broadcast.
                                boolUpdate = true;

                                // Removal takes the user read when the row was tapped, wherever
                                // that row now stands, and happens only after the delete succeeds.
                                mListMiberixUsers.remove(mMiberixUser);
                                mFollowerAdapter.notifyDataSetChanged();
                                recyclerView.invalidate();
                                Log.d(TAG, "Follower delete.");
                                mUtilityManager.showMessage("Remove follower user successfully.");

                                // Removing the last follower switches to the empty-state text.
                                if (mListMiberixUsers.size() > 0) {
                                    textNoFound.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                } else {
                                    recyclerView.setVisibility(View.GONE);
                                    textNoFound.setVisibility(View.VISIBLE);
                                }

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
     * Required by IMiberixRemoveListener; this screen has no paging or VS action, so both bodies
     * are empty.
     */
    @Override
    public void loadMore() {
    }

    @Override
    public void listenerVS(Miberix miberix) {
    }

    @Override
    public void onBackPressed() {
        // The broadcast carries UPDATE=true only after a removal; otherwise the default back
        // behaviour runs.
        if (boolUpdate) {
            // Send broadcast for data update
            Intent intent = new Intent("UpdateData");
            intent.putExtra("UPDATE", true);
            sendBroadcast(intent);

            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        } else {
            super.onBackPressed();
        }
    }
}
