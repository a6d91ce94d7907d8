/*
 * Runs the sign-up screen: it collects name, country, phone, email and password, lets the user
 * pick and crop a profile photo, and creates a Parse user. At start-up it loads the country list
 * from assets and preselects the first entry whose code contains "US". It also uploads the default
 * picture so a profile file exists even if no photo is chosen. A chosen photo goes through camera
 * or gallery, then the crop screen, then resize and upload, and replaces that file. The shared
 * fields jsonObjectCountry and parseFileProfile carry these results into apiCallSignup, which runs
 * only after every required field passes validation.
 */
package com.miberix.authentication;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.parse.ProgressCallback;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;
import com.miberix.BaseActivity;
import com.miberix.GlobalContext;
import com.miberix.R;
import com.miberix.main.MainActivity;
import com.miberix.utils.ScalingUtilities;
import com.miberix.utils.StaticUtils;
import com.soundcloud.android.crop.Image;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import miberix.library.util.FilterAdapter;
import miberix.library.util.PermissionUtil;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Log tag taken from the runtime class name and used only by the onActivityResult debug logs.
     */
    private String TAG = getClass().getSimpleName();
    private Toolbar toolbar;

    /**
     * Folder name passed to the Image helpers whenever an output file URI is created for a capture
     * or a crop.
     */
    private static final String DIRECTORY_NAME = "Miberix";
    /**
     * Request codes let onActivityResult tell a camera result from a gallery result; they only
     * need to differ from each other and from 300.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    private static final int GALLERY_SELECT_IMAGE_REQUEST_CODE = 200;

    /**
     * Item ids for the context menu built in onCreateContextMenu and matched in
     * onContextItemSelected. The camera id is also passed as the second argument to
     * Image.getOutputMediaFileUri.
     */
    private static final int CONTEXT_MENU_USE_CAMERA = 10;
    private static final int CONTEXT_MENU_FROM_GALLERY = 20;

    private ImageView imageUser;
    /**
     * Set before the camera launches or when a gallery result arrives, and read again by the
     * camera branch of onActivityResult, so it must survive until that result comes back.
     */
    private Uri fileUri;
    private String filePath;
    /**
     * Output target for the crop screen. The branch for request code 300 reads this and cropPath,
     * so they must be set by the gallery or camera branch first.
     */
    private Uri cropUri;
    private String cropPath;
    /**
     * Decoded default picture, used only for the start-up upload in uploadFile.
     */
    Bitmap bitmapProfile;
    /**
     * Profile file shared by uploadFile, the crop result branch and apiCallSignup. The last file
     * assigned wins, so a cropped photo replaces the default one.
     */
    ParseFile parseFileProfile;
    /**
     * Parsed content of countries.json, loaded once in requestForReadCountry and handed to the
     * country dialog on every tap.
     */
    JSONArray arrCountry;
    /**
     * Current country selection. It is set by the default "US" match or by the dialog, and its
     * name, code and dial_code are read at sign-up.
     */
    JSONObject jsonObjectCountry;

    private TextView textRegister;
    private TextInputLayout textInputLayoutFullName, textInputLayoutEmail, textInputLayoutPassword, textInputLayoutConfirmPassword, textInputLayoutCountry, textInputLayoutPhone, textInputLayoutPhoneCode;
    private EditText editFullName, editEmail, editPassword, editConfirmPassword, editCountry, editCode, editPhone;
    private Button buttonSignup;

    // Storage permissions
    private static final int REQUEST_STORAGE = 0;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Both storage permissions are requested together, and onRequestPermissionsResult checks the
     * grant results for the whole array.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // All view lookups and listeners are set up here, so any later callback may assume the
        // fields are non-null.
        initControls();
    }

    private void initControls() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // setSupportActionBar must run before getSupportActionBar, which would otherwise have no
        // toolbar to return.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_launcher);

        // setStatusBarColor exists only from Lollipop on, so older devices keep the theme's status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(mUtilityManager.getColor(R.color.colorPrimary_status));
        }

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        imageUser = (ImageView) findViewById(R.id.imageUser);
        imageUser.setOnClickListener(this);
        // Decoded here because uploadFile below compresses this bitmap; moving the upload above
        // this line would pass null.
        bitmapProfile = BitmapFactory.decodeResource(getResources(), R.drawable.default_pic);
        // Only the on-screen image is cropped to a circle; the bitmap uploaded at start-up is the
        // undecorated decode.
        Glide.with(this).load(R.drawable.default_pic).asBitmap().transform(new CropCircleTransformation(baseActivity)).into(imageUser);

        textInputLayoutFullName = (TextInputLayout) findViewById(R.id.textInputLayoutFullName);
        textInputLayoutCountry = (TextInputLayout) findViewById(R.id.textInputLayoutCountry);
        textInputLayoutPhoneCode = (TextInputLayout) findViewById(R.id.textInputLayoutPhoneCode);
        textInputLayoutPhone = (TextInputLayout) findViewById(R.id.textInputLayoutPhone);
        textInputLayoutEmail = (TextInputLayout) findViewById(R.id.textInputLayoutEmail);
        textInputLayoutPassword = (TextInputLayout) findViewById(R.id.textInputLayoutPassword);
        textInputLayoutConfirmPassword = (TextInputLayout) findViewById(R.id.textInputLayoutConfirmPassword);

        editFullName = (EditText) findViewById(R.id.editFullName);

        editEmail = (EditText) findViewById(R.id.editEmail);
        editPassword = (EditText) findViewById(R.id.editPassword);
        editConfirmPassword = (EditText) findViewById(R.id.editConfirmPassword);
        editCountry = (EditText) findViewById(R.id.editCountry);
        editCode = (EditText) findViewById(R.id.editPhoneCode);
        editPhone = (EditText) findViewById(R.id.editPhone);

        // Each watcher clears its field's error once the user edits it; country and phone code
        // have no watcher.
        editFullName.addTextChangedListener(new CustomTextWatcher(editFullName));
        editEmail.addTextChangedListener(new CustomTextWatcher(editEmail));
        // Email is also checked when it loses focus, not just on submit.
        editEmail.setOnFocusChangeListener(this);
        editPassword.addTextChangedListener(new CustomTextWatcher(editPassword));
        editConfirmPassword.addTextChangedListener(new CustomTextWatcher(editConfirmPassword));
        editPhone.addTextChangedListener(new CustomTextWatcher(editPhone));

        buttonSignup = (Button) findViewById(R.id.buttonSignup);
        buttonSignup.setOnClickListener(this);

        textRegister = (TextView) findViewById(R.id.textRegister);
        textRegister.setOnClickListener(this);

        // Runs animations, starts the default-picture upload and installs the country picker in
        // that order, then loads the country list last because it writes into editCountry and
        // editCode.
        setAnimation();
        uploadFile(bitmapProfile);

        // A touch listener is used instead of a click listener so the dialog opens on the first
        // tap, even when the field has no focus yet.
        editCountry.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Filtering on ACTION_UP opens one dialog per tap instead of one for each DOWN and
                // MOVE event.
                if (MotionEvent.ACTION_UP == event.getAction()) { // Only show the dialog on Action Up

                    mUtilityManager.showCountryDialog("Choose Country", arrCountry, new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            try {

                                // The item is taken from the adapter rather than from arrCountry
                                // because a filtered list shifts positions; for example, position
                                // 0 after filtering may be any entry of the full array.
                                jsonObjectCountry = ((FilterAdapter) parent.getAdapter()).getItem(position);
                                Log.e("Select Country", jsonObjectCountry.toString());

                                // Missing "name" or "dial_code" keys throw and are only printed,
                                // which leaves the earlier selection's text in place.
                                editCountry.setText(jsonObjectCountry.getString("name"));
                                editCode.setText(jsonObjectCountry.getString("dial_code"));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }

                // Returning true consumes every touch, so the field never runs its own touch
                // handling and no keyboard or cursor opens for it.
                return true;
            }
        });

        requestForReadCountry();
    }

    private void requestForReadCountry() {

        try {
            // An unreadable asset yields whatever text was read before the failure, and parsing
            // that text may then throw the JSONException caught below.
            String jsonData = ReadFromfile("countries.json");

            arrCountry = new JSONArray(jsonData);

            for (int i = 0; i < arrCountry.length(); i++) {

                JSONObject jsonObject = arrCountry.getJSONObject(i);
                // contains rather than equals, so the first code that includes "US" anywhere is
                // chosen and the loop stops there.
                if (jsonObject.getString("code").contains("US")) {
                    // Storing the matched object means sign-up works without the user ever opening
                    // the dialog.
                    jsonObjectCountry = arrCountry.getJSONObject(i);

                    editCountry.setText(jsonObject.getString("name"));
                    editCode.setText(jsonObject.getString("dial_code"));
                    break;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setAnimation() {
        // Only the picture fades in; the other views go through mUtilityManager.animate with a
        // first argument that grows down the form. Phone and phone code share 700 and 200, so they
        // move as a pair.
        Animation animFadein = AnimationUtils.loadAnimation(baseActivity, R.anim.fade_in);
        imageUser.startAnimation(animFadein);

        mUtilityManager.animate(textInputLayoutFullName, 500, 150);
        mUtilityManager.animate(textInputLayoutCountry, 600, 200);
        mUtilityManager.animate(textInputLayoutPhone, 700, 200);
        mUtilityManager.animate(textInputLayoutPhoneCode, 700, 200);
        mUtilityManager.animate(textInputLayoutEmail, 800, 200);
        mUtilityManager.animate(textInputLayoutPassword, 900, 250);
        mUtilityManager.animate(textInputLayoutConfirmPassword, 1000, 250);
        mUtilityManager.animate(buttonSignup, 1100, 300);
        mUtilityManager.animate(textRegister, 1200, 350);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The close action in this menu is handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_close, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_close:

                // Close behaves like the back key; the item is still passed to super afterwards.
                onBackPressed();

                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.imageUser:

                // The picker opens only when both read and write storage are granted; if either is
                // missing, the permission flow below runs, and it opens the picker itself on
                // success.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    mUtilityManager.showImagePickerDialog(CAMERA_CLICK, GALLERY_CLICK);

                } else
                    requestStoragePermission();

                break;

            case R.id.textRegister:

                // finish removes this screen, so back from the login screen does not return to the
                // half-filled form.
                startActivity(new Intent(baseActivity, LoginActivity.class));
                finish();

                overridePendingTransition(R.anim.right_in, R.anim.left_out);

                break;

            case R.id.buttonSignup:

                mUtilityManager.hideSoftKeyboard();
                // Every check runs before any branch, and the branches below report only the first
                // failure in the order name, email present, email format, password, confirm,
                // match. Phone is not checked.
                boolean boolFullName = mUtilityManager.isValidText(editFullName);
                boolean boolEmail = mUtilityManager.isValidText(editEmail);
                boolean boolValidateEmail = mUtilityManager.isValidEmail(editEmail);
                boolean boolPassword = mUtilityManager.isValidText(editPassword);
                boolean boolConfirmPassword = mUtilityManager.isValidText(editConfirmPassword);
                // Both sides are trimmed before comparing, so "abc " and "abc" match, and
                // apiCallSignup then sends the trimmed "abc" as the password.
                boolean boolValidatePassword = (editPassword.getText().toString().trim().equals(editConfirmPassword.getText().toString().trim()));
                boolean boolCountry = mUtilityManager.isValidText(editCountry);

                if (boolFullName && boolCountry && boolEmail && boolValidateEmail && boolPassword && boolConfirmPassword && boolValidatePassword) {

                    apiCallSignup();

                } else {

                    // One shake animation is loaded here and reused by whichever branch reports
                    // the error.
                    Animation shake = AnimationUtils.loadAnimation(baseActivity, R.anim.shake);

                    if (!boolFullName) {

                        textInputLayoutFullName.startAnimation(shake);
                        textInputLayoutFullName.setError(getString(R.string.error_enter_full_name));
                        editFullName.setSelection(editFullName.getText().toString().trim().length());

                    } else if (!boolEmail) {

                        textInputLayoutEmail.startAnimation(shake);
                        textInputLayoutEmail.setError(getString(R.string.hint_email_address));
                        editEmail.setSelection(editEmail.getText().toString().trim().length());

                    } else if (!boolValidateEmail) {

                        textInputLayoutEmail.startAnimation(shake);
                        textInputLayoutEmail.setError(getString(R.string.error_enter_valid_email_address));
                        editEmail.setSelection(editEmail.getText().toString().trim().length());

                    } else if (!boolPassword) {

                        textInputLayoutPassword.startAnimation(shake);
                        textInputLayoutPassword.setError(getString(R.string.error_enter_password));
                        editPassword.setSelection(editPassword.getText().toString().trim().length());

                    } else if (!boolConfirmPassword) {

                        textInputLayoutConfirmPassword.startAnimation(shake);
                        textInputLayoutConfirmPassword.setError(getString(R.string.error_enter_confirm_password));
                        editConfirmPassword.setSelection(editConfirmPassword.getText().toString().trim().length());

                    } else if (!boolValidatePassword) {

                        // On a mismatch both password boxes shake, but the message is placed only
                        // on the confirm field.
                        textInputLayoutPassword.startAnimation(shake);
                        textInputLayoutConfirmPassword.startAnimation(shake);
                        textInputLayoutConfirmPassword.setError(getString(R.string.error_enter_valid_confirm_password));
                        editConfirmPassword.setSelection(editConfirmPassword.getText().toString().trim().length());
                    }
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        switch (view.getId()) {

            case R.id.editEmail:

                // Only a non-empty email that fails the format test is flagged on blur; an empty
                // field is left to the submit check.
                if (!hasFocus && editEmail.getText().toString().trim().length() > 0 && !mUtilityManager.isValidEmail(editEmail)) {

                    Animation shake = AnimationUtils.loadAnimation(baseActivity, R.anim.shake);
                    textInputLayoutEmail.startAnimation(shake);
                    textInputLayoutEmail.setError(getString(R.string.hint_email_address));

                    // Moves the cursor to the end of the trimmed text, so it stays in range even
                    // when the text has trailing spaces.
                    editEmail.setSelection(editEmail.getText().toString().trim().length());
                }

                break;

            default:
                break;
        }
    }

    // Requests Storage permission.
    private void requestStoragePermission() {

        // Permission has not been granted and must be requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // For example, if the request has been denied previously.
            Snackbar.make(coordinatorLayout, "Storage access is required for app", Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK", new View.OnClickListener() {
                        // The request is sent only when the user taps OK; dismissing the
                        // indefinite Snackbar sends nothing.
                        @Override
                        public void onClick(View view) {
                            // Request the permission
                            ActivityCompat.requestPermissions(RegisterActivity.this, PERMISSIONS_STORAGE, REQUEST_STORAGE);
                        }
                    })
                    .show();

        } else {

            // Storage permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_STORAGE);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Other request codes are ignored here and not passed on to super.
        if (requestCode == REQUEST_STORAGE) {

            // Received permission result for storage permissions.
            // Check if all required permissions have been granted
            if (PermissionUtil.verifyPermissions(grantResults)) {

                // Storage permission has been granted, the image picker can be shown
                mUtilityManager.showImagePickerDialog(CAMERA_CLICK, GALLERY_CLICK);

            } else {
                // On denial nothing else happens; the next tap on the picture starts the
                // permission flow again.
                Snackbar.make(coordinatorLayout, "Permission not granted, Please try again.", Snackbar.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // Offers the same two sources as the image picker dialog; the chosen id is handled in
        // onContextItemSelected.
        menu.setHeaderTitle("Select Action");
        menu.add(0, CONTEXT_MENU_USE_CAMERA, 0, "Use Camera");
        menu.add(0, CONTEXT_MENU_FROM_GALLERY, 0, "From Gallery");
    }

    /**
     * Records whether the last picker action was the camera and is passed to
     * StaticUtils.getResizeImage. The context menu paths do not change it, so they reuse whatever
     * value the picker last set.
     */
    boolean boolCamera = false;

    /**
     * Picker handlers passed to showImagePickerDialog; each sets boolCamera before launching so
     * the resize step knows the source.
     */
    View.OnClickListener CAMERA_CLICK = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isDeviceSupportCamera()) {

                boolCamera = true;

                // capture picture
                fileUri = Image.getOutputMediaFileUri(DIRECTORY_NAME, CONTEXT_MENU_USE_CAMERA);
                // The target URI is kept in fileUri because the camera branch of onActivityResult
                // reads the field, not the returned intent.
                Image.captureImage(RegisterActivity.this, fileUri, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);

            } else {

                // The Snackbar is anchored to the focused view, so it needs some view to hold
                // focus when this runs.
                Snackbar snackbar = Snackbar.make(getWindow().getCurrentFocus(), "Sorry! Your device doesn't support camera.", Snackbar.LENGTH_LONG).setAction("Action", null);
                snackbar.show();
            }
        }
    };

    View.OnClickListener GALLERY_CLICK = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // select from gallery
            boolCamera = false;
            // The gallery result comes back under GALLERY_SELECT_IMAGE_REQUEST_CODE and supplies
            // its own URI through the intent.
            Image.pickImage(RegisterActivity.this, GALLERY_SELECT_IMAGE_REQUEST_CODE);
        }
    };

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case CONTEXT_MENU_USE_CAMERA: // Context Menu - Select from Camera

                // Mirrors CAMERA_CLICK but leaves boolCamera unchanged.
                if (isDeviceSupportCamera()) {

                    // capture picture
                    fileUri = Image.getOutputMediaFileUri(DIRECTORY_NAME, CONTEXT_MENU_USE_CAMERA);
                    Image.captureImage(RegisterActivity.this, fileUri, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);

                } else {

                    Snackbar.make(getWindow().getCurrentFocus(), "Sorry! Your device doesn't support camera.", Snackbar.LENGTH_LONG).setAction("Action", null);
                }

                break;

            case CONTEXT_MENU_FROM_GALLERY: // Context Menu - Select from Gallery

                // select from gallery
                Image.pickImage(RegisterActivity.this, GALLERY_SELECT_IMAGE_REQUEST_CODE);

                break;
        }

        return super.onContextItemSelected(item);
    }

    private boolean isDeviceSupportCamera() {

        // Checks only the system feature flag, not whether a camera app is installed.
        if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return true; // this device has a camera

        } else {
            return false; // no camera on this device
        }
    }

    // Handles the results of the gallery, the camera and the crop screen
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // GALLERY PIC
        if (requestCode == GALLERY_SELECT_IMAGE_REQUEST_CODE) {

            // A cancelled pick skips everything, leaving the current picture and parseFileProfile
            // as they were.
            if (resultCode == RESULT_OK) {

                // fetch the uri of image from gallery
                fileUri = data.getData();
                // The path is only logged; cropping works from the URIs.
                filePath = Image.getPath(baseActivity, fileUri);

                if (fileUri != null) {

                    Log.d(TAG, " Uri : " + fileUri);
                    Log.d(TAG, " Path : " + filePath);

                    // A fresh output URI is made for each crop, so cropPath always points to the
                    // latest crop target.
                    cropUri = Image.getOutputMediaFileUri(DIRECTORY_NAME, CONTEXT_MENU_USE_CAMERA);
                    cropPath = cropUri.getPath();

                    //Crop image from these uri
                    Image.crop(fileUri, cropUri).asSquare().start(this);
                }
            }
        }

        // CAMERA PIC
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {

            // Relies on fileUri still holding the capture target set before the camera started.
            if (resultCode == RESULT_OK) {
                // fetch the uri of image form camera

                filePath = Image.getPath(baseActivity, fileUri);

                if (fileUri != null) {

                    Log.d(TAG, " Uri : " + fileUri);
                    Log.d(TAG, " Path : " + filePath);

                    cropUri = Image.getOutputMediaFileUri(DIRECTORY_NAME, CONTEXT_MENU_USE_CAMERA);
                    cropPath = cropUri.getPath();

                    // crop pic function will be called.
                    Image.crop(fileUri, cropUri).asSquare().start(this);
                }
            }
        }

        // Runs only after a gallery or camera branch has set cropUri and cropPath in this activity
        // instance.
        if (requestCode == Image.REQUEST_CROP) {

            if (resultCode == Activity.RESULT_OK) {

                Log.d(TAG, " Uri : " + cropUri);
                Log.d(TAG, " Path : " + cropPath);

                // The cropped image is scaled to 300 by 300 with crop logic, and boolCamera tells
                // the helper which source it came from.
                Bitmap profilePic = StaticUtils.getResizeImage(baseActivity, 300, 300, ScalingUtilities.ScalingLogic.CROP, boolCamera, cropPath, cropUri);
                mUtilityManager.showProgressDialog(getString(R.string.loading), false);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect on the bytes.
                profilePic.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();

                // The same bytes feed both the preview and the upload, so what is shown is what is
                // sent.
                Glide
                        .with(this)
                        .load(byteArray)
                        .placeholder(R.drawable.default_pic)
                        .error(R.drawable.default_pic)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .bitmapTransform(new CropCircleTransformation(baseActivity))
                        .into(imageUser);

                // Replaces the start-up default file; apiCallSignup reads whichever file this
                // field holds when it runs.
                parseFileProfile = new ParseFile(byteArray);
                parseFileProfile.saveInBackground(new SaveCallback() {

                    @Override
                    public void done(ParseException e) {
                        // The loading dialog opened above is closed when the upload ends. A failed
                        // upload is reported and dropped, so sign-up never sends an unsaved file.
                        mUtilityManager.dismissProgressDialog();
                        if (e != null) {
                            parseFileProfile = null;
                            mUtilityManager.showAlertDialog(getString(R.string.app_name), "Error: " + e.getMessage(), getString(R.string.ok));
                        }
                    }
                });
            }
        }
    }

    private void apiCallSignup() {

        // Without a connection only an alert appears, and no progress dialog is opened.
        if (!mUtilityManager.checkInternetConnection()) {

            mUtilityManager.showAlertDialog(getString(R.string.app_name), getString(R.string.error_internet), getString(R.string.ok));

        } else {

            // Values are trimmed just as the validation compared them, so what was validated is
            // what is stored.
            String fullName = editFullName.getText().toString().trim();
            String email = editEmail.getText().toString().trim();
            String password = editPassword.getText().toString().trim();

            mUtilityManager.showProgressDialog(getString(R.string.loading), false);

            try {

                ParseUser user = new ParseUser();
                // The installation is attached at creation, and updateInstallation runs again after
                // success.
                user.put("InstallationKey", GlobalContext.getCurrentInstallation());
                user.put("FullName", fullName);
                // The email serves as both username and email, so logging in uses the email
                // address.
                user.setUsername(email);
                user.setPassword(password);
                user.setEmail(email);
                // jsonObjectCountry is set at start-up or by the dialog; a missing key throws here
                // and ends in the catch below.
                user.put("Country", jsonObjectCountry.getString("name"));
                user.put("CountryCode", jsonObjectCountry.getString("code"));
                user.put("DialCode", jsonObjectCountry.getString("dial_code"));
                user.put("Phone", editPhone.getText().toString().trim());

                //================== Block User Array ====================
                // Create array for block users
                List<String> listBlank = new ArrayList<>();
                // Starts every account with an empty BlockUsers list, so the field is never absent
                // on a new user.
                user.put("BlockUsers", listBlank);
                //================== Block User Array ====================

                if (parseFileProfile != null)
                    user.put("Profile", parseFileProfile);

                // The progress dialog is closed first in both outcomes, and then the code
                // branches.
                user.signUpInBackground(new SignUpCallback() {
                    @Override
                    public void done(ParseException e) {
                        mUtilityManager.dismissProgressDialog();
                        if (e == null) {

                            GlobalContext.updateInstallation();
                            // The analytics user id is the trimmed email, the same value used as
                            // the username.
                            GlobalContext.getAnalytics().setUserId(editEmail.getText().toString().trim());

                            Bundle bundle = new Bundle();
                            // Read from the current user, which on success is the account just
                            // signed up.
                            bundle.putString("UserObjectId", GlobalContext.getCurrentUser().getObjectId());
                            bundle.putString("User", GlobalContext.getCurrentUser().getEmail());
                            bundle.putString("Country", GlobalContext.getCurrentUser().getString("Country"));
                            bundle.putString("Name", GlobalContext.getCurrentUser().getString("FullName"));

                            GlobalContext.getAnalytics().logEvent("sign_up", bundle);

                            SharedPreferences.getString("Category", "");

                            startActivity(new Intent(baseActivity, MainActivity.class));
                            // finish keeps back from the main screen from returning to the sign-up
                            // form.
                            finish();

                            overridePendingTransition(R.anim.right_in, R.anim.left_out);

                        } else {

                            // Failures show the Parse error message and leave the form filled in
                            // for another try.
                            mUtilityManager.showAlertDialog(getString(R.string.app_name), "Error: " + e.getMessage(), getString(R.string.ok));
                        }
                    }
                });

            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * One watcher class serves several fields; the view given at construction picks which layout's
     * error is cleared.
     */
    private class CustomTextWatcher implements TextWatcher {

        private View view;

        private CustomTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * setError(null) removes the message, and setErrorEnabled(false) also collapses the space
         * kept for it.
         */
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

                case R.id.editPassword:

                    textInputLayoutPassword.setError(null);
                    textInputLayoutPassword.setErrorEnabled(false);
                    break;

                case R.id.editConfirmPassword:

                    textInputLayoutConfirmPassword.setError(null);
                    textInputLayoutConfirmPassword.setErrorEnabled(false);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Compresses the bitmap to PNG and starts a background save. The ParseFile is stored before
     * the save ends, so signing up early may attach a file that is still uploading.
     */
    private void uploadFile(Bitmap imageBitmapDialog) {

        //Upload Image on Server
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        imageBitmapDialog.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);

        byte[] byteArray = byteArrayOutputStream.toByteArray();
        parseFileProfile = new ParseFile(byteArray);

        parseFileProfile.saveInBackground(new ProgressCallback() {

            @Override
            public void done(Integer integer) {

            }
        });
    }

    /**
     * Joins the asset's lines with no separators, which is harmless for JSON. Exceptions are
     * swallowed, so callers cannot tell a failed read from a short file.
     */
    public String ReadFromfile(String fileName) {
        StringBuilder returnString = new StringBuilder();

        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;

        try {

            // The second argument of AssetManager.open is an access mode.
            inputStream = baseActivity.getResources().getAssets().open(fileName, AssetManager.ACCESS_RANDOM);
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);

            String currentline;

            // readLine drops line endings, so a file of lines "[" and "]" comes back as "[]".
            while ((currentline = bufferedReader.readLine()) != null) {

                returnString.append(currentline);
            }

        } catch (Exception e) {

            e.getMessage();

        } finally {

            // All three closes sit in one try, and an exception from any of them is discarded.
            try {

                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }

                if (inputStream != null) {
                    inputStream.close();
                }

                if (bufferedReader != null) {
                    bufferedReader.close();
                }

            } catch (Exception e2) {
                e2.getMessage();
            }
        }
        return returnString.toString();
    }
}
