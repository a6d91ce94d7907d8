/*
 * Shows a paged, pull-to-refresh feed of vote posts by the users the current user follows, and
 * handles the like, comment, vote, follow and profile taps that MiberixAdapter reports back with a
 * row position. A load is a chain of Parse queries: onRefresh resets paging and appends a footer
 * row, apiCallGetMiberix fetches the blocked users and then the Follow rows, and apiCallGetPost
 * reads one page of posts, turns each into a Miberix row above the footer and hands the list to
 * the adapter. The row list, the paging offset, the load-more flag, the follow and block lists and
 * the refresh counter are fields that all these callbacks read and change. Vote handlers mark the
 * row locally, append the user's id to the chosen option array on the server, send a push to the
 * author and log an analytics event. Image posts are voted on in a dialog that keeps the tapped
 * image and swaps the other slot for the next option until none is left.
 */
package com.miberix.main.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.parse.CountCallback;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.miberix.GlobalContext;
import com.miberix.R;
import com.miberix.authentication.LoginActivity;
import com.miberix.main.activities.CommentActivity;
import com.miberix.main.activities.ProfileOtherActivity;
import com.miberix.main.activities.ViewVSActivity;
import com.miberix.main.adapter.MiberixAdapter;
import com.miberix.model.IMiberixListener;
import com.miberix.model.Miberix;
import com.miberix.model.MiberixUser;
import com.miberix.utils.AppConfig;
import com.miberix.utils.Constant;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyFollowVSFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, IMiberixListener, View.OnClickListener {

    /**
     * Tag for Log calls. getClass() gives the runtime class, so a subclass would log under its own
     * simple name.
     */
    private String TAG = getClass().getSimpleName();
    /**
     * Inflated in onCreateView. initControls finds every view through it, so it must be set before
     * initControls runs.
     */
    private View rootView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * textNoFound replaces the list when mListShlooks is empty after a page. textAll and textTop
     * switch between newest-first and top-voted ordering.
     */
    private TextView textNoFound, textAll, textTop;
    /**
     * Rows backing the adapter. While more pages may follow, the last element is a footer row of
     * type 3 and every post row of type 2 sits before it, because apiCallGetPost inserts each post
     * at size()-1.
     */
    private List<Miberix> mListShlooks = new ArrayList<>();
    private MiberixAdapter mMiberixAdapter;
    /**
     * offset is the skip count for the next page query. onRefresh resets it to 0 and
     * listenerFooter raises it by Constant.LIMIT. totalMiberix holds the latest result of
     * apiCallGetCounts and is read only by the footer check in apiCallGetPost.
     */
    private int offset = 0, totalMiberix;
    /**
     * boolAll picks newest-first ordering when true and top-voted ordering when false.
     * boolLoadMore becomes false after an empty page and true again on each refresh.
     */
    private boolean boolAll = true, boolLoadMore = true;
    // Counts onRefresh calls; a load begun before the latest refresh drops its result.
    private int refreshCount;
    /**
     * Object id strings taken from the ToUser field of the current user's Follow rows.
     * apiCallGetPost limits the posts to these authors, and listenerFollow adds or removes an id
     * after a follow change succeeds.
     */
    private List<String> mListFollowing = new ArrayList<>();
    /**
     * Blocked users loaded in apiCallGetMiberix. apiCallGetPost leaves out any post whose PostBy
     * is one of them.
     */
    private List<ParseUser> listBlockUser = new ArrayList<>();
    /**
     * Country and Category values read from storage on each refresh and shown in the filter
     * fields. apiCallGetPost writes them to the log.
     */
    private String filterCategory, filterCountry;

    EditText editCategory, editCountry;
    Button btnFilter;
    /**
     * Filter panel, hidden at start. onSearch and onBackPressed expand or collapse it, and
     * buttonFilter hides it and reloads the feed.
     */
    LinearLayout layoutFilter;
    ArrayList<String> listCategory = new ArrayList<>();
    /**
     * The vote dialog that is open at the moment. requestForAddVote dismisses it after a
     * successful save, so listenerImageVS or listenerTextVS must have created it before a vote is
     * sent.
     */
    Dialog dialogVS;
    ImageView imgClose, imageOption1, imageOption2;
    TextView textOption1, textOption2;
    /**
     * imageTotal is the number of the last image option put on screen in the image dialog. option1
     * and option2 record which option number each slot shows, and the click handlers use them to
     * pick the list that receives the vote.
     */
    int imageTotal;
    int option1, option2;
    /**
     * URLs of the images in the two dialog slots. Each click handler overwrites the other slot's
     * URL with the next option's URL, which is null or empty once no option is left.
     */
    String imageUrl1, imageUrl2;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Asks the host activity's window to keep the soft keyboard hidden when it gains focus,
        // even though the layout holds EditText filter fields.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is built here and initControls runs straight away, so the first load starts as
        // soon as the view exists.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        initControls();
        return rootView;
    }

    /**
     * Finds the views, sets the listeners, builds the adapter over mListShlooks and starts the
     * first load. The receiver registered here is unregistered in onDestroy.
     */
    private void initControls() {
        // Any broadcast with action UpdateData and a true UPDATE extra reloads the feed through
        // viewUpdate.
        baseActivity.registerReceiver(viewUpdate, new IntentFilter("UpdateData"));
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        layoutFilter = (LinearLayout) rootView.findViewById(R.id.layoutFilter);
        layoutFilter.setVisibility(View.GONE);

        editCountry = (EditText) rootView.findViewById(R.id.editCountry);
        editCategory = (EditText) rootView.findViewById(R.id.editCategory);
        btnFilter = (Button) rootView.findViewById(R.id.buttonFilter);
        btnFilter.setOnClickListener(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        textNoFound = (TextView) rootView.findViewById(R.id.textNoData);
        textAll = (TextView) rootView.findViewById(R.id.textAll);
        textAll.setOnClickListener(this);
        textTop = (TextView) rootView.findViewById(R.id.textTop);
        textTop.setOnClickListener(this);

        // Only the Top tab is styled here, as unselected. The All tab keeps the look from the
        // layout, which matches boolAll being true.
        textTop.setBackgroundResource(R.drawable.button_unselect_top);
        textTop.setTextColor(getResources().getColor(R.color.colorSecondaryText));
        boolAll = true;

        // The adapter holds this fragment as its IMiberixListener, so taps on a row come back to
        // the listener methods below with that row's position in mListShlooks.
        mMiberixAdapter = new MiberixAdapter(this, baseActivity, mListShlooks);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(baseActivity);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mMiberixAdapter);

        // onRefresh writes to editCountry and editCategory and reads recyclerView and textNoFound,
        // so it can only run after all of them have been found above.
        onRefresh();
    }

    private void apiRemoveGarbageMiberix() {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        System.out.println("Before Time here " + cal.getTime());
        cal.add(Calendar.HOUR, -AppConfig.PAST_HOURS);
        System.out.println("After Time here " + cal.getTime());

        if (mUtilityManager.checkInternetConnection()) {
            ParseQuery<ParseObject> queryMiberix = ParseQuery.getQuery(Miberix.class.getSimpleName());
            queryMiberix.whereLessThanOrEqualTo("createdAt", cal.getTime());
            queryMiberix.orderByDescending("createdAt");
            queryMiberix.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> list, ParseException e) {
                    if (e == null) {
                        Log.e(TAG, "Remove Garbage Miberix Total is:" + list.size());
                        int i = 0;
                        for (ParseObject parseObjectShook : list) {
                            Date createDate = parseObjectShook.getCreatedAt();
                            int totalVote = parseObjectShook.getInt("TotalVote");
                            Log.e(TAG, "Date is:" + createDate + " and vote: " + totalVote);
                            if (totalVote == 0) {
                                Log.e(TAG, "Delete: " + parseObjectShook.getObjectId());
                                parseObjectShook.deleteInBackground();
                            } else {
                                // keep only the 100 newest old shlooks that have votes
                                i++;
                                if (i > 100) {
                                    Log.e(TAG, "Delete: " + parseObjectShook.getObjectId());
                                    parseObjectShook.deleteInBackground();
                                }
                            }
                        }
                    }
                }
            });
        }
    }


    private void apiCallGetCategories() {
        if (GlobalContext.getCategories().size() == 0) {
            mUtilityManager.showProgressDialog(getString(R.string.loading), false);
            ParseQuery<ParseObject> queryCategory = ParseQuery.getQuery("Category");
            queryCategory.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> list, ParseException e) {
                    mUtilityManager.dismissProgressDialog();
                    if (e == null) {
                        listCategory = new ArrayList<>();
                        for (ParseObject parseObjectCategory : list) {
                            listCategory.add(parseObjectCategory.getString("Name"));
                        }
                        GlobalContext.setCategories(listCategory);
                        listCategory.add(0, "All");
                    }
                }
            });
        } else {
            listCategory.addAll(GlobalContext.getCategories());
            listCategory.add(0, "All");
        }
    }

    /**
     * Asks the server how many posts were created at or after now minus AppConfig.PAST_HOURS
     * hours, and stores the number for the footer check in apiCallGetPost.
     */
    private void apiCallGetCounts() {
        ParseQuery<ParseObject> queryCount = ParseQuery.getQuery(Miberix.class.getSimpleName());
        queryCount.include("User");
        queryCount.orderByDescending("createdAt");
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        System.out.println("Before Time here " + cal.getTime());
        // The count covers only posts from the last 48 hours, which is the complement of the
        // cleanup window. It sets totalMiberix, and the footer check in apiCallGetPost checks against that value.
        cal.add(Calendar.HOUR, -AppConfig.PAST_HOURS);
        System.out.println("After Time here " + cal.getTime());
        queryCount.whereGreaterThanOrEqualTo("createdAt", cal.getTime());
        // The count runs in parallel with the load chain that the same onRefresh starts, and
        // neither waits for the other. The callback stores count whether or not e is null.
        queryCount.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                // This runs asynchronously, so it may finish after the first page arrives. Until
                // then, the footer check in apiCallGetPost compares against the old totalMiberix value.
                totalMiberix = count;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Starts a page load. It shows a spinner, fetches the blocked users, then the current user's
     * Follow rows, and only then calls apiCallGetPost, because that query is built from
     * listBlockUser and mListFollowing.
     */
    private void apiCallGetMiberix() {
        // With no connection, only an alert appears. No spinner or dialog is started, so nothing
        // is left to clear.
        if (!mUtilityManager.checkInternetConnection()) {
            mUtilityManager.showAlertDialog(getString(R.string.app_name), getString(R.string.error_internet), getString(R.string.ok));
        } else {
            // The refresh count when this load started. Paging through listenerFooter does not
            // change refreshCount, so only a later refresh can cancel a page load.
            final int load = refreshCount;

            // The first page shows the pull-to-refresh spinner and later pages show a blocking
            // progress dialog. apiCallGetPost clears both when its query returns.
            if (offset == 0) {
                mSwipeRefreshLayout.setRefreshing(true);
            } else {
                mUtilityManager.showProgressDialog(getString(R.string.loading), false);
            }

            // With nobody logged in, the block list stays empty and the user query below matches
            // no one.
            List<String> listUser = new ArrayList<>();
            if (GlobalContext.getCurrentUser() != null)
                listUser = GlobalContext.getCurrentUser().getList("BlockUsers");
            System.out.println("Block Users" + listUser.toString());
            ParseQuery<ParseUser> query = ParseUser.getQuery();
            // BlockUsers holds object ids, so this query turns them into ParseUser objects for the
            // whereNotContainedIn filter on the PostBy field.
            query.whereContainedIn("objectId", listUser);
            query.findInBackground(new FindCallback<ParseUser>() {
                @Override
                public void done(List<ParseUser> list, ParseException e) {
                    // When the query fails, list is null and listBlockUser keeps the users from
                    // the previous load.
                    if (list != null) {
                        System.out.println("Available Block Users" + list.size());
                        listBlockUser.clear();
                        listBlockUser.addAll(list);
                    }

                    // A new list replaces the old one before the Follow query. If that query
                    // fails, list is null, the following list stays empty and the page query
                    // matches no posts.
                    mListFollowing = new ArrayList<>();
                    if (GlobalContext.getCurrentUser() != null) {
                        // Follow rows store user ids as plain strings in FromUser and ToUser, so
                        // the ToUser values can go straight into the objectId filter in
                        // apiCallGetPost.
                        ParseQuery<ParseObject> queryFollow = ParseQuery.getQuery("Follow");
                        queryFollow.whereEqualTo("FromUser", GlobalContext.getCurrentUser().getObjectId());
                        queryFollow.findInBackground(new FindCallback<ParseObject>() {
                            @Override
                            public void done(List<ParseObject> list, ParseException e) {

                                if (list != null) {
                                    for (ParseObject parseObjectFollow : list)
                                        mListFollowing.add(parseObjectFollow.getString("ToUser"));
                                }
                                // A refresh that happened while these queries ran has started its
                                // own chain, so this one stops here and the newer load clears the
                                // spinner.
                                if (load == refreshCount)
                                    apiCallGetPost();
                            }
                        });
                    } else {
                        // With no logged-in user, mListFollowing stays empty, so the PostBy filter
                        // matches no users.
                        if (load == refreshCount)
                            apiCallGetPost();
                    }

                }
            });
        }
    }

    /**
     * Queries one page of posts by followed, unblocked authors, skipping offset rows and taking at
     * most Constant.LIMIT. Each result becomes a Miberix row with author details, option lists,
     * vote percentages and the user's voted flag. The row goes in above the footer. The computed
     * vote total is also saved back to each post as TotalVote.
     */
    private void apiCallGetPost() {

        Log.e("filterCountry", filterCountry);
        Log.e("filterCategory", filterCategory);

        ParseQuery<ParseObject> queryMiberix = ParseQuery.getQuery(Miberix.class.getSimpleName());
        queryMiberix.include("User");

        // A post is kept only when PostBy points to a user whose objectId is in mListFollowing.
        ParseQuery<ParseUser> queryUser = ParseUser.getQuery();
        queryUser.whereContainedIn("objectId", mListFollowing);
        queryMiberix.whereMatchesQuery("PostBy", queryUser);

        // All mode orders newest first. Top mode orders by the stored TotalVote and leaves out
        // posts whose TotalVote is 0.
        if (boolAll)
            queryMiberix.orderByDescending("createdAt");
        else {
            queryMiberix.orderByDescending("TotalVote");
            queryMiberix.whereGreaterThan("TotalVote", 0);
        }

        queryMiberix.whereNotContainedIn("PostBy", listBlockUser);

        // Skip and limit paging: with offset 0 the first Constant.LIMIT posts come back, and each
        // listenerFooter call moves offset one page forward.
        queryMiberix.setSkip(offset);
        queryMiberix.setLimit(Constant.LIMIT);
        // The callback compares against this value, so a page that returns after a newer refresh
        // never lands in the reset list.
        final int load = refreshCount;
        queryMiberix.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                // Returning early leaves the spinner and the dialog to the newer load, which
                // clears them when it finishes.
                if (load != refreshCount)
                    return;
                if (e == null) {
                    Log.e(TAG, "Miberix Total is:" + list.size());
                    // An empty page stops further loading. listenerFooter reads this flag before
                    // making another request.
                    if (list.size() == 0)
                        boolLoadMore = false;
                    // Each result becomes one row, in the order the server returned them.
                    for (ParseObject parseObjectShook : list) {
                        Miberix mMiberix = new Miberix();
                        mMiberix.setObjectId(parseObjectShook.getObjectId());
                        mMiberix.setCategory(parseObjectShook.getString("Category"));
                        mMiberix.setQuestion(parseObjectShook.getString("Question"));
                        mMiberix.setOptionOfQuestion(parseObjectShook.getString("OptionOfQuestion"));
                        mMiberix.setTypeOfQuestion(parseObjectShook.getString("TypeOfMiberix"));

                        // The post location is stored on the row as plain latitude and longitude
                        // numbers.
                        ParseGeoPoint parseGeoPoint = parseObjectShook.getParseGeoPoint("PostLocation");
                        mMiberix.setLatitude(parseGeoPoint.getLatitude());
                        mMiberix.setLongitude(parseGeoPoint.getLongitude());

                        // The author's fields are copied into a MiberixUser. listenerProfile
                        // passes it to ProfileOtherActivity, and the vote and follow handlers read
                        // its install id and email for pushes and analytics.
                        try {
                            MiberixUser mMiberixUser = new MiberixUser();
                            // fetchIfNeeded blocks the callback thread if the author has not been
                            // loaded. If it throws ParseException, the Miberix is still added, but
                            // without a user.
                            ParseUser parseUser = parseObjectShook.getParseUser("PostBy").fetchIfNeeded();
                            mMiberixUser.setUserId(parseUser.getObjectId());
                            // A user without a Profile file gets no image URL on the MiberixUser.
                            if (parseUser.getParseFile("Profile") != null)
                                mMiberixUser.setUserImage(parseUser.getParseFile("Profile").getUrl());
                            mMiberixUser.setUserName(parseUser.getString("FullName"));
                            mMiberixUser.setUserEmail(parseUser.getEmail());
                            // The author's installation object id is stored so that SendPush can
                            // reach the author when someone votes on a post or follows them.
                            ParseInstallation parseInstallation = (ParseInstallation) parseUser.getParseObject("InstallationKey");
                            mMiberixUser.setUserInstallId(parseInstallation.getObjectId());
                            mMiberixUser.setCountryCode(parseUser.getString("CountryCode"));
                            mMiberixUser.setCountryName(parseUser.getString("Country"));
                            mMiberixUser.setPhoneNumber(parseUser.getString("Phone"));
                            mMiberixUser.setDialCode(parseUser.getString("DialCode"));

                            mMiberix.setmMiberixUser(mMiberixUser);
                            // listenerFollow reads this flag to choose between follow and
                            // unfollow. In this feed the author was matched through the same list
                            // that filtered the query.
                            mMiberix.setFollow(mListFollowing.contains(mMiberixUser.getUserId()));
                        } catch (ParseException e1) {
                            e1.printStackTrace();

                        }

                        // The creation date is kept on the row as a Date and is also used for the
                        // relative time text built below.
                        Date createDate = parseObjectShook.getCreatedAt();
                        mMiberix.setPostDate(createDate);

                        // Like and Comment lists are stored as returned, so a post without these
                        // fields passes null to the row.
                        List<String> listLike = parseObjectShook.getList("Like");
                        mMiberix.setListLike(listLike);

                        List<String> listComment = parseObjectShook.getList("Comment");
                        mMiberix.setListComment(listComment);

                        // Each of the nine option lists falls back to an empty list when the field
                        // is missing, so the size sum and the contains checks below never see
                        // null.
                        List<String> listOption1 = new ArrayList<>();
                        if (parseObjectShook.getList("Option1") != null)
                            listOption1 = parseObjectShook.getList("Option1");
                        mMiberix.setListOption1(listOption1);

                        List<String> listOption2 = new ArrayList<>();
                        if (parseObjectShook.getList("Option2") != null)
                            listOption2 = parseObjectShook.getList("Option2");
                        mMiberix.setListOption2(listOption2);

                        List<String> listOption3 = new ArrayList<>();
                        if (parseObjectShook.getList("Option3") != null)
                            listOption3 = parseObjectShook.getList("Option3");
                        mMiberix.setListOption3(listOption3);

                        List<String> listOption4 = new ArrayList<>();
                        if (parseObjectShook.getList("Option4") != null)
                            listOption4 = parseObjectShook.getList("Option4");
                        mMiberix.setListOption4(listOption4);

                        List<String> listOption5 = new ArrayList<>();
                        if (parseObjectShook.getList("Option5") != null)
                            listOption5 = parseObjectShook.getList("Option5");
                        mMiberix.setListOption5(listOption5);

                        List<String> listOption6 = new ArrayList<>();
                        if (parseObjectShook.getList("Option6") != null)
                            listOption6 = parseObjectShook.getList("Option6");
                        mMiberix.setListOption6(listOption6);

                        List<String> listOption7 = new ArrayList<>();
                        if (parseObjectShook.getList("Option7") != null)
                            listOption7 = parseObjectShook.getList("Option7");
                        mMiberix.setListOption7(listOption7);

                        List<String> listOption8 = new ArrayList<>();
                        if (parseObjectShook.getList("Option8") != null)
                            listOption8 = parseObjectShook.getList("Option8");
                        mMiberix.setListOption8(listOption8);

                        List<String> listOption9 = new ArrayList<>();
                        if (parseObjectShook.getList("Option9") != null)
                            listOption9 = parseObjectShook.getList("Option9");
                        mMiberix.setListOption9(listOption9);

                        // The total is the sum of the voter ids across all nine option lists. It
                        // is computed on the client and written back as TotalVote below.
                        int totalVote = listOption1.size() + listOption2.size() + listOption3.size() + listOption4.size() + listOption5.size()
                                + listOption6.size() + listOption7.size() + listOption8.size() + listOption9.size();

                        // Each share is the option's count divided by the total, times 100, cut to
                        // an int. With 1 and 2 votes, option 1 shows 33.33, cut to 33, and option
                        // 2 shows 66.66, cut to 66, so the shares can add up to less than 100. An
                        // empty option gets 0 without any division, which also covers a post with
                        // no votes, where totalVote is 0.
                        if (listOption1.size() > 0) {
                            double vote1 = (double) listOption1.size() / (double) totalVote;
                            vote1 = vote1 * 100;
                            Log.e(TAG, "vote1: " + vote1);
                            mMiberix.setVoteOption1((int) vote1);
                        } else {
                            mMiberix.setVoteOption1(0);
                        }

                        if (listOption2.size() > 0) {
                            double vote2 = (double) listOption2.size() / (double) totalVote;
                            vote2 = vote2 * 100;
                            Log.e(TAG, "vote2: " + vote2);
                            mMiberix.setVoteOption2((int) vote2);
                        } else {
                            mMiberix.setVoteOption2(0);
                        }

                        if (listOption3.size() > 0) {
                            double vote3 = (double) listOption3.size() / (double) totalVote;
                            vote3 = vote3 * 100;
                            Log.e(TAG, "vote3: " + vote3);
                            mMiberix.setVoteOption3((int) vote3);
                        } else {
                            mMiberix.setVoteOption3(0);
                        }

                        if (listOption4.size() > 0) {
                            double vote4 = (double) listOption4.size() / (double) totalVote;
                            vote4 = vote4 * 100;
                            Log.e(TAG, "vote4: " + vote4);
                            mMiberix.setVoteOption4((int) vote4);
                        } else {
                            mMiberix.setVoteOption4(0);
                        }

                        if (listOption5.size() > 0) {
                            double vote5 = (double) listOption5.size() / (double) totalVote;
                            vote5 = vote5 * 100;
                            Log.e(TAG, "vote5: " + vote5);
                            mMiberix.setVoteOption5((int) vote5);
                        } else {
                            mMiberix.setVoteOption5(0);
                        }

                        if (listOption6.size() > 0) {
                            double vote6 = (double) listOption6.size() / (double) totalVote;
                            vote6 = vote6 * 100;
                            Log.e(TAG, "vote6: " + vote6);
                            mMiberix.setVoteOption6((int) vote6);
                        } else {
                            mMiberix.setVoteOption6(0);
                        }

                        if (listOption7.size() > 0) {
                            double vote7 = (double) listOption7.size() / (double) totalVote;
                            vote7 = vote7 * 100;
                            Log.e(TAG, "vote7: " + vote7);
                            mMiberix.setVoteOption7((int) vote7);
                        } else {
                            mMiberix.setVoteOption7(0);
                        }

                        if (listOption8.size() > 0) {
                            double vote8 = (double) listOption8.size() / (double) totalVote;
                            vote8 = vote8 * 100;
                            Log.e(TAG, "vote8: " + vote8);
                            mMiberix.setVoteOption8((int) vote8);
                        } else {
                            mMiberix.setVoteOption8(0);
                        }

                        if (listOption9.size() > 0) {
                            double vote9 = (double) listOption9.size() / (double) totalVote;
                            vote9 = vote9 * 100;
                            Log.e(TAG, "vote9: " + vote9);
                            mMiberix.setVoteOption9((int) vote9);
                        } else {
                            mMiberix.setVoteOption9(0);
                        }

                        // Saved on each page load, so Top mode ordering and its above-zero filter
                        // follow the option arrays as of the last time any client loaded the post.
                        parseObjectShook.put("TotalVote", totalVote);
                        parseObjectShook.saveInBackground();

                        // True when the current user's id is in any of the nine option lists. The
                        // row's isVote then makes the vote handlers refuse a second vote, and the
                        // dialog handlers open the results screen instead.
                        boolean boolVote = false;
                        if (GlobalContext.getCurrentUser() != null) {

                            if (listOption1.contains(GlobalContext.getCurrentUser().getObjectId())) {
                                boolVote = true;
                            } else if (listOption2.contains(GlobalContext.getCurrentUser().getObjectId())) {
                                boolVote = true;
                            } else if (listOption3.contains(GlobalContext.getCurrentUser().getObjectId())) {
                                boolVote = true;
                            } else if (listOption4.contains(GlobalContext.getCurrentUser().getObjectId())) {
                                boolVote = true;
                            } else if (listOption5.contains(GlobalContext.getCurrentUser().getObjectId())) {
                                boolVote = true;
                            } else if (listOption6.contains(GlobalContext.getCurrentUser().getObjectId())) {
                                boolVote = true;
                            } else if (listOption7.contains(GlobalContext.getCurrentUser().getObjectId())) {
                                boolVote = true;
                            } else if (listOption8.contains(GlobalContext.getCurrentUser().getObjectId())) {
                                boolVote = true;
                            } else if (listOption9.contains(GlobalContext.getCurrentUser().getObjectId())) {
                                boolVote = true;
                            }
                            // listenerProfile opens ProfileOtherActivity only when this flag is
                            // false.
                            mMiberix.setSameUser(GlobalContext.getCurrentUser().getObjectId().equals(mMiberix.getmMiberixUser().getUserId()));
                        } else {
                            mMiberix.setSameUser(false);
                        }
                        mMiberix.setVote(boolVote);

                        // Text posts carry two text options. Any other OptionOfQuestion value is
                        // treated as an image post, and each of up to nine image files is read
                        // only when the field exists.
                        if (mMiberix.getOptionOfQuestion().equals("Text")) {
                            mMiberix.setText1(parseObjectShook.getString("Text1"));
                            mMiberix.setText2(parseObjectShook.getString("Text2"));
                        } else {
                            if (parseObjectShook.has("Image1")) {
                                mMiberix.setImage1(parseObjectShook.getParseFile("Image1").getUrl());
                            }
                            if (parseObjectShook.has("Image2")) {
                                mMiberix.setImage2(parseObjectShook.getParseFile("Image2").getUrl());
                            }
                            if (parseObjectShook.has("Image3")) {
                                mMiberix.setImage3(parseObjectShook.getParseFile("Image3").getUrl());
                            }
                            if (parseObjectShook.has("Image4")) {
                                mMiberix.setImage4(parseObjectShook.getParseFile("Image4").getUrl());
                            }
                            if (parseObjectShook.has("Image5")) {
                                mMiberix.setImage5(parseObjectShook.getParseFile("Image5").getUrl());
                            }
                            if (parseObjectShook.has("Image6")) {
                                mMiberix.setImage6(parseObjectShook.getParseFile("Image6").getUrl());
                            }
                            if (parseObjectShook.has("Image7")) {
                                mMiberix.setImage7(parseObjectShook.getParseFile("Image7").getUrl());
                            }
                            if (parseObjectShook.has("Image8")) {
                                mMiberix.setImage8(parseObjectShook.getParseFile("Image8").getUrl());
                            }
                            if (parseObjectShook.has("Image9")) {
                                mMiberix.setImage9(parseObjectShook.getParseFile("Image9").getUrl());
                            }
                        }
                        // DifferenceTimeStamp turns the creation time and the current time into
                        // the relative text shown on the row.
                        String agoTime = mUtilityManager.DifferenceTimeStamp(createDate.getTime(), System.currentTimeMillis());
                        mMiberix.setAgoTime(agoTime);
                        // Type 2 marks a post row and type 3 marks the footer row. listenerFollow
                        // only scans type 2 rows because the footer has no user.
                        mMiberix.setMiberixType(2);
                        // insert before the footer item at the end of the list
                        mListShlooks.add(mListShlooks.size() - 1, mMiberix);
                    }

                    // The footer item is dropped once every counted miberix is loaded or the list
                    // holds fewer than 10 entries. The && binds tighter than ||, so a short list
                    // alone removes the footer. For example, a first page of 4 items plus the
                    // footer gives size 5, which is under 10, so the footer goes. totalMiberix
                    // counts only posts from the last 48 hours and is not filtered by followed
                    // users.
                    if ((mListShlooks.size() > 1) && ((mListShlooks.size() - 1) == totalMiberix) || (Constant.LIMIT > mListShlooks.size())) {
                        // The footer is still the last element here, because every post of this
                        // page was inserted before it.
                        mListShlooks.remove(mListShlooks.size() - 1);
                    }


                    // After the footer check the list can be empty, for example when the first
                    // page returns nothing and the footer was removed. The no-data text then
                    // replaces the list.
                    if (mListShlooks.size() > 0) {
                        textNoFound.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        textNoFound.setVisibility(View.VISIBLE);
                    }
                    // After each page the whole list, including the footer if it is still there,
                    // goes to the adapter.
                    mMiberixAdapter.updateData(mListShlooks);
                    recyclerView.invalidate();

                    // Both indicators are cleared, whichever one apiCallGetMiberix showed.
                    mSwipeRefreshLayout.setRefreshing(false);
                    mUtilityManager.dismissProgressDialog();

                } else {
                    // On error both indicators are cleared and an alert appears. boolLoadMore and
                    // the rows already shown stay as they were.
                    e.printStackTrace();
                    mSwipeRefreshLayout.setRefreshing(false);
                    mUtilityManager.dismissProgressDialog();
                    mUtilityManager.showAlertDialog(getString(R.string.app_name), "VS is not found!", getString(R.string.ok));
                }
            }
        });
    }

    /**
     * Resets the feed to its first page. It increments the refresh count, reloads the stored
     * filters, resets paging, clears the rows and adds one footer before it starts the count and
     * the load chain.
     */
    @Override
    public void onRefresh() {
        // Incremented before any new query starts, so callbacks from earlier loads now see a
        // different value and drop their results.
        refreshCount++;

        // Both values default to All when nothing is stored under these keys.
        filterCountry = SharedPreferences.getString("Country", "All");
        filterCategory = SharedPreferences.getString("Category", "All");

        editCountry.setText(filterCountry);
        editCategory.setText(filterCategory);

        offset = 0;
        boolLoadMore = true;
        // The count query starts before the list is reset. Its result only matters when
        // apiCallGetPost reaches the footer check.
        apiCallGetCounts();
        // The adapter gets the emptied list before the footer goes in, so rows from the previous
        // load disappear while the new load runs.
        mListShlooks.clear();
        mMiberixAdapter.updateData(mListShlooks);
        recyclerView.invalidate();
        textNoFound.setVisibility(View.GONE);
        // footer item for loading more
        Miberix mMiberix = new Miberix();
        mMiberix.setMiberixType(3);
        // The footer has to be the last element before the load starts, because apiCallGetPost
        // inserts each post at size()-1.
        mListShlooks.add(mMiberix);
        apiCallGetMiberix();
    }

    /**
     * Reads the post again from the server, adds the current user's id to its Like array on the
     * row and on the server object, refreshes the list and saves. A logged-out user is sent to the
     * login screen.
     */
    @Override
    public void listenerLike(final int position) {
        if (!mUtilityManager.checkInternetConnection()) {
            mUtilityManager.showAlertDialog(getString(R.string.app_name), getString(R.string.error_internet), getString(R.string.ok));
        } else {
            if (GlobalContext.getCurrentUser() != null) {
                final Miberix miberix = mListShlooks.get(position);
                ParseQuery<ParseObject> queryMiberix = ParseQuery.getQuery(Miberix.class.getSimpleName());
                // objectId is unique in Parse, so the loop below runs once or not at all.
                queryMiberix.whereEqualTo("objectId", miberix.getObjectId());
                queryMiberix.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> list, ParseException e) {
                        if (e == null) {
                            if (list != null && list.size() > 0) {
                                for (ParseObject parseObject : list) {
                                    List<String> listLike = parseObject.getList("Like");
                                    listLike.add(GlobalContext.getCurrentUser().getObjectId());
                                    // On save, add sends an append of this id to the server array.
                                    // The local list copy above updates the row at once.
                                    parseObject.add("Like", GlobalContext.getCurrentUser().getObjectId());

                                    mListShlooks.get(position).setListLike(listLike);
                                    mMiberixAdapter.notifyDataSetChanged();
                                    recyclerView.invalidate();

                                    // The row already shows the like before this save finishes. A
                                    // save error is only printed.
                                    parseObject.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (e == null) {
                                                Log.d(TAG, "Like added");
                                            } else {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
            } else {
                loginAlert();
            }
        }
    }

    /**
     * Opens CommentActivity with the whole Miberix row as an extra. A logged-out user gets an
     * alert here instead of the login screen that the other handlers open.
     */
    @Override
    public void listenerComment(int position) {
        if (!mUtilityManager.checkInternetConnection()) {
            mUtilityManager.showAlertDialog(getString(R.string.app_name), getString(R.string.error_internet), getString(R.string.ok));
        } else {
            if (GlobalContext.getCurrentUser() != null) {

                // Intent extras take Serializable or Parcelable values, so Miberix is one of
                // these.
                startActivity(new Intent(baseActivity, CommentActivity.class).putExtra("Miberix", mListShlooks.get(position)));
            } else {
                mUtilityManager.showAlertDialog("For Comment", "Please login first!", getString(R.string.ok));
            }
        }
    }

    @Override
    public void listenerVote(int position) {
        if (!mUtilityManager.checkInternetConnection()) {
            mUtilityManager.showAlertDialog(getString(R.string.app_name), getString(R.string.error_internet), getString(R.string.ok));
        }

    }

    /**
     * Two-option vote for option 1. It reads the post again, adds the user's id to the Option1
     * list, recomputes both shares from Option1 and Option2, marks the row as voted, pushes a
     * message to the author, logs an Add Vote event and saves the new id and TotalVote.
     */
    @Override
    public void listenerOption1(final int position) {
        if (!mUtilityManager.checkInternetConnection()) {
            mUtilityManager.showAlertDialog(getString(R.string.app_name), getString(R.string.error_internet), getString(R.string.ok));
        } else {
            if (GlobalContext.getCurrentUser() != null) {
                final Miberix miberix = mListShlooks.get(position);
                // Authors cannot vote on their own post, and users who have already voted are
                // stopped by the isVote check below.
                if (!GlobalContext.getCurrentUser().getObjectId().equals(miberix.getmMiberixUser().getUserId())) {
                    if (!miberix.isVote()) {
                        ParseQuery<ParseObject> queryMiberix = ParseQuery.getQuery(Miberix.class.getSimpleName());
                        queryMiberix.whereEqualTo("objectId", miberix.getObjectId());
                        queryMiberix.findInBackground(new FindCallback<ParseObject>() {
                            @Override
                            public void done(List<ParseObject> list, ParseException e) {
                                if (e == null) {
                                    if (list != null && list.size() > 0) {
                                        for (ParseObject parseObject : list) {
                                            List<String> listOption1 = new ArrayList<>();
                                            if (parseObject.getList("Option1") != null)
                                                listOption1 = parseObject.getList("Option1");
                                            // The new vote is counted locally before the
                                            // percentages, so the totals include it. The server is
                                            // updated by the add below.
                                            listOption1.add(GlobalContext.getCurrentUser().getObjectId());

                                            List<String> listOption2 = new ArrayList<>();
                                            if (parseObject.getList("Option2") != null)
                                                listOption2 = parseObject.getList("Option2");


                                            int totalVote = listOption1.size() + listOption2.size();

                                            // Example: the server holds Option1 [a] and Option2
                                            // [b, c]. After the user is added, Option1 has 2 votes
                                            // and the total is 4, so each option shows 50.
                                            if (listOption1.size() > 0) {
                                                double vote1 = (double) listOption1.size() / (double) totalVote;
                                                vote1 = vote1 * 100;
                                                Log.e(TAG, "vote1: " + vote1);
                                                miberix.setVoteOption1((int) vote1);
                                            } else {
                                                miberix.setVoteOption1(0);
                                            }

                                            if (listOption2.size() > 0) {
                                                double vote2 = (double) listOption2.size() / (double) totalVote;
                                                vote2 = vote2 * 100;
                                                Log.e(TAG, "vote2: " + vote2);
                                                miberix.setVoteOption2((int) vote2);
                                            } else {
                                                miberix.setVoteOption2(0);
                                            }

                                            miberix.setListOption1(listOption1);
                                            miberix.setListOption2(listOption2);

                                            // Once setVote(true) is set, a later tap on this row
                                            // shows the already-voted message instead of sending
                                            // another vote.
                                            miberix.setVote(true);
                                            mListShlooks.set(position, miberix);
                                            mMiberixAdapter.notifyDataSetChanged();
                                            recyclerView.invalidate();

                                            // The voter's FullName goes into the text. The push
                                            // goes to the installation id stored when
                                            // apiCallGetPost built the row.
                                            String message = GlobalContext.getCurrentUser().get("FullName") + " has added vote to your miberix.";
                                            GlobalContext.SendPush(miberix.getmMiberixUser().getUserInstallId(), message);

                                            Bundle bundle = new Bundle();
                                            bundle.putString("User", GlobalContext.getCurrentUser().getEmail());
                                            bundle.putString("ToUser", miberix.getmMiberixUser().getUserEmail());
                                            bundle.putString("Question", miberix.getQuestion());
                                            GlobalContext.getAnalytics().logEvent("Add Vote", bundle);

                                            // One save sends both changes: put overwrites
                                            // TotalVote with the locally computed sum, and add
                                            // appends the id to the server's Option1 array.
                                            parseObject.put("TotalVote", totalVote);
                                            parseObject.add("Option1", GlobalContext.getCurrentUser().getObjectId());
                                            parseObject.saveInBackground(new SaveCallback() {
                                                @Override
                                                public void done(ParseException e) {
                                                    if (e == null) {
                                                        Log.d(TAG, "Option1 seleceted");
                                                    } else {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                } else {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        mUtilityManager.showMessage("You have already added vote.");
                    }
                }
            } else {
                loginAlert();
            }
        }
    }

    /**
     * As in listenerOption1, a tap on the user's own post does nothing and shows no message, while
     * a row already marked as voted shows a message.
     */
    @Override
    public void listenerOption2(final int position) {
        if (!mUtilityManager.checkInternetConnection()) {
            mUtilityManager.showAlertDialog(getString(R.string.app_name), getString(R.string.error_internet), getString(R.string.ok));
        } else {
            if (GlobalContext.getCurrentUser() != null) {
                final Miberix miberix = mListShlooks.get(position);
                if (!GlobalContext.getCurrentUser().getObjectId().equals(miberix.getmMiberixUser().getUserId())) {
                    if (!miberix.isVote()) {
                        ParseQuery<ParseObject> queryMiberix = ParseQuery.getQuery(Miberix.class.getSimpleName());
                        queryMiberix.whereEqualTo("objectId", miberix.getObjectId());
                        queryMiberix.findInBackground(new FindCallback<ParseObject>() {
                            @Override
                            public void done(List<ParseObject> list, ParseException e) {
                                if (e == null) {
                                    if (list != null && list.size() > 0) {
                                        for (ParseObject parseObject : list) {
                                            List<String> listOption1 = new ArrayList<>();
                                            if (parseObject.getList("Option1") != null)
                                                listOption1 = parseObject.getList("Option1");

                                            List<String> listOption2 = new ArrayList<>();
                                            if (parseObject.getList("Option2") != null)
                                                listOption2 = parseObject.getList("Option2");

                                            // This mirrors listenerOption1, except the id is
                                            // added to Option2.
                                            listOption2.add(GlobalContext.getCurrentUser().getObjectId());

                                            // Example: the server holds Option1 [a] and an empty
                                            // Option2. After the user is added to Option2, the
                                            // total is 2 and each option shows 50.
                                            int totalVote = listOption1.size() + listOption2.size();

                                            if (listOption1.size() > 0) {
                                                double vote1 = (double) listOption1.size() / (double) totalVote;
                                                vote1 = vote1 * 100;
                                                Log.e(TAG, "vote1: " + vote1);
                                                miberix.setVoteOption1((int) vote1);
                                            } else {
                                                miberix.setVoteOption1(0);
                                            }

                                            if (listOption2.size() > 0) {
                                                double vote2 = (double) listOption2.size() / (double) totalVote;
                                                vote2 = vote2 * 100;
                                                Log.e(TAG, "vote2: " + vote2);
                                                miberix.setVoteOption2((int) vote2);
                                            } else {
                                                miberix.setVoteOption2(0);
                                            }

                                            miberix.setListOption1(listOption1);
                                            miberix.setListOption2(listOption2);
                                            miberix.setVote(true);
                                            mListShlooks.set(position, miberix);
                                            mMiberixAdapter.notifyDataSetChanged();
                                            recyclerView.invalidate();

                                            String message = GlobalContext.getCurrentUser().get("FullName") + " has added vote to your miberix.";
                                            GlobalContext.SendPush(miberix.getmMiberixUser().getUserInstallId(), message);

                                            Bundle bundle = new Bundle();
                                            bundle.putString("User", GlobalContext.getCurrentUser().getEmail());
                                            bundle.putString("ToUser", miberix.getmMiberixUser().getUserEmail());
                                            bundle.putString("Question", miberix.getQuestion());
                                            GlobalContext.getAnalytics().logEvent("Add Vote", bundle);

                                            parseObject.put("TotalVote", totalVote);
                                            // add is an append applied on the server, while put on
                                            // TotalVote overwrites the stored number with this
                                            // client's sum.
                                            parseObject.add("Option2", GlobalContext.getCurrentUser().getObjectId());
                                            parseObject.saveInBackground(new SaveCallback() {
                                                @Override
                                                public void done(ParseException e) {
                                                    if (e == null) {
                                                        Log.d(TAG, "Option2 seleceted");
                                                    } else {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                } else {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        mUtilityManager.showMessage("You have already added vote.");
                    }
                }
            } else {
                loginAlert();
            }
        }
    }

    /**
     * Called when the footer row asks for the next page. offset moves one page forward before the
     * load-more check, and only onRefresh sets it back to 0.
     */
    @Override
    public void listenerFooter() {
        if (!mUtilityManager.checkInternetConnection()) {
            mUtilityManager.showAlertDialog(getString(R.string.app_name), getString(R.string.error_internet), getString(R.string.ok));
        } else {
            offset += Constant.LIMIT;
            // Both modes take the same path: load the next page while boolLoadMore is true,
            // otherwise show a message.
            if (boolAll) {
                if (boolLoadMore)
                    apiCallGetMiberix();
                else
                    mUtilityManager.showMessage("No more vs!");
            } else {
                if (boolLoadMore)
                    apiCallGetMiberix();
                else
                    mUtilityManager.showMessage("No more vs!");
            }
        }
    }

    /**
     * Toggles following of the row's author based on its isFollow flag. Follow creates a Follow
     * row, and unfollow deletes the first matching one. After the server call succeeds,
     * mListFollowing and every post row by that author are updated, and the author gets a push and
     * an analytics event.
     */
    @Override
    public void listenerFollow(final int position) {
        if (!mUtilityManager.checkInternetConnection()) {
            mUtilityManager.showAlertDialog(getString(R.string.app_name), getString(R.string.error_internet), getString(R.string.ok));
        } else {
            if (GlobalContext.getCurrentUser() != null) {
                final Miberix mMiberix = mListShlooks.get(position);
                if (!GlobalContext.getCurrentUser().getObjectId().equals(mMiberix.getmMiberixUser().getUserId())) {
                    if (!mMiberix.isFollow()) {
                        // FromUser and ToUser hold plain id strings, the same form
                        // apiCallGetMiberix reads back into mListFollowing.
                        ParseObject objectFollow = new ParseObject("Follow");
                        objectFollow.put("FromUser", GlobalContext.getCurrentUser().getObjectId());
                        objectFollow.put("ToUser", mMiberix.getmMiberixUser().getUserId());
                        objectFollow.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    Log.d(TAG, "Follow successfully.");
                                    // The new id changes only the query of the next load. Rows
                                    // already on screen are only re-flagged below.
                                    mListFollowing.add(mMiberix.getmMiberixUser().getUserId());

                                    for (int i = 0; i < mListShlooks.size(); i++) {
                                        if (mListShlooks.get(i).getMiberixType() == 2 && mListShlooks.get(i).getmMiberixUser().getUserId().equals(mMiberix.getmMiberixUser().getUserId())) {
                                            mListShlooks.get(i).setFollow(true);
                                        }
                                    }
                                    mMiberixAdapter.notifyDataSetChanged();
                                    recyclerView.invalidate();

                                    String message = GlobalContext.getCurrentUser().get("FullName") + " has following your profile.";
                                    GlobalContext.SendPush(mMiberix.getmMiberixUser().getUserInstallId(), message);

                                    Bundle bundle = new Bundle();
                                    bundle.putString("User", GlobalContext.getCurrentUser().getEmail());
                                    bundle.putString("ToUser", mMiberix.getmMiberixUser().getUserEmail());
                                    GlobalContext.getAnalytics().logEvent("Follow", bundle);

                                } else {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // Only the first matching Follow row is deleted. If the query finds none,
                        // or fails, nothing changes on the server or in the list.
                        ParseQuery<ParseObject> queryFollow = ParseQuery.getQuery("Follow");
                        queryFollow.whereEqualTo("FromUser", GlobalContext.getCurrentUser().getObjectId());
                        queryFollow.whereEqualTo("ToUser", mMiberix.getmMiberixUser().getUserId());
                        queryFollow.findInBackground(new FindCallback<ParseObject>() {
                            @Override
                            public void done(List<ParseObject> list, ParseException e) {
                                if (list != null && list.size() != 0) {
                                    ParseObject parseObject = list.get(0);
                                    parseObject.deleteInBackground(new DeleteCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (e == null) {
                                                Log.d(TAG, "Follow delete.");
                                                // List.remove(Object) drops the first equal id.
                                                // Posts by the unfollowed author stay on screen
                                                // until the next refresh builds the query without
                                                // them.
                                                mListFollowing.remove(mMiberix.getmMiberixUser().getUserId());

                                                for (int i = 0; i < mListShlooks.size(); i++) {
                                                    if (mListShlooks.get(i).getMiberixType() == 2 && mListShlooks.get(i).getmMiberixUser().getUserId().equals(mMiberix.getmMiberixUser().getUserId())) {
                                                        mListShlooks.get(i).setFollow(false);
                                                    }
                                                }

                                                mMiberixAdapter.notifyDataSetChanged();
                                                recyclerView.invalidate();

                                                String message = GlobalContext.getCurrentUser().get("FullName") + " has unfollow your profile.";
                                                GlobalContext.SendPush(mMiberix.getmMiberixUser().getUserInstallId(), message);

                                                Bundle bundle = new Bundle();
                                                bundle.putString("User", GlobalContext.getCurrentUser().getEmail());
                                                bundle.putString("ToUser", mMiberix.getmMiberixUser().getUserEmail());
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
                }
            } else {
                loginAlert();
            }
        }
    }

    /**
     * Opens the author's profile for posts by other users and passes the MiberixUser and the row's
     * current follow flag. No connection check is made here.
     */
    @Override
    public void listenerProfile(int position) {
        Miberix mMiberix = mListShlooks.get(position);
        if (GlobalContext.getCurrentUser() != null) {

            // A tap on the user's own post opens nothing.
            if (!mMiberix.isSameUser()) {
                startActivity(new Intent(getContext(), ProfileOtherActivity.class)
                        .putExtra("mMiberixUser", mListShlooks.get(position).getmMiberixUser())
                        .putExtra("isFollow", mListShlooks.get(position).isFollow()));

                baseActivity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        } else
            loginAlert();
    }

    /**
     * For a post the user hasn't voted on, opens a dialog with images 1 and 2. Each tap keeps the
     * tapped image and loads the next option into the other slot, and a tap when no option is left
     * casts the vote for the kept image. A row already voted on opens ViewVSActivity instead, and
     * the user's own post does nothing.
     */
    @Override
    public void listenerImageVS(final int position) {
        if (!mUtilityManager.checkInternetConnection()) {
            mUtilityManager.showAlertDialog(getString(R.string.app_name), getString(R.string.error_internet), getString(R.string.ok));
        } else {
            if (GlobalContext.getCurrentUser() != null) {
                final Miberix mMiberix = mListShlooks.get(position);
                if (!GlobalContext.getCurrentUser().getObjectId().equals(mMiberix.getmMiberixUser().getUserId())) {
                    if (!mMiberix.isVote()) {

                        // The dialog, its image views, URLs and option numbers live in fields that
                        // the click handlers below share. Opening a new dialog resets all of them.
                        dialogVS = new Dialog(baseActivity);
                        dialogVS.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogVS.setContentView(R.layout.add_vote);
                        // The dialog can't be cancelled, so back or a tap outside doesn't close
                        // it. Only the close icon or a successful save in requestForAddVote
                        // dismisses it.
                        dialogVS.setCancelable(false);

                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(dialogVS.getWindow().getAttributes());
                        lp.width = WindowManager.LayoutParams.FILL_PARENT;
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        dialogVS.getWindow().setAttributes(lp);
                        WindowManager wm = (WindowManager) baseActivity.getSystemService(Context.WINDOW_SERVICE);
                        Display display = wm.getDefaultDisplay();
                        // Each option's height comes from the screen width: on a display 1080
                        // pixels wide the height is 1080 / 2.3 = 469.56, cast to 469.
                        double optionHeight = display.getWidth() / 2.3;

                        TextView textQuestion = (TextView) dialogVS.findViewById(R.id.textQuestion);
                        textQuestion.setText("Q: " + mMiberix.getQuestion());

                        // Images 1 and 2 are on screen, so imageTotal starts at 2, with slot 1
                        // showing option 1 and slot 2 showing option 2.
                        imageTotal = 2;
                        option1 = 1;
                        option2 = 2;
                        imageOption1 = (ImageView) dialogVS.findViewById(R.id.imageOption1);
                        imageOption2 = (ImageView) dialogVS.findViewById(R.id.imageOption2);
                        ImageView imageClose = (ImageView) dialogVS.findViewById(R.id.imageClose);

                        imageOption1.getLayoutParams().height = (int) optionHeight;
                        imageOption2.getLayoutParams().height = (int) optionHeight;

                        imageUrl1 = mMiberix.getImage1();
                        imageUrl2 = mMiberix.getImage2();

                        // Glide loads each image into its slot asynchronously and shows the
                        // placeholder first and again on error. DiskCacheStrategy.ALL caches both
                        // the source and the resized result.
                        Glide.with(baseActivity).load(imageUrl1)
                                .asBitmap()
                                .placeholder(R.drawable.placeholder)
                                .error(R.drawable.placeholder)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imageOption1);

                        Glide.with(baseActivity).load(imageUrl2)
                                .asBitmap()
                                .placeholder(R.drawable.placeholder)
                                .error(R.drawable.placeholder)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imageOption2);

                        // the kept image stays, the other slot shows the next option until none is left
                        imageOption1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Example for a post with three images: a tap on slot 1 raises
                                // imageTotal to 3. Image 3 exists, so option2 becomes 3 and slot 2
                                // shows it. A second tap on slot 1 raises imageTotal to 4. No
                                // image 4 is found, so the vote goes to option1, which is still 1,
                                // and Option1 gets the id.
                                imageTotal++;
                                imageUrl2 = checkImageForVote(mMiberix);
                                // A null or empty URL means no option is left to show.
                                if (imageUrl2 != null && imageUrl2.length() > 0) {
                                    option2 = imageTotal;

                                    // The Glide listener closes the blocking dialog on success and
                                    // on failure. Returning false lets Glide still set the bitmap
                                    // or the error drawable.
                                    mUtilityManager.showProgressDialog(getString(R.string.loading_option), false);
                                    // Clearing the slot first keeps the previous option's image
                                    // from showing while the next one loads.
                                    imageOption2.setImageResource(0);
                                    Glide.with(baseActivity).load(imageUrl2)
                                            .asBitmap()
                                            .placeholder(R.drawable.placeholder)
                                            .error(R.drawable.placeholder)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .listener(new RequestListener<String, Bitmap>() {
                                                @Override
                                                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                                    mUtilityManager.dismissProgressDialog();
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                                    mUtilityManager.dismissProgressDialog();
                                                    return false;
                                                }
                                            })
                                            .into(imageOption2);
                                } else {
                                    // No option is left, so the vote goes to the option that slot 1
                                    // shows, the one the user kept.
                                    switch (option1) {
                                        case 1:
                                            mMiberix.getListOption1().add(GlobalContext.getCurrentUser().getObjectId());
                                            break;
                                        case 2:
                                            mMiberix.getListOption2().add(GlobalContext.getCurrentUser().getObjectId());
                                            break;
                                        case 3:
                                            mMiberix.getListOption3().add(GlobalContext.getCurrentUser().getObjectId());
                                            break;
                                        case 4:
                                            mMiberix.getListOption4().add(GlobalContext.getCurrentUser().getObjectId());
                                            break;
                                        case 5:
                                            mMiberix.getListOption5().add(GlobalContext.getCurrentUser().getObjectId());
                                            break;
                                        case 6:
                                            mMiberix.getListOption6().add(GlobalContext.getCurrentUser().getObjectId());
                                            break;
                                        case 7:
                                            mMiberix.getListOption7().add(GlobalContext.getCurrentUser().getObjectId());
                                            break;
                                        case 8:
                                            mMiberix.getListOption8().add(GlobalContext.getCurrentUser().getObjectId());
                                            break;
                                        case 9:
                                            mMiberix.getListOption9().add(GlobalContext.getCurrentUser().getObjectId());
                                            break;
                                    }
                                    // The id was added to the local list above, and
                                    // requestForAddVote sends the same choice to the server.
                                    requestForAddVote(mMiberix, position);
                                }
                            }
                        });

                        // Mirror of the slot 1 handler: slot 2 is kept and slot 1 receives the
                        // next option. With no option left, the vote goes to option2, the option
                        // that slot 2 shows.
                        imageOption2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                imageTotal++;
                                imageUrl1 = checkImageForVote(mMiberix);
                                if (imageUrl1 != null && imageUrl1.length() > 0) {
                                    option1 = imageTotal;

                                    imageOption1.setImageResource(0);
                                    mUtilityManager.showProgressDialog(getString(R.string.loading_option), false);
                                    Glide.with(baseActivity).load(imageUrl1)
                                            .asBitmap()
                                            .placeholder(R.drawable.placeholder)
                                            .error(R.drawable.placeholder)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .listener(new RequestListener<String, Bitmap>() {
                                                @Override
                                                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                                    mUtilityManager.dismissProgressDialog();
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                                    mUtilityManager.dismissProgressDialog();
                                                    return false;
                                                }
                                            })
                                            .into(imageOption1);
                                } else {
                                    // Option numbers only reach 1 to 9 because imageTotal is taken
                                    // as option1 or option2 only while checkImageForVote finds a
                                    // URL, and that happens only for 1 to 9.
                                    switch (option2) {
                                        case 1:
                                            mMiberix.getListOption1().add(GlobalContext.getCurrentUser().getObjectId());
                                            break;
                                        case 2:
                                            mMiberix.getListOption2().add(GlobalContext.getCurrentUser().getObjectId());
                                            break;
                                        case 3:
                                            mMiberix.getListOption3().add(GlobalContext.getCurrentUser().getObjectId());
                                            break;
                                        case 4:
                                            mMiberix.getListOption4().add(GlobalContext.getCurrentUser().getObjectId());
                                            break;
                                        case 5:
                                            mMiberix.getListOption5().add(GlobalContext.getCurrentUser().getObjectId());
                                            break;
                                        case 6:
                                            mMiberix.getListOption6().add(GlobalContext.getCurrentUser().getObjectId());
                                            break;
                                        case 7:
                                            mMiberix.getListOption7().add(GlobalContext.getCurrentUser().getObjectId());
                                            break;
                                        case 8:
                                            mMiberix.getListOption8().add(GlobalContext.getCurrentUser().getObjectId());
                                            break;
                                        case 9:
                                            mMiberix.getListOption9().add(GlobalContext.getCurrentUser().getObjectId());
                                            break;
                                    }
                                    requestForAddVote(mMiberix, position);
                                }

                            }
                        });

                        // The close icon is the only way to leave the dialog without voting. Any
                        // ids already added to the local lists by earlier taps stay on the row.
                        imageClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogVS.dismiss();
                            }
                        });

                        dialogVS.show();
                    } else {
                        // A row already voted on goes to the results screen, which gets the post
                        // id and the type Image.
                        Intent intent = new Intent(getContext(), ViewVSActivity.class);
                        intent.putExtra("VS", mMiberix.getObjectId());
                        intent.putExtra("Type", "Image");
                        startActivity(intent);

                        baseActivity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                }
            } else {
                loginAlert();
            }
        }
    }

    /**
     * Text posts have two options, so this dialog shows Text1 and Text2 and one tap casts the
     * vote, with no swapping of options. A row already voted on opens ViewVSActivity with the type
     * Text, and the user's own post does nothing.
     */
    @Override
    public void listenerTextVS(final int position) {
        if (!mUtilityManager.checkInternetConnection()) {
            mUtilityManager.showAlertDialog(getString(R.string.app_name), getString(R.string.error_internet), getString(R.string.ok));
        } else {
            if (GlobalContext.getCurrentUser() != null) {
                final Miberix mMiberix = mListShlooks.get(position);
                if (!GlobalContext.getCurrentUser().getObjectId().equals(mMiberix.getmMiberixUser().getUserId())) {
                    if (!mMiberix.isVote()) {

                        dialogVS = new Dialog(baseActivity);
                        dialogVS.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogVS.setContentView(R.layout.add_text_vote);
                        dialogVS.setCancelable(false);

                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(dialogVS.getWindow().getAttributes());
                        lp.width = WindowManager.LayoutParams.FILL_PARENT;
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        dialogVS.getWindow().setAttributes(lp);
                        WindowManager wm = (WindowManager) baseActivity.getSystemService(Context.WINDOW_SERVICE);
                        Display display = wm.getDefaultDisplay();
                        double optionHeight = display.getWidth() / 2.3;


                        TextView textQuestion = (TextView) dialogVS.findViewById(R.id.textQuestion);
                        textQuestion.setText("Q: " + mMiberix.getQuestion());

                        imageTotal = 2;
                        textOption1 = (TextView) dialogVS.findViewById(R.id.textOption1);
                        textOption2 = (TextView) dialogVS.findViewById(R.id.textOption2);
                        ImageView imageClose = (ImageView) dialogVS.findViewById(R.id.imageClose);

                        // Same height, based on the screen width, as in the image dialog.
                        textOption1.getLayoutParams().height = (int) optionHeight;
                        textOption2.getLayoutParams().height = (int) optionHeight;

                        textOption1.setText(mMiberix.getText1());
                        textOption2.setText(mMiberix.getText2());

                        textOption1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The id goes into the local Option1 list first. requestForAddVote
                                // then appends it to the server field of each local list that
                                // holds it.
                                mMiberix.getListOption1().add(GlobalContext.getCurrentUser().getObjectId());
                                requestForAddVote(mMiberix, position);
                            }
                        });

                        textOption2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                mMiberix.getListOption2().add(GlobalContext.getCurrentUser().getObjectId());
                                requestForAddVote(mMiberix, position);
                            }
                        });

                        imageClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogVS.dismiss();
                            }
                        });

                        dialogVS.show();

                    } else {
                        Intent intent = new Intent(getContext(), ViewVSActivity.class);
                        intent.putExtra("VS", mMiberix.getObjectId());
                        intent.putExtra("Type", "Text");
                        startActivity(intent);

                        baseActivity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                }
            } else {
                loginAlert();
            }
        }
    }

    /**
     * The current user's id is appended to every option list that holds it on the local Miberix.
     * The server then receives exactly the choice made in the dialog.
     */
    private void requestForAddVote(final Miberix mMiberix, final int position) {

        // This progress dialog is dismissed in the save callback, so it stays up until the save
        // finishes.
        mUtilityManager.showProgressDialog(getString(R.string.loading), false);
        ParseQuery<ParseObject> queryMiberix = ParseQuery.getQuery(Miberix.class.getSimpleName());
        queryMiberix.whereEqualTo("objectId", mMiberix.getObjectId());
        // Reads the post again, appends the user's id to the server array of each local option
        // list that contains it, marks the row as voted, pushes a message to the author, logs Add
        // Vote and then saves. Only a successful save closes the vote dialog and opens the results
        // screen.
        queryMiberix.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                if (e == null) {
                    if (list != null && list.size() > 0) {

                        for (ParseObject parseObject : list) {
                            // Each check stands alone, so the save carries one append for every
                            // option list that holds the user's id locally.
                            if (mMiberix.getListOption1().contains(GlobalContext.getCurrentUser().getObjectId())) {
                                parseObject.add("Option1", GlobalContext.getCurrentUser().getObjectId());
                            }
                            if (mMiberix.getListOption2().contains(GlobalContext.getCurrentUser().getObjectId())) {
                                parseObject.add("Option2", GlobalContext.getCurrentUser().getObjectId());
                            }
                            if (mMiberix.getListOption3().contains(GlobalContext.getCurrentUser().getObjectId())) {
                                parseObject.add("Option3", GlobalContext.getCurrentUser().getObjectId());
                            }
                            if (mMiberix.getListOption4().contains(GlobalContext.getCurrentUser().getObjectId())) {
                                parseObject.add("Option4", GlobalContext.getCurrentUser().getObjectId());
                            }
                            if (mMiberix.getListOption5().contains(GlobalContext.getCurrentUser().getObjectId())) {
                                parseObject.add("Option5", GlobalContext.getCurrentUser().getObjectId());
                            }
                            if (mMiberix.getListOption6().contains(GlobalContext.getCurrentUser().getObjectId())) {
                                parseObject.add("Option6", GlobalContext.getCurrentUser().getObjectId());
                            }
                            if (mMiberix.getListOption7().contains(GlobalContext.getCurrentUser().getObjectId())) {
                                parseObject.add("Option7", GlobalContext.getCurrentUser().getObjectId());
                            }
                            if (mMiberix.getListOption8().contains(GlobalContext.getCurrentUser().getObjectId())) {
                                parseObject.add("Option8", GlobalContext.getCurrentUser().getObjectId());
                            }
                            if (mMiberix.getListOption9().contains(GlobalContext.getCurrentUser().getObjectId())) {
                                parseObject.add("Option9", GlobalContext.getCurrentUser().getObjectId());
                            }

                            // The row is marked as voted before the save, so another tap on it
                            // opens the results screen.
                            mMiberix.setVote(true);
                            mListShlooks.set(position, mMiberix);
                            mMiberixAdapter.notifyDataSetChanged();
                            recyclerView.invalidate();

                            String message = GlobalContext.getCurrentUser().get("FullName") + " has added vote to your miberix.";
                            GlobalContext.SendPush(mMiberix.getmMiberixUser().getUserInstallId(), message);

                            Bundle bundle = new Bundle();
                            bundle.putString("User", GlobalContext.getCurrentUser().getEmail());
                            bundle.putString("ToUser", mMiberix.getmMiberixUser().getUserEmail());
                            bundle.putString("Question", mMiberix.getQuestion());
                            GlobalContext.getAnalytics().logEvent("Add Vote", bundle);

                            parseObject.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    mUtilityManager.dismissProgressDialog();
                                    if (e == null) {
                                        // dialogVS is the dialog that is open when the save
                                        // returns, created by listenerImageVS or listenerTextVS.
                                        dialogVS.dismiss();
                                        mUtilityManager.showMessage("Vote added successfully.");

                                        Intent intent = new Intent(getContext(), ViewVSActivity.class);
                                        intent.putExtra("VS", mMiberix.getObjectId());
                                        // The results screen opens as the post's own type, Text or
                                        // Image.
                                        intent.putExtra("Type", mMiberix.getOptionOfQuestion());
                                        startActivity(intent);

                                        baseActivity.overridePendingTransition(R.anim.right_in, R.anim.left_out);

                                    } else {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                } else {
                    e.printStackTrace();
                    Log.d(TAG, "Option2 seleceted");
                }
            }
        });
    }

    private Miberix addVote(final Miberix mMiberix) {
        switch (imageTotal) {
            case 3:
                mMiberix.getListOption3().add(GlobalContext.getCurrentUser().getObjectId());
                break;
            case 4:
                mMiberix.getListOption4().add(GlobalContext.getCurrentUser().getObjectId());
                break;
            case 5:
                mMiberix.getListOption5().add(GlobalContext.getCurrentUser().getObjectId());
                break;
            case 6:
                mMiberix.getListOption6().add(GlobalContext.getCurrentUser().getObjectId());
                break;
            case 7:
                mMiberix.getListOption7().add(GlobalContext.getCurrentUser().getObjectId());
                break;
            case 8:
                mMiberix.getListOption8().add(GlobalContext.getCurrentUser().getObjectId());
                break;
            case 9:
                mMiberix.getListOption9().add(GlobalContext.getCurrentUser().getObjectId());
                break;
        }
        return mMiberix;
    }

    /**
     * Maps imageTotal to the URL of that image option on the given row. Values outside 1 to 9 give
     * null, so once imageTotal passes 9 the next tap casts the vote.
     */
    private String checkImageForVote(Miberix miberix) {
        String imageUrl = null;
        switch (imageTotal) {
            case 1:
                imageUrl = miberix.getImage1();
                break;
            case 2:
                imageUrl = miberix.getImage2();
                break;
            case 3:
                imageUrl = miberix.getImage3();
                break;
            case 4:
                imageUrl = miberix.getImage4();
                break;
            case 5:
                imageUrl = miberix.getImage5();
                break;
            case 6:
                imageUrl = miberix.getImage6();
                break;
            case 7:
                imageUrl = miberix.getImage7();
                break;
            case 8:
                imageUrl = miberix.getImage8();
                break;
            case 9:
                imageUrl = miberix.getImage9();
                break;
        }

        return imageUrl;
    }

    private void bindImagePlay() {

    }

    /**
     * Sends a logged-out user to LoginActivity with the same slide animation as the other screen
     * changes.
     */
    private void loginAlert() {
        startActivity(new Intent(baseActivity, LoginActivity.class));
        baseActivity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Registered in initControls for action UpdateData. It reloads the feed only when the UPDATE
     * extra is present and true, because both the hasExtra check and the default of false must
     * pass.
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
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initControls, so that a later UpdateData broadcast no
        // longer reaches onRefresh and the views it touches.
        baseActivity.unregisterReceiver(viewUpdate);
    }

    /**
     * Handles the All and Top tabs and the filter button. Each case changes state first and then
     * calls onRefresh, which starts again from page one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textAll:
                textTop.setBackgroundResource(R.drawable.button_unselect_top);
                textTop.setTextColor(getResources().getColor(R.color.colorSecondaryText));

                textAll.setBackgroundResource(R.drawable.button_all);
                textAll.setTextColor(getResources().getColor(R.color.white));

                // boolAll is set before onRefresh because apiCallGetPost reads it to choose the
                // ordering.
                boolAll = true;
                onRefresh();
                break;
            case R.id.textTop:
                textTop.setBackgroundResource(R.drawable.button_top);
                textTop.setTextColor(getResources().getColor(R.color.white));

                textAll.setBackgroundResource(R.drawable.button_unselect_all);
                textAll.setTextColor(getResources().getColor(R.color.colorSecondaryText));

                boolAll = false;
                onRefresh();
                break;
            // Here the panel is hidden without the animation used in onSearch, and the feed
            // reloads with the filter values read from storage.
            case R.id.buttonFilter:
                layoutFilter.setVisibility(View.GONE);
                onRefresh();
                break;

        }
    }

    /**
     * Toggles the filter panel with the animated expand and collapse of mUtilityManager, based on
     * its current visibility.
     */
    public void onSearch() {
        if (layoutFilter.getVisibility() == View.VISIBLE) {
            mUtilityManager.collapse(layoutFilter);
        } else {
            mUtilityManager.expand(layoutFilter);
        }
    }

    /**
     * Collapses the filter panel if it is open and otherwise does nothing. It returns no value, so
     * the caller can't tell whether the back press was used.
     */
    public void onBackPressed() {
        if (layoutFilter.getVisibility() == View.VISIBLE) {
            mUtilityManager.collapse(layoutFilter);
        }
    }
}
