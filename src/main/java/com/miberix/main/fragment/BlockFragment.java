/*
 * Lists the users whose object IDs are stored in the signed-in user's BlockUsers array and lets
 * each one be unblocked. onCreateView inflates the follower layout, then initControls wires the
 * RecyclerView to a BlockUserAdapter and starts the Parse user query. That query's callback builds
 * MiberixUser rows, switches between the list and the no-data text, and hands the list to the
 * adapter. A remove tap from the adapter comes back through listenerRemove, which saves the
 * shortened BlockUsers array. Only after that save succeeds does it drop the row locally and
 * broadcast UpdateData.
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

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.miberix.GlobalContext;
import com.miberix.R;
import com.miberix.main.adapter.BlockUserAdapter;
import com.miberix.model.IMiberixRemoveListener;
import com.miberix.model.Miberix;
import com.miberix.model.MiberixUser;

import java.util.ArrayList;
import java.util.List;

public class BlockFragment extends BaseFragment implements IMiberixRemoveListener
{
    private String TAG = getClass().getSimpleName();
    private View rootView;
    private TextView textNoFound;
    private ProgressBar progressBar;

    /**
     * Set to true after a successful unblock; initControls resets it to false.
     */
    boolean boolUpdate;

    private RecyclerView recyclerView;
    private List<MiberixUser> mListMiberixUsers = new ArrayList<>();
    private BlockUserAdapter mBlockUserAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.activity_follower, container, false);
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
        // The adapter gets this fragment as its IMiberixRemoveListener, so row actions call
        // listenerRemove. The list passed here is replaced in apiCallGetUsers, so loaded rows
        // reach the adapter through updateData.
        mBlockUserAdapter = new BlockUserAdapter(this ,baseActivity, mListMiberixUsers);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(baseActivity);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mBlockUserAdapter);

        apiCallGetUsers();
    }

    private void apiCallGetUsers()
    {
        progressBar.setVisibility(View.VISIBLE);
        // A fresh list is started on each load, so repeated calls do not add duplicates to the old
        // one.
        mListMiberixUsers = new ArrayList<>();

        // These IDs bound the query; for example, BlockUsers of [a, b] fetches at most those two
        // users.
        List<String> listUser = GlobalContext.getCurrentUser().getList("BlockUsers");

        ParseQuery<ParseUser> query = ParseUser.getQuery();

        query.whereContainedIn("objectId",listUser);

        query.findInBackground(new FindCallback<ParseUser>() {
            public void done(List<ParseUser> list, ParseException e) {
                progressBar.setVisibility(View.GONE);
                // On error the list stays empty, so the no-data text is shown below.
                if (e == null) {
                    Log.e(TAG, "list: " + list.size());
                    for (ParseUser parseUser : list)
                    {
                        MiberixUser mMiberixUser= new MiberixUser();
                        mMiberixUser.setUserId(parseUser.getObjectId());
                        // A blocked user without a Profile file keeps no image.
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
                // Shows exactly one of the list or the no-data text: two fetched users show the
                // list, zero show the text.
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
                mUtilityManager.dismissProgressDialog();
                // Handing the new list to the adapter is what makes the fetched rows appear.
                mBlockUserAdapter.updateData(mListMiberixUsers);
                recyclerView.invalidate();
            }
        });
    }

    /**
     * Required by IMiberixRemoveListener; this screen does nothing for it.
     */
    @Override
    public void listenerVS(Miberix mMiberix) {

    }

    @Override
    public void listenerRemove(final int position)
    {
        Log.e(TAG, "listenerRemove: "+position);
        // position indexes mListMiberixUsers, so it must match the adapter's row order from the
        // last updateData or notifyDataSetChanged.
        final MiberixUser mMiberixUser = mListMiberixUsers.get(position);

        List<String> listUser = GlobalContext.getCurrentUser().getList("BlockUsers");
        // List.remove(Object) drops only the first matching ID; the shortened array is written
        // back with put and persisted by saveInBackground.
        listUser.remove(mMiberixUser.getUserId());
        GlobalContext.getCurrentUser().put("BlockUsers",listUser);
        GlobalContext.getCurrentUser().saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    boolUpdate = true;

                    Log.e(TAG, "Unblock users");
                    // Removes the user captured when the tap happened, wherever the row is by
                    // the time the save returns.
                    mListMiberixUsers.remove(mMiberixUser);
                    mBlockUserAdapter.notifyDataSetChanged();
                    recyclerView.invalidate();

                    mUtilityManager.showMessage("Unblock user successfully.");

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

                    // Broadcast with action UpdateData and Block set to true so other registered
                    // receivers can refresh; it is sent only after a successful save.
                    Intent intent = new Intent("UpdateData");
                    intent.putExtra("Block",true);
                    baseActivity.sendBroadcast(intent);
                }
                else {
                    // On failure the local list and screen stay unchanged, so the row remains.
                    Log.e(TAG, "Error: Unblock users");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Also empty: the blocked list loads in one query with no paging.
     */
    @Override
    public void loadMore() {

    }
}
