/*
 * Shows another user's profile, passed in through the launching intent: avatar, name with country,
 * a follow/unfollow toggle, a block action, and a three-tab pager of that user's posts, following
 * and followers. initControls reads the extras, draws the header, builds the pager and then starts
 * background Parse count queries, each writing one tab title by index. The tab indices 0, 1 and 2
 * rely on the fragment order in setupViewPager. Follow and block clicks set isUpdate, so
 * onBackPressed broadcasts "UpdateData" before finishing.
 */
package com.miberix.main.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.parse.CountCallback;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.miberix.BaseActivity;
import com.miberix.GlobalContext;
import com.miberix.R;
import com.miberix.authentication.LoginActivity;
import com.miberix.main.adapter.ViewPagerAdapter;
import com.miberix.main.fragment.FollowerFragment;
import com.miberix.main.fragment.FollowingFragment;
import com.miberix.main.fragment.MyMiberixFragment;
import com.miberix.model.MiberixUser;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import miberix.library.util.UtilityManager;

public class ProfileOtherActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag taken from the runtime class name.
     */
    private String TAG = getClass().getSimpleName();

    private Toolbar toolbar;
    private UtilityManager mUtilityManager;
    private TextView textUsername;
    private ImageView imageUser;
    private Button buttonFollow, buttonBlock;

    /**
     * Whether the current user follows the viewed user. It starts from the "isFollow" extra, flips
     * only after a successful save or delete, and picks which branch the follow click runs.
     */
    private boolean isFollow;
    /**
     * Viewed profile. Its user id is the value stored in Follow rows and in the block list.
     */
    private MiberixUser mMiberixUser;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Becomes true as soon as follow or block is tapped, even if the user is offline, not logged
     * in, or the request fails. onBackPressed reads it.
     */
    private boolean isUpdate = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_other);

        initControls();
    }

    private void initControls() {
        mUtilityManager = new UtilityManager(baseActivity);
        isUpdate = false;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_launcher);

        // setStatusBarColor exists only from API 21. The color takes effect only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the translucent status flag cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(mUtilityManager.getColor(R.color.colorPrimary_status));
        }

        textUsername = (TextView) findViewById(R.id.textUsername);
        imageUser = (ImageView) findViewById(R.id.imageUser);
        imageUser.setOnClickListener(this);

        buttonFollow = (Button) findViewById(R.id.buttonFollow);
        buttonFollow.setOnClickListener(this);

        buttonBlock = (Button) findViewById(R.id.buttonBlock);
        buttonBlock.setOnClickListener(this);

        // The activity requires this extra: every later use of mMiberixUser dereferences it without
        // a null check.
        mMiberixUser = (MiberixUser) getIntent().getSerializableExtra("mMiberixUser");
        // A missing extra defaults to false, so the button then reads FOLLOW.
        isFollow = getIntent().getBooleanExtra("isFollow", false);

        // Loads the avatar as a bitmap cropped to a circle, showing default_pic while loading and
        // on error.
        Glide.with(this).load(mMiberixUser.getUserImage())
                .asBitmap().placeholder(R.drawable.default_pic).error(R.drawable.default_pic)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new CropCircleTransformation(baseActivity))
                .into(imageUser);

        // Shows the user name, a comma, then the country name.
        textUsername.setText(mMiberixUser.getUserName() + ", " + mMiberixUser.getCountryName());

        if (isFollow){
            buttonFollow.setText("UNFOLLOW");
        }else {
            buttonFollow.setText("FOLLOW");
        }

        apiCallGetFollowingAndFollowers();

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The pager and tabLayout must exist before apiCallGetData runs, because its count
        // callbacks call tabLayout.getTabAt.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        viewPager.setCurrentItem(0);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        apiCallGetData();
    }

    /**
     * All three fragments receive the same Bundle: User=false plus the viewed user. Titles start
     * as "0\n…" placeholders until the counts arrive. Adding order fixes the tab indices at 0 VS,
     * 1 Following and 2 Follower.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        Bundle mBundle = new Bundle();
        mBundle.putBoolean("User",false);
        mBundle.putSerializable("mMiberixUser",mMiberixUser);

        MyMiberixFragment myMiberixFragment = new MyMiberixFragment();
        myMiberixFragment.setArguments(mBundle);
        adapter.addFragment(myMiberixFragment, "0\nVS");

        FollowingFragment followingFragment = new FollowingFragment();
        followingFragment.setArguments(mBundle);
        adapter.addFragment(followingFragment, "0\nFollowing");

        FollowerFragment followerFragment = new FollowerFragment();
        followerFragment.setArguments(mBundle);
        adapter.addFragment(followerFragment, "0\nFollower");

        viewPager.setAdapter(adapter);
    }

    /**
     * The three queries run independently and may finish in any order. Each one rewrites only its
     * own tab title.
     */
    private void apiCallGetData() {
        funPostCount();
        funFollowingCount();
        funFollowerCount();
    }

    /**
     * Counts Follow rows whose ToUser equals the viewed user's id, which are the people following
     * them. The result goes to tab index 2.
     */
    private void funFollowerCount() {
        ParseQuery<ParseObject> queryFollower = ParseQuery.getQuery("Follow");
        queryFollower.whereEqualTo("ToUser", mMiberixUser.getUserId());
        queryFollower.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                // A negative count is shown as 0, so a count of -1 becomes the title
                // "0\nFollower". The same clamp appears in the other two counters.
                if (count < 0) {
                    count = 0;
                }
                tabLayout.getTabAt(2).setText(String.valueOf(count) + "\nFollower");
            }
        });
    }

    /**
     * Counts Miberix rows whose PostBy pointer matches the user query on objectId, which gives the
     * viewed user's posts for tab 0.
     */
    private void funPostCount() {
        ParseQuery<ParseObject> queryMiberix = ParseQuery.getQuery("Miberix");
        queryMiberix.include("User");
        ParseQuery<ParseUser> queryUser = ParseUser.getQuery();
        queryUser.whereEqualTo("objectId", mMiberixUser.getUserId());
        queryMiberix.whereMatchesQuery("PostBy", queryUser);
        queryMiberix.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                if (count < 0) {
                    count = 0;
                }
                tabLayout.getTabAt(0).setText(String.valueOf(count) + "\nVS");
            }
        });
    }

    /**
     * Counts Follow rows whose FromUser equals the viewed user's id, which are the people they
     * follow. The result goes to tab index 1.
     */
    private void funFollowingCount() {
        ParseQuery<ParseObject> queryFollow = ParseQuery.getQuery("Follow");
        queryFollow.whereEqualTo("FromUser", mMiberixUser.getUserId());
        queryFollow.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                if (count < 0) {
                    count = 0;
                }
                tabLayout.getTabAt(1).setText(String.valueOf(count) + "\nFollowing");
            }
        });
    }

    private void apiCallGetFollowingAndFollowers() {
        ParseQuery<ParseObject> queryFollow = ParseQuery.getQuery("Follow");
        queryFollow.whereEqualTo("FromUser", mMiberixUser.getUserId());
        queryFollow.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {

            }
        });

        ParseQuery<ParseObject> queryFollower = ParseQuery.getQuery("Follow");
        queryFollower.whereEqualTo("ToUser", mMiberixUser.getUserId());
        queryFollower.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {

            }
        });
    }

    /**
     * Dispatches on view id. imageUser is registered as a listener but has no case here, so
     * tapping it does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.buttonFollow:
                // Set before the connectivity and login checks, so back navigation broadcasts even
                // when nothing was changed.
                isUpdate = true;
                if (mUtilityManager.checkInternetConnection()) {
                    if (GlobalContext.getCurrentUser() != null) {
                        // Every callback path below must call dismissProgressDialog, or the dialog
                        // stays on screen.
                        mUtilityManager.showProgressDialog(getString(R.string.loading), false);

                        // Not yet following: create a Follow row with FromUser set to the current
                        // user's objectId and ToUser set to the viewed user's id. These plain ids
                        // are what the counters query.
                        if (!isFollow){
                            ParseObject objectFollow = new ParseObject("Follow");
                            objectFollow.put("FromUser", GlobalContext.getCurrentUser().getObjectId());
                            objectFollow.put("ToUser", mMiberixUser.getUserId());
                            objectFollow.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if (e == null) {
                                        Log.d(TAG, "Follow successfully.");
                                        // State and label change only on success. On failure,
                                        // isFollow and the button text keep their old values.
                                        isFollow = true;
                                        buttonFollow.setText("UNFOLLOW");

                                        String message = GlobalContext.getCurrentUser().get("FullName") + " has following your profile.";
                                        // Notifies the viewed user's installation, using the
                                        // current user's FullName field in the message.
                                        GlobalContext.SendPush(mMiberixUser.getUserInstallId(), message);
                                    } else {
                                        e.printStackTrace();
                                    }
                                    // Runs after both success and failure.
                                    mUtilityManager.dismissProgressDialog();
                                }
                            });
                        }else {
                            // Already following: look up the Follow row for this pair of users.
                            ParseQuery<ParseObject> queryFollow = ParseQuery.getQuery("Follow");
                            queryFollow.whereEqualTo("FromUser", GlobalContext.getCurrentUser().getObjectId());
                            queryFollow.whereEqualTo("ToUser", mMiberixUser.getUserId());
                            queryFollow.findInBackground(new FindCallback<ParseObject>() {
                                @Override
                                public void done(List<ParseObject> resultList, ParseException e) {
                                    // get(0) is reached only with no error and a non-empty list.
                                    // If duplicate rows exist, only the first is deleted.
                                    if (e == null && resultList != null && resultList.size() != 0){
                                        resultList.get(0).deleteInBackground(new DeleteCallback() {
                                            @Override
                                            public void done(ParseException e) {
                                                if (e == null){
                                                    Log.d(TAG, "Follow delete.");
                                                    isFollow = false;
                                                    // Resets the label so the next tap takes the follow
                                                    // branch.
                                                    buttonFollow.setText("FOLLOW");

                                                    String message = GlobalContext.getCurrentUser().get("FullName") + " has unfollow your profile.";
                                                    GlobalContext.SendPush(mMiberixUser.getUserInstallId(), message);
                                                }else {
                                                    e.printStackTrace();
                                                }
                                                // Runs after both success and failure of the delete.
                                                mUtilityManager.dismissProgressDialog();
                                            }
                                        });
                                    } else {
                                        if (e != null) {
                                            e.printStackTrace();
                                        }
                                        // No matching row, or the lookup failed: no state changes,
                                        // and only the dialog is closed.
                                        mUtilityManager.dismissProgressDialog();
                                    }
                                }
                            });
                        }

                    } else {
                        // Not logged in: opens the login screen instead of changing anything.
                        loginAlert();
                    }
                } else {
                    mUtilityManager.showAlertDialog(getString(R.string.app_name), getString(R.string.error_internet), getString(R.string.ok));
                }
            break;
            case R.id.buttonBlock:
                isUpdate = true;
                if (mUtilityManager.checkInternetConnection()) {
                    if (GlobalContext.getCurrentUser() != null) {
                        // Appends the viewed id to the current user's BlockUsers array locally and
                        // then saves the user. Parse add does not remove duplicates.
                        GlobalContext.getCurrentUser().add("BlockUsers", mMiberixUser.getUserId());
                        GlobalContext.getCurrentUser().saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                // No progress dialog is shown in this branch before the call.
                                mUtilityManager.dismissProgressDialog();
                                if (e == null) {
                                    Log.d(TAG, "Block user successfully.");
                                    // Leaves through onBackPressed. Because isUpdate is already
                                    // true, this broadcasts and finishes.
                                    onBackPressed();
                                } else {
                                    Log.d(TAG, "Block user failed.");
                                    // Shows the server error message in an alert and stays on the
                                    // screen.
                                    mUtilityManager.showAlertDialog(getString(R.string.app_name),
                                            "Error: " + e.getMessage(), getString(R.string.ok));
                                }
                            }
                        });
                    } else {
                        loginAlert();
                    }
                } else {
                    mUtilityManager.showAlertDialog(getString(R.string.app_name), getString(R.string.error_internet), getString(R.string.ok));
                }
            break;
        }
    }

    /**
     * Starts LoginActivity with a slide animation. This activity stays on the back stack.
     */
    private void loginAlert() {
        startActivity(new Intent(baseActivity,LoginActivity.class));
        baseActivity.overridePendingTransition(R.anim.right_in,R.anim.left_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu_close supplies the action_close item handled below.
        getMenuInflater().inflate(R.menu.menu_close, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_close:
                // The close item goes through onBackPressed so the broadcast logic runs. The super
                // call still follows.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // If follow or block was tapped, broadcasts "UpdateData" with UPDATE=true so listeners can
        // refresh, then finishes with the reverse slide. Otherwise it falls back to the default
        // back behavior.
        if(isUpdate){
            Intent intent = new Intent("UpdateData");
            intent.putExtra("UPDATE",true);
            sendBroadcast(intent);

            finish();
            overridePendingTransition(R.anim.left_in,R.anim.right_out);
        }else {
            super.onBackPressed();
        }

    }
}
