/*
 * Covers EditProfileActivity, reached from the Profile tab's edit menu or opened directly. One
 * test checks that the form shows the stored fields and saves edits, a country chosen in the
 * dialog and a camera photo. Another checks that skipping the country dialog keeps the stored
 * country. A third checks the four counter tiles: each shows a toast at zero and opens its screen
 * once rows exist.
 */
package com.miberix.main.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.miberix.AppTest;
import com.miberix.R;
import com.miberix.authentication.LoginActivityTest;
import com.miberix.authentication.RegisterActivityTest;
import com.miberix.main.MainActivity;
import com.miberix.main.fragment.ProfileFragment;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.miberix.authentication.LoginActivityTest.alertMessage;
import static com.miberix.authentication.LoginActivityTest.started;
import static com.miberix.authentication.RegisterActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes Robolectric process bitmaps for real, which the photo check at the
 * end relies on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditProfileActivityTest extends AppTest {

    @Test
    public void editFromProfileTabSavesFieldsAndCameraPhoto() throws Exception {
        String email = newUser("Eve").getEmail();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the main screen's startup work finish before its tabs are tapped.
        idle();
        LoginActivityTest.tapTab(main, "Profile");
        assertTrue(MainActivity.fragment instanceof ProfileFragment);
        shadowOf(main).clickMenuItem(R.id.action_edit);
        // The edit menu only records a launch; started returns that intent after checking its
        // target, and it is replayed here.
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, started(main, EditProfileActivity.class)).setup().get();
        assertEquals("Eve", text(edit, R.id.editFullName));
        assertEquals(email, text(edit, R.id.editEmail));
        assertEquals("United States", text(edit, R.id.editCountry));
        assertEquals("+1", text(edit, R.id.editPhoneCode));

        // Typing "fran" and choosing France is what saves France with FR and +33 below.
        RegisterActivityTest.pickCountry(edit, "fran", "France");
        // Storage grants and a camera feature are both required before the photo chooser's camera
        // path can run.
        shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(edit.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        edit.findViewById(R.id.imageUser).performClick();
        RegisterActivityTest.choosePhoto(edit, 0, 600, 400);
        ((EditText) edit.findViewById(R.id.editFullName)).setText("Eve Two");
        ((EditText) edit.findViewById(R.id.editPhone)).setText("777");
        edit.findViewById(R.id.buttonUpdate).performClick();
        // A successful update is confirmed by an alert dialog, not a toast.
        assertEquals(edit.getString(R.string.success_update), alertMessage());

        ParseUser user = fetch(ParseUser.getCurrentUser());
        assertEquals("Eve Two", user.getString("FullName"));
        assertEquals("France", user.getString("Country"));
        assertEquals("FR", user.getString("CountryCode"));
        assertEquals("+33", user.getString("DialCode"));
        assertEquals("777", user.getString("Phone"));
        RegisterActivityTest.assertProfile300(user);
    }

    @Test
    public void updateWithoutTheCountryDialogKeepsTheStoredCountry() throws Exception {
        // The country is written straight to the user, so the update must keep it when the country
        // dialog is never used.
        ParseUser me = newUser("Fay");
        me.put("Country", "France");
        me.put("CountryCode", "FR");
        me.put("DialCode", "+33");
        me.save();
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.editFullName)).setText("Fay Two");
        edit.findViewById(R.id.buttonUpdate).performClick();
        assertEquals(edit.getString(R.string.success_update), alertMessage());

        ParseUser user = fetch(me);
        assertEquals("Fay Two", user.getString("FullName"));
        assertEquals("France", user.getString("Country"));
        assertEquals("FR", user.getString("CountryCode"));
        assertEquals("+33", user.getString("DialCode"));
    }

    @Test
    public void countersShowMessagesAtZeroAndOpenTheirScreens() throws Exception {
        ParseUser other = newUser("Bob");
        ParseUser me = newUser("Cal");
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // Every counter starts at zero here, so each tap only shows its toast and opens nothing.
        assertEquals("You haven't created any post!", tap(edit, R.id.llMiberix));
        assertEquals("Your followers are not available!", tap(edit, R.id.llFollowers));
        assertEquals("You are not following any user!", tap(edit, R.id.llFollowing));
        assertEquals("Block user not available!", tap(edit, R.id.llBlock));

        // One follow each way, one post and one blocked id give every counter a count of 1.
        follow(me, other);
        follow(other, me);
        ParseObject post = new ParseObject("Miberix");
        post.put("PostBy", me);
        post.save();
        me.put("BlockUsers", Arrays.asList(other.getObjectId()));
        me.save();
        EditProfileActivity counted = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // The counters load asynchronously, so all four are polled together.
        waitUntil(() -> text(counted, R.id.textMiberix).equals("1") && text(counted, R.id.textFollowers).equals("1")
                && text(counted, R.id.textFollowing).equals("1") && text(counted, R.id.textBlock).equals("1"));
        counted.findViewById(R.id.llFollowers).performClick();
        started(counted, FollowerActivity.class);
        counted.findViewById(R.id.llFollowing).performClick();
        started(counted, FollowingActivity.class);
        counted.findViewById(R.id.llBlock).performClick();
        started(counted, BlockUsersActivity.class);
        counted.findViewById(R.id.llMiberix).performClick();
        // The VS counter closes this screen instead of starting another.
        assertTrue(counted.isFinishing());
        post.delete(); // a bare VS row would break the feeds of later tests
    }

    /**
     * Returns the latest toast even when the tap showed none, so a stale toast from an earlier tap
     * can be returned.
     */
    private static String tap(EditProfileActivity edit, int id) {
        edit.findViewById(id).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Follow rows hold the two users' object ids as plain strings in FromUser and ToUser.
     */
    private static void follow(ParseUser from, ParseUser to) throws Exception {
        ParseObject row = new ParseObject("Follow");
        row.put("FromUser", from.getObjectId());
        row.put("ToUser", to.getObjectId());
        row.save();
    }
}
