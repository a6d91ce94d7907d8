/*
 * Shows the current user's blocked users and lets each one be unblocked. On creation it sets up
 * the toolbar and status bar and binds an adapter to the shared user list. It then fetches every
 * user whose objectId is in the current user's "BlockUsers" array and turns each into a MiberixUser
 * row. The adapter calls back through listenerRemove, which takes the id out of that array, saves
 * the user and, once the save succeeds, drops the row. A successful unblock sets boolUpdate, so
 * leaving the screen broadcasts "UpdateData" for other screens to refresh.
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

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.miberix.BaseActivity;
import com.miberix.GlobalContext;
import com.miberix.R;
import com.miberix.main.adapter.BlockUserAdapter;
import com.miberix.model.IMiberixRemoveListener;
import com.miberix.model.Miberix;
import com.miberix.model.MiberixUser;

import java.util.ArrayList;
import java.util.List;

public class BlockUsersActivity extends BaseActivity implements IMiberixRemoveListener {

    private String TAG = getClass().getSimpleName();
    private Toolbar toolbar;
    /**
     * Backing list shared with the adapter; the query callback fills it and listenerRemove shrinks
     * it, so adapter positions index straight into it.
     */
    private List<MiberixUser> mListMiberixUsers = new ArrayList<>();
    private BlockUserAdapter mBlockUserAdapter;

    private TextView textNoFound;
    private RecyclerView recyclerView;
    /**
     * Becomes true after any successful unblock and decides in onBackPressed whether an update
     * broadcast is sent before closing.
     */
    boolean boolUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blockusers);

        initControls();
    }

    private void initControls() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_launcher);

        // Status bar colouring exists only from Lollipop (API 21); the translucent flag is cleared
        // and bar backgrounds requested so that setStatusBarColor takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(mUtilityManager.getColor(R.color.colorPrimary_status));
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Starts false, so a screen where nothing was unblocked closes without a broadcast.
        boolUpdate = false;

        textNoFound = (TextView) findViewById(R.id.textNoData);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // The activity is passed as the remove listener, so row actions come back to
        // listenerRemove with that row's position.
        mBlockUserAdapter = new BlockUserAdapter(this, baseActivity, mListMiberixUsers);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(baseActivity);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mBlockUserAdapter);

        // Called last because its callback touches the list views and adapter set up above.
        apiCallGetUsers();
    }


    private void apiCallGetUsers() {
        // show a progress dialog
        mUtilityManager.showProgressDialog(getString(R.string.loading), false);
        // Blocked user ids are kept as an array field on the current user; the query then returns
        // only users whose objectId is in that array.
        List<String> listUser = GlobalContext.getCurrentUser().getList("BlockUsers");
        ParseQuery<ParseUser> userQuery = ParseUser.getQuery();
        userQuery.whereContainedIn("objectId", listUser);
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
                        // Rows are appended, not replaced; this method runs once from
                        // initControls, so the list starts empty.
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

                mBlockUserAdapter.updateData(mListMiberixUsers);
                recyclerView.invalidate();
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

        // The user is read now, while position still matches the list; the row itself is removed
        // only after the save returns.
        MiberixUser mMiberixUser = mListMiberixUsers.get(position);
        List<String> listUser = GlobalContext.getCurrentUser().getList("BlockUsers");
        // Removes the id by value from the array, then put marks the field as changed so the save
        // sends the shorter array.
        listUser.remove(mMiberixUser.getUserId());
        GlobalContext.getCurrentUser().put("BlockUsers", listUser);
        GlobalContext.getCurrentUser().saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    boolUpdate = true;

                    Log.e(TAG, "Unblock users");
                    // The user's row, wherever it now stands, is removed only once the save has
                    // succeeded; on failure it stays listed and no message is shown.
                    mListMiberixUsers.remove(mMiberixUser);
                    mBlockUserAdapter.notifyDataSetChanged();
                    recyclerView.invalidate();
                    mUtilityManager.showMessage("Unblock user successfully.");

                    // Removing the last row switches to the empty-state text.
                    if (mListMiberixUsers.size() > 0) {
                        textNoFound.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        textNoFound.setVisibility(View.VISIBLE);
                    }

                } else {
                    Log.e(TAG, "Error: Unblock users");
                    e.printStackTrace();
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
        // The "UpdateData" broadcast carries UPDATE=true only after a change; the
        // left_in/right_out animation reverses the right_in/left_out used when screens open
        // forward.
        if(boolUpdate) {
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
