package com.miberix.main.fragment;

import android.view.ViewGroup;

import com.miberix.AppTest;
import com.miberix.R;
import com.miberix.main.MainActivity;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static com.miberix.main.fragment.HomeFragmentTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MyFollowVSFragmentTest extends AppTest {

    @Test
    public void favoritesShowOnlyFollowedUsersAndLikeWorks() throws Exception {
        ParseUser mia = poster("Mia", "Land" + uniq());
        ParseObject followed = textVS(mia, "Q followed");
        textVS(poster("Ned", mia.getString("Country")), "Q not followed");
        ParseUser viewer = newUser("Follower");
        ParseObject follow = new ParseObject("Follow");
        follow.put("FromUser", viewer.getObjectId());
        follow.put("ToUser", mia.getObjectId());
        follow.save();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup bar = activity.findViewById(R.id.space);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if ("Favorite".equals(bar.getChildAt(i).getContentDescription())) bar.getChildAt(i).performClick();
        }
        idle();
        assertTrue(MainActivity.fragment instanceof MyFollowVSFragment);
        waitFeed(activity);
        assertEquals(Arrays.asList("Q: Q followed"), questions(activity));
        assertEquals("- UNFOLLOW", text(row(activity, 0), R.id.textFollow));

        row(activity, 0).findViewById(R.id.textLike).performClick();
        waitUntil(() -> fetch(followed).getList("Like").contains(viewer.getObjectId()));
        assertEquals("Like (1)", text(row(activity, 0), R.id.textLike));
    }
}
