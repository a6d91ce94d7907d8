/*
 * Robolectric tests of the favorites feed. Each test saves users, VS posts and a Follow row on the
 * Parse server, then opens the feed through openFavorites and checks the rows shown and what taps
 * on them write back to the server. The data must be saved before openFavorites, since it ends by
 * waiting on the feed that the tab opening starts. Row, text and wait helpers come from
 * HomeFragmentTest's statics.
 */
package com.miberix.main.fragment;

import android.view.View;
import android.view.ViewGroup;

import com.miberix.AppTest;
import com.miberix.R;
import com.miberix.main.MainActivity;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static com.miberix.main.fragment.HomeFragmentTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MyFollowVSFragmentTest extends AppTest {

    static MainActivity openFavorites() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup bar = activity.findViewById(R.id.space);
        // The item is found by its content description, so the loop finds it wherever it sits
        // among the bar's children.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if ("Favorite".equals(bar.getChildAt(i).getContentDescription())) bar.getChildAt(i).performClick();
        }
        idle();
        // MainActivity.fragment holds the page on screen, so a tap that did not switch pages fails
        // here rather than in a feed wait.
        assertTrue(MainActivity.fragment instanceof MyFollowVSFragment);
        waitFeed(activity);
        return activity;
    }

    @Test
    public void favoritesShowOnlyFollowedUsersAndLikeWorks() throws Exception {
        // A fresh country per test keeps other tests' posts apart. The second poster shares it, so
        // the unfollowed question is left out by the follow alone.
        ParseUser mia = poster("Mia", "Land" + uniq());
        ParseObject followed = textVS(mia, "Q followed");
        textVS(poster("Ned", mia.getString("Country")), "Q not followed");
        ParseUser viewer = newUser("Follower");
        // The Follow row stores plain object ids, as ProfileFragmentTest.follow does.
        ParseObject follow = new ParseObject("Follow");
        follow.put("FromUser", viewer.getObjectId());
        follow.put("ToUser", mia.getObjectId());
        follow.save();

        MainActivity activity = openFavorites();
        assertEquals(Arrays.asList("Q: Q followed"), questions(activity));
        assertEquals("- UNFOLLOW", text(row(activity, 0), R.id.textFollow));

        row(activity, 0).findViewById(R.id.textLike).performClick();
        // The like reaches the server asynchronously, so the saved VS is polled until its Like
        // list holds the viewer's id before the label is read.
        waitUntil(() -> fetch(followed).getList("Like").contains(viewer.getObjectId()));
        assertEquals("Like (1)", text(row(activity, 0), R.id.textLike));
    }

    @Test
    public void imageVoteOfTwoCountsTheTappedImage() throws Exception {
        ParseUser ola = poster("Ola", "Land" + uniq());
        ParseObject vs = textVS(ola, "Q two images");
        // Turns the text VS into an image VS with two files and empty vote lists.
        vs.put("OptionOfQuestion", "Image");
        for (int i = 1; i <= 2; i++) {
            // Each file gets a single different byte, so the two uploads differ.
            ParseFile image = new ParseFile(i + ".png", new byte[]{(byte) i});
            image.save();
            vs.put("Image" + i, image);
            vs.put("Option" + i, new ArrayList<String>());
        }
        vs.save();
        ParseUser viewer = newUser("Chooser");
        ProfileFragmentTest.follow(viewer, ola);
        MainActivity activity = openFavorites();
        row(activity, 0).findViewById(R.id.imageOption1).performClick();
        // The row tap opens a dialog, and the vote is cast by tapping the first image inside it.
        ShadowDialog.getLatestDialog().findViewById(R.id.imageOption1).performClick();
        // The wait ends on a vote in either list, so a vote counted for the second image fails the
        // next assertion instead of timing out.
        waitUntil(() -> !fetch(vs).getList("Option1").isEmpty() || !fetch(vs).getList("Option2").isEmpty());
        assertEquals(Arrays.asList(viewer.getObjectId()), fetch(vs).getList("Option1"));
    }

    @Test
    public void topThenAllQuicklyWithNothingFollowedShowsNoData() throws Exception {
        newUser("Loner");
        MainActivity activity = openFavorites();
        // Top then All in quick succession starts two loads. With nothing followed, the later
        // choice must leave the no-data text shown and no rows.
        activity.findViewById(R.id.textTop).performClick();
        activity.findViewById(R.id.textAll).performClick();
        waitFeed(activity);
        Thread.sleep(1000); // the first load's answer, if it is still on its way
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textNoData).getVisibility());
        assertEquals(0, adapter(activity).getItemCount());
    }
}
