/*
 * Shows a paged feed of poll posts from the Parse class Miberix and turns row taps reported by
 * MiberixAdapter into likes, comments, votes, follows and profile visits. A refresh resets paging,
 * empties the shared list mListShlooks and appends a footer row; apiCallGetMiberix then loads the
 * signed-in user's blocked users and follow list before apiCallGetPost fetches one page, builds a
 * row per record and inserts it ahead of the footer. refreshCount works as a generation number, so
 * callbacks from a load begun before a newer refresh stop without touching the list. Vote handlers
 * update the local row and redraw before writing to the server, while follow handlers change rows
 * only after the save or delete succeeds; both notify the other user by push and log an analytics
 * event. The filter panel saves Country and Category preferences that the next refresh reads, and
 * an UpdateData broadcast also triggers a refresh.
 */
package com.miberix.main.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import com.parse.ParseFile;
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

import miberix.library.util.UtilityManager;

/**
 * Home feed fragment which lists the shlooks
 * and handles likes, comments, votes and follows
 */

public class HomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,IMiberixListener,View.OnClickListener
{
    /**
     * Tag for the Log calls; getClass() is resolved at run time, so the value is the simple name
     * of the actual class of this instance.
     */
    private String TAG = getClass().getSimpleName();

    private RecyclerView recyclerView;
    private TextView textNoFound;
    private TextView textAll,textTop;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private MiberixAdapter mMiberixAdapter;

    /**
     * Backing list handed to MiberixAdapter and changed in place by the handlers here. After
     * onRefresh its last element is a footer entry of type 3; apiCallGetPost inserts post rows of
     * type 2 in front of it and may later remove it, and the position arguments from the adapter
     * index into this same list.
     */
    private List<Miberix> mListShlooks = new ArrayList<>();

    /**
     * Number of records the next page query skips. onRefresh resets it to 0 and listenerFooter
     * adds Constant.LIMIT before each further load; apiCallGetMiberix uses 0 to choose the swipe
     * spinner instead of the blocking progress dialog.
     */
    private int offset = 0;
    /**
     * Count of posts created within the last AppConfig.PAST_HOURS hours, written by the
     * asynchronous count in apiCallGetCounts. Nothing orders that callback before the page
     * callback, so apiCallGetPost may compare against the value left from an earlier refresh.
     */
    private int totalMiberix;
    /**
     * Selects the tab: true orders posts newest first, false orders by TotalVote and keeps only
     * posts with a positive TotalVote. Set by the All and Top buttons in onClick, each of which
     * then refreshes.
     */
    private boolean boolAll = true;
    /**
     * Cleared when a page comes back empty; listenerFooter then shows a message instead of
     * loading. onRefresh sets it back to true.
     */
    private boolean boolLoadMore = true;

    private View rootView;
    /**
     * Object ids of users the current user follows, rebuilt from Follow rows on every load in
     * apiCallGetMiberix. apiCallGetPost reads it to set each row's follow flag, and listenerFollow
     * adds or removes an id after its save or delete succeeds.
     */
    private List<String> mListFollowing = new ArrayList<>();

    /*dialogVS All*/
    Dialog dialogVS;
    /**
     * URLs currently shown in the two slots of the image vote dialog; each tap replaces the URL of
     * the slot that was not tapped.
     */
    String imageUrl1,imageUrl2;
    ImageView imageOption1,imageOption2;
    TextView textOption1,textOption2;
    /**
     * Option numbers, 1 to 9, whose images currently sit in slot 1 and slot 2 of the image vote
     * dialog; they start at 1 and 2 and decide which option list receives the vote once no further
     * image is left.
     */
    int option1,option2;
    /**
     * Highest option number shown so far in the image vote dialog. It starts at 2 because options
     * 1 and 2 are shown first, grows by one on each tap, and checkImageForVote turns it into the
     * next image URL.
     */
    int imageTotal;

    /**
     * Users whose ids are in the current user's BlockUsers array, fetched as ParseUser objects in
     * apiCallGetMiberix; apiCallGetPost excludes posts whose PostBy pointer is one of them.
     */
    private List<ParseUser> listBlockUser = new ArrayList<>();
    /**
     * Read from the Country preference in initControls and set to All by the empty-result dialog.
     * apiCallGetPost adds the country constraint only while this value is not All.
     */
    private String loadCountry = "";
    /*counts onRefresh calls; a load begun before the latest refresh drops its result*/
    private int refreshCount;

    /*filter*/
    EditText editCountry,editCategory;
    ImageView imgClose;
    Button btnFilter;
    /**
     * Filter panel holding the country and category fields; it starts hidden, onSearch expands or
     * collapses it and buttonFilter saves its values.
     */
    LinearLayout layoutFilter;
    /**
     * Category names with All at index 0, filled by apiCallGetCategories from the GlobalContext
     * cache or from the Category class on the server.
     */
    ArrayList<String> listCategory=new ArrayList<>();
    /**
     * While true, apiCallGetPost applies the category and country constraints. initControls sets
     * it and onLatestVS clears it; no other code here sets it back, so after onLatestVS later
     * refreshes stay unfiltered until the view is created again.
     */
    boolean isFilter = true;
    /**
     * Read from the Country and Category preferences at the start of every refresh, with All as
     * the default, and copied into the filter fields.
     */
    private String filterCountry,filterCategory;

    /*
    * Keeps the soft keyboard hidden once the activity is created
    * */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The layout holds two EditText fields in the filter panel; with this input mode the
        // keyboard does not open on its own when the fragment appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /*
    * Inflates the layout of this fragment and initialises the controls
    * */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // initControls needs rootView set first because it finds every view through it; it ends by
        // calling onRefresh, so the first page load starts before this method returns.
        initControls();
        return rootView;
    }

    /*
    * Here I have created my all control and functions to declare here
    * */
    private void initControls()
    {
        isFilter = true;
        // Country preference with All as default; it gates the country constraint in
        // apiCallGetPost through loadCountry.
        loadCountry = SharedPreferences.getString("Country","All");

        // Registered on the host activity for the UpdateData action; onDestroy unregisters the
        // same receiver object, so the two calls must stay paired.
        baseActivity.registerReceiver(viewUpdate, new IntentFilter("UpdateData"));
        // Every network check and dialog below goes through mUtilityManager, so it has to exist
        // before onRefresh runs at the end of this method.
        mUtilityManager = new UtilityManager(baseActivity);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.activity_main_swipe_refresh_layout);
        // Pull-to-refresh calls onRefresh on this fragment, which restarts paging from the first
        // page.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        layoutFilter = (LinearLayout) rootView.findViewById(R.id.layoutFilter);
        // The panel starts hidden; onSearch and onBackPressed change it with the UtilityManager
        // animations.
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
        // Only the Top button is restyled here; the All button keeps its look from the layout,
        // which matches boolAll being set to true just below.
        textTop.setBackgroundResource(R.drawable.button_unselect_top);
        textTop.setTextColor(getResources().getColor(R.color.colorSecondaryText));
        boolAll = true;

        // The adapter receives this fragment as its IMiberixListener and the very list instance
        // this class fills, so row taps arrive in the listener methods below with positions into
        // mListShlooks.
        mMiberixAdapter = new MiberixAdapter(this,baseActivity,mListShlooks);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(baseActivity);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mMiberixAdapter);
        // The first load has to come last because onRefresh writes to editCountry, editCategory,
        // textNoFound and recyclerView and uses mUtilityManager.
        onRefresh();
    }

    /*
    * Here I have created function to delete useless miberix
    * */
    private void apiRemoveGarbageMiberix()
    {
        // Cutoff for old posts: the current time moved back by AppConfig.PAST_HOURS hours through
        // Calendar.add with a negative amount.
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        System.out.println("Before Time here " + calendar.getTime());
        calendar.add(Calendar.HOUR, -AppConfig.PAST_HOURS);
        System.out.println("After Time here " + calendar.getTime());
        // Without a connection nothing is queried and no message is shown.
        if(mUtilityManager.checkInternetConnection())
        {
            ParseQuery<ParseObject> queryMiberix = ParseQuery.getQuery("Miberix");
            // At-or-before the cutoff is the complement of the window counted in apiCallGetCounts,
            // except that a post created exactly at the cutoff matches both.
            queryMiberix.whereLessThanOrEqualTo("createdAt", calendar.getTime());
            // Newest first, so the oldCount limit below keeps the most recent voted posts.
            queryMiberix.orderByDescending("createdAt");
            queryMiberix.findInBackground(new FindCallback<ParseObject>() {
                public void done(List<ParseObject> results, ParseException e) {
                    // On a query error the callback does nothing.
                    if(e == null)
                    {
                        Log.e(TAG,"Remove Garbage Miberix Total is:"+results.size());
                        int oldCount = 0;
                        for(ParseObject parseObjectShook : results)
                        {
                            Date createDate = parseObjectShook.getCreatedAt();
                            // TotalVote is the stored total written by apiCallGetPost and the
                            // two-option vote handlers, not a fresh count of the option arrays.
                            int vote = parseObjectShook.getInt("TotalVote");
                            Log.e(TAG,"Date is:"+createDate+" and vote: "+vote);
                            // Posts whose stored total is 0 are deleted whatever their position in
                            // the results.
                            if(vote == 0)
                            {
                                Log.e(TAG,"Delete: "+parseObjectShook.getObjectId());
                                // Deletion runs without a callback, so a failed delete is not
                                // reported.
                                parseObjectShook.deleteInBackground();
                            }
                            else
                            {
                                oldCount++;
                                // oldCount counts only voted posts; the first 100 in newest-first
                                // order are kept and each later one is deleted, so with 130 voted
                                // old posts the 30 oldest are removed.
                                if(oldCount>100)
                                {
                                    Log.e(TAG,"Delete: "+parseObjectShook.getObjectId());
                                    parseObjectShook.deleteInBackground();
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /*
    * Here I have created function to get category list from cloud
    * Here we also use GlobalContext class to save data gobally
    * */
    private void apiCallGetCategories()
    {
        // The category list is cached in GlobalContext; the server is asked only while that cache
        // is empty.
        if(GlobalContext.getCategories().size()==0) {
            // The progress dialog is not cancelable; it is dismissed first thing in the callback,
            // so it closes on success and on error alike.
            mUtilityManager.showProgressDialog(getString(R.string.loading), false);
            ParseQuery<ParseObject> queryCategory = ParseQuery.getQuery("Category");
            queryCategory.findInBackground(new FindCallback<ParseObject>() {
                public void done(List<ParseObject> objects, ParseException e) {
                    mUtilityManager.dismissProgressDialog();
                    if (e == null) {
                        // A new list replaces the field before the names are added, so names from
                        // an earlier server load are not kept.
                        listCategory = new ArrayList<>();
                        for (ParseObject parseObjectCategory : objects) {
                            String name = parseObjectCategory.getString("Name");
                            listCategory.add(name);
                        }

                        // All is inserted after the list is handed to GlobalContext.setCategories,
                        // at index 0 so it is the first choice.
                        GlobalContext.setCategories(listCategory);
                        listCategory.add(0, "All");
                    }
                }
            });
        }
        else
        {
            // On the cached branch the names are appended to the current listCategory and All is
            // put in front.
            listCategory.addAll(GlobalContext.getCategories());
            listCategory.add(0, "All");
        }
    }

    /*
    * Here I have created function to get count of shlooks created in the last 48 hours
    * */
    private void apiCallGetCounts()
    {
        // Counts posts created at or after the same cutoff used by apiRemoveGarbageMiberix; the
        // result only feeds the footer decision in apiCallGetPost.
        ParseQuery<ParseObject> queryCount = ParseQuery.getQuery("Miberix");
        queryCount.include("User");
        queryCount.orderByDescending("createdAt");
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        System.out.println("Before Time here " + calendar.getTime());
        calendar.add(Calendar.HOUR, -AppConfig.PAST_HOURS);
        System.out.println("After Time here " + calendar.getTime());
        queryCount.whereGreaterThanOrEqualTo("createdAt", calendar.getTime());
        // The count arrives asynchronously and is not ordered with the page load that onRefresh
        // starts right after this call.
        queryCount.countInBackground(new CountCallback() {
            public void done(int count, ParseException e) {
                // The count is stored without checking e.
                totalMiberix = count;
            }
        });
    }

    /*
    * Automatically this function executes while activity resumes from background
    * */
    @Override
    public void onResume() {
        // No reload happens here; reloads come from pull-to-refresh, the UpdateData broadcast, the
        // tab and filter buttons, and onLatestVS.
        super.onResume();
    }

    /*
    * Here I have created function to get miberix list from cloud
    * */
    private void apiCallGetMiberix()
    {
        // Offline, an alert is shown and no load starts, leaving offset as the caller set it and
        // the list as it is.
        if(!mUtilityManager.checkInternetConnection())
        {
            mUtilityManager.showAlertDialog(getString(R.string.app_name), getString(R.string.error_internet),getString(R.string.ok));
        }
        else {
            // Snapshot of the refresh generation. The nested callbacks go on to apiCallGetPost
            // only while refreshCount still equals it, so a refresh started during this lookup
            // ends the rest of this chain.
            final int load = refreshCount;
            // Offset 0 is the first page and uses the swipe spinner; later pages use a blocking
            // dialog. apiCallGetPost clears both when its query finishes.
            if(offset == 0)
            {
                mSwipeRefreshLayout.setRefreshing(true);
            }
            else
            {
                mUtilityManager.showProgressDialog(getString(R.string.loading), false);
            }

            List<String> listUser = new ArrayList<String>();
            // With no signed-in user the id list stays empty and the block lookup matches no
            // users.
            if(GlobalContext.getCurrentUser()!=null)
            {
                listUser = GlobalContext.getCurrentUser().getList("BlockUsers");
            }

            System.out.println("Block Users"+listUser.toString());

            // The ids are turned into ParseUser objects so that apiCallGetPost can compare them
            // with the PostBy pointer column.
            ParseQuery<ParseUser> query = ParseUser.getQuery();
            query.whereContainedIn("objectId",listUser);
            query.findInBackground(new FindCallback<ParseUser>() {
                public void done(List<ParseUser> objects, ParseException e) {
                    // If the lookup returns no list, listBlockUser keeps the users from the
                    // previous load.
                    if(objects!=null)
                    {
                        System.out.println("Available Block Users" +objects.size());
                        listBlockUser.clear();
                        listBlockUser.addAll(objects);
                    }
                    // A new list is assigned before the Follow query so ids from the previous load
                    // do not carry over.
                    mListFollowing = new ArrayList<>();
                    if(GlobalContext.getCurrentUser()!=null)
                    {
                        ParseQuery<ParseObject> queryFollow = ParseQuery.getQuery("Follow");
                        // Follow rows hold user object ids as plain strings in FromUser and
                        // ToUser, the same form listenerFollow saves.
                        queryFollow.whereEqualTo("FromUser", GlobalContext.getCurrentUser().getObjectId());
                        queryFollow.findInBackground(new FindCallback<ParseObject>() {
                            public void done(List<ParseObject> objects, ParseException e) {
                                // If the query returns no list, the follow list stays empty and
                                // every row is shown as not followed.
                                if(objects!=null)
                                {
                                    for(ParseObject parseObjectFollow : objects)
                                    {
                                        mListFollowing.add(parseObjectFollow.getString("ToUser"));
                                    }
                                }

                                // Generation check: skips the page query when a newer refresh
                                // began while the Follow lookup was running.
                                if(load == refreshCount)
                                    apiCallGetPost();

                            }
                        });
                    }
                    else if(load == refreshCount)
                    {
                        apiCallGetPost();
                    }
                }
            });

        }
    }

    /**
     * Builds and runs the page query, turns each returned record into a Miberix row, writes a
     * recomputed TotalVote back to each record, and updates the footer, the empty view and the
     * loading indicators. It is reached only through apiCallGetMiberix, after listBlockUser and
     * mListFollowing are ready, because both are read here.
     */
    private void apiCallGetPost()
    {
        Log.e("filterCountry",filterCountry);
        Log.e("filterCategory",filterCategory);
        ParseQuery<ParseObject> queryMiberix = ParseQuery.getQuery("Miberix");
        queryMiberix.include("User");
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        System.out.println("Before Time here " + calendar.getTime());
        calendar.add(Calendar.HOUR, -AppConfig.PAST_HOURS);
        System.out.println("After Time here " + calendar.getTime());
        Log.e("isFilter","Value: "+isFilter);
        // isFilter is true unless onLatestVS cleared it; when false, neither category nor country
        // narrows the query.
        if(isFilter)
        {
            // All means no category constraint. whereContains is a substring match, so a filter
            // value of Art would also match a Category such as Street Art.
            if(!filterCategory.equals("All"))
            {
                queryMiberix.whereContains("Category",filterCategory);
            }

            // The guard reads loadCountry while the value compared is filterCountry; both come
            // from the Country preference, but loadCountry changes only in initControls and the
            // empty-result dialog.
            if(!loadCountry.equals("All"))
            {
                // Subquery on users: a post matches when its PostBy user has a Country equal to
                // filterCountry.
                ParseQuery<ParseUser> queryUser = ParseUser.getQuery();
                queryUser.whereEqualTo("Country",filterCountry);
                queryMiberix.whereMatchesQuery("PostBy",queryUser);
            }
        }

        // All tab: newest first.
        if(boolAll)
        {
            queryMiberix.orderByDescending("createdAt");
        }
        else
        {
            // Top tab: highest stored TotalVote first, and posts whose stored total is 0 are left
            // out.
            queryMiberix.orderByDescending("TotalVote");
            queryMiberix.whereGreaterThan("TotalVote",0);

        }



        // Excludes posts by the blocked users loaded in apiCallGetMiberix; an empty list excludes
        // nothing.
        queryMiberix.whereNotContainedIn("PostBy",listBlockUser);
        // Page window: skip offset records and take at most Constant.LIMIT, so with offset equal
        // to twice the limit this returns the third page.
        queryMiberix.setSkip(offset);
        queryMiberix.setLimit(Constant.LIMIT);
        // A second generation check, because a refresh can start while this query is in flight.
        final int load = refreshCount;
        queryMiberix.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> results, ParseException e) {
                // A stale result is dropped without clearing the spinner or dialog; the newer load
                // clears them when it finishes.
                if(load != refreshCount)
                    return;
                if(e == null)
                {
                    Log.e(TAG,"Miberix Total is:"+results.size());
                    // An empty page stops further paging until the next refresh.
                    if(results.size()== 0)
                    {
                        boolLoadMore = false;
                    }

                    for(final ParseObject parseObjectShook : results)
                    {
                        Miberix mMiberix = new Miberix();
                        mMiberix.setObjectId(parseObjectShook.getObjectId());
                        mMiberix.setCategory(parseObjectShook.getString("Category"));
                        mMiberix.setQuestion(parseObjectShook.getString("Question"));
                        mMiberix.setOptionOfQuestion(parseObjectShook.getString("OptionOfQuestion"));
                        mMiberix.setTypeOfQuestion(parseObjectShook.getString("TypeOfMiberix"));

                        // PostLocation is read without a null check, so every post is expected to
                        // carry it.
                        ParseGeoPoint parseGeoPoint = parseObjectShook.getParseGeoPoint("PostLocation");
                        mMiberix.setLatitude(parseGeoPoint.getLatitude());
                        mMiberix.setLongitude(parseGeoPoint.getLongitude());

                        try {
                            MiberixUser mMiberixUser = new MiberixUser();
                            // The PostBy user is fetched only if the pointer has no data yet. If
                            // that throws, the row is still added but has no author and no follow
                            // flag.
                            ParseUser parseUser = parseObjectShook.getParseUser("PostBy").fetchIfNeeded();
                            mMiberixUser.setUserId(parseUser.getObjectId());
                            if (parseUser.getParseFile("Profile") != null)
                                mMiberixUser.setUserImage(parseUser.getParseFile("Profile").getUrl());
                            mMiberixUser.setUserName(parseUser.getString("FullName"));
                            mMiberixUser.setUserEmail(parseUser.getEmail());

                            // The InstallationKey pointer supplies the installation id that the
                            // vote and follow handlers pass to GlobalContext.SendPush.
                            ParseInstallation parseInstallation =(ParseInstallation) parseUser.getParseObject("InstallationKey");
                            mMiberixUser.setUserInstallId(parseInstallation.getObjectId());

                            mMiberixUser.setCountryCode(parseUser.getString("CountryCode"));
                            mMiberixUser.setCountryName(parseUser.getString("Country"));
                            mMiberixUser.setPhoneNumber(parseUser.getString("Phone"));
                            mMiberixUser.setDialCode(parseUser.getString("DialCode"));

                            mMiberix.setmMiberixUser(mMiberixUser);
                            // Follow flag taken from the ids gathered in apiCallGetMiberix.
                            mMiberix.setFollow(mListFollowing.contains(mMiberixUser.getUserId()));
                        } catch (ParseException userException) {
                            userException.printStackTrace();
                        }
                        Date createDate = parseObjectShook.getCreatedAt();
                        mMiberix.setPostDate(createDate);
                        // Like and Comment arrays are stored as returned, without the empty-list
                        // fallback used for the option arrays below.
                        List<String> listLike = parseObjectShook.getList("Like");
                        mMiberix.setListLike(listLike);
                        List<String> listComment = parseObjectShook.getList("Comment");
                        mMiberix.setListComment(listComment);

                        // Each option list falls back to an empty list when its column is missing,
                        // so every size summed below is defined.
                        List<String> listOption1 = new ArrayList<>();
                        if(parseObjectShook.getList("Option1")!=null)
                            listOption1 = parseObjectShook.getList("Option1");
                        mMiberix.setListOption1(listOption1);

                        List<String> listOption2 = new ArrayList<>();
                        if(parseObjectShook.getList("Option2")!=null)
                            listOption2 = parseObjectShook.getList("Option2");
                        mMiberix.setListOption2(listOption2);

                        List<String> listOption3 = new ArrayList<>();
                        if(parseObjectShook.getList("Option3")!=null)
                            listOption3 = parseObjectShook.getList("Option3");
                        mMiberix.setListOption3(listOption3);

                        List<String> listOption4 = new ArrayList<>();
                        if(parseObjectShook.getList("Option4")!=null)
                            listOption4 = parseObjectShook.getList("Option4");
                        mMiberix.setListOption4(listOption4);

                        List<String> listOption5= new ArrayList<>();
                        if(parseObjectShook.getList("Option5")!=null)
                            listOption5= parseObjectShook.getList("Option5");
                        mMiberix.setListOption5(listOption5);

                        List<String> listOption6 = new ArrayList<>();
                        if(parseObjectShook.getList("Option6")!=null)
                            listOption6 = parseObjectShook.getList("Option6");
                        mMiberix.setListOption6(listOption6);

                        List<String> listOption7 = new ArrayList<>();
                        if(parseObjectShook.getList("Option7")!=null)
                            listOption7 = parseObjectShook.getList("Option7");
                        mMiberix.setListOption7(listOption7);

                        List<String> listOption8 = new ArrayList<>();
                        if(parseObjectShook.getList("Option8")!=null)
                            listOption8 = parseObjectShook.getList("Option8");
                        mMiberix.setListOption8(listOption8);

                        List<String> listOption9 = new ArrayList<>();
                        if(parseObjectShook.getList("Option9")!=null)
                            listOption9 = parseObjectShook.getList("Option9");
                        mMiberix.setListOption9(listOption9);

                        // Sum over all nine option arrays; it is the denominator of the
                        // percentages and the value saved as TotalVote.
                        int totalVote = listOption1.size()+listOption2.size()+
                                listOption3.size()+listOption4.size()+
                                listOption5.size()+listOption6.size()+
                                listOption7.size() + listOption8.size()+listOption9.size();

                        // Each option's share as a percentage, truncated by the int cast: with one
                        // vote on each of three options every share is 33.33 and is stored as 33,
                        // so the shown values can add up to less than 100. The size check means
                        // the division only runs when totalVote is positive.
                        if(listOption1.size()> 0)
                        {
                            double vote1= (double) listOption1.size() / totalVote * 100;
                            Log.e(TAG,"vote1: "+vote1);
                            mMiberix.setVoteOption1((int)vote1);
                        }
                        else
                        {
                            mMiberix.setVoteOption1(0);
                        }

                        if(listOption2.size()> 0)
                        {
                            double vote2= (double) listOption2.size() / totalVote * 100;
                            Log.e(TAG,"vote2: "+vote2);
                            mMiberix.setVoteOption2((int)vote2);
                        }
                        else
                        {
                            mMiberix.setVoteOption2(0);
                        }

                        if(listOption3.size()> 0)
                        {
                            double vote3= (double) listOption3.size() / totalVote * 100;
                            Log.e(TAG,"vote3: "+vote3);
                            mMiberix.setVoteOption3((int)vote3);
                        }
                        else
                        {
                            mMiberix.setVoteOption3(0);
                        }

                        if(listOption4.size()> 0)
                        {
                            double vote4= (double) listOption4.size() / totalVote * 100;
                            Log.e(TAG,"vote4: "+vote4);
                            mMiberix.setVoteOption4((int)vote4);
                        }
                        else
                        {
                            mMiberix.setVoteOption4(0);
                        }


                        // Options 5 to 9 follow the same truncated-share rule; an option with no
                        // votes is set to 0 without dividing.
                        if(listOption5.size()> 0)
                        {
                            double vote5= (double) listOption5.size() / totalVote * 100;
                            Log.e(TAG,"vote5: "+vote5);
                            mMiberix.setVoteOption5((int)vote5);
                        }
                        else
                        {
                            mMiberix.setVoteOption5(0);
                        }

                        if(listOption6.size()> 0)
                        {
                            double vote6= (double) listOption6.size() / totalVote * 100;
                            Log.e(TAG,"vote6: "+vote6);
                            mMiberix.setVoteOption6((int)vote6);
                        }
                        else
                        {
                            mMiberix.setVoteOption6(0);
                        }


                        if(listOption7.size()> 0)
                        {
                            double vote7= (double) listOption7.size() / totalVote * 100;
                            Log.e(TAG,"vote7: "+vote7);
                            mMiberix.setVoteOption7((int)vote7);
                        }
                        else
                        {
                            mMiberix.setVoteOption7(0);
                        }


                        if(listOption8.size()> 0)
                        {
                            double vote8= (double) listOption8.size() / totalVote * 100;
                            Log.e(TAG,"vote8: "+vote8);
                            mMiberix.setVoteOption8((int)vote8);
                        }
                        else
                        {
                            mMiberix.setVoteOption8(0);
                        }

                        if(listOption9.size()> 0)
                        {
                            double vote9= (double) listOption9.size() / totalVote * 100;
                            Log.e(TAG,"vote9: "+vote9);
                            mMiberix.setVoteOption9((int)vote9);
                        }
                        else
                        {
                            mMiberix.setVoteOption9(0);
                        }

                        // The recomputed count replaces the stored TotalVote, which the Top
                        // ordering and apiRemoveGarbageMiberix read; it is saved without a
                        // callback, so a failed save goes unreported.
                        parseObjectShook.put("TotalVote",totalVote);
                        parseObjectShook.saveInBackground();

                        // The row counts as voted when the current user's id is in any option
                        // array; the chain stops at the first match.
                        boolean boolVote =  false;
                        if(GlobalContext.getCurrentUser() !=null)
                        {
                            if(listOption1.contains(GlobalContext.getCurrentUser().getObjectId()))
                            {
                                boolVote = true;
                            }
                            else if(listOption2.contains(GlobalContext.getCurrentUser().getObjectId()))
                            {
                                boolVote = true;
                            }
                            else if(listOption3.contains(GlobalContext.getCurrentUser().getObjectId()))
                            {
                                boolVote = true;
                            }
                            else if(listOption4.contains(GlobalContext.getCurrentUser().getObjectId()))
                            {
                                boolVote = true;
                            }
                            else if(listOption5.contains(GlobalContext.getCurrentUser().getObjectId()))
                            {
                                boolVote = true;
                            }
                            else if(listOption6.contains(GlobalContext.getCurrentUser().getObjectId()))
                            {
                                boolVote = true;
                            }
                            else if(listOption7.contains(GlobalContext.getCurrentUser().getObjectId()))
                            {
                                boolVote = true;
                            }
                            else if(listOption8.contains(GlobalContext.getCurrentUser().getObjectId()))
                            {
                                boolVote = true;
                            }
                            else if(listOption9.contains(GlobalContext.getCurrentUser().getObjectId()))
                            {
                                boolVote = true;
                            }

                            // Own posts are flagged so the vote, follow and profile handlers can
                            // tell them apart.
                            boolean isMyPost = GlobalContext.getCurrentUser().getObjectId().equals(mMiberix.getmMiberixUser().getUserId());
                            mMiberix.setSameUser(isMyPost);
                        }
                        else
                        {
                            mMiberix.setSameUser(false);
                        }
                        // This flag decides whether listenerImageVS and listenerTextVS open the
                        // vote dialog or the results screen.
                        mMiberix.setVote(boolVote);

                        // OptionOfQuestion Text uses Text1 and Text2; any other value is treated
                        // as an image poll.
                        if(mMiberix.getOptionOfQuestion().equals("Text"))
                        {
                            mMiberix.setText1(parseObjectShook.getString("Text1"));
                            mMiberix.setText2(parseObjectShook.getString("Text2"));
                        }
                        else
                        {
                            // Only images present on the record are set; checkImageForVote relies
                            // on an absent one to end the pairwise image vote.
                            if(parseObjectShook.has("Image1"))
                            {
                                ParseFile imageFile = parseObjectShook.getParseFile("Image1");
                                mMiberix.setImage1(imageFile.getUrl());
                            }

                            if(parseObjectShook.has("Image2"))
                            {
                                ParseFile imageFile = parseObjectShook.getParseFile("Image2");
                                mMiberix.setImage2(imageFile.getUrl());
                            }

                            if(parseObjectShook.has("Image3"))
                            {
                                ParseFile imageFile = parseObjectShook.getParseFile("Image3");
                                mMiberix.setImage3(imageFile.getUrl());
                            }

                            if(parseObjectShook.has("Image4"))
                            {
                                ParseFile imageFile = parseObjectShook.getParseFile("Image4");
                                mMiberix.setImage4(imageFile.getUrl());
                            }

                            if(parseObjectShook.has("Image5"))
                            {
                                ParseFile imageFile = parseObjectShook.getParseFile("Image5");
                                mMiberix.setImage5(imageFile.getUrl());
                            }

                            if(parseObjectShook.has("Image6"))
                            {
                                ParseFile imageFile = parseObjectShook.getParseFile("Image6");
                                mMiberix.setImage6(imageFile.getUrl());
                            }

                            if(parseObjectShook.has("Image7"))
                            {
                                ParseFile imageFile = parseObjectShook.getParseFile("Image7");
                                mMiberix.setImage7(imageFile.getUrl());
                            }

                            if(parseObjectShook.has("Image8"))
                            {
                                ParseFile imageFile = parseObjectShook.getParseFile("Image8");
                                mMiberix.setImage8(imageFile.getUrl());
                            }

                            if(parseObjectShook.has("Image9"))
                            {
                                ParseFile imageFile = parseObjectShook.getParseFile("Image9");
                                mMiberix.setImage9(imageFile.getUrl());
                            }

                        }

                        // Relative age label from the creation time to now, computed by
                        // UtilityManager.
                        String agoTime = mUtilityManager.DifferenceTimeStamp(createDate.getTime(),System.currentTimeMillis());
                        mMiberix.setAgoTime(agoTime);
                        // Type 2 marks a post row; the follow loops in listenerFollow touch only
                        // rows of this type.
                        mMiberix.setMiberixType(2);
                        // Inserted just before the last element so the footer stays at the end:
                        // starting from [footer], three posts give [p1, p2, p3, footer].
                        mListShlooks.add(mListShlooks.size() - 1, mMiberix);
                    }


                    // && binds tighter than ||. The footer goes when the list has more than one
                    // element and the post count (size minus the footer) equals totalMiberix, or
                    // when the whole list, footer included, is shorter than Constant.LIMIT. A
                    // first page of LIMIT minus 2 posts gives a size of LIMIT minus 1 and drops
                    // the footer, while LIMIT minus 1 posts keep it.
                    if(mListShlooks.size() > 1 && mListShlooks.size()-1==totalMiberix || Constant.LIMIT>mListShlooks.size())
                    {
                        mListShlooks.remove(mListShlooks.size() - 1);
                    }
                    // The size counts the footer if it is still there, so this branch also covers
                    // a list holding only the footer.
                    if(mListShlooks.size()>0)
                    {
                        textNoFound.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        recyclerView.setVisibility(View.GONE);
                        textNoFound.setVisibility(View.VISIBLE);

                        // Offers a reload without the country constraint: OK sets loadCountry to
                        // All and refreshes, Cancel keeps the empty view.
                        mUtilityManager.showConfirmDialog(getString(R.string.app_name),
                                getString(R.string.vsforothercountry),
                                getString(R.string.ok),
                                getString(R.string.cancel),
                                new UtilityManager.ConfirmDialogListener() {
                                    @Override
                                    public void onPositiveButtonClick(DialogInterface dialog, int which) {
                                        loadCountry = "All";
                                        onRefresh();
                                    }

                                    @Override
                                    public void onNegativeButtonClick(DialogInterface dialog, int which) {

                                    }
                                });
                    }

                    // The adapter gets the same list instance; then both the spinner and the
                    // dialog are cleared, whichever one apiCallGetMiberix started.
                    mMiberixAdapter.updateData(mListShlooks);
                    recyclerView.invalidate();

                    mSwipeRefreshLayout.setRefreshing(false);
                    mUtilityManager.dismissProgressDialog();
                }
                else
                {
                    // On a failed query the indicators are cleared and an alert is shown; the list
                    // keeps what it had, footer included, and nothing retries.
                    e.printStackTrace();
                    mSwipeRefreshLayout.setRefreshing(false);
                    mUtilityManager.dismissProgressDialog();
                    mUtilityManager.showAlertDialog(getString(R.string.app_name), "VS is not found!", getString(R.string.ok));
                }
            }
        });
    }

    @Override
    public void onRefresh()
    {
        // Incremented first so every load already in flight sees a different generation and drops
        // its result.
        refreshCount++;
        // Filters are read again on each refresh and shown in the panel fields.
        filterCountry = SharedPreferences.getString("Country","All");
        filterCategory = SharedPreferences.getString("Category","All");
        editCountry.setText(filterCountry);
        editCategory.setText(filterCategory);

        // Paging restarts from the first page with further pages allowed.
        offset = 0;
        boolLoadMore = true;
        // The count runs alongside the page load started below.
        apiCallGetCounts();
        // The list is emptied and the adapter told before the footer is added.
        mListShlooks.clear();
        mMiberixAdapter.updateData(mListShlooks);
        recyclerView.invalidate();
        textNoFound.setVisibility(View.GONE);
        // Footer entry of type 3 added as the last element; apiCallGetPost inserts posts in front
        // of it.
        Miberix mMiberix = new Miberix();
        mMiberix.setMiberixType(3);
        mListShlooks.add(mMiberix);
        // Starts the lookup chain; offline, it only shows an alert and the list holds just the
        // footer.
        apiCallGetMiberix();
    }

    @Override
    public void listenerLike(final int position) {
        // A like needs a connection and a signed-in user; otherwise an alert or the login screen
        // is shown.
        if(!mUtilityManager.checkInternetConnection())
        {
            mUtilityManager.showAlertDialog(getString(R.string.app_name), getString(R.string.error_internet),getString(R.string.ok));
        }
        else if(GlobalContext.getCurrentUser()!= null)
        {
            final Miberix miberix = mListShlooks.get(position);

            // The record is fetched again by id so the Like array shown reflects the server.
            ParseQuery<ParseObject> queryMiberix = ParseQuery.getQuery("Miberix");
            queryMiberix.whereEqualTo("objectId",miberix.getObjectId());
            queryMiberix.findInBackground(new FindCallback<ParseObject>() {
                public void done(List<ParseObject> objects, ParseException e) {
                    if(e==null)
                    {
                        if(objects!=null&&objects.size()>0)
                        {
                            for(ParseObject parseObjectShook : objects)
                            {
                                // The id is appended to the fetched Like list for display, and
                                // ParseObject.add queues the same id for appending to the server
                                // array on save; a second tap appends the id again.
                                List<String> listLike = parseObjectShook.getList("Like");
                                listLike.add(GlobalContext.getCurrentUser().getObjectId());
                                parseObjectShook.add("Like",GlobalContext.getCurrentUser().getObjectId());
                                // The row is looked up by position when the callback runs, changed
                                // in place and the whole list redrawn before the save finishes.
                                Miberix updateMiberix = mListShlooks.get(position);
                                updateMiberix.setListLike(listLike);
                                mMiberixAdapter.notifyDataSetChanged();
                                recyclerView.invalidate();
                                // A failed save is only logged; the like stays visible locally.
                                parseObjectShook.saveInBackground(new SaveCallback() {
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
        }
        else
        {
            loginAlert();
        }
    }

    @Override
    public void listenerComment(int position)
    {
        if(!mUtilityManager.checkInternetConnection())
        {
            mUtilityManager.showAlertDialog(getString(R.string.app_name), getString(R.string.error_internet),getString(R.string.ok));
        }
        else if(GlobalContext.getCurrentUser()!= null)
        {
            // The row's Miberix goes to CommentActivity as an Intent extra, so it must be
            // Serializable or Parcelable.
            startActivity(new Intent(baseActivity, CommentActivity.class).putExtra("Miberix",mListShlooks.get(position)));
        }
        else
        {
            // Unlike the other handlers, a signed-out user gets an alert here instead of the login
            // screen.
            mUtilityManager.showAlertDialog("For Comment", "Please login first!", getString(R.string.ok));
        }
    }

    @Override
    public void listenerVote(int position) {
        // Only the connection alert; with a connection this does nothing.
        if(!mUtilityManager.checkInternetConnection())
        {
            mUtilityManager.showAlertDialog(getString(R.string.app_name), getString(R.string.error_internet),getString(R.string.ok));
        }
    }

    @Override
    public void listenerOption1(final int position)
    {
        if(!mUtilityManager.checkInternetConnection())
        {
            mUtilityManager.showAlertDialog(getString(R.string.app_name), getString(R.string.error_internet),getString(R.string.ok));
        }

        else if(GlobalContext.getCurrentUser()!= null)
        {
            final Miberix miberix = mListShlooks.get(position);
            // Voting on one's own post does nothing.
            if(GlobalContext.getCurrentUser().getObjectId().equals(miberix.getmMiberixUser().getUserId()))
            {

            }
            else
            {
                // A row already marked as voted only shows a message.
                if(!miberix.isVote())
                {
                    ParseQuery<ParseObject> queryMiberix = ParseQuery.getQuery("Miberix");
                    queryMiberix.whereEqualTo("objectId",miberix.getObjectId());
                    queryMiberix.findInBackground(new FindCallback<ParseObject>() {
                        public void done(List<ParseObject> objects, ParseException e) {
                            if(e==null)
                            {
                                if(objects!=null&&objects.size()>0)
                                {
                                    for(ParseObject parseObjectShook : objects)
                                    {
                                        // The server's Option1 voters plus the current user, so
                                        // the shares include the new vote: with 3 and 1 stored
                                        // votes the result is 4 of 5, giving 80 and 20.
                                        List<String> listOption1 = new ArrayList<>();
                                        if(parseObjectShook.getList("Option1")!=null)
                                            listOption1 = parseObjectShook.getList("Option1");
                                        listOption1.add(GlobalContext.getCurrentUser().getObjectId());

                                        List<String> listOption2 = new ArrayList<>();
                                        if(parseObjectShook.getList("Option2")!=null)
                                            listOption2 = parseObjectShook.getList("Option2");
                                        // This total counts only Option1 and Option2, unlike the
                                        // nine-array sum in apiCallGetPost.
                                        int totalVote = listOption1.size()+listOption2.size();

                                        if(listOption1.size()> 0)
                                        {
                                            double vote1= (double) listOption1.size() / totalVote * 100;
                                            Log.e(TAG,"vote1: "+vote1);
                                            miberix.setVoteOption1((int)vote1);
                                        }
                                        else
                                        {
                                            miberix.setVoteOption1(0);
                                        }

                                        if(listOption2.size()> 0)
                                        {
                                            double vote2= (double) listOption2.size() / totalVote * 100;
                                            Log.e(TAG,"vote2: "+vote2);
                                            miberix.setVoteOption2((int)vote2);
                                        }
                                        else
                                        {
                                            miberix.setVoteOption2(0);
                                        }
                                        miberix.setListOption1(listOption1);
                                        miberix.setListOption2(listOption2);
                                        // The row is marked voted and redrawn before the save, so
                                        // the screen shows the vote even if the save fails.
                                        miberix.setVote(true);
                                        mListShlooks.set(position, miberix);
                                        mMiberixAdapter.notifyDataSetChanged();
                                        recyclerView.invalidate();

                                        // The author is notified through their installation id and
                                        // an Add Vote analytics event is logged, both before the
                                        // save.
                                        String message = GlobalContext.getCurrentUser().get("FullName") +" has added vote to your miberix.";
                                        GlobalContext.SendPush(miberix.getmMiberixUser().getUserInstallId(),message);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("User",GlobalContext.getCurrentUser().getEmail());
                                        bundle.putString("ToUser",miberix.getmMiberixUser().getUserEmail());
                                        bundle.putString("Question",miberix.getQuestion());
                                        GlobalContext.getAnalytics().logEvent("Add Vote", bundle);

                                        // TotalVote gets the two-option total, and add appends the
                                        // user's id to Option1 when the object is saved.
                                        parseObjectShook.put("TotalVote",totalVote);
                                        parseObjectShook.add("Option1",GlobalContext.getCurrentUser().getObjectId());
                                        parseObjectShook.saveInBackground(new SaveCallback() {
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
                            }
                            else
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                else
                {
                    mUtilityManager.showMessage("You have already added vote.");
                }
            }
        }
        else
        {
            loginAlert();
        }
    }

    @Override
    public void listenerOption2(final int position)
    {
        if(!mUtilityManager.checkInternetConnection())
        {
            mUtilityManager.showAlertDialog(getString(R.string.app_name), getString(R.string.error_internet),getString(R.string.ok));
        }
        else if(GlobalContext.getCurrentUser()!= null)
        {
            final Miberix miberix = mListShlooks.get(position);
            if(GlobalContext.getCurrentUser().getObjectId().equals(miberix.getmMiberixUser().getUserId()))
            {
            }
            else
            {
                if(!miberix.isVote())
                {
                    ParseQuery<ParseObject> queryMiberix = ParseQuery.getQuery("Miberix");
                    queryMiberix.whereEqualTo("objectId",miberix.getObjectId());
                    queryMiberix.findInBackground(new FindCallback<ParseObject>() {
                        public void done(List<ParseObject> objects, ParseException e) {
                            if(e==null)
                            {
                                if(objects!=null&&objects.size()>0)
                                {
                                    for(ParseObject parseObjectShook : objects)
                                    {
                                        List<String> listOption1 = new ArrayList<>();
                                        if(parseObjectShook.getList("Option1")!=null)
                                            listOption1 = parseObjectShook.getList("Option1");

                                        List<String> listOption2 = new ArrayList<>();
                                        if(parseObjectShook.getList("Option2")!=null)
                                            listOption2 = parseObjectShook.getList("Option2");
                                        // Same steps as listenerOption1 with the id added to
                                        // Option2: 3 and 1 stored votes become 3 and 2, giving 60
                                        // and 40.
                                        listOption2.add(GlobalContext.getCurrentUser().getObjectId());

                                        int totalVote = listOption1.size()+listOption2.size();

                                        if(listOption1.size()> 0)
                                        {
                                            double vote1= (double) listOption1.size() / totalVote * 100;
                                            Log.e(TAG,"vote1: "+vote1);
                                            miberix.setVoteOption1((int)vote1);
                                        }
                                        else
                                        {
                                            miberix.setVoteOption1(0);
                                        }

                                        if(listOption2.size()> 0)
                                        {
                                            double vote2= (double) listOption2.size() / totalVote * 100;
                                            Log.e(TAG,"vote2: "+vote2);
                                            miberix.setVoteOption2((int)vote2);
                                        }
                                        else
                                        {
                                            miberix.setVoteOption2(0);
                                        }
                                        miberix.setListOption1(listOption1);
                                        miberix.setListOption2(listOption2);
                                        miberix.setVote(true);
                                        mListShlooks.set(position, miberix);
                                        mMiberixAdapter.notifyDataSetChanged();
                                        recyclerView.invalidate();

                                        String message = GlobalContext.getCurrentUser().get("FullName") +" has added vote to your miberix.";
                                        GlobalContext.SendPush(miberix.getmMiberixUser().getUserInstallId(),message);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("User",GlobalContext.getCurrentUser().getEmail());
                                        bundle.putString("ToUser",miberix.getmMiberixUser().getUserEmail());
                                        bundle.putString("Question",miberix.getQuestion());
                                        GlobalContext.getAnalytics().logEvent("Add Vote", bundle);

                                        // Option2 receives the appended id when the object is
                                        // saved.
                                        parseObjectShook.put("TotalVote",totalVote);
                                        parseObjectShook.add("Option2",GlobalContext.getCurrentUser().getObjectId());
                                        parseObjectShook.saveInBackground(new SaveCallback() {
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
                            }
                            else
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                else
                {
                    mUtilityManager.showMessage("You have already added vote.");
                }

            }
        }
        else
        {
            loginAlert();
        }
    }

    @Override
    public void listenerFooter()
    {
        if(!mUtilityManager.checkInternetConnection())
        {
            mUtilityManager.showAlertDialog(getString(R.string.app_name), getString(R.string.error_internet),getString(R.string.ok));
        }
        else
        {
            // offset advances before boolLoadMore is checked, so taps after the last page keep
            // raising it until the next refresh resets it.
            offset = offset + Constant.LIMIT;
            // Both tabs take the same path here; the ordering differs only inside apiCallGetPost.
            if(boolAll)
            {
                if(boolLoadMore)
                {
                    apiCallGetMiberix();
                }
                else
                {
                    mUtilityManager.showMessage("No more vs!");
                }
            }
            else
            {
                if(boolLoadMore)
                {
                    apiCallGetMiberix();
                }
                else
                {
                    mUtilityManager.showMessage("No more vs!");
                }
            }
        }
    }

    @Override
    public void listenerFollow(int position)
    {
        if(!mUtilityManager.checkInternetConnection())
        {
            mUtilityManager.showAlertDialog(getString(R.string.app_name), getString(R.string.error_internet),getString(R.string.ok));
        }
        else if(GlobalContext.getCurrentUser()!= null)
        {
            final Miberix mMiberix = mListShlooks.get(position);
            // Following oneself does nothing.
            if(GlobalContext.getCurrentUser().getObjectId().equals(mMiberix.getmMiberixUser().getUserId()))
            {

            }
            else
            {
                // The row's follow flag chooses between creating and deleting a Follow row.
                if(!mMiberix.isFollow())
                {
                    // A Follow row links two user ids as strings, the form apiCallGetMiberix reads
                    // back.
                    ParseObject objectFollow = new ParseObject("Follow");
                    objectFollow.put("FromUser", GlobalContext.getCurrentUser().getObjectId());
                    objectFollow.put("ToUser", mMiberix.getmMiberixUser().getUserId());
                    objectFollow.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null)
                            {
                                Log.d(TAG, "Follow successfully.");

                                // After a successful save every post row by the same author is
                                // marked as followed, not only the tapped one.
                                mListFollowing.add(mMiberix.getmMiberixUser().getUserId());
                                for(int i=0; i<mListShlooks.size();i++)
                                {
                                    if(mListShlooks.get(i).getMiberixType()==2 &&
                                            mListShlooks.get(i).getmMiberixUser().
                                                    getUserId().equals(mMiberix.getmMiberixUser().getUserId()))
                                    {
                                        mListShlooks.get(i).setFollow(true);
                                    }
                                }
                                mMiberixAdapter.notifyDataSetChanged();
                                recyclerView.invalidate();

                                // A push to the author's installation and a Follow analytics event
                                // are sent only after the save.
                                String message = GlobalContext.getCurrentUser().get("FullName") +" has following your profile.";
                                GlobalContext.SendPush(mMiberix.getmMiberixUser().getUserInstallId(),message);
                                Bundle bundle = new Bundle();
                                bundle.putString("User",GlobalContext.getCurrentUser().getEmail());
                                bundle.putString("ToUser",mMiberix.getmMiberixUser().getUserEmail());
                                GlobalContext.getAnalytics().logEvent("Follow", bundle);
                            }
                            else
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                else
                {
                    // Looks up the Follow row for this pair of users; only the first match is
                    // deleted.
                    ParseQuery<ParseObject> queryFollow = ParseQuery.getQuery("Follow");
                    queryFollow.whereEqualTo("FromUser", GlobalContext.getCurrentUser().getObjectId());
                    queryFollow.whereEqualTo("ToUser",mMiberix.getmMiberixUser().getUserId());
                    queryFollow.findInBackground(new FindCallback<ParseObject>()
                    {
                        public void done(List<ParseObject> objects, ParseException e)
                        {
                            if(objects!=null && objects.size()!=0)
                            {
                                objects.get(0).deleteInBackground(new DeleteCallback() {
                                    public void done(ParseException e)
                                    {
                                        if(e==null)
                                        {
                                            Log.d(TAG, "Follow delete.");
                                            // Removes one occurrence of the id, then clears the
                                            // flag on every post row by that author.
                                            mListFollowing.remove(mMiberix.getmMiberixUser().getUserId());
                                            for(int i=0; i<mListShlooks.size();i++)
                                            {
                                                if(mListShlooks.get(i).getMiberixType()==2
                                                        && mListShlooks.get(i).getmMiberixUser().getUserId().
                                                        equals(mMiberix.getmMiberixUser().getUserId()))
                                                {
                                                    mListShlooks.get(i).setFollow(false);
                                                }
                                            }
                                            mMiberixAdapter.notifyDataSetChanged();
                                            recyclerView.invalidate();
                                            // The push and the UnFollow event are sent only after
                                            // the delete succeeds.
                                            String message = GlobalContext.getCurrentUser().get("FullName") +" has unfollow your profile.";
                                            GlobalContext.SendPush(mMiberix.getmMiberixUser().getUserInstallId(),message);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("User",GlobalContext.getCurrentUser().getEmail());
                                            bundle.putString("ToUser",mMiberix.getmMiberixUser().getUserEmail());
                                            GlobalContext.getAnalytics().logEvent("UnFollow", bundle);
                                        }
                                        else
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                });


                            }
                        }
                    });
                }
            }
        }
        else
        {
            loginAlert();
        }
    }

    @Override
    public void listenerProfile(int position)
    {
        // No connection check here, and the row is read before the sign-in check.
        Miberix mMiberix = mListShlooks.get(position);
        if(GlobalContext.getCurrentUser()!= null)
        {
            // Own posts do nothing; other posts open the profile screen with the author and the
            // current follow flag.
            boolean isMyPost = mMiberix.isSameUser();

            if(!isMyPost)
            {
                startActivity(new Intent(getContext(),ProfileOtherActivity.class)
                        .putExtra("mMiberixUser",mListShlooks.get(position).getmMiberixUser())
                        .putExtra("isFollow",mListShlooks.get(position).isFollow()));
                baseActivity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        }
        else
        {
            // A signed-out user is sent to the login screen.
            loginAlert();
        }
    }

    @Override
    public void listenerImageVS(final int position) {
        if(!mUtilityManager.checkInternetConnection())
        {
            mUtilityManager.showAlertDialog(getString(R.string.app_name), getString(R.string.error_internet),getString(R.string.ok));
        }
        else if(GlobalContext.getCurrentUser()!= null)
        {
            final Miberix mMiberix = mListShlooks.get(position);
            // The author of the post cannot vote, so nothing happens.
            if(GlobalContext.getCurrentUser().getObjectId().equals(mMiberix.getmMiberixUser().getUserId()))
            {

            }
            else
            {
                // Not yet voted opens the choosing dialog; already voted opens the results screen
                // below.
                if(!mMiberix.isVote())
                {
                    // A new dialog per tap is kept in dialogVS so requestForAddVote can dismiss it
                    // once the save succeeds.
                    dialogVS = new Dialog(baseActivity);
                    dialogVS.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogVS.setContentView(R.layout.add_vote);
                    // Back and outside taps do not close it; only the close icon or a saved vote
                    // dismisses it.
                    dialogVS.setCancelable(false);

                    // Copies the current window attributes and widens the dialog to full width.
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(dialogVS.getWindow().getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    dialogVS.getWindow().setAttributes(lp);

                    WindowManager wm = (WindowManager) baseActivity.getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    int width = display.getWidth();  // deprecated
                    // Slot height is the screen width divided by 2.3; a width of 1080 px gives
                    // 469.56, cast to 469.
                    double optionHeight = width/2.3;

                    TextView textQuestion = (TextView) dialogVS.findViewById(R.id.textQuestion);
                    textQuestion.setText("Q: "+mMiberix.getQuestion());

                    // Options 1 and 2 are on screen first, so the highest shown number starts at
                    // 2.
                    imageTotal = 2;

                    imageOption1 = (ImageView) dialogVS.findViewById(R.id.imageOption1);
                    imageOption2 = (ImageView) dialogVS.findViewById(R.id.imageOption2);
                    ImageView imageClose = (ImageView) dialogVS.findViewById(R.id.imageClose);

                    imageOption1.getLayoutParams().height = (int) optionHeight;
                    imageOption2.getLayoutParams().height = (int) optionHeight;

                    imageUrl1 = mMiberix.getImage1();
                    imageUrl2 = mMiberix.getImage2();
                    // DiskCacheStrategy.ALL lets Glide keep both the source and the resized bitmap
                    // in its disk cache.
                    Glide.with(baseActivity)
                            .load(imageUrl1)
                            .asBitmap()
                            .placeholder(R.drawable.placeholder)
                            .error(R.drawable.placeholder)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(imageOption1);


                    Glide.with(baseActivity)
                            .load(imageUrl2)
                            .asBitmap()
                            .placeholder(R.drawable.placeholder)
                            .error(R.drawable.placeholder)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(imageOption2);

                    // Slot 1 holds option 1 and slot 2 holds option 2.
                    option1 = 1;
                    option2 = 2;


                    // Tapping slot 1 keeps its option and loads the next one into slot 2. With
                    // four images: 1 against 2; tapping slot 1 shows 3 in slot 2; tapping slot 2
                    // shows 4 in slot 1; tapping slot 1 finds no fifth image and votes for option
                    // 4.
                    imageOption1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            imageTotal++;
                            // The next option's URL; past option 9 or for an image absent on the
                            // record it is null or empty, which ends the round.
                            imageUrl2 = checkImageForVote(mMiberix);

                            if(imageUrl2!=null&&imageUrl2.length()>0)
                            {
                                // Slot 2 now holds the newly shown option number.
                                option2 = imageTotal;

                                // The progress dialog is closed by the Glide listener on success
                                // and on failure; returning false lets Glide still set the bitmap
                                // or the error drawable.
                                mUtilityManager.showProgressDialog(getString(R.string.loading_option),false);
                                // Clears the old image so the previous option is not seen while
                                // the new one loads.
                                imageOption2.setImageResource(0);
                                Glide.with(baseActivity)
                                        .load(imageUrl2)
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
                            }
                            else
                            {
                                // No next image: the option in slot 1 wins, and the user's id is
                                // added to that option's local list, which requestForAddVote then
                                // sends.
                                switch (option1)
                                {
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
                                requestForAddVote(mMiberix,position);
                            }
                        }
                    });

                    imageOption2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Mirror of slot 1: tapping slot 2 keeps its option and loads the next
                            // one into slot 1, or votes for option2 when none is left.
                            imageTotal++;
                            imageUrl1 = checkImageForVote(mMiberix);
                            if(imageUrl1!=null && imageUrl1.length()>0)
                            {
                                option1 = imageTotal;
                                imageOption1.setImageResource(0);
                                mUtilityManager.showProgressDialog(getString(R.string.loading_option),false);
                                Glide.with(baseActivity)
                                        .load(imageUrl1)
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
                            }

                            else {

                                switch (option2)
                                {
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
                                requestForAddVote(mMiberix,position);
                            }
                        }
                    });

                    imageClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closing discards the round; the next open starts again from options
                            // 1 and 2.
                            dialogVS.dismiss();
                        }
                    });

                    dialogVS.show();
                }
                else
                {
                    // Already voted: the results screen opens with Type Image.
                    Intent intent = new Intent(getContext(), ViewVSActivity.class);
                    intent.putExtra("VS", mMiberix.getObjectId());
                    intent.putExtra("Type", "Image");
                    startActivity(intent);
                    baseActivity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }
        }
        else
        {
            loginAlert();
        }
    }

    @Override
    public void listenerTextVS(final int position)
    {
        if(!mUtilityManager.checkInternetConnection())
        {
            mUtilityManager.showAlertDialog(getString(R.string.app_name), getString(R.string.error_internet), getString(R.string.ok));
        }
        else if(GlobalContext.getCurrentUser()!= null)
        {
            final Miberix mMiberix = mListShlooks.get(position);
            // The author of the post cannot vote, so nothing happens.
            if(GlobalContext.getCurrentUser().getObjectId().equals(mMiberix.getmMiberixUser().getUserId()))
            {

            }
            else
            {
                if(!mMiberix.isVote())
                {
                    // Text polls have two options, so a tap on either text votes at once with no
                    // elimination round.
                    dialogVS = new Dialog(baseActivity);
                    dialogVS.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogVS.setContentView(R.layout.add_text_vote);
                    dialogVS.setCancelable(false);

                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(dialogVS.getWindow().getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    dialogVS.getWindow().setAttributes(lp);

                    WindowManager wm = (WindowManager) baseActivity.getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    int width = display.getWidth();  // deprecated
                    // Same height rule as the image dialog: screen width divided by 2.3.
                    double optionHeight = width/2.3;

                    TextView textQuestion = (TextView) dialogVS.findViewById(R.id.textQuestion);
                    textQuestion.setText("Q: "+mMiberix.getQuestion());

                    imageTotal = 2;

                    textOption1 = (TextView) dialogVS.findViewById(R.id.textOption1);
                    textOption2 = (TextView) dialogVS.findViewById(R.id.textOption2);
                    ImageView imageClose = (ImageView) dialogVS.findViewById(R.id.imageClose);

                    textOption1.getLayoutParams().height = (int) optionHeight;
                    textOption2.getLayoutParams().height = (int) optionHeight;

                    textOption1.setText(mMiberix.getText1());
                    textOption2.setText(mMiberix.getText2());


                    textOption1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Adds the user's id to the local Option1 list, then sends it.
                            mMiberix.getListOption1().add(GlobalContext.getCurrentUser().getObjectId());
                            requestForAddVote(mMiberix,position);
                        }
                    });

                    textOption2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Adds the user's id to the local Option2 list, then sends it.
                            mMiberix.getListOption2().add(GlobalContext.getCurrentUser().getObjectId());
                            requestForAddVote(mMiberix,position);

                        }
                    });

                    imageClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closing records nothing; the local lists are untouched.
                            dialogVS.dismiss();
                        }
                    });

                    dialogVS.show();
                }
                else
                {
                    // Already voted: the results screen opens with Type Text.
                    Intent intent = new Intent(getContext(), ViewVSActivity.class);
                    intent.putExtra("VS", mMiberix.getObjectId());
                    intent.putExtra("Type", "Text");
                    startActivity(intent);
                    baseActivity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }
        }
        else
        {
            loginAlert();
        }
    }

    private void requestForAddVote(final Miberix mMiberix, final int position)
    {
        // Blocking dialog for the fetch and the save; it closes in the save callback, or directly
        // when the fetch fails or returns nothing.
        mUtilityManager.showProgressDialog(getString(R.string.loading),false);

        ParseQuery<ParseObject> queryMiberix = ParseQuery.getQuery("Miberix");
        queryMiberix.whereEqualTo("objectId",mMiberix.getObjectId());
        // The record is fetched again by id so the appends apply to the current server object.
        queryMiberix.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> objects, ParseException e) {
                if(e==null)
                {
                    if(objects!=null&&objects.size()>0)
                    {
                        for(ParseObject parseObjectShook : objects)
                        {
                            // Each option list whose local copy holds the user's id gets that id
                            // appended on the server; after a vote for option 4, only Option4
                            // changes, as long as the id sits in no other local list.
                            if(mMiberix.getListOption1().contains(GlobalContext.getCurrentUser().getObjectId()))
                            {
                                parseObjectShook.add("Option1",GlobalContext.getCurrentUser().getObjectId());
                            }

                            if(mMiberix.getListOption2().contains(GlobalContext.getCurrentUser().getObjectId()))
                            {
                                parseObjectShook.add("Option2",GlobalContext.getCurrentUser().getObjectId());
                            }

                            if(mMiberix.getListOption3().contains(GlobalContext.getCurrentUser().getObjectId()))
                            {
                                parseObjectShook.add("Option3",GlobalContext.getCurrentUser().getObjectId());
                            }

                            if(mMiberix.getListOption4().contains(GlobalContext.getCurrentUser().getObjectId()))
                            {
                                parseObjectShook.add("Option4",GlobalContext.getCurrentUser().getObjectId());
                            }

                            if(mMiberix.getListOption5().contains(GlobalContext.getCurrentUser().getObjectId()))
                            {
                                parseObjectShook.add("Option5",GlobalContext.getCurrentUser().getObjectId());
                            }

                            if(mMiberix.getListOption6().contains(GlobalContext.getCurrentUser().getObjectId()))
                            {
                                parseObjectShook.add("Option6",GlobalContext.getCurrentUser().getObjectId());
                            }

                            if(mMiberix.getListOption7().contains(GlobalContext.getCurrentUser().getObjectId()))
                            {
                                parseObjectShook.add("Option7",GlobalContext.getCurrentUser().getObjectId());
                            }

                            if(mMiberix.getListOption8().contains(GlobalContext.getCurrentUser().getObjectId()))
                            {
                                parseObjectShook.add("Option8",GlobalContext.getCurrentUser().getObjectId());
                            }

                            if(mMiberix.getListOption9().contains(GlobalContext.getCurrentUser().getObjectId()))
                            {
                                parseObjectShook.add("Option9",GlobalContext.getCurrentUser().getObjectId());
                            }

                            // The local row is marked voted and redrawn, and the push and
                            // analytics event are sent, before the save result is known.
                            mMiberix.setVote(true);
                            mListShlooks.set(position, mMiberix);
                            mMiberixAdapter.notifyDataSetChanged();
                            recyclerView.invalidate();

                            String message = GlobalContext.getCurrentUser().get("FullName") +" has added vote to your miberix.";
                            GlobalContext.SendPush(mMiberix.getmMiberixUser().getUserInstallId(),message);
                            Bundle bundle = new Bundle();
                            bundle.putString("User",GlobalContext.getCurrentUser().getEmail());
                            bundle.putString("ToUser",mMiberix.getmMiberixUser().getUserEmail());
                            bundle.putString("Question",mMiberix.getQuestion());
                            GlobalContext.getAnalytics().logEvent("Add Vote", bundle);

                            // On success the vote dialog closes and the results screen opens with
                            // Type set to the post's OptionOfQuestion; on failure only the
                            // progress dialog closes, the vote dialog stays open and the id stays
                            // in the local list.
                            parseObjectShook.saveInBackground(new SaveCallback() {
                                public void done(ParseException e) {
                                    mUtilityManager.dismissProgressDialog();
                                    if (e == null) {
                                        dialogVS.dismiss();
                                        mUtilityManager.showMessage("Vote added successfully.");
                                        Intent intent = new Intent(getContext(), ViewVSActivity.class);
                                        intent.putExtra("VS", mMiberix.getObjectId());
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
                    else
                    {
                        // No record with this id: the progress dialog closes and the vote dialog
                        // stays open.
                        mUtilityManager.dismissProgressDialog();
                    }
                }
                else
                {
                    mUtilityManager.dismissProgressDialog();
                    e.printStackTrace();
                    Log.d(TAG, "Option2 seleceted");
                }

            }
        });
    }

    private Miberix addVote(Miberix mMiberix)
    {
        // Adds the current user's id to the option list numbered by imageTotal for 3 to 9; any
        // other value adds nothing, and the same instance is returned.
        switch (imageTotal)
        {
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

        return  mMiberix;
    }

    private String checkImageForVote(Miberix miberix)
    {
        String url = null;
        // Maps imageTotal 1 to 9 to that option's image URL; any other number gives null, which
        // the dialog treats as no further image.
        switch (imageTotal)
        {
            case 1:
                url = miberix.getImage1();
                break;
            case 2:
                 url = miberix.getImage2();
                break;
            case 3:
                url = miberix.getImage3();
                break;
            case 4:
                url = miberix.getImage4();
                break;
            case 5:
                url = miberix.getImage5();
                break;
            case 6:
                url = miberix.getImage6();
                break;
            case 7:
                url = miberix.getImage7();
                break;
            case 8:
                url = miberix.getImage8();
                break;
            case 9:
                url = miberix.getImage9();
                break;
        }

        return  url;
    }

    private void bindImagePlay()
    {
    }

    private void loginAlert()
    {
        // Opens the login screen with the slide animation pair used for every screen change here.
        startActivity(new Intent(baseActivity, LoginActivity.class));
        baseActivity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /*View update function*/
    BroadcastReceiver viewUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only an UpdateData broadcast carrying UPDATE set to true reloads the feed; a missing
            // or false extra is ignored.
            if (intent.hasExtra("UPDATE")) {
                boolean boolUpdate = intent.getBooleanExtra("UPDATE", false);
                if(boolUpdate)
                {
                    onRefresh();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initControls; the receiver stays registered from view
        // creation until the fragment is destroyed.
        baseActivity.unregisterReceiver(viewUpdate);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            // Restyles both buttons, selects newest-first ordering and restarts from the first
            // page.
            case R.id.textAll:
                textTop.setBackgroundResource(R.drawable.button_unselect_top);
                textTop.setTextColor(getResources().getColor(R.color.colorSecondaryText));
                textAll.setBackgroundResource(R.drawable.button_all);
                textAll.setTextColor(getResources().getColor(R.color.white));
                boolAll = true;
                onRefresh();
                break;
            // Restyles both buttons, selects ordering by TotalVote and restarts from the first
            // page.
            case R.id.textTop:
                textTop.setBackgroundResource(R.drawable.button_top);
                textTop.setTextColor(getResources().getColor(R.color.white));
                textAll.setBackgroundResource(R.drawable.button_unselect_all);
                textAll.setTextColor(getResources().getColor(R.color.colorSecondaryText));
                boolAll = false;
                onRefresh();
                break;

            // The trimmed field values are written to the Country and Category preferences and
            // committed before onRefresh, which reads them back into filterCountry and
            // filterCategory; loadCountry is not changed here.
            case R.id.buttonFilter:
                layoutFilter.setVisibility(View.GONE);
                SharedPreferencesEditor.putString("Country", editCountry.getText().toString().trim());
                SharedPreferencesEditor.putString("Category", editCategory.getText().toString().trim());
                SharedPreferencesEditor.commit();
                onRefresh();
                break;
        }
    }


    public void onLatestVS()
    {
        // Turns the filters off and reloads; isFilter stays false for later refreshes until
        // initControls runs again.
        isFilter = false;
        onRefresh();
    }

    public void onSearch()
    {
        // Toggles the panel with the UtilityManager animations, based on its current visibility.
        if(layoutFilter.getVisibility()==View.VISIBLE)
        {
            mUtilityManager.collapse(layoutFilter);
        }
        else
        {
            mUtilityManager.expand(layoutFilter);
        }
    }

    public void onBackPressed()
    {
        // Only collapses an open panel; it returns nothing, so the caller cannot tell whether the
        // press was used.
        if(layoutFilter.getVisibility()==View.VISIBLE)
        {
            mUtilityManager.collapse(layoutFilter);
        }
    }
}
