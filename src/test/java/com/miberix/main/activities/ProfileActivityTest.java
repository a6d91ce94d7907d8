/*
 * Checks ProfileActivity opened for a followed user. The screen shows the user's fields and
 * follower counts, and UNFOLLOW then FOLLOW toggles the Follow row and pushes a follow alert to
 * that user's installation. Block saves the id on the acting user, closes the screen and
 * broadcasts an update. A second test checks that unfollowing with no Follow row still dismisses
 * the progress dialog.
 */
package com.miberix.main.activities;

import android.widget.Button;
import android.widget.TextView;

import com.miberix.AppTest;
import com.miberix.R;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.miberix.main.activities.ProfileOtherActivityTest.broadcastUpdate;
import static com.miberix.main.activities.ProfileOtherActivityTest.profile;
import static com.miberix.main.fragment.ProfileFragmentTest.follow;
import static com.miberix.main.fragment.ProfileFragmentTest.pushLog;
import static com.miberix.main.fragment.ProfileFragmentTest.rows;
import static com.miberix.main.fragment.ProfileFragmentTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ProfileActivityTest extends AppTest {

    /**
     * Reads a TextView's text by id from the profile screen.
     */
    static String text(ProfileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsFieldsAndCountsUnfollowsFollowsAndBlocks() throws Exception {
        ParseUser other = user("Pia", true);
        ParseUser friend = user("Tim", false);
        follow(other, friend);
        follow(friend, other);
        ParseUser me = user("Max", false);
        follow(me, other);
        // The pushed alert is matched against this installation's id.
        String installation = fetch(other).getParseObject("InstallationKey").getObjectId();

        // isFollow is true, so the button starts as UNFOLLOW even before any row is read.
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class,
                profile(ProfileActivity.class, other, true)).setup().get();
        assertEquals("Pia", text(activity, R.id.editFullName));
        assertEquals("United States", text(activity, R.id.editCountry));
        assertEquals("+1", text(activity, R.id.editPhoneCode));
        // Pia has two followers (Tim and Max) and follows one user (Tim).
        waitUntil(() -> text(activity, R.id.textFollowers).equals("2") && text(activity, R.id.textFollowing).equals("1"));

        Button buttonFollow = activity.findViewById(R.id.buttonFollow);
        assertEquals("UNFOLLOW", buttonFollow.getText().toString());
        buttonFollow.performClick();
        // rows counts Follow rows from Max to Pia, so 0 after unfollow and 1 after follow again.
        waitUntil(() -> buttonFollow.getText().toString().equals("FOLLOW") && rows(me.getObjectId(), other.getObjectId()) == 0);
        buttonFollow.performClick();
        waitUntil(() -> buttonFollow.getText().toString().equals("UNFOLLOW") && rows(me.getObjectId(), other.getObjectId()) == 1);
        // The follow sends a push whose JSON names Pia's installation and Max as the follower.
        waitUntil(() -> pushLog().contains("{\"installationId\":\"" + installation + "\",\"alert\":\"Max has following your profile.\"}"));

        activity.findViewById(R.id.buttonBlock).performClick();
        waitUntil(activity::isFinishing);
        // Block saves exactly Pia's id in Max's BlockUsers.
        assertEquals(List.of(other.getObjectId()), fetch(me).getList("BlockUsers"));
        assertTrue(broadcastUpdate());
    }

    @Test
    public void unfollowWithNoFollowRowLeftClosesTheProgressDialog() throws Exception {
        ParseUser other = user("Uma", true);
        user("Vic", false);
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class,
                profile(ProfileActivity.class, other, true)).setup().get();
        // No Follow row links Vic to Uma, yet the screen believes it follows; the unfollow must
        // still close its progress dialog.
        activity.findViewById(R.id.buttonFollow).performClick();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
