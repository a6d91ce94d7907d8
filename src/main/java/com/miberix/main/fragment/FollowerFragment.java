/*
 * Lists the followers of either the signed-in user or a user passed in the arguments, and lets the
 * signed-in user remove a follower. Loading takes two Parse queries. Follow rows whose ToUser is
 * the target ID yield FromUser IDs, which then select the ParseUser records that are turned into
 * MiberixUser rows. initControls builds the adapter before that load starts, and the inner
 * callback hands the finished list over through updateData. listenerRemove finds the matching
 * Follow row and deletes it; only on success does it drop the row locally and broadcast
 * UpdateData.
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
import com.miberix.main.adapter.FollowerAdapter;
import com.miberix.model.IMiberixRemoveListener;
import com.miberix.model.Miberix;
import com.miberix.model.MiberixUser;

import java.util.ArrayList;
import java.util.List;

public class FollowerFragment extends BaseFragment implements IMiberixRemoveListener
{
    private String TAG = getClass().getSimpleName();
    private View rootView;
    private TextView textNoFound;
    private ProgressBar progressBar;

    /**
     * Set to true after a successful removal; initControls resets it.
     */
    boolean boolUpdate;
    /**
     * Read from the User argument; it is passed to FollowerAdapter and chooses the ID the load
     * query matches.
     */
    boolean isLoggedInUser;
    /**
     * Only set when isLoggedInUser is false; apiCallGetUsers then reads its user ID, so it must be
     * present in that case.
     */
    private MiberixUser mMiberixUser;

    private RecyclerView recyclerView;
    private List<MiberixUser> mListMiberixUsers = new ArrayList<>();
    private FollowerAdapter mFollowerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.activity_follower, container, false);

        // Arguments are required: "User" picks the signed-in user; when false, "mMiberixUser" must
        // hold the user whose followers to show.
        isLoggedInUser=getArguments().getBoolean("User");
        if (!isLoggedInUser)
        {
            mMiberixUser= (MiberixUser) getArguments().getSerializable("mMiberixUser");
        }
        initControls();
        return rootView;
    }

    private void initControls()
    {
        boolUpdate = false;

        progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        textNoFound = (TextView) rootView.findViewById(R.id.textNoData);

        //init Recycle view
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        // The fragment is the adapter's remove listener. The list given here is replaced in
        // apiCallGetUsers, so loaded rows arrive through updateData.
        mFollowerAdapter = new FollowerAdapter(this ,baseActivity, mListMiberixUsers,isLoggedInUser);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(baseActivity);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mFollowerAdapter);

        apiCallGetUsers();
    }

    private void apiCallGetUsers()
    {
        progressBar.setVisibility(View.VISIBLE);
        // A fresh list per load keeps repeated loads from adding to the old rows.
        mListMiberixUsers = new ArrayList<>();
        ParseQuery<ParseObject> queryFollow = ParseQuery.getQuery("Follow");
        if (isLoggedInUser)
        {
            // Follow rows store user IDs as plain strings in ToUser and FromUser, so the match is
            // on object ID text.
            queryFollow.whereEqualTo("ToUser", GlobalContext.getCurrentUser().getObjectId());
        }
        else
        {
            queryFollow.whereEqualTo("ToUser", mMiberixUser.getUserId());
        }

        queryFollow.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e)
            {
                // A null list is the failure signal here. On failure only the spinner is hidden,
                // and the list and no-data text keep their previous visibility.
                if (list != null)
                {
                    List<String> listUser=new ArrayList<>();
                    for (ParseObject object : list)
                    {
                        // Collects who follows the target; for example, two rows from u1 and u2
                        // give [u1, u2], and the user query below returns each matched user once.
                        listUser.add(object.getString("FromUser"));
                    }

                    ParseQuery<ParseUser> query = ParseUser.getQuery();
                    // An empty Follow result still runs this query, with an empty ID list.
                    query.whereContainedIn("objectId",listUser);
                    query.findInBackground(new FindCallback<ParseUser>() {
                        public void done(List<ParseUser> list, ParseException e) {
                            // On error no rows are added, so the no-data text shows.
                            if (e == null) {
                                Log.e(TAG, "list: " + list.size());
                                for (ParseUser parseUser : list)
                                {
                                    MiberixUser mMiberixUser= new MiberixUser();
                                    mMiberixUser.setUserId(parseUser.getObjectId());
                                    // A follower without a Profile file keeps no image.
                                    if (parseUser.getParseFile("Profile") != null)
                                        mMiberixUser.setUserImage(parseUser.getParseFile("Profile").getUrl());
                                    mMiberixUser.setUserName(parseUser.getString("FullName"));
                                    mMiberixUser.setUserEmail(parseUser.getEmail());
                                    mMiberixUser.setUserInstallId(parseUser.getParseObject("InstallationKey").getObjectId());

                                    mMiberixUser.setCountryCode(parseUser.getString("CountryCode"));
                                    mMiberixUser.setCountryName(parseUser.getString("Country"));
                                    mMiberixUser.setPhoneNumber(parseUser.getString("Phone"));
                                    mMiberixUser.setDialCode(parseUser.getString("DialCode"));
                                    mListMiberixUsers.add(mMiberixUser);
                                }
                            } else {
                                // Something went wrong.
                                e.printStackTrace();
                            }
                            // Shows exactly one of the list or the no-data text; the spinner is
                            // hidden only after this inner query finishes.
                            if (mListMiberixUsers.size()>0)
                            {
                                textNoFound.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                recyclerView.setVisibility(View.GONE);
                                textNoFound.setVisibility(View.VISIBLE);
                            }
                            progressBar.setVisibility(View.GONE);
                            mFollowerAdapter.updateData(mListMiberixUsers);
                            recyclerView.invalidate();
                        }
                    });
                }
                else {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Required by IMiberixRemoveListener; there is nothing to do on this screen.
     */
    @Override
    public void listenerVS(Miberix mMiberix) {

    }

    @Override
    public void listenerRemove(final int position)
    {
        Log.e(TAG, "listenerRemove: "+position);
        // position indexes mListMiberixUsers, so it must match the adapter's rows from the last
        // updateData or notifyDataSetChanged.
        final MiberixUser mMiberixUser = mListMiberixUsers.get(position);

        ParseQuery<ParseObject> queryFollow = ParseQuery.getQuery("Follow");
        // The query always uses the signed-in user as ToUser and the tapped user as FromUser,
        // whatever isLoggedInUser is.
        queryFollow.whereEqualTo("ToUser", GlobalContext.getCurrentUser().getObjectId());
        queryFollow.whereEqualTo("FromUser", mMiberixUser.getUserId());

        queryFollow.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> list, ParseException e) {
                // Only the first matching Follow row is deleted; if none is found, nothing happens
                // and no message is shown.
                if (list != null && list.size() != 0)
                {
                    list.get(0).deleteInBackground(new DeleteCallback() {
                        public void done(ParseException e)
                        {
                            if (e == null) {
                                boolUpdate = true;
                                // Removes the user captured when the tap happened, wherever the
                                // row is by the time the delete returns.
                                mListMiberixUsers.remove(mMiberixUser);
                                mFollowerAdapter.notifyDataSetChanged();
                                recyclerView.invalidate();

                                Log.d(TAG, "Follower delete.");
                                mUtilityManager.showMessage("Remove follower user successfully.");
                                if (mListMiberixUsers.size()>0)
                                {
                                    textNoFound.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    recyclerView.setVisibility(View.GONE);
                                    textNoFound.setVisibility(View.VISIBLE);
                                }
                                // Broadcast with action UpdateData and Follower set to true so
                                // registered receivers can refresh; it is sent only after the
                                // delete succeeds.
                                Intent intent = new Intent("UpdateData");
                                intent.putExtra("Follower", true);
                                baseActivity.sendBroadcast(intent);
                            } else {
                                // A failed delete leaves the row on screen.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Empty: followers load in one pass with no paging.
     */
    @Override
    public void loadMore() {

    }
}
