/*
 * Drives the Following, Follower and Block users screens with Robolectric against the server. Each
 * test saves the relation rows first, opens a screen for the current user, waits for its list to
 * load and taps a row's action. It then checks the server rows, the list, the toast, and whether
 * leaving the screen sent the update broadcast. Fixture helpers come from ProfileFragmentTest and
 * ProfileOtherActivityTest, while list and tap here serve every test in the class.
 */
package com.miberix.main.activities;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.miberix.AppTest;
import com.miberix.R;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.miberix.main.activities.ProfileOtherActivityTest.broadcastUpdate;
import static com.miberix.main.fragment.ProfileFragmentTest.follow;
import static com.miberix.main.fragment.ProfileFragmentTest.pushLog;
import static com.miberix.main.fragment.ProfileFragmentTest.rows;
import static com.miberix.main.fragment.ProfileFragmentTest.text;
import static com.miberix.main.fragment.ProfileFragmentTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RelationsActivitiesTest extends AppTest {

    /**
     * Waits until the adapter reports exactly size rows, so the view holders that tap reaches are
     * bound.
     */
    static RecyclerView list(Activity activity, int size) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == size);
        return list;
    }

    /**
     * Only a laid-out position can be tapped, because findViewHolderForAdapterPosition returns
     * null for a position that has no view holder.
     */
    static void tap(RecyclerView list, int position, int id) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }

    @Test
    public void followingScreenUnfollowsWithPushAndBroadcastsOnLeaving() throws Exception {
        ParseUser followed = user("Gus", true);
        ParseUser me = user("Ida", false);
        follow(me, followed);
        // The followed user's device, read back from the server, is the one the unfollow push must
        // name.
        String installation = fetch(followed).getParseObject("InstallationKey").getObjectId();

        Activity activity = Robolectric.buildActivity(FollowingActivity.class).setup().get();
        RecyclerView list = list(activity, 1);
        assertEquals("Gus", text(list, 0, R.id.textUserName));
        tap(list, 0, R.id.textFollow);
        // Both conditions are awaited together: the Follow row from me to Gus is gone on the
        // server and its row is gone from the screen.
        waitUntil(() -> rows(me.getObjectId(), followed.getObjectId()) == 0 && list.getAdapter().getItemCount() == 0);
        assertEquals("Unfollow user successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textNoData).getVisibility());
        // The unfollow alert must reach Gus's installation, matched as one exact JSON fragment in
        // the push log.
        waitUntil(() -> pushLog().contains("{\"installationId\":\"" + installation + "\",\"alert\":\"Ida has unfollow your profile.\"}"));
        activity.onBackPressed();
        // Leaving after a change must finish the screen and send the update broadcast.
        assertTrue(activity.isFinishing() && broadcastUpdate());
    }

    @Test
    public void followerScreenRemovesAFollowerAndBroadcastsOnLeaving() throws Exception {
        ParseUser fan = user("Ned", false);
        ParseUser me = user("Ann", false);
        // Ned follows Ann, which makes Ned the single row on Ann's follower screen.
        follow(fan, me);

        Activity activity = Robolectric.buildActivity(FollowerActivity.class).setup().get();
        RecyclerView list = list(activity, 1);
        assertEquals("Ned", text(list, 0, R.id.textUserName));
        tap(list, 0, R.id.textFollow);
        // Removing a follower deletes the Follow row from the fan to me, the reverse direction of
        // the following screen.
        waitUntil(() -> rows(fan.getObjectId(), me.getObjectId()) == 0 && list.getAdapter().getItemCount() == 0);
        assertEquals("Remove follower user successfully.", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing() && broadcastUpdate());
    }

    @Test
    public void blockScreenUnblocksAndBroadcastsOnLeaving() throws Exception {
        ParseUser blocked = user("Rex", false);
        ParseUser me = user("Eve", false);
        // BlockUsers holds Rex's object id, the single row the block screen lists.
        me.put("BlockUsers", new ArrayList<>(Arrays.asList(blocked.getObjectId())));
        me.save();

        Activity activity = Robolectric.buildActivity(BlockUsersActivity.class).setup().get();
        RecyclerView list = list(activity, 1);
        assertEquals("Rex", text(list, 0, R.id.textUserName));
        tap(list, 0, R.id.textBlock);
        // The unblock counts as done once the saved BlockUsers list is empty and the adapter has
        // no rows.
        waitUntil(() -> fetch(me).getList("BlockUsers").isEmpty() && list.getAdapter().getItemCount() == 0);
        assertEquals("Unblock user successfully.", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing() && broadcastUpdate());
    }

    @Test
    public void blockScreenUnblocksTwoRowsTappedBeforeTheFirstSaveReturns() throws Exception {
        ParseUser first = user("Ava", false);
        ParseUser second = user("Bo", false);
        ParseUser me = user("Cy", false);
        me.put("BlockUsers", new ArrayList<>(Arrays.asList(first.getObjectId(), second.getObjectId())));
        me.save();

        Activity activity = Robolectric.buildActivity(BlockUsersActivity.class).setup().get();
        RecyclerView list = list(activity, 2);
        // Both rows are tapped with no wait in between, so the second removal starts before the
        // first save answers; the wait below passes only if both ids end up removed on the server.
        tap(list, 0, R.id.textBlock);
        tap(list, 1, R.id.textBlock);
        waitUntil(() -> fetch(me).getList("BlockUsers").isEmpty() && list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void screensListAUserWithoutAProfilePhoto() throws Exception {
        // Nia is made with newUser and no profile photo is put on her.
        ParseUser plain = newUser("Nia");
        ParseUser me = newUser("Joe");
        // Joe and Nia follow each other and Joe blocks her, so she is the single row on each of
        // the three screens.
        follow(me, plain);
        follow(plain, me);
        me.put("BlockUsers", new ArrayList<>(Arrays.asList(plain.getObjectId())));
        me.save();
        // The same check runs on each screen in turn, each waiting for exactly one row.
        for (Class<? extends Activity> screen : List.of(FollowingActivity.class, FollowerActivity.class, BlockUsersActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            assertEquals("Nia", text(list(activity, 1), 0, R.id.textUserName));
        }
    }

    @Test
    public void emptyListsShowNoDataAndLeaveWithoutBroadcast() throws Exception {
        // Zed has no follows and no blocks, so every screen opens empty.
        user("Zed", false);
        for (Class<? extends Activity> screen : List.of(FollowingActivity.class, FollowerActivity.class, BlockUsersActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            waitUntil(() -> activity.findViewById(R.id.textNoData).getVisibility() == View.VISIBLE);
            // An empty result hides the list and shows the no-data text in its place.
            assertEquals(View.GONE, activity.findViewById(R.id.recyclerView).getVisibility());
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
        }
        // Checked once after all three screens: leaving an unchanged screen sends no broadcast.
        assertFalse(broadcastUpdate());
    }
}
