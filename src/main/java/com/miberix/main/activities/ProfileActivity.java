/*
 * Shows another user's profile, taken from the launching intent as a serialized MiberixUser under
 * "mMiberixUser". The "isFollow" extra sets the follow button's starting label. initControls fills
 * the fields, loads the avatar cropped to a circle, starts two background counts on the Follow
 * table, and runs staggered entrance animations. onClick either toggles following or blocks.
 * Following creates a Follow row, or finds and deletes one, and pushes a notice to the other user.
 * Blocking appends the user's id to the current user's BlockUsers array and saves it. Any such tap
 * sets isUpdate, so onBackPressed broadcasts "UpdateData" on the way out.
 */
package com.miberix.main.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.parse.CountCallback;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.miberix.BaseActivity;
import com.miberix.GlobalContext;
import com.miberix.R;
import com.miberix.authentication.LoginActivity;
import com.miberix.model.MiberixUser;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONObject;

import miberix.library.util.UtilityManager;

public class ProfileActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = getClass().getSimpleName();
    /**
     * Declaring a field of this name hides any inherited one of the same name. This instance is
     * built at the start of initControls, before getColor and the animations use it.
     */
    private UtilityManager mUtilityManager;

    private boolean boolCamera = false;
    private Uri fileUri;
    private String filePath;
    private Uri cropUri;
    private String cropPath;
    private static final String DIRECTORY_NAME = "Miberix";
    private ParseFile parseFileProfile;

    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private MiberixUser mMiberixUser;
    private ImageView imageUser;
    private LinearLayout llFF;
    private TextInputLayout textInputLayoutFullName, textInputLayoutEmail, textInputLayoutPhoneCode, textInputLayoutPhone;
    private TextInputLayout textInputLayoutCountry;
    private EditText editFullName, editEmail, editCode, editPhone, editCountry;

    private Button buttonFollow, buttonBlock;
    /**
     * Seeded from the intent extra and flipped only after the server confirms the save or delete,
     * so the button label tracks the stored state.
     */
    private boolean isFollow;

    private TextView textFollowers, textFollowing;

    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    private static final int GALLERY_SELECT_IMAGE_REQUEST_CODE = 200;
    private static final int CONTEXT_MENU_USE_CAMERA = 10;
    private static final int CONTEXT_MENU_FROM_GALLERY = 20;
    private static final int REQUEST_STORAGE = 0;
    private static String[] PERMISSIONS_STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"};

    private JSONObject jsonObjectCountry;
    private JSONArray arrCountry;

    /**
     * Set on any follow or block tap, whether or not the request succeeds; onBackPressed uses it
     * to decide whether to broadcast.
     */
    private boolean isUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        this.initControls();
    }

    private void initControls() {
        // Must be created first, since the status-bar colour below already calls it.
        mUtilityManager = new UtilityManager(baseActivity);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        isUpdate = false;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_launcher);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(mUtilityManager.getColor(R.color.colorPrimary_status));
        }

        imageUser = (ImageView) findViewById(R.id.imageUser);
        imageUser.setOnClickListener(this);

        textInputLayoutFullName = (TextInputLayout) findViewById(R.id.textInputLayoutFullName);
        textInputLayoutEmail = (TextInputLayout) findViewById(R.id.textInputLayoutEmail);
        textInputLayoutCountry = (TextInputLayout) findViewById(R.id.textInputLayoutCountry);
        textInputLayoutPhoneCode = (TextInputLayout) findViewById(R.id.textInputLayoutPhoneCode);
        textInputLayoutPhone = (TextInputLayout) findViewById(R.id.textInputLayoutPhone);
        llFF = (LinearLayout) findViewById(R.id.llFF);
        textFollowers = (TextView) findViewById(R.id.textFollowers);
        textFollowing = (TextView) findViewById(R.id.textFollowing);

        editFullName = (EditText) findViewById(R.id.editFullName);
        editEmail = (EditText) findViewById(R.id.editEmail);
        editCountry = (EditText) findViewById(R.id.editCountry);
        editCode = (EditText) findViewById(R.id.editPhoneCode);
        editPhone = (EditText) findViewById(R.id.editPhone);
        buttonFollow = (Button) findViewById(R.id.buttonFollow);
        buttonFollow.setOnClickListener(this);
        buttonBlock = (Button) findViewById(R.id.buttonBlock);
        buttonBlock.setOnClickListener(this);

        // Everything after this dereferences mMiberixUser, so the launching intent has to carry it.
        mMiberixUser = (MiberixUser) getIntent().getSerializableExtra("mMiberixUser");
        isFollow = getIntent().getBooleanExtra("isFollow", false);

        Glide.with(this).load(mMiberixUser.getUserImage()).asBitmap()
                .placeholder(R.drawable.default_pic)
                .error(R.drawable.default_pic)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new CropCircleTransformation(baseActivity))
                .into(imageUser);
        // The empty-string concatenation turns each value into text; a null value is shown as the
        // word "null".
        editFullName.setText("" + mMiberixUser.getUserName());
        editEmail.setText("" + mMiberixUser.getUserEmail());
        editCountry.setText("" + mMiberixUser.getCountryName());
        editCode.setText("" + mMiberixUser.getDialCode());
        editPhone.setText("" + mMiberixUser.getPhoneNumber());

        // The label comes from the intent flag alone; the Follow table is not checked here.
        if (isFollow)
            buttonFollow.setText("UNFOLLOW");
        else
            buttonFollow.setText("FOLLOW");

        this.apiCallGetFollowingAndFollowers();

        this.setAnimation();

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Two independent count queries. Following counts rows where this user is FromUser, and
     * followers counts rows where they are ToUser. Each callback writes only its own TextView, so
     * the order the results arrive in does not matter.
     */
    private void apiCallGetFollowingAndFollowers() {
        ParseQuery<ParseObject> queryFollowing = ParseQuery.getQuery("Follow");
        queryFollowing.whereEqualTo("FromUser", mMiberixUser.getUserId());
        queryFollowing.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                // A negative count is shown as 0 rather than as a negative number.
                if (count < 0)
                    count = 0;
                textFollowing.setText(String.valueOf(count));
            }
        });

        ParseQuery<ParseObject> queryFollowers = ParseQuery.getQuery("Follow");
        queryFollowers.whereEqualTo("ToUser", mMiberixUser.getUserId());
        queryFollowers.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                if (count < 0)
                    count = 0;
                textFollowers.setText(String.valueOf(count));
            }
        });
    }

    /**
     * The avatar fades in, then each block gets a pair of values growing down the form, from
     * 500/150 for llFF to 900/400 for buttonBlock. The country, phone and dial-code rows share
     * 800/300.
     */
    private void setAnimation() {
        Animation animFadein = AnimationUtils.loadAnimation(baseActivity, R.anim.fade_in);
        imageUser.startAnimation(animFadein);

        mUtilityManager.animate(llFF, 500L, 150L);
        mUtilityManager.animate(textInputLayoutFullName, 600L, 200L);
        mUtilityManager.animate(textInputLayoutEmail, 700L, 250L);
        mUtilityManager.animate(textInputLayoutCountry, 800L, 300L);
        mUtilityManager.animate(textInputLayoutPhone, 800L, 300L);
        mUtilityManager.animate(textInputLayoutPhoneCode, 800L, 300L);
        mUtilityManager.animate(buttonFollow, 900L, 350L);
        mUtilityManager.animate(buttonBlock, 900L, 400L);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonFollow:
                // Marked before the connectivity and login checks, so even a tap that sends
                // nothing makes back navigation broadcast a refresh.
                isUpdate = true;
                if (mUtilityManager.checkInternetConnection()) {
                    if (GlobalContext.getCurrentUser() != null) {
                        // The dialog is dismissed from the save or delete callback once the
                        // request settles, or from the lookup when there is no row to delete.
                        mUtilityManager.showProgressDialog(getString(R.string.loading), false);
                        if (!isFollow) {
                            // The new row stores both ids as strings, the same shape the queries
                            // here and in FollowingActivity match on.
                            ParseObject objectFollow = new ParseObject("Follow");
                            objectFollow.put("FromUser", GlobalContext.getCurrentUser().getObjectId());
                            objectFollow.put("ToUser", mMiberixUser.getUserId());
                            objectFollow.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if (e == null) {
                                        Log.d(TAG, "Follow successfully.");
                                        isFollow = true;
                                        buttonFollow.setText("UNFOLLOW");

                                        // The push goes to the installation id kept on the
                                        // profiled user, naming the current user by FullName.
                                        String message = GlobalContext.getCurrentUser().get("FullName") + " has following your profile.";
                                        GlobalContext.SendPush(mMiberixUser.getUserInstallId(), message);
                                    } else {
                                        e.printStackTrace();
                                    }
                                    mUtilityManager.dismissProgressDialog();
                                }
                            });
                        } else {
                            // Unfollowing has to look the row up first because only the two user
                            // ids are known; only the first match is deleted.
                            ParseQuery<ParseObject> queryFollow = ParseQuery.getQuery("Follow");
                            queryFollow.whereEqualTo("FromUser", GlobalContext.getCurrentUser().getObjectId());
                            queryFollow.whereEqualTo("ToUser", mMiberixUser.getUserId());
                            queryFollow.findInBackground(new FindCallback<ParseObject>() {
                                public void done(List<ParseObject> list, ParseException e) {
                                    if (list != null && list.size() != 0) {
                                        list.get(0).deleteInBackground(new DeleteCallback() {
                                            @Override
                                            public void done(ParseException e) {
                                                if (e == null) {
                                                    Log.d(TAG, "Follow delete.");
                                                    isFollow = false;
                                                    buttonFollow.setText("FOLLOW");

                                                    String message = GlobalContext.getCurrentUser().get("FullName") + " has unfollow your profile.";
                                                    GlobalContext.SendPush(mMiberixUser.getUserInstallId(), message);
                                                } else {
                                                    e.printStackTrace();
                                                }
                                                mUtilityManager.dismissProgressDialog();
                                            }
                                        });
                                    } else {
                                        mUtilityManager.dismissProgressDialog();
                                    }
                                }
                            });
                        }
                    } else {
                        // With no signed-in user, the tap opens login instead of changing
                        // anything.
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
                        // add appends the id to the BlockUsers array on the local user object;
                        // saveInBackground then persists it. On success onBackPressed runs, and
                        // because isUpdate is already true it broadcasts before finishing.
                        GlobalContext.getCurrentUser().add("BlockUsers", mMiberixUser.getUserId());
                        GlobalContext.getCurrentUser().saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                mUtilityManager.dismissProgressDialog();
                                if (e == null) {
                                    Log.d(TAG, "Block user successfully.");
                                    onBackPressed();
                                } else {
                                    Log.d(TAG, "Block user failed.");
                                    // The server's error message is shown to the user, and the
                                    // profile stays open.
                                    mUtilityManager.showAlertDialog(getString(R.string.app_name), "Error: " + e.getMessage(), getString(R.string.ok));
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
     * Opens LoginActivity on top with a slide-in, leaving this profile on the back stack.
     */
    private void loginAlert() {
        startActivity(new Intent(baseActivity, LoginActivity.class));
        baseActivity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_close, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_close:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * When a follow or block was attempted, receivers registered for "UpdateData" get UPDATE=true
     * before the activity finishes with a slide-out. Otherwise default back handling applies.
     */
    @Override
    public void onBackPressed() {
        if (isUpdate) {
            Intent in = new Intent("UpdateData");
            in.putExtra("UPDATE", true);
            this.sendBroadcast(in);
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        } else {
            super.onBackPressed();
        }
    }
}
