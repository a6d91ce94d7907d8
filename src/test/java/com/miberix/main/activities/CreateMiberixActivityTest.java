/*
 * Drives CreateMiberixActivity end to end. The screen is reached through the main screen's centre
 * button and posts are read back from the Miberix class by PostBy. One test covers a text post
 * with category and privacy, and another covers the form checks that must block saving. The image
 * flows run the camera, gallery and link pickers and play the crop screen. Each crop writes a
 * solid-colour PNG into the crop intent's output file and returns RESULT_OK.
 */
package com.miberix.main.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.miberix.AppTest;
import com.miberix.GlobalContext;
import com.miberix.R;
import com.miberix.authentication.LoginActivity;
import com.miberix.main.MainActivity;
import com.miberix.utils.StaticUtils;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreateMiberixActivityTest extends AppTest {

    /** Taps the bottom bar's centre "+" on the started app and returns the screen it opens. */
    static Intent tapCentreButton() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets queued main-looper work finish so the bottom bar is fully laid out before its
        // children are counted.
        idle();
        LinearLayout bar = main.findViewById(R.id.space);
        // Integer division picks the middle child; with 5 children, 5 / 2 = 2 is the centre one.
        bar.getChildAt(bar.getChildCount() / 2).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Fails at once if the centre tap led anywhere but the create screen, then blocks until the
     * category spinner has an adapter, so callers can set a selection.
     */
    static CreateMiberixActivity openCreate() {
        Intent intent = tapCentreButton();
        assertEquals(CreateMiberixActivity.class.getName(), intent.getComponent().getClassName());
        final CreateMiberixActivity activity = Robolectric.buildActivity(CreateMiberixActivity.class, intent).setup().get();
        waitUntil(() -> ((Spinner) activity.findViewById(R.id.spinnerCategory)).getAdapter() != null);
        return activity;
    }

    /**
     * Reads the saved posts back from the backend, so it sees only what the activity actually
     * saved.
     */
    static List<ParseObject> postsBy(ParseUser user) throws Exception {
        return ParseQuery.getQuery("Miberix").whereEqualTo("PostBy", user).find();
    }

    @Test
    public void centreButtonPostsTextVS() throws Exception {
        // No user exists yet, so the same tap must lead to the login screen first.
        assertEquals(LoginActivity.class.getName(), tapCentreButton().getComponent().getClassName());

        ParseUser user = newUser("Poster");
        CreateMiberixActivity activity = openCreate();
        Spinner spinner = activity.findViewById(R.id.spinnerCategory);
        // The spinner, the backend Category rows and GlobalContext's cached list must all hold the
        // same count.
        int categories = ParseQuery.getQuery("Category").find().size();
        assertEquals(categories, spinner.getAdapter().getCount());
        assertEquals(categories, GlobalContext.getCategories().size());

        ((EditText) activity.findViewById(R.id.editCreateMiberix)).setText("Tea or coffee?");
        ((EditText) activity.findViewById(R.id.editOption1)).setText("Tea");
        ((EditText) activity.findViewById(R.id.editOption2)).setText("Coffee");
        spinner.setSelection(2);
        // The private radio is what makes the post save as "Anonymous" further down.
        activity.findViewById(R.id.radioPrivate).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_done);
        // Saving runs in the background, so the test polls until the activity finishes.
        waitUntil(activity::isFinishing);

        assertEquals("Your miberix is created and it will be delete after 48 hours.", ShadowToast.getTextOfLatestToast());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the most recent broadcast is checked, and it must carry the UpdateData action.
        assertEquals("UpdateData", broadcasts.get(broadcasts.size() - 1).getAction());
        ParseObject vs = postsBy(user).get(0);
        assertEquals("Tea or coffee?", vs.getString("Question"));
        assertEquals("Text", vs.getString("OptionOfQuestion"));
        assertEquals("Tea", vs.getString("Text1"));
        assertEquals("Coffee", vs.getString("Text2"));
        assertEquals(spinner.getItemAtPosition(2), vs.getString("Category"));
        assertEquals("Anonymous", vs.getString("TypeOfMiberix"));
        assertEquals(0, vs.getInt("TotalVote"));
        // A delta of 0 demands a latitude of exactly 0.0.
        assertEquals(0.0, vs.getParseGeoPoint("PostLocation").getLatitude(), 0);
        assertTrue(vs.getList("Like").isEmpty());
        assertTrue(vs.getList("Comment").isEmpty());
    }

    @Test
    public void formChecksShowTheirMessagesAndSaveNothing() throws Exception {
        ParseUser user = newUser("Checker");
        CreateMiberixActivity activity = openCreate();
        EditText question = activity.findViewById(R.id.editCreateMiberix);
        EditText option1 = activity.findViewById(R.id.editOption1);
        EditText option2 = activity.findViewById(R.id.editOption2);

        // Each press of done stops at the first empty field in the order question, option 1,
        // option 2, so each error appears only after the field before it is filled.
        shadowOf(activity).clickMenuItem(R.id.action_done);
        assertEquals("Please enter Miberix first.", question.getError());
        question.setText("Which?");
        shadowOf(activity).clickMenuItem(R.id.action_done);
        assertEquals("Please enter Option 1 first.", option1.getError());
        option1.setText("One");
        shadowOf(activity).clickMenuItem(R.id.action_done);
        assertEquals("Please enter Option 2 first.", option2.getError());

        // In image mode, tapping slot 2 while slots 0 and 1 are still empty is refused with a
        // toast and no picker.
        activity.findViewById(R.id.radioImage).performClick();
        ViewGroup slots = activity.findViewById(R.id.viewGroupOption);
        slots.getChildAt(2).performClick();
        assertEquals("Add first all option then after you can able to new option.", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.action_done);
        // With no image chosen, done shows an alert dialog instead of a field error.
        assertEquals("Please select images first!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Draining queued work first makes sure no late save or finish is missed before asserting
        // that nothing happened.
        idle();
        assertFalse(activity.isFinishing());
        assertTrue(postsBy(user).isEmpty());
    }

    @Test
    public void doneBeforeAnyCategoryIsListedAsksForOne() throws Exception {
        ParseUser user = newUser("Early");
        // Not yet idled: the category query has not answered, as when it fails, so the spinner has no item.
        CreateMiberixActivity activity = Robolectric.buildActivity(CreateMiberixActivity.class).create().get();
        ((EditText) activity.findViewById(R.id.editCreateMiberix)).setText("Tea or coffee?");
        ((EditText) activity.findViewById(R.id.editOption1)).setText("Tea");
        ((EditText) activity.findViewById(R.id.editOption2)).setText("Coffee");
        // The spinner has no item, so the category check triggers even though every text field is
        // filled.
        shadowOf(activity).clickMenuItem(R.id.action_done);
        assertEquals("Please select category first!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(postsBy(user).isEmpty());
    }

    /**
     * Writes a 40 by 40 bitmap filled with one colour to a temp PNG, which serves both as a
     * gallery URI and as a crop result.
     */
    static File png(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("img", ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Taps slot (or the add tile) and picks choice 0 camera, 1 gallery, 2 link in the picker. */
    static Intent pick(Activity activity, int slot, int choice) {
        ((ViewGroup) activity.findViewById(R.id.viewGroupOption)).getChildAt(slot).performClick();
        // The picker is whichever alert dialog opened last, so the slot tap must open it before
        // this call.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(picker).clickOnItem(choice);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Plays the crop screen that the activity has just started: writes the square into its output. */
    static void crop(Activity activity, int color) throws Exception {
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.soundcloud.android.crop.CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The crop screen writes into the file named by EXTRA_OUTPUT; copying the PNG there with
        // REPLACE_EXISTING stands in for that write.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(png(color).toPath(), new File(output.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // The returned intent is empty, so the activity has to take the picture from the output
        // file and not from the result data.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    /**
     * The storage grants are needed before any image choice can write or read the temp files.
     */
    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void imageVSFromGalleryAndCameraUpToNineSlots() throws Exception {
        ParseUser user = newUser("Painter");
        grantStorage();
        // Reporting a camera makes the picker's camera choice usable.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        CreateMiberixActivity activity = openCreate();
        ((EditText) activity.findViewById(R.id.editCreateMiberix)).setText("Red or blue?");
        activity.findViewById(R.id.radioImage).performClick();
        ViewGroup slots = activity.findViewById(R.id.viewGroupOption);

        // Slot 0 from the gallery (choice 1): the result carries a file URI, and the activity then
        // starts the crop screen for it.
        Intent gallery = pick(activity, 0, 1);
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(0xffff0000))));
        crop(activity, 0xffff0000);
        // Slot 1 from the camera (choice 0): the capture result has null data, so the test writes
        // the picture into the capture intent's output file first.
        Intent camera = pick(activity, 1, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Files.copy(png(0xff0000ff).toPath(), new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        crop(activity, 0xff0000ff);
        // A filled slot shows its delete badge.
        assertEquals(View.VISIBLE, slots.getChildAt(1).findViewById(R.id.image_delete).getVisibility());

        // Choices for slots 2 to 8 add seven more images through the gallery, which grows the
        // group to nine children.
        for (int i = 2; i < 9; i++) {
            Intent add = pick(activity, i, 1);
            shadowOf(activity).receiveResult(add, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(0xff00ff00))));
            crop(activity, 0xff00ff00);
        }
        assertEquals(9, slots.getChildCount());
        // Deleting from the highest index down keeps the lower indexes valid while children are
        // removed.
        for (int i = 8; i >= 2; i--) {
            slots.getChildAt(i).findViewById(R.id.image_delete).performClick();
        }
        // Seven deletes leave three children, not two: the two filled slots plus one more.
        assertEquals(3, slots.getChildCount());

        shadowOf(activity).clickMenuItem(R.id.action_done);
        waitUntil(activity::isFinishing);
        ParseObject vs = postsBy(user).get(0);
        assertEquals("Image", vs.getString("OptionOfQuestion"));
        // Image posts keep the Option1 and Option2 lists empty and store the pictures as Image1
        // and Image2 files.
        assertTrue(vs.getList("Option1").isEmpty());
        assertTrue(vs.getList("Option2").isEmpty());
        assertNotNull(vs.getParseFile("Image1").getUrl());
        assertNotNull(vs.getParseFile("Image2").getUrl());
        // The deleted images leave no Image3 field at all.
        assertFalse(vs.has("Image3"));
        // The private radio was never tapped, so the post saves as Public.
        assertEquals("Public", vs.getString("TypeOfMiberix"));
    }

    @Test
    public void linkImageIsDownloadedAndCropped() throws Exception {
        newUser("Linker");
        grantStorage();
        final byte[] image = Files.readAllBytes(png(0xff00ffff).toPath());
        // Port 0 lets the system pick a free port, read back when the URL is built, so the test
        // has its own local image host.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pic.png", exchange -> {
            exchange.sendResponseHeaders(200, image.length);
            exchange.getResponseBody().write(image);
            exchange.close();
        });
        server.start();
        try {
            CreateMiberixActivity activity = openCreate();
            activity.findViewById(R.id.radioImage).performClick();

            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pic.png";
            // Each row is a link to type and the toast it should cause; null means a valid link
            // with no toast to check.
            String[][] tries = {{"", "Please enter link first!"}, {"not a link", "You have enter invalid link!"}, {url, null}};
            for (String[] attempt : tries) {
                // Choice 2 of slot 1's picker opens LinkActivity.
                Intent link = pick(activity, 1, 2);
                assertEquals(LinkActivity.class.getName(), link.getComponent().getClassName());
                LinkActivity linkActivity = Robolectric.buildActivity(LinkActivity.class, link).setup().get();
                ((EditText) linkActivity.findViewById(R.id.editLink)).setText(attempt[0]);
                shadowOf(linkActivity).clickMenuItem(R.id.action_done);
                // LinkActivity finishes on every attempt, valid or not, and its result code and
                // intent are handed back to the create screen by hand.
                assertTrue(linkActivity.isFinishing());
                shadowOf(activity).receiveResult(link, shadowOf(linkActivity).getResultCode(), shadowOf(linkActivity).getResultIntent());
                if (attempt[1] != null) assertEquals(attempt[1], ShadowToast.getTextOfLatestToast());
            }
            // The download runs in the background, so the test waits for the crop screen to be
            // started.
            waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
            // The downloaded bytes must land unchanged in temp_picture.png under
            // StaticUtils.storageDir.
            assertArrayEquals(image, Files.readAllBytes(new File(StaticUtils.storageDir, "temp_picture.png").toPath()));
            crop(activity, 0xff00ffff);
            ViewGroup slots = activity.findViewById(R.id.viewGroupOption);
            assertEquals(View.VISIBLE, slots.getChildAt(1).findViewById(R.id.image_delete).getVisibility());
            // Slot 0 was never filled, so its delete badge stays hidden.
            assertEquals(View.GONE, slots.getChildAt(0).findViewById(R.id.image_delete).getVisibility());
        } finally {
            // Stopping inside finally frees the port even when an assertion above fails.
            server.stop(0);
        }
    }
}
