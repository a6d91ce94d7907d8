/*
 * Shows one user's posts from the Parse "Miberix" class a page at a time, and deletes a post after
 * the user confirms it. onRefresh is the single reset point: it bumps refreshCount, zeroes offset,
 * starts a background count, puts a placeholder row in an empty list and calls apiCallGetMiberix.
 * That method checks the connection before apiCallGetPost asks for one page. The page callback
 * turns each row into a Miberix, inserts it before the last row, decides whether to drop that last
 * row, and passes the shared list to the adapter. loadMore moves offset on by limit for the next
 * page, and an "UpdateData" broadcast whose "UPDATE" extra is true runs onRefresh again.
 */
package com.miberix.main.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.parse.CountCallback;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.miberix.GlobalContext;
import com.miberix.R;
import com.miberix.main.activities.ViewVSActivity;
import com.miberix.main.adapter.MyMiberixAdapter;
import com.miberix.model.IMiberixRemoveListener;
import com.miberix.model.Miberix;
import com.miberix.model.MiberixUser;
import com.miberix.utils.AppConfig;
import com.miberix.utils.Constant;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import miberix.library.util.UtilityManager;

/**
 * Shows one user's posts, newest first, ten at a time, with a loading row at the end of
 * the list. The same screen also handles deleting a post.
 */
public class MyMiberixFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, IMiberixRemoveListener {
    private String TAG = getClass().getSimpleName();
    private RecyclerView recyclerView;
    private MyMiberixAdapter mMiberixAdapter;
    /**
     * Shared with the adapter from its constructor onward and passed again through updateData;
     * posts come first and a trailing placeholder row may follow them.
     */
    private List<Miberix> mListShlooks = new ArrayList<>();
    /**
     * Page size for each query; offset is the number of posts to skip, moved forward by loadMore,
     * moved back on a failed later page and reset by onRefresh.
     */
    private int limit = Constant.LIMIT;
    private int offset = 0;
    private TextView textNoFound;
    private ProgressBar progressBar;
    private View rootView;
    private List<String> mListFollowing = new ArrayList<>();
    private List<ParseUser> listBlockUser = new ArrayList<>();

    /**
     * Filled by apiCallGetCounts with the number of posts by any author in the recent time window.
     * It arrives on its own callback, so a page may land while it is still 0 or still holds an
     * older count.
     */
    private int totalMiberix;

    /**
     * Cleared by the first empty page and set again only by onRefresh; loadMore checks it before
     * asking for more.
     */
    boolean loadMore = true;
    // Counts onRefresh calls; a load begun before the latest refresh drops its result.
    private int refreshCount;
    /**
     * Overwritten from the "User" argument in onCreateView before anything reads it.
     */
    boolean isLoggedInUser = true;

    private MiberixUser mMiberixUser;

    public MyMiberixFragment() {
    }

    /**
     * Reacts only to an "UPDATE" extra that is true; broadcasts that carry only "Following" or
     * "Post" leave the list alone.
     */
    BroadcastReceiver viewUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("UPDATE")) {
                boolean boolUpdate = intent.getBooleanExtra("UPDATE", false);
                if (boolUpdate) {
                    onRefresh();
                }
            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the soft keyboard hidden while this screen is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_myshlook, container, false);

        // true shows the signed-in user's posts; false shows the posts of the user passed as
        // "mMiberixUser", so the arguments bundle must be set before the view is created.
        isLoggedInUser = getArguments().getBoolean("User");
        if (!isLoggedInUser) {
            mMiberixUser = (MiberixUser) getArguments().getSerializable("mMiberixUser");
        }
        initControls();
        return rootView;
    }

    private void initControls() {
        // Registered each time the view is built and unregistered in onDestroy.
        baseActivity.registerReceiver(viewUpdate, new IntentFilter("UpdateData"));

        // Created before any load, since the page callback uses it for the connection check,
        // dialogs, messages and the "ago" text.
        mUtilityManager = new UtilityManager(baseActivity);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        progressBar.setVisibility(View.GONE);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        textNoFound = (TextView) rootView.findViewById(R.id.textNoData);

        // The adapter gets this fragment as its listener for taps, removals and paging, and the
        // same list object that mListShlooks refers to.
        mMiberixAdapter = new MyMiberixAdapter(this, baseActivity, mListShlooks, isLoggedInUser);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(baseActivity);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mMiberixAdapter);
        // Called last, because onRefresh uses the adapter, recyclerView and textNoFound set up
        // above.
        onRefresh();
    }

    /**
     * Counts every "Miberix" post created since the cutoff, with no PostBy filter. totalMiberix is
     * written from the callback whether or not e is set.
     */
    private void apiCallGetCounts() {
        ParseQuery<ParseObject> queryCount = ParseQuery.getQuery("Miberix");
        queryCount.include("User");
        queryCount.orderByDescending("createdAt");

        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        System.out.println("Before Time here " + calendar.getTime());
        // The cutoff is now minus AppConfig.PAST_HOURS hours; if that were 24, a post made 30
        // hours ago would fall outside the count.
        calendar.add(Calendar.HOUR, -AppConfig.PAST_HOURS);
        System.out.println("After Time here " + calendar.getTime());

        queryCount.whereGreaterThanOrEqualTo("createdAt", calendar.getTime());

        queryCount.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                totalMiberix = count;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void apiCallGetMiberix() {
        // Without a connection the user sees only an alert: the spinner stays hidden and no query
        // is made.
        if (!mUtilityManager.checkInternetConnection()) {
            mUtilityManager.showAlertDialog(getString(R.string.app_name), getString(R.string.error_internet),
                    getString(R.string.ok));
        } else {
            progressBar.setVisibility(View.VISIBLE);
            apiCallGetPost();
        }
    }

    private void apiCallGetPost() {
        ParseQuery<ParseObject> queryMiberix = ParseQuery.getQuery("Miberix");
        queryMiberix.include("User");
        queryMiberix.orderByDescending("createdAt");

        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        System.out.println("Before Time here " + calendar.getTime());
        calendar.add(Calendar.HOUR, -AppConfig.PAST_HOURS);
        System.out.println("After Time here " + calendar.getTime());

        // The signed-in user is matched by pointer. Any other user is matched through a subquery
        // on that user's objectId.
        if (isLoggedInUser) {
            queryMiberix.whereEqualTo("PostBy", GlobalContext.getCurrentUser());
        } else {
            ParseQuery<ParseUser> queryUser = ParseUser.getQuery();
            queryUser.whereEqualTo("objectId", mMiberixUser.getUserId());
            queryMiberix.whereMatchesQuery("PostBy", queryUser);
        }

        // Example: with offset 20 and limit 10 the query returns posts 21 to 30 in newest-first
        // order.
        queryMiberix.setSkip(offset);
        queryMiberix.setLimit(limit);

        // Captures the refresh generation at request time so the callback can tell whether
        // onRefresh ran in the meantime.
        final int load = refreshCount;
        queryMiberix.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                // Example: a load started when refreshCount was 1 returns after a refresh has made
                // it 2, so its page is dropped instead of mixing into the new list.
                if (load != refreshCount)
                    return;
                if (e == null) {
                    if (objects.size() == 0) {
                        // An empty page turns off further paging until onRefresh turns it back on,
                        // so after one empty page later scrolls just show a message.
                        loadMore = false;
                    }
                    for (ParseObject parseObjectShook : objects) {
                        Miberix mMiberix = new Miberix();
                        mMiberix.setObjectId(parseObjectShook.getObjectId());
                        mMiberix.setCategory(parseObjectShook.getString("Category"));
                        mMiberix.setQuestion(parseObjectShook.getString("Question"));
                        mMiberix.setOptionOfQuestion(parseObjectShook.getString("OptionOfQuestion"));
                        mMiberix.setTypeOfQuestion(parseObjectShook.getString("TypeOfMiberix"));

                        // Posts are assumed to have a "PostLocation", because it is dereferenced directly.
                        ParseGeoPoint parseGeoPoint = parseObjectShook.getParseGeoPoint("PostLocation");
                        mMiberix.setLatitude(parseGeoPoint.getLatitude());
                        mMiberix.setLongitude(parseGeoPoint.getLongitude());
                        try {
                            MiberixUser mMiberixUser = new MiberixUser();
                            // Fetches the "PostBy" user only if its data is not already loaded. If
                            // this throws, the catch below keeps the post without an author and
                            // without a follow flag being set here.
                            ParseUser parseUser = parseObjectShook.getParseUser("PostBy").fetchIfNeeded();
                            mMiberixUser.setUserId(parseUser.getObjectId());
                            // An author without a "Profile" file keeps no image.
                            if (parseUser.getParseFile("Profile") != null)
                                mMiberixUser.setUserImage(parseUser.getParseFile("Profile").getUrl());
                            mMiberixUser.setUserName(parseUser.getString("FullName"));
                            mMiberixUser.setUserEmail(parseUser.getEmail());
                            mMiberixUser.setUserInstallId(parseUser.getParseObject("InstallationKey").getObjectId());
                            mMiberixUser.setCountryCode(parseUser.getString("CountryCode"));
                            mMiberixUser.setCountryName(parseUser.getString("Country"));
                            mMiberixUser.setPhoneNumber(parseUser.getString("Phone"));
                            mMiberixUser.setDialCode(parseUser.getString("DialCode"));
                            mMiberix.setmMiberixUser(mMiberixUser);

                            // mListFollowing is never filled in this class, so the follow flag
                            // comes out false unless something else has added ids to it.
                            if (mListFollowing.contains(mMiberixUser.getUserId())) {
                                mMiberix.setFollow(true);
                            } else {
                                mMiberix.setFollow(false);
                            }
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }

                        Date createDate = parseObjectShook.getCreatedAt();
                        mMiberix.setPostDate(createDate);

                        // Unlike the option lists, "Like" and "Comment" are stored exactly as
                        // returned, so a post without those fields gets null lists.
                        List<String> listLike = parseObjectShook.getList("Like");
                        mMiberix.setListLike(listLike);

                        List<String> listComment = parseObjectShook.getList("Comment");
                        mMiberix.setListComment(listComment);

                        // Missing option lists become empty lists, so the contains and size calls
                        // below work on every post.
                        List<String> listOption1 = new ArrayList<>();
                        if (parseObjectShook.getList("Option1") != null) {
                            listOption1 = parseObjectShook.getList("Option1");
                        }

                        mMiberix.setListOption1(listOption1);

                        List<String> listOption2 = new ArrayList<>();
                        if (parseObjectShook.getList("Option2") != null) {
                            listOption2 = parseObjectShook.getList("Option2");
                        }
                        mMiberix.setListOption2(listOption2);

                        // The vote flag is true when the signed-in user's id is in either option
                        // list, and stays false when no user is signed in.
                        boolean boolVote = false;
                        if (GlobalContext.getCurrentUser() != null) {
                            if (listOption1.contains(GlobalContext.getCurrentUser().getObjectId())) {
                                boolVote = true;
                            } else if (listOption2.contains(GlobalContext.getCurrentUser().getObjectId())) {
                                boolVote = true;
                            }
                        }
                        mMiberix.setVote(boolVote);

                        // Percentages are truncated, not rounded: 1 vote against 2 gives 33 and
                        // 66. Each percentage is computed only when its own list is non-empty, so
                        // totalVote is never 0 in a division.
                        int totalVote = listOption1.size() + listOption2.size();
                        if (listOption1.size() > 0) {
                            double vote1 = ((double) listOption1.size() / totalVote) * 100;
                            Log.e(TAG, "vote1: " + vote1);
                            mMiberix.setVoteOption1((int) vote1);
                        } else {
                            mMiberix.setVoteOption1(0);
                        }

                        if (listOption2.size() > 0) {
                            double vote2 = ((double) listOption2.size() / totalVote) * 100;
                            Log.e(TAG, "vote2: " + vote2);
                            mMiberix.setVoteOption2((int) vote2);
                        } else {
                            mMiberix.setVoteOption2(0);
                        }

                        // Writes the computed total back to the post on every load, in the
                        // background and with no callback.
                        parseObjectShook.put("TotalVote", totalVote);
                        parseObjectShook.saveInBackground();

                        // "Text" posts carry their two options as strings; any other value needs
                        // "Image1" and "Image2" files, which are dereferenced directly.
                        if (mMiberix.getOptionOfQuestion().equals("Text")) {
                            mMiberix.setText1(parseObjectShook.getString("Text1"));
                            mMiberix.setText2(parseObjectShook.getString("Text2"));
                        } else {
                            mMiberix.setImage1(parseObjectShook.getParseFile("Image1").getUrl());
                            mMiberix.setImage2(parseObjectShook.getParseFile("Image2").getUrl());
                        }

                        String ago = mUtilityManager.DifferenceTimeStamp(createDate.getTime(), System.currentTimeMillis());
                        mMiberix.setAgoTime(ago);

                        // Type 2 marks a post row; onRefresh gives the placeholder row type 3.
                        mMiberix.setMiberixType(2);
                        // Inserts before the last row. Example: after onRefresh the list is
                        // [placeholder], so the first post goes to index 0, giving [post,
                        // placeholder], and the next to index 1, keeping the placeholder last.
                        mListShlooks.add(mListShlooks.size() - 1, mMiberix);
                    }

                    // Drops the last row when the posts, not counting that row, equal
                    // totalMiberix, or when the list is shorter than one page. Example with limit
                    // 10: a first page of 4 posts gives size 5, and 10 > 5, so the row is removed;
                    // a full page gives size 11, and the row stays unless totalMiberix is exactly
                    // 10.
                    if (mListShlooks.size() - 1 == totalMiberix || limit > mListShlooks.size()) {
                        int start = mListShlooks.size() - 1;
                        // The check keeps remove from running on an empty list.
                        if (start >= 0) {
                            mListShlooks.remove(mListShlooks.size() - 1);
                        }
                    }

                    if (mListShlooks.size() > 0) {
                        textNoFound.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        textNoFound.setVisibility(View.VISIBLE);
                    }

                    // Runs even for an empty page, so the adapter always gets the list after the
                    // possible removal above.
                    mMiberixAdapter.updateData(mListShlooks);
                    recyclerView.invalidate();

                    progressBar.setVisibility(View.GONE);
                    mUtilityManager.dismissProgressDialog();
                } else {
                    // A failed first page clears the list. A failed later page keeps the pages
                    // already shown and steps the offset back, so the next tap asks for it again.
                    e.printStackTrace();
                    if (offset == 0) {
                        mListShlooks.clear();
                    } else {
                        offset -= limit;
                    }
                    mMiberixAdapter.updateData(mListShlooks);
                    recyclerView.invalidate();

                    progressBar.setVisibility(View.GONE);
                    mUtilityManager.dismissProgressDialog();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Bumped first, so any page still in flight from before this refresh is thrown away when
        // it returns.
        refreshCount++;
        offset = 0;
        loadMore = true;
        // The count and the first page are requested side by side, in no fixed order.
        apiCallGetCounts();
        // The list is cleared and pushed to the adapter before the placeholder is added, so old
        // posts leave the screen at once.
        mListShlooks.clear();
        mMiberixAdapter.updateData(mListShlooks);
        recyclerView.invalidate();
        // The empty message stays hidden until a page or an error has been handled.
        textNoFound.setVisibility(View.GONE);
        // Placeholder row shown while posts load
        Miberix mMiberix = new Miberix();
        mMiberix.setMiberixType(3);
        // After the clear this is the only row, so apiCallGetPost inserts the first page in front
        // of it.
        mListShlooks.add(mMiberix);
        apiCallGetMiberix();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        baseActivity.unregisterReceiver(viewUpdate);
    }

    @Override
    public void loadMore() {
        // offset advances before the flag check, even when no request is made; onRefresh sets it
        // back to 0. Example: after the first page with limit 10, offset becomes 10.
        offset += limit;
        if (loadMore) {
            apiCallGetMiberix();
        } else {
            mUtilityManager.showMessage("No more vs!");
        }
    }

    @Override
    public void listenerVS(Miberix mMiberix) {
        Intent intent = new Intent(baseActivity, ViewVSActivity.class);
        intent.putExtra("VS", mMiberix.getObjectId());
        // The "Type" extra is "Text" only for text posts; every other post opens as "Image".
        if (mMiberix.getOptionOfQuestion().equals("Text")) {
            intent.putExtra("Type", "Text");
        } else {
            intent.putExtra("Type", "Image");
        }
        baseActivity.startActivity(intent);
        // Uses a slide-in from the right for the new screen.
        baseActivity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void listenerRemove(final int position) {
        Log.e(TAG, "listenerRemove " + position);
        // The post is deleted only after "Delete" is chosen; "Cancel" does nothing.
        mUtilityManager.showConfirmDialog(getString(R.string.app_name),
                "Are you sure you want to delete this post?",
                "Delete", "Cancel",
                new UtilityManager.ConfirmDialogListener() {
                    @Override
                    public void onPositiveButtonClick(DialogInterface dialog, int which) {
                        // Reads the row by position when "Delete" is pressed, not when the delete
                        // button was first tapped.
                        Miberix miberix = mListShlooks.get(position);
                        ParseQuery<ParseObject> queryMiberix = ParseQuery.getQuery("Miberix");
                        queryMiberix.whereEqualTo("objectId", miberix.getObjectId());

                        queryMiberix.findInBackground(new FindCallback<ParseObject>() {
                            @Override
                            public void done(List<ParseObject> list, ParseException e) {
                                // If the post is not found, or the lookup fails, the list is left
                                // as it is and no message is shown.
                                if (list != null && list.size() != 0) {
                                    ParseObject miberixObject = list.get(0);
                                    miberixObject.deleteInBackground(new DeleteCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (e == null) {
                                                Log.d(TAG, "Follow delete.");
                                                // Removes by object, so the row goes even if the
                                                // list shifted while the network calls ran. The
                                                // empty-list message is not updated here.
                                                mListShlooks.remove(miberix);
                                                mMiberixAdapter.notifyDataSetChanged();
                                                recyclerView.invalidate();
                                                mUtilityManager.showMessage("VS deleted successfully.");

                                                // Sends only the "Post" extra, so this fragment's
                                                // own receiver, which needs "UPDATE", does not
                                                // reload the list.
                                                Intent i = new Intent("UpdateData");
                                                i.putExtra("Post", true);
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

                    @Override
                    public void onNegativeButtonClick(DialogInterface dialog, int which) {
                    }
                });
    }

    /**
     * Only writes a log line.
     */
    public void onSearch() {
        Log.e(TAG, "Search: ");
    }
}
