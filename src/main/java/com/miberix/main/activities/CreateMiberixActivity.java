/*
 * Builds a "Miberix" Parse object from a form and saves it. The form holds a question, either two
 * text options or a row of two to nine square images, a category, a public or anonymous type, and
 * the device location. Each image slot goes through a picker (camera, gallery or web link), then
 * the square crop screen. The crop result is resized and uploaded, then stored in the parallel
 * lists imageBitmapList and imageParseFileList at imageOptionPosition. setImageViewLayout redraws
 * the slots from those lists. The done action validates the form, saves the object, may push to
 * followers, broadcasts "UpdateData" and finishes.
 */
package com.miberix.main.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.miberix.BaseActivity;
import com.miberix.GlobalContext;
import com.miberix.R;
import com.miberix.utils.GPSTracker;
import com.miberix.utils.ScalingUtilities;
import com.miberix.utils.StaticUtils;
import com.soundcloud.android.crop.Image;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import miberix.library.util.PermissionUtil;
import miberix.library.util.UtilityManager;

public class CreateMiberixActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used as the log tag in the installation-id query and in the image URI and path logging.
     */
    private String TAG = this.getClass().getSimpleName();

    /**
     * Folder name passed to Image.getOutputMediaFileUri, both for the camera output file and for
     * every crop destination.
     */
    private static final String DIRECTORY_NAME = "Miberix";

    // Permissions required for read and write storage.
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    // Id to identify the storage permission request.
    private static final int REQUEST_STORAGE = 0;

    /**
     * onActivityResult dispatches on this and the next two request codes. The crop screen's result
     * arrives under the literal 300, so none of these may be changed to 300.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;

    private static final int GALLERY_SELECT_IMAGE_REQUEST_CODE = 200;

    /**
     * Request code for LinkActivity, which returns a "Url" extra and echoes back the
     * "selectedImage" position it was given.
     */
    private static final int PICK_LINK = 999;

    /**
     * Passed as the second argument of getOutputMediaFileUri for the camera capture URI and for
     * every crop URI, whatever the image's source.
     */
    private static final int CONTEXT_MENU_USE_CAMERA = 10;

    private static final int CONTEXT_MENU_FROM_GALLERY = 20;

    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;
    /**
     * editCreateMiberix holds the question text. editOption1 and editOption2 are only read when
     * selectedOption is 1.
     */
    private EditText editCreateMiberix, editOption1, editOption2;
    /**
     * rbgMiberixOption switches between text and image options. rbgMiberixType chooses the
     * "TypeOfMiberix" value at save time.
     */
    private RadioGroup rbgMiberixOption, rbgMiberixType;
    private RadioButton radioText, radioImage;
    private Spinner spinnerCategory;
    private ViewGroup viewGroupOption;

    private UtilityManager mUtilityManager;

    /**
     * Parallel to imageBitmapList: index i of both lists is the same image slot. A null marks an
     * empty slot. Both lists are created with two nulls whenever image mode is entered. They grow
     * only by appends from the add tile and stop at nine entries.
     */
    private ArrayList<ParseFile> imageParseFileList;
    private ArrayList<Bitmap> imageBitmapList;

    /**
     * Set once in initControls. It stays at 0,0 when GPSTracker cannot provide a location.
     */
    ParseGeoPoint geoPoint;

    /**
     * 1 means text options, 2 means image options. The value is set in initControls and again by
     * the radio listener, and apiCallCreateMiberix branches on it.
     */
    private int selectedOption = -1;

    private LinearLayoutCompat linearLayoutText;
    GPSTracker gpsTracker;

    /**
     * fileUriOption is the source image handed to the crop screen. For the camera it is created
     * before capture, because the camera result branch reads this field rather than the returned
     * intent.
     */
    private Uri fileUriOption;
    /**
     * Destination of the crop. cropUriOption and cropPathOption are read again when the result
     * arrives under request code 300.
     */
    private Uri cropUriOption;
    private String filePathOption, cropPathOption;

    ArrayAdapter<String> mAdapterCategory;

    /**
     * Forwarded to StaticUtils.getResizeImage. The camera sets it to true and the gallery sets it
     * to false. The link path leaves it at whatever the last pick set.
     */
    boolean boolCamera = false;

    /**
     * Backs the category spinner's adapter. It is filled from the Parse query or from the
     * GlobalContext cache.
     */
    ArrayList<String> listCategory = new ArrayList<>();

    /**
     * Side length in pixels of each square image slot, set in initControls.
     */
    int widthOption;

    /**
     * Slot index that the next cropped image replaces, or -1 to append a new slot. It is set by a
     * slot or add-tile tap and round-trips through LinkActivity.
     */
    int imageOptionPosition;

    /**
     * Filled asynchronously by apiCallGetInstallationIds. If the save finishes before that query
     * returns, the list is still empty and no push is sent.
     */
    ArrayList<String> listInstallationIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initControls, because every findViewById there depends on
        // it.
        setContentView(R.layout.activity_create_miberix);

        // Initialize UI
        initControls();
    }


    /**
     * Initialize UI
     */
    private void initControls() {

        // Initialize Utility class
        mUtilityManager = new UtilityManager(baseActivity);

        // CoordinatorLayout
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        // Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The title is hidden and the launcher icon stands in as the up indicator.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_launcher);

        /*
          This is for change the color of Status bar.
		 */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status bar color can only be set on API 21 and later. Older devices keep the
            // theme's bar.
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(mUtilityManager.getColor(R.color.colorPrimary_status));
        }

        Display display = getWindowManager().getDefaultDisplay();
        // Screen width minus a 70 px margin, split into three columns. For a 1080 px wide display:
        // (1080 - 70) / 3 = 336 px per square slot.
        widthOption = (display.getWidth() - 70) / 3;

        // Stays at 0.0 unless GPSTracker reports it can get a location, so the post is saved at
        // 0,0 otherwise.
        double latitude = 0.00, longitude = 0.00;

        // Here get location of device
        gpsTracker = new GPSTracker(baseActivity);

        if (gpsTracker.canGetLocation()) {
            latitude = gpsTracker.getLatitude();
            longitude = gpsTracker.getLongitude();
        }

        geoPoint = new ParseGeoPoint();
        geoPoint.setLatitude(latitude);
        geoPoint.setLongitude(longitude);

        // Viewgroup to add images
        viewGroupOption = (ViewGroup) findViewById(R.id.viewGroupOption);

        // Edittext
        editCreateMiberix = (EditText) findViewById(R.id.editCreateMiberix);
        editOption1 = (EditText) findViewById(R.id.editOption1);
        editOption2 = (EditText) findViewById(R.id.editOption2);

        rbgMiberixOption = (RadioGroup) findViewById(R.id.rbgMiberixOption);
        rbgMiberixType = (RadioGroup) findViewById(R.id.rbgMiberixType);

        radioText = (RadioButton) findViewById(R.id.radioText);
        radioImage = (RadioButton) findViewById(R.id.radioImage);

        linearLayoutText = (LinearLayoutCompat) findViewById(R.id.linearLayoutText);

        // Applies the initial checked state from the layout, mirroring the radio listener below.
        // In text mode the image lists are not created here; they appear only once image mode is
        // entered.
        if (radioText.isChecked()) {
            linearLayoutText.setVisibility(View.VISIBLE);
            viewGroupOption.setVisibility(View.GONE);
            selectedOption = 1;
        } else {
            selectedOption = 2;
            linearLayoutText.setVisibility(View.GONE);
            viewGroupOption.setVisibility(View.VISIBLE);

            // Two null placeholders make setImageViewLayout draw two empty slots. The create check
            // later requires each of them to be filled.
            imageParseFileList = new ArrayList<>();
            imageParseFileList.add(null);
            imageParseFileList.add(null);

            imageBitmapList = new ArrayList<>();
            imageBitmapList.add(null);
            imageBitmapList.add(null);

            setImageViewLayout();
        }

        spinnerCategory = (Spinner) findViewById(R.id.spinnerCategory);

        // Every switch into image mode recreates both lists, which drops any images picked
        // earlier. Switching to text only hides the image row and leaves the lists as they are.
        rbgMiberixOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.radioText:
                        selectedOption = 1;
                        linearLayoutText.setVisibility(View.VISIBLE);
                        viewGroupOption.setVisibility(View.GONE);
                        break;

                    case R.id.radioImage:
                        selectedOption = 2;
                        linearLayoutText.setVisibility(View.GONE);
                        viewGroupOption.setVisibility(View.VISIBLE);

                        imageParseFileList = new ArrayList<>();
                        imageParseFileList.add(null);
                        imageParseFileList.add(null);

                        imageBitmapList = new ArrayList<>();
                        imageBitmapList.add(null);
                        imageBitmapList.add(null);
                        setImageViewLayout();
                        break;
                }
            }
        });

        // Keeps the soft keyboard closed when the screen opens, even though it has several
        // EditTexts.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Both queries run in the background and do not depend on each other. The category query
        // shows a progress dialog only when the cache is empty.
        apiCallGetCategories();
        apiCallGetInstallationIds();
    }

    /**
     * Rebuilds the whole image row from imageBitmapList after every change. It draws one tappable
     * slot per entry, at least two, plus a trailing add tile while fewer than nine entries exist.
     * Rebuilding keeps each view's tag equal to its list index.
     */
    private void setImageViewLayout() {

        viewGroupOption.removeAllViews();

        // Show two default view
        int REPEAT = imageBitmapList.size() > 2 ? imageBitmapList.size() : 2;

        for (int i = 0; i < REPEAT; i++) {
            final View viewImage = LayoutInflater.from(this).inflate(R.layout.view_image, null);
            // The tag is the slot's list index. The delete and slot click handlers read it to know
            // which entry they act on.
            viewImage.setTag(i);

            ImageView imageView = (ImageView) viewImage.findViewById(R.id.imageOption);
            imageView.getLayoutParams().width = widthOption;
            imageView.getLayoutParams().height = widthOption;
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            ImageView imageDelete = (ImageView) viewImage.findViewById(R.id.image_delete);

            // The size check guards slots drawn beyond the list's end. Only non-null slots show
            // their bitmap and a delete button.
            if (imageBitmapList.size() > i && imageBitmapList.get(i) != null) {
                imageDelete.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(imageBitmapList.get(i));
            } else {
                imageDelete.setVisibility(View.GONE);
            }

            imageDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int remove = (int) viewImage.getTag();
                    Log.e("imageDelete", "item: " + remove);

                    // With only the two fixed slots, deleting one clears it to null so two slots
                    // remain. Otherwise the entry is removed and later slots shift down. For
                    // example, deleting index 1 from four entries leaves three, and the old index
                    // 2 becomes index 1.
                    if (remove < 2 && imageBitmapList.size() == 2) {
                        imageBitmapList.set(remove, null);
                        imageParseFileList.set(remove, null);
                    } else {
                        imageBitmapList.remove(remove);
                        imageParseFileList.remove(remove);
                    }

                    setImageViewLayout();
                }
            });

            viewImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a slot replaces that entry. An index past the list's end becomes -1,
                    // so the cropped image is appended instead.
                    imageOptionPosition = (int) viewImage.getTag();
                    if (imageOptionPosition > imageBitmapList.size() - 1) {
                        imageOptionPosition = -1;
                    }

                    // Check if permisson is granted then only call to method
                    if (ActivityCompat.checkSelfPermission(baseActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        mUtilityManager.showImagePickerDialog(CAMERA_CLICK, GALLERY_CLICK, LINK_CLICK);
                    } else {
                        requestStoragePermission();
                    }
                }
            });

            viewGroupOption.addView(viewImage);
        }

        // The add tile disappears at exactly nine entries. Since appends only start from this
        // tile, the list never grows past nine.
        if (imageBitmapList.size() != 9) {
            final View viewImage = LayoutInflater.from(this).inflate(R.layout.view_image, null);

            ImageView imageView = (ImageView) viewImage.findViewById(R.id.imageOption);
            imageView.getLayoutParams().width = widthOption;
            imageView.getLayoutParams().height = widthOption;
            imageView.setImageResource(android.R.drawable.ic_input_add);

            viewImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A new slot is only allowed once every existing slot holds an image. For
                    // example, [bitmap, null] shows the message instead of opening the picker.
                    boolean isPick = true;
                    for (int i = 0; i < imageBitmapList.size(); i++) {
                        if (imageBitmapList.get(i) == null) {
                            isPick = false;
                            break;
                        }
                    }

                    if (isPick && imageBitmapList.size() > 0) {
                        Log.e("list", "add" + imageBitmapList.size());
                        // -1 tells the crop result to append rather than replace.
                        imageOptionPosition = -1;
                        // Check if permisson is granted then only call to method
                        if (ActivityCompat.checkSelfPermission(baseActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                                ActivityCompat.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            mUtilityManager.showImagePickerDialog(CAMERA_CLICK, GALLERY_CLICK, LINK_CLICK);
                        } else {
                            requestStoragePermission();
                        }
                    } else {
                        Log.e("list", "empty");
                        mUtilityManager.showMessage("Add first all option then after you can able to new option.");
                    }
                }
            });

            viewGroupOption.addView(viewImage);
        }

        Log.e("Total ", "add: " + imageBitmapList.size());
    }

    /**
     * Uses the categories cached in GlobalContext when present. Otherwise it queries the
     * "Category" class, reads each row's "Name", caches the list and binds the spinner. On a query
     * error the spinner gets no adapter.
     */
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
                        for (ParseObject parseObject : list) {
                            listCategory.add(parseObject.getString("Name"));
                        }

                        GlobalContext.setCategories(listCategory);

                        mAdapterCategory = new ArrayAdapter<>(baseActivity, R.layout.row_spinner, listCategory);
                        mAdapterCategory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerCategory.setAdapter(mAdapterCategory);
                    }
                }
            });
        } else {
            // Appends the cached names to listCategory, which starts empty here, then binds the
            // spinner to it.
            listCategory.addAll(GlobalContext.getCategories());
            mAdapterCategory = new ArrayAdapter<>(baseActivity, R.layout.row_spinner, listCategory);
            mAdapterCategory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerCategory.setAdapter(mAdapterCategory);
        }
    }

    /**
     * Two chained queries. The first finds "Follow" rows whose "ToUser" is the current user's
     * objectId (the followers) and collects their "FromUser" strings. The second loads the users with those
     * objectIds and collects the objectId of each one's "InstallationKey" object.
     */
    private void apiCallGetInstallationIds() {
        listInstallationIds = new ArrayList<>();

        ParseQuery<ParseObject> queryFollow = ParseQuery.getQuery("Follow");
        queryFollow.whereEqualTo("ToUser", GlobalContext.getCurrentUser().getObjectId());
        queryFollow.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                // The branch depends on whether the list is null, not on whether e is set.
                if (list != null) {
                    List<String> listUser = new ArrayList<>();
                    for (ParseObject object : list) {
                        listUser.add(object.getString("FromUser"));
                    }

                    ParseQuery<ParseUser> query = ParseUser.getQuery();
                    query.whereContainedIn("objectId", listUser);
                    query.findInBackground(new FindCallback<ParseUser>() {
                        @Override
                        public void done(List<ParseUser> list, ParseException e) {

                            if (e == null) {
                                Log.e(TAG, "list: " + list.size());
                                for (ParseUser user : list) {
                                    // The pointer is cast to ParseInstallation. Only its objectId
                                    // is kept, for GlobalContext.SendPush.
                                    ParseInstallation parseInstallation = (ParseInstallation) user.getParseObject("InstallationKey");
                                    listInstallationIds.add(parseInstallation.getObjectId());
                                }
                                Log.e(TAG, "Installation Ids: " + listInstallationIds.toString());
                            }
                        }
                    });
                } else {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Views with ids imageOption1 and imageOption2 get the same permission check and picker as
        // the dynamic slots. imageOptionPosition is not changed here.
        switch (view.getId()) {
            case R.id.imageOption1:
                // Check if permisson is granted then only call to method
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    mUtilityManager.showImagePickerDialog(CAMERA_CLICK, GALLERY_CLICK, LINK_CLICK);
                } else {
                    requestStoragePermission();
                }
                break;

            case R.id.imageOption2:
                // Check if permisson is granted then only call to method
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    mUtilityManager.showImagePickerDialog(CAMERA_CLICK, GALLERY_CLICK, LINK_CLICK);
                } else {
                    requestStoragePermission();
                }
                break;
        }
    }

    /**
     * Makes the output URI before starting capture and keeps it in fileUriOption. The camera
     * result branch reads it from there.
     */
    View.OnClickListener CAMERA_CLICK = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isDeviceSupportCamera()) {
                boolCamera = true;
                fileUriOption = Image.getOutputMediaFileUri(DIRECTORY_NAME, CONTEXT_MENU_USE_CAMERA);
                Image.captureImage(baseActivity, fileUriOption, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
            } else {
                // The snackbar is anchored to the currently focused view rather than
                // coordinatorLayout.
                Snackbar snackbar = Snackbar.make(getWindow().getCurrentFocus(), "Sorry! Your device doesn't support camera.", Snackbar.LENGTH_LONG)
                        .setAction("Action", null);

                snackbar.show();
            }
        }
    };

    /**
     * The chosen image's URI arrives in the result intent under GALLERY_SELECT_IMAGE_REQUEST_CODE.
     */
    View.OnClickListener GALLERY_CLICK = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolCamera = false;
            Image.pickImage(baseActivity, GALLERY_SELECT_IMAGE_REQUEST_CODE);
        }
    };


    View.OnClickListener LINK_CLICK = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Sends the current slot index along. LinkActivity returns it as "selectedImage", and
            // onActivityResult restores imageOptionPosition from it.
            startActivityForResult(new Intent(baseActivity, LinkActivity.class).putExtra("selectedImage", imageOptionPosition), PICK_LINK);
            baseActivity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    };

    /**
     * Convert Image file to URI
     *
     * @param context
     * @param imageFile A File object pointing to the original image
     * @return A Uri pointing to the image
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        // Looks up a MediaStore image row whose DATA column equals the file's absolute path. If a
        // row is found it returns EXTERNAL_CONTENT_URI with that row's id appended; id 42 gives
        // ".../images/media/42". If there is no row but the file exists, it inserts one and
        // returns the insert's URI. Otherwise it returns null.
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * If the user has declined before, an indefinite snackbar explains why and its OK button
     * repeats the request. Otherwise the request is made at once. Both paths answer in
     * onRequestPermissionsResult with REQUEST_STORAGE.
     */
    private void requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            Snackbar.make(coordinatorLayout, "Storage access is required for app", Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(CreateMiberixActivity.this, PERMISSIONS_STORAGE, REQUEST_STORAGE);
                        }
                    }).show();
        } else {
            // Storage permissions have not been granted yet. Request them directly.
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // On grant the picker opens straight away, so the user need not tap the slot again. The
        // imageOptionPosition set before the request still applies.
        if (requestCode == REQUEST_STORAGE) {
            // Request for storage permission.
            if (PermissionUtil.verifyPermissions(grantResults)) {
                // Storage permissions were granted. Show dialog.
                mUtilityManager.showImagePickerDialog(CAMERA_CLICK, GALLERY_CLICK, LINK_CLICK);
            } else {
                // Permissions were not granted. Show message.
                Snackbar.make(coordinatorLayout, "Permission not granted, Please try again.", Snackbar.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Checks only that the device reports a camera feature. CAMERA_CLICK falls back to a snackbar
     * when it is missing.
     */
    private boolean isDeviceSupportCamera() {
        if (getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    /**
     * Downloads the image at a linked URL into a fixed temp file on a background thread. It then
     * registers the file with MediaStore and starts the square crop, just as the gallery and
     * camera paths do.
     */
    private class urlDownload extends AsyncTask<String, Void, String> {

        String url;
        File fileDownload;

        @Override
        protected void onPreExecute() {
            // Showing progress dialog
            mUtilityManager.showProgressDialog(getString(R.string.loading), false);

            // mkdir creates only the last folder of StaticUtils.storageDir, so the parent folders
            // must already exist.
            File fileDir = new File(StaticUtils.storageDir);
            if (!fileDir.exists()) {
                fileDir.mkdir();
            }

            fileDownload = new File(fileDir, "temp_picture.png");

            // The old temp file is deleted first. That way the exists() check in onPostExecute
            // only succeeds when this download wrote a file.
            if (fileDownload.exists()) {
                fileDownload.delete();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            url = params[0];
            try {
                URL u = new URL(url);
                URLConnection conn = u.openConnection();
                // The buffer is sized from the Content-Length header and filled exactly. An
                // unknown length of -1 makes the allocation throw. That is caught, no file is
                // written, and onPostExecute reports an invalid link.
                int contentLength = conn.getContentLength();

                DataInputStream stream = new DataInputStream(u.openStream());

                byte[] buffer = new byte[contentLength];
                stream.readFully(buffer);
                stream.close();

                DataOutputStream fos = new DataOutputStream(new FileOutputStream(fileDownload));
                fos.write(buffer);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The task's result is not used. onPostExecute decides only by whether the temp file
            // exists.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Removing progress dialog
            mUtilityManager.dismissProgressDialog();
            if (fileDownload.exists()) {

                // The crop screen is given the file's own Uri: the media store refuses a row
                // with a file path (_data) since Android 10, so getImageContentUri cannot be used.
                fileUriOption = Uri.fromFile(fileDownload);
                filePathOption = Image.getPath(baseActivity, fileUriOption);

                if (fileUriOption != null) {

                    Log.d(TAG, " Uri : " + String.valueOf(fileUriOption));
                    Log.d(TAG, " Path : " + filePathOption);

                    cropUriOption = Image.getOutputMediaFileUri(DIRECTORY_NAME, CONTEXT_MENU_USE_CAMERA);
                    cropPathOption = cropUriOption.getPath();

                    // The cropped image is delivered back to onActivityResult under request code
                    // 300.
                    Image.crop(fileUriOption, cropUriOption).asSquare().start(CreateMiberixActivity.this);
                }

            } else {
                // Show message
                mUtilityManager.showMessage("You have enter invalid link!");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == GALLERY_SELECT_IMAGE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The gallery returns the chosen image's URI in the intent data. The path is read
                // from it for logging.
                fileUriOption = data.getData();
                filePathOption = Image.getPath(baseActivity, fileUriOption);

                if (fileUriOption != null) {

                    Log.d(TAG, " Uri : " + fileUriOption);
                    Log.d(TAG, " Path : " + filePathOption);

                    cropUriOption = Image.getOutputMediaFileUri(DIRECTORY_NAME, CONTEXT_MENU_USE_CAMERA);
                    cropPathOption = cropUriOption.getPath();

                    Image.crop(fileUriOption, cropUriOption).asSquare().start(CreateMiberixActivity.this);

                }
            }
        } else if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {

                // This branch does not read the result intent. It relies on fileUriOption, which
                // CAMERA_CLICK set before capture.
                filePathOption = Image.getPath(baseActivity, fileUriOption);

                if (fileUriOption != null) {

                    Log.d(TAG, " Uri : " + fileUriOption);
                    Log.d(TAG, " Path : " + filePathOption);

                    cropUriOption = Image.getOutputMediaFileUri(DIRECTORY_NAME, CONTEXT_MENU_USE_CAMERA);
                    cropPathOption = cropUriOption.getPath();

                    Image.crop(fileUriOption, cropUriOption).asSquare().start(CreateMiberixActivity.this);
                }
            }
        } else if (requestCode == PICK_LINK) {
            if (resultCode == Activity.RESULT_OK) {

                // Restores the slot index from the round trip, because this activity's field may
                // have changed meanwhile. -1 means append.
                imageOptionPosition = data.getIntExtra("selectedImage", -1);

                String imageLink = data.getStringExtra("Url");
                if (imageLink.length() == 0) {
                    mUtilityManager.showMessage("Please enter link first!");
                } else {
                    Log.e(TAG, "Link: " + imageLink);

                    // Only strings matching Android's WEB_URL pattern are downloaded. Others show
                    // the invalid-link message.
                    if (Patterns.WEB_URL.matcher(imageLink).matches()) {
                        new urlDownload().execute(imageLink);
                    } else {
                        mUtilityManager.showMessage("You have enter invalid link!");
                    }
                }
            }
        } else if (requestCode == Image.REQUEST_CROP) {
            // Result of the crop screen
            if (resultCode == Activity.RESULT_OK) {

                // Crop screen result, request code 300. It uses cropUriOption and cropPathOption,
                // which were saved when the crop was started.
                Log.d(TAG, " Uri : " + cropUriOption);
                Log.d(TAG, " Path : " + cropPathOption);

                // Scales the cropped file to 300 x 300 using CROP scaling. boolCamera tells the
                // helper which source the image came from.
                Bitmap optionBitmap = StaticUtils.getResizeImage(baseActivity, 300, 300, ScalingUtilities.ScalingLogic.CROP, boolCamera, cropPathOption, cropUriOption);

                // A position of -1 appends a new slot. Otherwise the entry at that index is
                // replaced, so the two lists stay aligned.
                if (imageOptionPosition == -1) {
                    imageBitmapList.add(optionBitmap);
                } else {
                    imageBitmapList.set(imageOptionPosition, optionBitmap);
                }

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 does not change the output.
                optionBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);

                byte[] byteArray = byteArrayOutputStream.toByteArray();
                final ParseFile parseFile = new ParseFile(byteArray);
                // The upload starts without waiting or a callback. The ParseFile is kept in the
                // list at once and later attached to the Miberix object.
                parseFile.saveInBackground();

                if (imageOptionPosition == -1) {
                    imageParseFileList.add(parseFile);
                } else {
                    imageParseFileList.set(imageOptionPosition, parseFile);
                }

                // Redraws the row so the new bitmap and its delete button show, and the add tile
                // shows if fewer than nine entries remain.
                setImageViewLayout();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_done:
                mUtilityManager.hideSoftKeyboard();
                apiCallCreateMiberix();
                break;
        }

        // Falls through to the base class so other items, such as home/up, are still handled
        // there.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks run in order: the question, then the options for the chosen mode, then the category,
     * then connectivity. The first failure returns without saving. Only then are the remaining
     * fields filled and the object saved in the background.
     */
    private void apiCallCreateMiberix() {

        final ParseObject parseObjectMiberix = new ParseObject("Miberix");
        parseObjectMiberix.put("PostBy", GlobalContext.getCurrentUser());

        // On failure only the question field shakes and gets an error. Option fields are checked
        // only after the question passes.
        boolean boolCreateMiberix = mUtilityManager.isValidText(editCreateMiberix);

        if (!boolCreateMiberix) {
            Animation shake = AnimationUtils.loadAnimation(baseActivity, R.anim.shake);
            editCreateMiberix.startAnimation(shake);
            editCreateMiberix.setError("Please enter Miberix first.");
            editCreateMiberix.requestFocus();
        } else {
            if (selectedOption == 1) {

                parseObjectMiberix.put("OptionOfQuestion", "Text");

                boolean boolOption1 = mUtilityManager.isValidText(editOption1);
                boolean boolOption2 = mUtilityManager.isValidText(editOption2);

                // When both options are empty, only option 1 is flagged. Option 2 gets its error
                // after option 1 is filled.
                if (!boolOption1 || !boolOption2) {
                    Animation shake = AnimationUtils.loadAnimation(baseActivity, R.anim.shake);

                    if (!boolOption1) {
                        editOption1.startAnimation(shake);
                        editOption1.setError("Please enter Option 1 first.");
                        editOption1.requestFocus();
                    } else if (!boolOption2) {
                        editOption2.startAnimation(shake);
                        editOption2.setError("Please enter Option 2 first.");
                        editOption2.requestFocus();
                    }

                    return;
                } else {

                    parseObjectMiberix.put("Text1", editOption1.getText().toString().trim());
                    parseObjectMiberix.put("Text2", editOption2.getText().toString().trim());
                }

            } else if (selectedOption == 2) {

                parseObjectMiberix.put("OptionOfQuestion", "Image");

                // Any null slot aborts the save. Index i maps to "Option(i+1)", set to an empty
                // list, and to "Image(i+1)", the slot's ParseFile. Three images fill Option1 to
                // Option3 and Image1 to Image3. The switch covers indexes 0 to 8, the same as the
                // nine-slot cap.
                for (int i = 0; i < imageBitmapList.size(); i++) {

                    if (imageBitmapList.get(i) == null) {
                        mUtilityManager.showAlertDialog(getString(R.string.app_name), "Please select images first!", getString(R.string.ok));
                        return;
                    } else {

                        switch (i) {
                            case 0:
                                parseObjectMiberix.put("Option1", new ArrayList<String>());
                                parseObjectMiberix.put("Image1", imageParseFileList.get(i));
                                break;
                            case 1:
                                parseObjectMiberix.put("Option2", new ArrayList<String>());
                                parseObjectMiberix.put("Image2", imageParseFileList.get(i));
                                break;
                            case 2:
                                parseObjectMiberix.put("Option3", new ArrayList<String>());
                                parseObjectMiberix.put("Image3", imageParseFileList.get(i));
                                break;
                            case 3:
                                parseObjectMiberix.put("Option4", new ArrayList<String>());
                                parseObjectMiberix.put("Image4", imageParseFileList.get(i));
                                break;
                            case 4:
                                parseObjectMiberix.put("Option5", new ArrayList<String>());
                                parseObjectMiberix.put("Image5", imageParseFileList.get(i));
                                break;
                            case 5:
                                parseObjectMiberix.put("Option6", new ArrayList<String>());
                                parseObjectMiberix.put("Image6", imageParseFileList.get(i));
                                break;
                            case 6:
                                parseObjectMiberix.put("Option7", new ArrayList<String>());
                                parseObjectMiberix.put("Image7", imageParseFileList.get(i));
                                break;
                            case 7:
                                parseObjectMiberix.put("Option8", new ArrayList<String>());
                                parseObjectMiberix.put("Image8", imageParseFileList.get(i));
                                break;
                            case 8:
                                parseObjectMiberix.put("Option9", new ArrayList<String>());
                                parseObjectMiberix.put("Image9", imageParseFileList.get(i));
                                break;
                        }
                    }
                }
            }

            // With no category listed (the query failed or found none) the spinner has no item.
            if (spinnerCategory.getSelectedItem() == null) {
                mUtilityManager.showAlertDialog(getString(R.string.app_name), "Please select category first!", getString(R.string.ok));
                return;
            }

            // Connectivity is checked after validation, so form errors show even when offline. It
            // is checked before the progress dialog opens.
            if (!mUtilityManager.checkInternetConnection()) {
                mUtilityManager.showAlertDialog(getString(R.string.app_name), getString(R.string.error_internet), getString(R.string.ok));
                return;
            }

            mUtilityManager.showProgressDialog(getString(R.string.loading), false);

            parseObjectMiberix.put("Question", editCreateMiberix.getText().toString().trim());
            parseObjectMiberix.put("PostLocation", geoPoint);

            // The same empty list instance is used for both "Like" and "Comment".
            List<String> listBlank = new ArrayList<>();

            parseObjectMiberix.put("Like", listBlank);
            parseObjectMiberix.put("Comment", listBlank);
            // The spinner's current text is saved as the category name.
            parseObjectMiberix.put("Category", spinnerCategory.getSelectedItem().toString());
            parseObjectMiberix.put("TotalVote", 0);

            // The radio id radioPrivate is saved as "Anonymous". Any other choice is saved as
            // "Public".
            if (rbgMiberixType.getCheckedRadioButtonId() == R.id.radioPrivate) {
                parseObjectMiberix.put("TypeOfMiberix", "Anonymous");
            } else {
                parseObjectMiberix.put("TypeOfMiberix", "Public");
            }

            parseObjectMiberix.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    // Dismiss Progress dialog
                    mUtilityManager.dismissProgressDialog();

                    // The progress dialog is closed on both success and failure. On failure the
                    // activity stays open with the error message.
                    if (e == null) {
                        // Counts successful creations in preferences under "Message". The first
                        // two show the 48-hour notice and raise the count from 0 to 1, then 1 to
                        // 2. From the third on, the shorter toast is shown.
                        int messageCount = SharedPreferences.getInt("Message", 0);
                        if (messageCount >= 2) {
                            // Show message
                            Toast.makeText(baseActivity, "Your miberix is created.", Toast.LENGTH_LONG).show();
                        } else {
                            messageCount++;
                            SharedPreferencesEditor.putInt("Message", messageCount);
                            SharedPreferencesEditor.commit();

                            // Show message
                            Toast.makeText(baseActivity, "Your miberix is created and it will be delete after 48 hours.", Toast.LENGTH_LONG).show();
                        }

                        // Pushes only when the follower installation ids have already loaded.
                        if (listInstallationIds.size() > 0) {
                            String message = GlobalContext.getCurrentUser().get("FullName") + " has created new post.";
                            // Send a push notification
                            GlobalContext.SendPush(listInstallationIds, message);
                        }

                        // The analytics event records the user's email and the question text.
                        Bundle bundle = new Bundle();
                        bundle.putString("User", GlobalContext.getCurrentUser().getEmail());
                        bundle.putString("Question", editCreateMiberix.getText().toString().trim());
                        GlobalContext.getAnalytics().logEvent("Create Miberix", bundle);

                        // Broadcasts "UpdateData" with UPDATE set to true before finishing.
                        // Receivers elsewhere can use it to refresh their data.
                        Intent intent = new Intent("UpdateData");
                        intent.putExtra("UPDATE", true);
                        sendBroadcast(intent);

                        finish();
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } else {
                        // Show alert dialog
                        mUtilityManager.showAlertDialog(getString(R.string.app_name), "Error: " + e.getMessage(), getString(R.string.ok));
                    }
                }
            });
        }
    }
}
