/*
 * Shows the signed-in user's profile: full name, country and a circle-cropped picture at the top,
 * and a four-page pager whose tab titles carry counts. On creation it builds the pager, attaches
 * the tabs, loads the picture with Glide, fills the text and starts four background Parse count
 * queries. When each query returns, it rewrites one tab title by its fixed index. A broadcast
 * receiver registered on the host activity for the "UpdateData" action reruns all counts or just
 * one, depending on which extra the intent carries, and it is unregistered in onDestroy.
 */
package com.miberix.main.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.parse.CountCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.miberix.GlobalContext;
import com.miberix.R;
import com.miberix.main.adapter.ViewPagerAdapter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Set by requestForReadCountry to the first countries.json entry whose code contains "US"; it
     * stays null if no entry matches or parsing fails.
     */
    private JSONObject jsonObjectCountry;
    /**
     * Whole parsed countries array from the asset file, kept after the search finishes.
     */
    private JSONArray arrCountry;
    private View rootView;
    TextView textCountry;
    TextView textUsername;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ImageView imageUser;

    private String TAG = getClass().getSimpleName();

    public ProfileFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        // Must run after rootView is assigned, since every view lookup in initControls goes
        // through it.
        initControls();
        return rootView;
    }

    private void initControls() {

        // Registered against the host activity rather than this fragment; onDestroy removes it
        // with the matching unregisterReceiver call.
        baseActivity.registerReceiver(viewUpdate, new IntentFilter("UpdateData"));
        imageUser = (ImageView) rootView.findViewById(R.id.imageUser);
        imageUser.setOnClickListener(this);
        textUsername = (TextView) rootView.findViewById(R.id.textUsername);
        textCountry = (TextView) rootView.findViewById(R.id.textCountry);

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // The adapter has to be set before setupWithViewPager below, because the tabs are created
        // from the adapter's page titles.
        setupViewPager(viewPager);
        viewPager.setCurrentItem(0);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Placeholder and error drawables are both default_pic, so a user without a Profile file
        // and a failed load show the same default picture.
        String profileUrl="";
        if (GlobalContext.getCurrentUser().getParseFile("Profile")!=null){
            profileUrl=GlobalContext.getCurrentUser().getParseFile("Profile").getUrl();
        }
        Glide.with(this)
                .load(profileUrl)
                .asBitmap()
                .placeholder(R.drawable.default_pic)
                .error(R.drawable.default_pic)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new CropCircleTransformation(baseActivity))
                .into(imageUser);
        // Runs after tabLayout is set up, because the count callbacks started here write into its
        // tabs.
        apiCallGetData();
        requestForReadCountry();
        // Adding the listener last means the setCurrentItem(0) call above does not trigger
        // onPageSelected.
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * All four pages receive the same Bundle instance with "User" set to true. Each title starts
     * as "0\n<label>" until a count callback replaces it. The count callbacks find tabs by index,
     * so the order of addFragment calls fixes the indexes 0 (VS), 1 (Following), 2 (Follower) and
     * 3 (Block).
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        Bundle bundle=new Bundle();
        bundle.putBoolean("User",true);

        MyMiberixFragment myMiberixFragment=new MyMiberixFragment();
        myMiberixFragment.setArguments(bundle);
        adapter.addFragment(myMiberixFragment, "0\nVS");

        FollowingFragment followingFragment=new FollowingFragment();
        followingFragment.setArguments(bundle);
        adapter.addFragment(followingFragment, "0\nFollowing");

        FollowerFragment followerFragment=new FollowerFragment();
        followerFragment.setArguments(bundle);
        adapter.addFragment(followerFragment, "0\nFollower");

        BlockFragment blockFragment=new BlockFragment();
        blockFragment.setArguments(bundle);
        adapter.addFragment(blockFragment, "0\nBlock");
        viewPager.setAdapter(adapter);
    }

    private void apiCallGetData() {
        // Concatenating with "" turns any value into text, and a null value becomes the text null.
        textUsername.setText("" + GlobalContext.getCurrentUser().get("FullName"));
        textCountry.setText("" + GlobalContext.getCurrentUser().get("Country"));

        funPostCount();
        funFollowingCount();
        funFollowerCount();
        funBlockCount();
    }

    private void funFollowerCount() {
        ParseQuery<ParseObject> queryFollower = ParseQuery.getQuery("Follow");
        // Matches ToUser against the objectId string, not the user object, unlike the post count
        // query.
        queryFollower.whereEqualTo("ToUser", GlobalContext.getCurrentUser().getObjectId());
        queryFollower.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                // Negative counts are shown as 0. The title is set whether or not e is null.
                if (count < 0) {
                    count=0;
                }
                tabLayout.getTabAt(2).setText(String.valueOf(count) + "\nFollower");
            }
        });
    }

    /**
     * Only the first extra found, checked in the order UPDATE, Follower, Following, Block, Post,
     * is acted on, and only when its boolean is true. For example, an intent carrying both
     * Follower=true and Post=true refreshes only the follower tab.
     */
    BroadcastReceiver viewUpdate = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.hasExtra("UPDATE")){
                boolean boolUpdate=intent.getBooleanExtra("UPDATE",false);
                if (boolUpdate){
                    apiCallGetData();
                }
            }else if(intent.hasExtra("Follower")){
                boolean boolUpdate=intent.getBooleanExtra("Follower",false);
                if (boolUpdate){
                    funFollowerCount();
                }
            }else if(intent.hasExtra("Following")){
                boolean boolUpdate=intent.getBooleanExtra("Following",false);
                if (boolUpdate){
                    funFollowingCount();
                }
            }else if(intent.hasExtra("Block")){
                boolean boolUpdate=intent.getBooleanExtra("Block",false);
                if (boolUpdate){
                    funBlockCount();
                }
            }else if(intent.hasExtra("Post")){
                boolean boolUpdate=intent.getBooleanExtra("Post",false);
                if (boolUpdate){
                    funPostCount();
                }
            }
        }
    };

    private void funPostCount() {

        ParseQuery<ParseObject> queryMiberix = ParseQuery.getQuery("Miberix");
        queryMiberix.include("User");
        // Compares PostBy with the current user object itself; the result goes to tab 0.
        queryMiberix.whereEqualTo("PostBy", GlobalContext.getCurrentUser());
        queryMiberix.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                if (count < 0) {
                    count=0;
                }
                tabLayout.getTabAt(0).setText(String.valueOf(count) + "\nVS");
            }
        });
    }

    private void funFollowingCount() {
        ParseQuery<ParseObject> queryFollow = ParseQuery.getQuery("Follow");
        // Counts Follow rows whose FromUser is the current user's objectId; the result goes to tab
        // 1.
        queryFollow.whereEqualTo("FromUser", GlobalContext.getCurrentUser().getObjectId());
        queryFollow.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                if (count < 0) {
                    count=0;
                }
                tabLayout.getTabAt(1).setText(String.valueOf(count) + "\nFollowing");
            }
        });
    }

    private void funBlockCount() {
        // Counts users whose objectId appears in the current user's BlockUsers list, so ids with
        // no matching user are not counted. For example, the list ["a","b","c"] where only "a" and
        // "b" exist gives "2\nBlock" on tab 3.
        List<String> listUser=GlobalContext.getCurrentUser().getList("BlockUsers");
        ParseQuery<ParseUser> queryBlock = ParseUser.getQuery();
        queryBlock.whereContainedIn("objectId",listUser);
        queryBlock.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                if (count < 0) {
                    count=0;
                }
                tabLayout.getTabAt(3).setText(String.valueOf(count) + "\nBlock");
            }
        });
    }

    private void requestForReadCountry() {
        try {
            String jsonData = ReadFromfile("countries.json");
            arrCountry = new JSONArray(jsonData);
            for (int i = 0; i < arrCountry.length(); i++) {
                // contains is a substring test, so any code that includes "US" matches, and the
                // first such entry in file order wins.
                if (arrCountry.getJSONObject(i).getString("code").contains("US")) {
                    jsonObjectCountry = arrCountry.getJSONObject(i);
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a file from the app's assets and joins its lines without separators, since readLine
     * drops line endings; for JSON this only removes whitespace between tokens. Any exception is
     * swallowed, so the caller gets whatever text was read before the failure. It uses
     * getActivity(), so it can only be called while the fragment is attached.
     */
    public String ReadFromfile(String fileName) {
        StringBuilder returnString = new StringBuilder();
        InputStream fIn = null;
        InputStreamReader isr = null;
        BufferedReader input = null;
        try {
            fIn = getActivity().getResources().getAssets().open(fileName, AssetManager.ACCESS_RANDOM);
            isr = new InputStreamReader(fIn);
            input = new BufferedReader(isr);
            String line = "";
            while ((line = input.readLine()) != null) {
                returnString.append(line);
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            // Each stream is null-checked because opening may fail before all three exist.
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageUser:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initControls.
        baseActivity.unregisterReceiver(viewUpdate);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The user is fetched in the background on every page change.
        GlobalContext.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                // Errors are only printed; nothing here updates the tab titles or labels after the
                // fetch.
                if (e != null)
                    e.printStackTrace();
            }
        });
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
