/*
 * Tests sign-up with native graphics so that picture files hold real pixels. The first test goes
 * from login to register, changes the country through its search dialog, and picks a gallery photo
 * through the permission, picker, crop and upload steps. It then signs up and reads the user back
 * from the server to check every field and a 300 x 300 profile picture. The second test walks the
 * field errors in order and ends with the server's error for a taken e-mail. The helpers are
 * public static so other tests can reuse them.
 */
package com.miberix.authentication;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.LinearLayout;

import com.miberix.AppTest;
import com.miberix.R;
import com.miberix.main.MainActivity;
import com.parse.ParseFile;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import static com.miberix.authentication.LoginActivityTest.alertMessage;
import static com.miberix.authentication.LoginActivityTest.error;
import static com.miberix.authentication.LoginActivityTest.lastEvent;
import static com.miberix.authentication.LoginActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterActivityTest extends AppTest {

    @Test
    public void signUpWithCountryAndGalleryPhotoCreatesUser() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.textRegister).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started(login, RegisterActivity.class)).setup().get();
        // Defaults expected before any choice; searching "fran" must leave exactly one country,
        // and its dial code replaces +1.
        assertEquals("United States", text(register, R.id.editCountry));
        assertEquals("+1", text(register, R.id.editPhoneCode));
        pickCountry(register, "fran", "France");
        assertEquals("+33", text(register, R.id.editPhoneCode));

        register.findViewById(R.id.imageUser).performClick();
        // Tapping the photo first asks for storage permission with request code 0; the picker is
        // expected only after the grant.
        assertEquals(0, shadowOf(register).getLastRequestedPermission().requestCode);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // The grant is recorded on the shadow application so later permission checks pass, and the
        // result is then handed to the activity directly, as the system would after the user
        // answers.
        shadowOf(register.getApplication()).grantPermissions(storage);
        register.onRequestPermissionsResult(0, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Item 1 is the gallery. A 400 x 500 source gives a 400 x 400 crop, and assertProfile300
        // later expects the stored picture at 300 x 300.
        choosePhoto(register, 1, 400, 500);

        // A random 8-character suffix keeps the address unused on a server that is reused across
        // runs.
        String email = "nora" + UUID.randomUUID().toString().substring(0, 8) + "@test.miberix";
        ((EditText) register.findViewById(R.id.editPhone)).setText("5551234");
        fill(register, "Nora Reg", email, "secret1", "secret1");
        // The screen finishes only after sign-up succeeds on the server.
        waitUntil(register::isFinishing);
        started(register, MainActivity.class);
        assertEquals("sign_up", lastEvent());

        // Fetching reads the server's copy, so the checks see what was saved rather than local
        // fields.
        ParseUser user = fetch(ParseUser.getCurrentUser());
        assertEquals(email, user.getEmail());
        assertEquals("Nora Reg", user.getString("FullName"));
        assertEquals("France", user.getString("Country"));
        assertEquals("FR", user.getString("CountryCode"));
        assertEquals("+33", user.getString("DialCode"));
        assertEquals("5551234", user.getString("Phone"));
        // BlockUsers must be saved as an empty list, not left missing.
        assertTrue(user.getList("BlockUsers").isEmpty());
        assertNotNull(user.getParseObject("InstallationKey"));
        assertProfile300(user);
    }

    @Test
    public void eachCheckShowsItsErrorAndTakenEmailShowsServerError() throws Exception {
        // The address is registered and then signed out, so the register screen opens signed-out
        // and the last step collides with it.
        String taken = newUser("Taken").getEmail();
        ParseUser.logOut();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each call fills the form and taps Sign up again, adding what the last error asked for.
        // For an empty e-mail, the expected error is the hint_email_address string, not an error_
        // string.
        fill(register, "", "", "", "");
        assertEquals(register.getString(R.string.error_enter_full_name), error(register, R.id.textInputLayoutFullName));
        fill(register, "Omar", "", "", "");
        assertEquals(register.getString(R.string.hint_email_address), error(register, R.id.textInputLayoutEmail));
        fill(register, "Omar", "omar@x", "", "");
        assertEquals(register.getString(R.string.error_enter_valid_email_address), error(register, R.id.textInputLayoutEmail));
        fill(register, "Omar", taken, "", "");
        assertEquals(register.getString(R.string.error_enter_password), error(register, R.id.textInputLayoutPassword));
        fill(register, "Omar", taken, "secret1", "");
        assertEquals(register.getString(R.string.error_enter_confirm_password), error(register, R.id.textInputLayoutConfirmPassword));
        fill(register, "Omar", taken, "secret1", "secret2");
        assertEquals(register.getString(R.string.error_enter_valid_confirm_password), error(register, R.id.textInputLayoutConfirmPassword));
        // Every local check passes, so the server rejects the duplicate username and the screen
        // stays open.
        fill(register, "Omar", taken, "secret1", "secret1");
        assertEquals("Error: Account already exists for this username.", alertMessage());
        assertTrue(!register.isFinishing());
    }

    /** Types into the fields and taps Sign up. */
    private static void fill(Activity register, String name, String email, String password, String confirm) {
        ((EditText) register.findViewById(R.id.editFullName)).setText(name);
        ((EditText) register.findViewById(R.id.editEmail)).setText(email);
        ((EditText) register.findViewById(R.id.editPassword)).setText(password);
        ((EditText) register.findViewById(R.id.editConfirmPassword)).setText(confirm);
        // The tap comes after all four fields are set, so a single click validates the whole form.
        register.findViewById(R.id.buttonSignup).performClick();
    }

    /**
     * Works for any TextView, EditText included; another view type makes the cast throw.
     */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the country field, searches in the dialog and picks the one match. */
    public static void pickCountry(Activity activity, String search, String name) {
        // An ACTION_UP touch at 0,0 is dispatched instead of a click, since the country field is
        // expected to open its dialog on touch.
        activity.findViewById(R.id.editCountry).dispatchTouchEvent(
                MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is expected to hold the search box at child 0 and the result list at
        // child 1; the text is set before the list's count is read.
        LinearLayout layout = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) layout.getChildAt(0)).setText(search);
        ListView list = (ListView) layout.getChildAt(1);
        assertEquals(1, list.getAdapter().getCount());
        // Clicks position 0 with a null view and id 0; this must fill the country field and close
        // the dialog.
        list.performItemClick(null, 0, 0);
        assertEquals(name, text(activity, R.id.editCountry));
        assertTrue(!dialog.isShowing());
    }

    /**
     * Picks item (0 camera, 1 gallery) in the picker dialog, hands back a width x height PNG as the
     * camera's or gallery's result, then writes the cropped file where the crop screen was told to and
     * returns its result under request 300; waits for the upload's progress dialog to close.
     */
    public static void choosePhoto(Activity activity, int item, int width, int height) throws Exception {
        // Clicks the item in the picker dialog, which is the latest alert.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // The camera or gallery request is the next activity the app started for a result.
        Intent source = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri picture;
        // For the camera, the app names the output file in EXTRA_OUTPUT, so the picture is written
        // there and OK returns no data. For the gallery, a temp file is made and its URI is
        // returned as the result's data.
        if (item == 0) {
            picture = source.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            writePng(new File(picture.getPath()), width, height);
            shadowOf(activity).receiveResult(source, Activity.RESULT_OK, null);
        } else {
            File file = File.createTempFile("gallery", ".png");
            writePng(file, width, height);
            picture = Uri.fromFile(file);
            shadowOf(activity).receiveResult(source, Activity.RESULT_OK, new Intent().setData(picture));
        }
        // After the source result, the app is expected to start a crop request on that same
        // picture URI.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(picture, crop.getData());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop is a square of the shorter side, so 400 x 500 becomes 400 x 400. It is written
        // to the path from the crop request's EXTRA_OUTPUT, and that URI is returned in the result
        // too.
        writePng(new File(output.getPath()), Math.min(width, height), Math.min(width, height));
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        // The latest dialog is the upload's progress dialog; if it never closes, waitUntil fails
        // after 20 seconds.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    public static void writePng(File file, int width, int height) throws Exception {
        // A solid red fill makes the centre pixel predictable after any resize.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // Overwrites any existing file at that path.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The user's Profile file on the server is the 300 x 300 picture. */
    public static void assertProfile300(ParseUser user) throws Exception {
        // getData blocks while the file's bytes are downloaded from the server.
        ParseFile profile = user.getParseFile("Profile");
        byte[] data = profile.getData();
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        assertEquals(300, bitmap.getWidth());
        assertEquals(300, bitmap.getHeight());
        // Pixel 150,150 is the centre of the 300 x 300 picture and must still be the red that
        // writePng drew.
        assertEquals(Color.RED, bitmap.getPixel(150, 150));
    }
}
