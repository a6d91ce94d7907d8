/*
 * Lets the signed-in Parse user view and edit their profile. initControls finds the views, fills
 * the fields from GlobalContext.getCurrentUser(), loads the country list from an asset and starts
 * four background count queries whose callbacks store counts in fields and show them. The counters
 * open their list screens only when the stored count is above zero, so a tap before a callback
 * arrives sees zero. Tapping the photo asks for storage permission, then a camera or gallery pick
 * runs through onActivityResult to a square crop, a 300x300 resize and a ParseFile upload that
 * apiCallUpdateProfile attaches to the user. Pressing Update sets boolUpdate, which makes going
 * back send an UpdateData broadcast.
 */
package com.miberix.main.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.parse.CountCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.miberix.BaseActivity;
import com.miberix.GlobalContext;
import com.miberix.R;
import com.miberix.main.MainActivity;
import com.miberix.utils.ScalingUtilities;
import com.miberix.utils.StaticUtils;
import com.miberix.utils.AppConfig;
import com.soundcloud.android.crop.Image;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import miberix.library.util.FilterAdapter;
import miberix.library.util.PermissionUtil;
import miberix.library.util.UtilityManager;

public class EditProfileActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the runtime class's simple name and is used as the tag for the Log calls in
     * onActivityResult and apiCallUpdateProfile.
     */
    private String TAG = getClass().getSimpleName();

    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;

    /**
     * Set by the count callbacks in apiCallGetData and read by onClick to choose between opening a
     * list and showing a message; each stays 0 until its callback has run.
     */
    private int countBlock;
    private int countFollower;
    private int countFollowing;
    private int countMiberix;

    private ImageView imageUser;
    private TextInputLayout textInputLayoutFullName;
    private TextInputLayout textInputLayoutEmail;
    private TextInputLayout textInputLayoutCountry;
    private TextInputLayout textInputLayoutPhoneCode;
    private TextInputLayout textInputLayoutPhone;

    private EditText editFullName;
    private EditText editEmail;
    private EditText editCountry;
    private EditText editCode;
    private EditText editPhone;

    private LinearLayout llFF;
    private LinearLayout llShook;
    private LinearLayout llBlock;
    private LinearLayout llFollowers;
    private LinearLayout llFollowing;

    private TextView textFollowers;
    private TextView textFollowing;
    private TextView textMiberix;
    private TextView textBlock;

    private Button buttonUpdate;
    private Button buttonLogout;

    /**
     * The chosen country: either the row picked in the country dialog or the user's stored row
     * found by requestForReadCountry. apiCallUpdateProfile saves its name, code and dial_code, so
     * this object, not the editCountry text, decides what is stored.
     */
    private JSONObject jsonObjectCountry;
    /**
     * The whole parsed countries.json array, handed to the country dialog as its list.
     */
    private JSONArray arrCountry;

    /**
     * Photo uploaded after a crop; it is put on the user at the next save and set back to null
     * only when that save succeeds.
     */
    private ParseFile parseFileProfile;

    /**
     * Set to true as soon as Update is pressed, even if validation then fails; onBackPressed
     * checks it to decide whether to send the UpdateData broadcast.
     */
    boolean boolUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        initControls();
    }

    /**
     * The views must be found before setText and before apiCallGetData runs, because the count
     * callbacks write into textFollowers, textFollowing, textMiberix and textBlock.
     */
    private void initControls() {
        boolUpdate = false;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_launcher);

        // setStatusBarColor exists only from API 21, so the colour is applied only on Lollipop and
        // later, and the bar background flag must be on for it to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(mUtilityManager.getColor(R.color.colorPrimary_status));
        }

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        imageUser = (ImageView) findViewById(R.id.imageUser);
        imageUser.setOnClickListener(this);

        textInputLayoutFullName = (TextInputLayout) findViewById(R.id.textInputLayoutFullName);
        textInputLayoutEmail = (TextInputLayout) findViewById(R.id.textInputLayoutEmail);
        textInputLayoutCountry = (TextInputLayout) findViewById(R.id.textInputLayoutCountry);
        textInputLayoutPhoneCode = (TextInputLayout) findViewById(R.id.textInputLayoutPhoneCode);
        textInputLayoutPhone = (TextInputLayout) findViewById(R.id.textInputLayoutPhone);

        llFF = (LinearLayout) findViewById(R.id.llFF);

        llShook = (LinearLayout) findViewById(R.id.llMiberix);
        llShook.setOnClickListener(this);

        llBlock = (LinearLayout) findViewById(R.id.llBlock);
        llBlock.setOnClickListener(this);

        llFollowers = (LinearLayout) findViewById(R.id.llFollowers);
        llFollowers.setOnClickListener(this);

        llFollowing = (LinearLayout) findViewById(R.id.llFollowing);
        llFollowing.setOnClickListener(this);

        textFollowers = (TextView) findViewById(R.id.textFollowers);
        textFollowing = (TextView) findViewById(R.id.textFollowing);
        textMiberix = (TextView) findViewById(R.id.textMiberix);
        textBlock = (TextView) findViewById(R.id.textBlock);

        editFullName = (EditText) findViewById(R.id.editFullName);
        editEmail = (EditText) findViewById(R.id.editEmail);
        editCountry = (EditText) findViewById(R.id.editCountry);
        editCode = (EditText) findViewById(R.id.editPhoneCode);
        editPhone = (EditText) findViewById(R.id.editPhone);

        buttonUpdate = (Button) findViewById(R.id.buttonUpdate);
        buttonUpdate.setOnClickListener(this);

        buttonLogout = (Button) findViewById(R.id.buttonLogout);
        buttonLogout.setOnClickListener(this);

        // Stays empty when the user has no Profile file; Glide's placeholder and error both use
        // default_pic in that case.
        String profileUrl = "";
        if (GlobalContext.getCurrentUser().getParseFile("Profile") != null) {
            profileUrl = GlobalContext.getCurrentUser().getParseFile("Profile").getUrl();
        }

        // Only the full name and phone fields get a watcher, so typing clears the error on those
        // two layouts; the email case in CustomTextWatcher never fires here.
        editFullName.addTextChangedListener(new CustomTextWatcher(editFullName));
        editPhone.addTextChangedListener(new CustomTextWatcher(editPhone));

        Glide.with(this)
                .load(profileUrl)
                .asBitmap()
                .placeholder(R.drawable.default_pic)
                .error(R.drawable.default_pic)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new CropCircleTransformation(baseActivity))
                .into(imageUser);

        // Joining with "" turns a missing field into the text "null" instead of throwing; the phone
        // is set as it is, so a user with no Phone gets an empty editPhone.
        editFullName.setText("" + GlobalContext.getCurrentUser().get("FullName"));
        editEmail.setText(GlobalContext.getCurrentUser().getEmail());
        editCountry.setText("" + GlobalContext.getCurrentUser().get("Country"));
        editCode.setText("" + GlobalContext.getCurrentUser().get("DialCode"));
        editPhone.setText(GlobalContext.getCurrentUser().getString("Phone"));

        // The dialog opens on ACTION_UP, and returning true consumes every touch, so the field
        // never gets focus or typing and the country can only be set from the list.
        editCountry.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    mUtilityManager.showCountryDialog("Choose Country", arrCountry, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                // A picked row replaces jsonObjectCountry and writes its name and
                                // dial_code into the two fields; a missing key is caught and
                                // printed.
                                jsonObjectCountry = ((FilterAdapter) parent.getAdapter()).getItem(position);

                                editCountry.setText(jsonObjectCountry.getString("name"));
                                editCode.setText(jsonObjectCountry.getString("dial_code"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                return true;
            }
        });

        // requestForReadCountry fills arrCountry here, before the user can touch editCountry, so
        // the dialog gets the list.
        apiCallGetData();
        requestForReadCountry();
        setAnimation();
    }

    /**
     * Starts four independent count queries in the background. Each callback clamps a negative
     * count to 0, stores the result in its count field and writes it to the matching TextView. The
     * callbacks finish in any order.
     */
    private void apiCallGetData() {
        // Following means Follow rows whose FromUser is this user's objectId; the followers query
        // below matches ToUser instead.
        ParseQuery<ParseObject> queryFollow = ParseQuery.getQuery("Follow");
        queryFollow.whereEqualTo("FromUser", GlobalContext.getCurrentUser().getObjectId());
        queryFollow.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                count = (count < 0) ? 0 : count;
                countFollowing = count;
                textFollowing.setText(String.valueOf(count));
            }
        });

        ParseQuery<ParseObject> queryFollower = ParseQuery.getQuery("Follow");
        queryFollower.whereEqualTo("ToUser", GlobalContext.getCurrentUser().getObjectId());
        queryFollower.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                count = (count < 0) ? 0 : count;
                countFollower = count;
                textFollowers.setText(String.valueOf(count));
            }
        });

        // BlockUsers holds objectIds stored on the user, and the count covers the users whose
        // objectId is in that list.
        List<String> listUser = GlobalContext.getCurrentUser().getList("BlockUsers");

        ParseQuery<ParseUser> queryUsers = ParseUser.getQuery();
        queryUsers.whereContainedIn("objectId", listUser);
        queryUsers.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                count = (count < 0) ? 0 : count;
                countBlock = count;
                textBlock.setText(String.valueOf(count));
            }
        });

        // Counts Miberix rows whose PostBy is the current user; the include and the ordering have
        // no effect on a count.
        ParseQuery<ParseObject> queryMiberix = ParseQuery.getQuery("Miberix");
        queryMiberix.include("User");
        queryMiberix.orderByDescending("createdAt");

        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        System.out.println("Before Time here " + calendar.getTime());
        calendar.add(Calendar.HOUR, -AppConfig.PAST_HOURS);
        System.out.println("After Time here " + calendar.getTime());

        queryMiberix.whereEqualTo("PostBy", GlobalContext.getCurrentUser());
        queryMiberix.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                count = (count < 0) ? 0 : count;
                countMiberix = count;
                textMiberix.setText(String.valueOf(count));
            }
        });
    }

    /**
     * Parses the asset into arrCountry and preselects the row whose code is the user's stored
     * CountryCode, so an Update without the dialog keeps the stored country. If the asset reads as
     * empty text, new JSONArray throws, and arrCountry and jsonObjectCountry stay null.
     */
    private void requestForReadCountry() {
        try {
            String jsonData = ReadFromfile("countries.json");

            arrCountry = new JSONArray(jsonData);

            for (int i = 0; i < arrCountry.length(); i++) {
                if (arrCountry.getJSONObject(i).getString("code").equals(GlobalContext.getCurrentUser().getString("CountryCode"))) {
                    jsonObjectCountry = arrCountry.getJSONObject(i);
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads an asset line by line and joins the lines with no separator; for example, "[{" and
     * "}]" become "[{}]", which is enough for JSON. Any read error is swallowed, and the text read
     * so far is returned, which may be empty.
     */
    public String ReadFromfile(String fileName) {
        StringBuilder returnString = new StringBuilder();
        InputStream fIn = null;
        InputStreamReader isr = null;
        BufferedReader input = null;

        try {
            fIn = getResources().getAssets().open(fileName, AssetManager.ACCESS_RANDOM);

            isr = new InputStreamReader(fIn);
            input = new BufferedReader(isr);

            String line = "";

            while ((line = input.readLine()) != null) {
                returnString.append(line);
            }

        } catch (Exception e) {
            e.getMessage();

        } finally {
            try {
                if (isr != null) {
                    isr.close();
                }

                if (fIn != null) {
                    fIn.close();
                }

                if (input != null) {
                    input.close();
                }
            } catch (Exception e2) {
                e2.getMessage();
            }
        }

        return returnString.toString();
    }

    /**
     * Staggers the entry animations. The two numbers passed to mUtilityManager.animate rise from
     * 500/150 to 900/400 down the form, so views come in from top to bottom; country, phone and
     * code share one timing.
     */
    private void setAnimation() {
        Animation animFadein = AnimationUtils.loadAnimation(baseActivity, R.anim.fade_in);
        imageUser.startAnimation(animFadein);

        mUtilityManager.animate(llFF, 500, 150);

        mUtilityManager.animate(textInputLayoutFullName, 600, 200);
        mUtilityManager.animate(textInputLayoutEmail, 700, 250);
        mUtilityManager.animate(textInputLayoutCountry, 800, 300);
        mUtilityManager.animate(textInputLayoutPhone, 800, 300);
        mUtilityManager.animate(textInputLayoutPhoneCode, 800, 300);

        mUtilityManager.animate(buttonUpdate, 900, 350);
        mUtilityManager.animate(buttonLogout, 900, 400);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageUser:
                // Both storage permissions must already be granted to open the picker at once.
                // Otherwise the request ends in onRequestPermissionsResult, which opens the same
                // picker if the permissions are granted.
                if (ActivityCompat.checkSelfPermission(baseActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    mUtilityManager.showImagePickerDialog(CAMERA_CLICK, GALLERY_CLICK);
                } else {
                    requestStoragePermission();
                }
                break;
            case R.id.llMiberix:
                // countMiberix decides between going back to the Profile tab (its first page lists
                // the user's VS) and showing a message.
                if (countMiberix > 0) {
                    onBackPressed();
                } else {
                    mUtilityManager.showMessage("You haven't created any post!");
                }
                break;
            case R.id.llBlock:
                if (countBlock > 0) {
                    startActivity(new Intent(baseActivity, BlockUsersActivity.class));
                    baseActivity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else {
                    mUtilityManager.showMessage("Block user not available!");
                }
                break;
            case R.id.llFollowers:
                if (countFollower > 0) {
                    startActivity(new Intent(baseActivity, FollowerActivity.class));
                    baseActivity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else {
                    mUtilityManager.showMessage("Your followers are not available!");
                }
                break;
            case R.id.llFollowing:
                if (countFollowing > 0) {
                    startActivity(new Intent(baseActivity, FollowingActivity.class));
                    baseActivity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else {
                    mUtilityManager.showMessage("You are not following any user!");
                }
                break;
            case R.id.buttonUpdate:
                // Set before validation, so even a failed attempt makes back send the UpdateData
                // broadcast.
                boolUpdate = true;

                mUtilityManager.hideSoftKeyboard();

                // Only the full name is checked; phone and country are saved as they are.
                boolean boolFullName = mUtilityManager.isValidText(editFullName);

                if (boolFullName) {
                    apiCallUpdateProfile();
                } else {
                    Animation shake = AnimationUtils.loadAnimation(baseActivity, R.anim.shake);
                    if (!boolFullName) {
                        textInputLayoutFullName.startAnimation(shake);
                        textInputLayoutFullName.setError(getString(R.string.error_enter_full_name));

                        // Puts the cursor at the length of the trimmed text; for "Ann  " (five
                        // characters, trimmed to three) it lands after "Ann".
                        editFullName.setSelection(editFullName.getText().toString().trim().length());
                    }
                }
                break;
            case R.id.buttonLogout:
                // The analytics event is built from the user's fields before ParseUser.logOut
                // runs, then MainActivity is started and this screen finishes.
                Bundle bundle = new Bundle();
                bundle.putString("UserObjectId", GlobalContext.getCurrentUser().getObjectId());
                bundle.putString("User", GlobalContext.getCurrentUser().getEmail());
                bundle.putString("Country", GlobalContext.getCurrentUser().getString("Country"));
                bundle.putString("Name", GlobalContext.getCurrentUser().getString("FullName"));
                GlobalContext.getAnalytics().logEvent("Logout", bundle);

                GlobalContext.getCurrentUser();
                ParseUser.logOut();

                startActivity(new Intent(baseActivity, MainActivity.class));
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
        }
    }

    /**
     * Directory name passed to Image.getOutputMediaFileUri for camera and crop files.
     */
    private static final String DIRECTORY_NAME = "Miberix";

    /**
     * Item ids for the context menu, matched in onContextItemSelected.
     */
    private static final int CONTEXT_MENU_USE_CAMERA = 10;
    private static final int CONTEXT_MENU_FROM_GALLERY = 20;

    /**
     * Request codes that onActivityResult branches on for a camera capture and a gallery pick.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    private static final int GALLERY_SELECT_IMAGE_REQUEST_CODE = 200;

    /**
     * For the camera, fileUri is created before the capture starts and read back in
     * onActivityResult; for the gallery, it is replaced by the Uri the picker returns.
     */
    private Uri fileUri; // file url to store image
    /**
     * Crop destination, created when a pick or capture returns and read again when the cropped
     * image comes back.
     */
    private Uri cropUri;

    private String filePath;
    private String cropPath;

    /**
     * Both permissions are asked for together under REQUEST_STORAGE.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final int REQUEST_STORAGE = 0;

    /**
     * When the system says a rationale should be shown, the request waits until the user taps OK
     * on a snackbar that stays up; otherwise it is made at once.
     */
    private void requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Snackbar.make(coordinatorLayout, "Storage access is required for app", Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request the storage permissions
                    ActivityCompat.requestPermissions(baseActivity, PERMISSIONS_STORAGE, REQUEST_STORAGE);
                }
            }).show();
        } else {
            ActivityCompat.requestPermissions(baseActivity, PERMISSIONS_STORAGE, REQUEST_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only REQUEST_STORAGE results are handled; the picker reopens when
        // PermissionUtil.verifyPermissions accepts grantResults, and a short snackbar is shown if
        // it does not.
        if (requestCode == REQUEST_STORAGE) {
            if (PermissionUtil.verifyPermissions(grantResults)) {
                mUtilityManager.showImagePickerDialog(CAMERA_CLICK, GALLERY_CLICK);
            } else {
                Snackbar.make(coordinatorLayout, "Permission not granted, Please try again.", Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Adds the camera and gallery items, whose ids onContextItemSelected switches on.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("Select Action");

        menu.add(0, CONTEXT_MENU_USE_CAMERA, 0, "Use Camera");
        menu.add(0, CONTEXT_MENU_FROM_GALLERY, 0, "From Gallery");
    }

    /**
     * Starts the same camera capture or gallery pick as the picker listeners, then always returns
     * the superclass result.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case CONTEXT_MENU_USE_CAMERA:
                if (isDeviceSupportCamera()) {
                    fileUri = Image.getOutputMediaFileUri(DIRECTORY_NAME, 10);

                    Image.captureImage(baseActivity, fileUri, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
                } else {
                    Snackbar.make(baseActivity.getWindow().getCurrentFocus(), "Sorry! Your device doesn't support camera.", Snackbar.LENGTH_LONG).setAction("Action", null);
                }
                break;
            case CONTEXT_MENU_FROM_GALLERY:
                Image.pickImage(baseActivity, GALLERY_SELECT_IMAGE_REQUEST_CODE);
                break;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Reports whether the package manager lists FEATURE_CAMERA.
     */
    private boolean isDeviceSupportCamera() {
        if (baseActivity.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gallery and camera results take the same path: they get a file path, create a new crop
        // target under DIRECTORY_NAME and start a square crop. The gallery branch takes the Uri
        // from the returned intent; the camera branch reuses the fileUri set before the capture.
        if (requestCode == GALLERY_SELECT_IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                fileUri = data.getData();
                filePath = Image.getPath(baseActivity, fileUri);

                // A null Uri means no crop is started and cropUri keeps its earlier value.
                if (fileUri != null) {
                    Log.d(TAG, " Uri : " + fileUri);
                    Log.d(TAG, " Path : " + filePath);

                    cropUri = Image.getOutputMediaFileUri(DIRECTORY_NAME, 10);
                    cropPath = cropUri.getPath();

                    Image.crop(fileUri, cropUri).asSquare().start(baseActivity);
                }
            }
        } else if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                filePath = Image.getPath(baseActivity, fileUri);

                if (fileUri != null) {
                    Log.d(TAG, " Uri : " + fileUri);
                    Log.d(TAG, " Path : " + filePath);

                    cropUri = Image.getOutputMediaFileUri(DIRECTORY_NAME, 10);
                    cropPath = cropUri.getPath();

                    Image.crop(fileUri, cropUri).asSquare().start(baseActivity);
                }
            }
        } else if (requestCode == Image.REQUEST_CROP) {
            if (resultCode == RESULT_OK) {
                Log.d(TAG, " Uri : " + cropUri);
                Log.d(TAG, " Path : " + cropPath);

                // Resized to 300x300 with CROP scaling; boolCamera tells the helper whether the
                // source was a camera capture.
                Bitmap profilePic = StaticUtils.getResizeImage(baseActivity, 300, 300, ScalingUtilities.ScalingLogic.CROP, boolCamera, cropPath, cropUri);

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality of 100 does not change the output; the bytes
                // feed both the preview and the upload.
                profilePic.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);

                byte[] byteArray = byteArrayOutputStream.toByteArray();

                Glide.with(this)
                        .load(byteArray)
                        .placeholder(R.drawable.default_pic)
                        .error(R.drawable.default_pic)
                        .bitmapTransform(new CropCircleTransformation(baseActivity))
                        .into(imageUser);

                // The upload starts now, but the user record changes only in apiCallUpdateProfile,
                // so a new photo reaches the profile only after Update.
                parseFileProfile = new ParseFile(byteArray);
                parseFileProfile.saveInBackground();
            }
        }

    }

    /**
     * True after CAMERA_CLICK and false after GALLERY_CLICK; passed to StaticUtils.getResizeImage
     * when the cropped image comes back.
     */
    private boolean boolCamera = false;

    /**
     * Handed to mUtilityManager.showImagePickerDialog. It records boolCamera and creates fileUri
     * before the capture starts, so the camera result can find the photo.
     */
    View.OnClickListener CAMERA_CLICK = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isDeviceSupportCamera()) {
                boolCamera = true;
                fileUri = Image.getOutputMediaFileUri(DIRECTORY_NAME, 10);

                Image.captureImage(baseActivity, fileUri, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
            } else {
                Snackbar snackbar = Snackbar.make(baseActivity.getCurrentFocus(), "Sorry! Your device doesn't support camera.", Snackbar.LENGTH_LONG).setAction("Action", null);
                snackbar.show();
            }
        }
    };

    /**
     * Clears boolCamera before the pick so the resize step treats the image as a gallery file.
     */
    View.OnClickListener GALLERY_CLICK = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolCamera = false;

            Image.pickImage(baseActivity, GALLERY_SELECT_IMAGE_REQUEST_CODE);
        }
    };

    /**
     * Without a connection, only an alert is shown. Otherwise it puts the name, the three country
     * values, the phone and any pending photo on the current user and saves in the background. The
     * progress dialog is dismissed in the callback, and parseFileProfile is cleared only on
     * success, so a failed save tries again with the same photo.
     */
    private void apiCallUpdateProfile() {
        if (!mUtilityManager.checkInternetConnection()) {
            mUtilityManager.showAlertDialog(getString(R.string.app_name), getString(R.string.error_internet), getString(R.string.ok));
        } else {
            String fullName = editFullName.getText().toString().trim();

            mUtilityManager.showProgressDialog(getString(R.string.loading), false);

            try {
                GlobalContext.getCurrentUser().put("FullName", fullName);
                // The country values come from jsonObjectCountry, which is the dialog selection or
                // the preselected row, never from the editCountry text.
                GlobalContext.getCurrentUser().put("Country", jsonObjectCountry.getString("name"));
                GlobalContext.getCurrentUser().put("CountryCode", jsonObjectCountry.getString("code"));
                GlobalContext.getCurrentUser().put("DialCode", jsonObjectCountry.getString("dial_code"));
                GlobalContext.getCurrentUser().put("Phone", editPhone.getText().toString().trim());

                // The Profile field is replaced only when a new upload exists, so saving without a
                // new photo keeps the old one.
                if (parseFileProfile != null) {
                    Log.e(TAG, "Save Profile Image");

                    GlobalContext.getCurrentUser().put("Profile", parseFileProfile);
                }

                GlobalContext.getCurrentUser().saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        mUtilityManager.dismissProgressDialog();

                        if (e == null) {
                            parseFileProfile = null;
                            mUtilityManager.showAlertDialog(getString(R.string.app_name), getString(R.string.success_update), getString(R.string.ok),
                                    new UtilityManager.AlertDialogListener() {
                                        @Override
                                        public void onPositiveButtonClick(DialogInterface dialog, int which) {
                                        }
                                    }, false);
                        } else {
                            mUtilityManager.showAlertDialog(getString(R.string.app_name), "Error: " + e.getMessage(), getString(R.string.ok));
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_close, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Close goes through onBackPressed, so it also sends the update broadcast after a save
            // attempt.
            case R.id.action_close:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * After Update has been pressed, sends an UpdateData broadcast with UPDATE=true for any
     * receiver of that action, then finishes with the reverse slide. Otherwise it falls back to
     * the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        if (boolUpdate) {
            Intent intent = new Intent("UpdateData");
            intent.putExtra("UPDATE", true);
            sendBroadcast(intent);

            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Watches one field, chosen by the id of the view it was built with. Once the text changes, it
     * removes that layout's error message and turns off its error area, so an Update validation
     * error goes away on the next keystroke.
     */
    private class CustomTextWatcher implements TextWatcher
    {
        private View view;

        private CustomTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.editFullName:
                    textInputLayoutFullName.setError(null);
                    textInputLayoutFullName.setErrorEnabled(false);
                    break;
                case R.id.editPhone:
                    textInputLayoutPhone.setError(null);
                    textInputLayoutPhone.setErrorEnabled(false);
                    break;
                case R.id.editEmail:
                    textInputLayoutEmail.setError(null);
                    textInputLayoutEmail.setErrorEnabled(false);
                    break;
            }
        }
    }
}
