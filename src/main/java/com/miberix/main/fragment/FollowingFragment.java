/*
 * Lists the accounts that one user follows and lets the signed-in user unfollow them from that
 * list. The data comes from two chained Parse queries: "Follow" rows whose FromUser matches the
 * chosen account give the ToUser ids, and a user query on those ids fills MiberixUser objects that
 * are handed to FollowingAdapter. The account is chosen once in onCreateView, from the fragment
 * arguments. An unfollow starts when the adapter calls listenerRemove with a row position. It
 * deletes the matching "Follow" row, updates the shared list and views, sends a push and an
 * analytics event, and broadcasts "UpdateData".
 */
package com.miberix.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.miberix.GlobalContext;
import com.miberix.R;
import com.miberix.main.adapter.FollowingAdapter;
import com.miberix.model.IMiberixRemoveListener;
import com.miberix.model.Miberix;
import com.miberix.model.MiberixUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the adapter's remove listener, so a row tap arrives in listenerRemove as a position into
 * mListMiberixUsers.
 */
public class FollowingFragment extends BaseFragment implements IMiberixRemoveListener {
    /**
     * Created in the constructor so the adapter never gets a null list; each load replaces it with
     * a fresh list, which reaches the adapter through updateData.
     */
    private List<MiberixUser> mListMiberixUsers;
    private FollowingAdapter mFollowingAdapter;
    private TextView textNoFound;
    private ProgressBar progressBar;
    private View rootView;
    private RecyclerView recyclerView;
    boolean isLoggedInUser;
    private String TAG = getClass().getSimpleName();
    /**
     * Filled only when the "User" argument is false; in that case apiCallGetUsers reads its id as
     * the FromUser to match.
     */
    private MiberixUser mMiberixUser;
    /**
     * Reset to false whenever the controls are built and set to true after each successful
     * unfollow.
     */
    boolean boolUpdate;

    public FollowingFragment() {
        mListMiberixUsers = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.activity_follower, container, false);
        // The "User" argument chooses whose follow list is shown: true means the signed-in user,
        // false means the user passed in "mMiberixUser". The arguments bundle must be set before
        // the view is created.
        isLoggedInUser = getArguments().getBoolean("User");
        if (!isLoggedInUser) {
            mMiberixUser = (MiberixUser) getArguments().getSerializable("mMiberixUser");
        }
        initControls();
        return rootView;
    }

    private void initControls() {
        boolUpdate = false;
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        progressBar.setVisibility(View.GONE);

        textNoFound = (TextView) rootView.findViewById(R.id.textNoData);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);

        // The adapter gets this fragment as its callback and isLoggedInUser, along with the same
        // list object this field holds now.
        mFollowingAdapter = new FollowingAdapter(this, baseActivity, mListMiberixUsers, isLoggedInUser);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(baseActivity);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mFollowingAdapter);
        // Starts the load only after every view is found, because both callbacks write to
        // progressBar, textNoFound and recyclerView.
        apiCallGetUsers();
    }

    private void apiCallGetUsers() {
        progressBar.setVisibility(View.VISIBLE);
        // A new list for each load, so a repeated load cannot append users to the ones already
        // gathered.
        mListMiberixUsers = new ArrayList<MiberixUser>();
        ParseQuery<ParseObject> queryFollow = ParseQuery.getQuery("Follow");
        if (isLoggedInUser) {
            // "Follow" rows hold user ids as plain strings in FromUser and ToUser, so the objectId
            // string is compared rather than a user pointer.
            queryFollow.whereEqualTo("FromUser", GlobalContext.getCurrentUser().getObjectId());
        } else {
            queryFollow.whereEqualTo("FromUser", mMiberixUser.getUserId());
        }

        queryFollow.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                // A null list means the first query failed; then only the spinner is hidden, and
                // the list and the empty message stay as they were.
                if (list != null) {
                    // Collects one ToUser id per "Follow" row. Duplicate rows add the same id
                    // twice, but the user query below still returns each user once.
                    List<String> listUser = new ArrayList<>();
                    for (ParseObject object : list) {
                        listUser.add(object.getString("ToUser"));
                    }

                    ParseQuery<ParseUser> query = ParseUser.getQuery();
                    // Example: "Follow" rows pointing to ids a and b lead to a single user query
                    // for objectId in [a, b].
                    query.whereContainedIn("objectId", listUser);
                    query.findInBackground(new FindCallback<ParseUser>() {
                        @Override
                        public void done(List<ParseUser> list, ParseException e) {
                            if (e == null) {
                                Log.e(TAG, "list: " + list.size());
                                for (ParseUser parseUser : list) {
                                    MiberixUser mMiberixUser = new MiberixUser();
                                    mMiberixUser.setUserId(parseUser.getObjectId());
                                    // A followed user without a "Profile" file keeps no image.
                                    if (parseUser.getParseFile("Profile") != null)
                                        mMiberixUser.setUserImage(parseUser.getParseFile("Profile").getUrl());
                                    mMiberixUser.setUserName(parseUser.getString("FullName"));
                                    mMiberixUser.setUserEmail(parseUser.getEmail());
                                    // Each followed user is assumed to have an "InstallationKey"
                                    // pointer, because it is dereferenced directly; listenerRemove
                                    // later uses its id as the push target.
                                    mMiberixUser.setUserInstallId(parseUser.getParseObject("InstallationKey").getObjectId());
                                    mMiberixUser.setCountryCode(parseUser.getString("CountryCode"));
                                    mMiberixUser.setCountryName(parseUser.getString("Country"));
                                    mMiberixUser.setPhoneNumber(parseUser.getString("Phone"));
                                    mMiberixUser.setDialCode(parseUser.getString("DialCode"));

                                    mListMiberixUsers.add(mMiberixUser);
                                }
                            } else {
                                e.printStackTrace();
                            }

                            // Runs whether or not the user query failed, so a failed second query
                            // shows the "no data" text.
                            if (mListMiberixUsers.size() > 0) {
                                textNoFound.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                textNoFound.setVisibility(View.VISIBLE);
                            }
                            progressBar.setVisibility(View.GONE);
                            // Hands the newly built list to the adapter, since this field now
                            // refers to a list the adapter was not constructed with.
                            mFollowingAdapter.updateData(mListMiberixUsers);
                            recyclerView.invalidate();
                        }
                    });
                } else {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Does nothing: the whole list comes from the single load started in initControls.
     */
    @Override
    public void loadMore() {
    }

    @Override
    public void listenerRemove(final int position) {
        Log.e(TAG, "listenerRemove: " + position);
        // Reads the row when the tap arrives, so the position must still be valid in the current
        // list.
        final MiberixUser mMiberixUser = mListMiberixUsers.get(position);
        ParseQuery<ParseObject> queryFollow = ParseQuery.getQuery("Follow");
        // FromUser is always the signed-in user, even when the list belongs to the account passed
        // in the arguments.
        queryFollow.whereEqualTo("FromUser", GlobalContext.getCurrentUser().getObjectId());
        queryFollow.whereEqualTo("ToUser", mMiberixUser.getUserId());

        queryFollow.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                // Only the first matching "Follow" row is deleted. If there is none, or the query
                // fails, nothing changes and no message appears.
                if (list != null && list.size() != 0) {
                    ParseObject followObject = list.get(0);
                    followObject.deleteInBackground(new DeleteCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                boolUpdate = true;
                                // The user captured at the tap is removed after two network
                                // round trips, wherever its row is by then.
                                mListMiberixUsers.remove(mMiberixUser);
                                mFollowingAdapter.notifyDataSetChanged();
                                recyclerView.invalidate();
                                Log.d(TAG, "Follow delete.");
                                mUtilityManager.showMessage("Unfollow user successfully.");
                                // After the last followed user is removed, the list is hidden and
                                // the empty message is shown.
                                if (mListMiberixUsers.size() > 0) {
                                    textNoFound.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                } else {
                                    recyclerView.setVisibility(View.GONE);
                                    textNoFound.setVisibility(View.VISIBLE);
                                }

                                // The message uses the signed-in user's "FullName" and goes to the
                                // installation id stored for the unfollowed user.
                                String strText = GlobalContext.getCurrentUser().get("FullName") + " has unfollow your profile.";
                                GlobalContext.SendPush(mMiberixUser.getUserInstallId(), strText);

                                Bundle bundle = new Bundle();
                                // The "UnFollow" event records both users by email.
                                bundle.putString("User", GlobalContext.getCurrentUser().getEmail());
                                bundle.putString("ToUser", mMiberixUser.getUserEmail());
                                GlobalContext.getAnalytics().logEvent("UnFollow", bundle);

                                // The "UpdateData" broadcast with "Following" lets other screens
                                // refresh. MyMiberixFragment only reacts to the "UPDATE" extra, so
                                // it ignores this message.
                                Intent i = new Intent("UpdateData");
                                i.putExtra("Following", true);
                                baseActivity.sendBroadcast(i);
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
     * Left empty, because the rows here are users and there is no post to open.
     */
    @Override
    public void listenerVS(Miberix mMiberix) {

    }
}
