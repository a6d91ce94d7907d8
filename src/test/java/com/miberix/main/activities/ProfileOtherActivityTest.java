/*
 * Tests ProfileOtherActivity for another user and the login gate shared with ProfileActivity. The
 * profile helper builds the MiberixUser extra that both profile screens read, and broadcastUpdate
 * scans recorded broadcasts for a refresh request. The main test checks the tab counts, the
 * read-only pages, follow and unfollow with their pushes, and block. The last test checks that a
 * logged-out user pressing follow or block on either screen is sent to login, with no Follow row
 * written.
 */
package com.miberix.main.activities;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miberix.AppTest;
import com.miberix.R;
import com.miberix.authentication.LoginActivity;
import com.miberix.main.fragment.FollowerFragment;
import com.miberix.main.fragment.FollowingFragment;
import com.miberix.main.fragment.MyMiberixFragment;
import com.miberix.model.MiberixUser;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.miberix.main.fragment.ProfileFragmentTest.follow;
import static com.miberix.main.fragment.ProfileFragmentTest.list;
import static com.miberix.main.fragment.ProfileFragmentTest.pushLog;
import static com.miberix.main.fragment.ProfileFragmentTest.rows;
import static com.miberix.main.fragment.ProfileFragmentTest.tab;
import static com.miberix.main.fragment.ProfileFragmentTest.text;
import static com.miberix.main.fragment.ProfileFragmentTest.user;
import static com.miberix.main.fragment.ProfileFragmentTest.vs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileOtherActivityTest extends AppTest {

    /** The extras a feed passes: its MiberixUser, built from the post's user as HomeFragment builds it. */
    public static Intent profile(Class<?> screen, ParseUser shown, boolean isFollow) throws Exception {
        // Fetching first picks up fields saved after the user object was created.
        ParseUser u = fetch(shown);
        MiberixUser m = new MiberixUser();
        m.setUserId(u.getObjectId());
        // The user must already have a Profile file and an InstallationKey, or these calls throw a
        // NullPointerException.
        m.setUserImage(u.getParseFile("Profile").getUrl());
        m.setUserName(u.getString("FullName"));
        m.setUserEmail(u.getEmail());
        m.setUserInstallId(u.getParseObject("InstallationKey").getObjectId());
        m.setCountryCode(u.getString("CountryCode"));
        m.setCountryName(u.getString("Country"));
        m.setPhoneNumber(u.getString("Phone"));
        m.setDialCode(u.getString("DialCode"));
        // Both screens read the "mMiberixUser" and "isFollow" extras; isFollow sets the button's
        // starting label.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("mMiberixUser", m).putExtra("isFollow", isFollow);
    }

    /**
     * True only if some recorded broadcast has the UpdateData action and its UPDATE extra set to
     * true; a missing extra counts as false.
     */
    public static boolean broadcastUpdate() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (Intent i : sent)
            if ("UpdateData".equals(i.getAction()) && i.getBooleanExtra("UPDATE", false)) return true;
        return false;
    }

    @Test
    public void otherProfileShowsCountsAndPagesFollowsUnfollowsAndBlocks() throws Exception {
        ParseUser other = user("Olga", true);
        ParseUser friend = user("Tom", false);
        follow(other, friend);
        follow(friend, other);
        vs(other, "Sea or hills?").save();
        ParseUser me = user("Mia", false);
        String installation = fetch(other).getParseObject("InstallationKey").getObjectId();

        ProfileOtherActivity activity = Robolectric.buildActivity(ProfileOtherActivity.class,
                profile(ProfileOtherActivity.class, other, false)).setup().get();
        // The header joins the name and country with a comma.
        assertEquals("Olga, United States", ((TextView) activity.findViewById(R.id.textUsername)).getText().toString());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Each tab label is the count, a newline, then the title, and the counts arrive
        // asynchronously.
        waitUntil(() -> tab(tabs, 0).equals("1\nVS") && tab(tabs, 1).equals("1\nFollowing") && tab(tabs, 2).equals("1\nFollower"));

        // Their pages, read only.
        RecyclerView posts = list(activity, MyMiberixFragment.class);
        // The single post must render as view type 2 before its question text is read.
        waitUntil(() -> posts.getAdapter().getItemCount() == 1 && posts.getAdapter().getItemViewType(0) == 2);
        assertEquals("Q: Sea or hills?", text(posts, 0, R.id.textQuestion));
        // On another user's pages the follow control stays hidden.
        assertEquals(View.GONE, posts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textFollow).getVisibility());
        RecyclerView following = list(activity, FollowingFragment.class);
        waitUntil(() -> following.getAdapter().getItemCount() == 1);
        assertEquals("Tom", text(following, 0, R.id.textUserName));
        assertEquals(View.GONE, following.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textFollow).getVisibility());
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        RecyclerView followers = list(activity, FollowerFragment.class);
        waitUntil(() -> followers.getAdapter().getItemCount() == 1);
        assertEquals("Tom", text(followers, 0, R.id.textUserName));

        // Follow, then unfollow: the Follow row, the button and the pushes to their installation.
        Button buttonFollow = activity.findViewById(R.id.buttonFollow);
        // isFollow was false, so the button starts as FOLLOW.
        assertEquals("FOLLOW", buttonFollow.getText().toString());
        buttonFollow.performClick();
        waitUntil(() -> buttonFollow.getText().toString().equals("UNFOLLOW") && rows(me.getObjectId(), other.getObjectId()) == 1);
        waitUntil(() -> pushLog().contains("{\"installationId\":\"" + installation + "\",\"alert\":\"Mia has following your profile.\"}"));
        buttonFollow.performClick();
        waitUntil(() -> buttonFollow.getText().toString().equals("FOLLOW") && rows(me.getObjectId(), other.getObjectId()) == 0);
        // Unfollowing sends its own push to the same installation.
        waitUntil(() -> pushLog().contains("{\"installationId\":\"" + installation + "\",\"alert\":\"Mia has unfollow your profile.\"}"));

        // Block: saved on my user, then the screen closes and tells the others to refresh.
        activity.findViewById(R.id.buttonBlock).performClick();
        waitUntil(activity::isFinishing);
        assertEquals(List.of(other.getObjectId()), fetch(me).getList("BlockUsers"));
        assertTrue(broadcastUpdate());
    }

    @Test
    public void loggedOutFollowOrBlockOpensLoginOnBothProfileScreens() throws Exception {
        ParseUser other = user("Lou", true);
        // With no one logged in, both screens must send follow and block to login.
        ParseUser.logOut();
        for (Class<?> screen : List.of(ProfileOtherActivity.class, ProfileActivity.class)) {
            android.app.Activity activity = (android.app.Activity) Robolectric.buildActivity((Class) screen,
                    profile(screen, other, false)).setup().get();
            activity.findViewById(R.id.buttonFollow).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            activity.findViewById(R.id.buttonBlock).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // No Follow row points at Lou, so the logged-out taps saved nothing.
        assertEquals(0, com.parse.ParseQuery.getQuery("Follow").whereEqualTo("ToUser", other.getObjectId()).count());
    }
}
