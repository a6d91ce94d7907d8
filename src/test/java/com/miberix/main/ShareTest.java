/*
 * Tests the main screen's bottom bar. The Share button must open a system chooser that wraps a
 * plain-text invitation. After a category feed or the profile has been opened, the centre and
 * Share buttons must start their screens without finishing the main activity or losing the toolbar
 * menu of the fragment on show. The first test finds Share by content description; the others
 * address bar children by position, with 1 as Share and 0 back to the category grid.
 */
package com.miberix.main;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.GridView;

import com.miberix.AppTest;
import com.miberix.R;
import com.miberix.authentication.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends AppTest {

    @Test
    public void shareTabOpensChooserWithInvitation() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.view.ViewGroup bar = activity.findViewById(R.id.space);
        // Unlike tapTab, no idle follows, since the chooser is expected to start at once.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if ("Share".equals(bar.getChildAt(i).getContentDescription())) bar.getChildAt(i).performClick();
        }
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Miberix", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser carries the real ACTION_SEND intent in EXTRA_INTENT, so type and text are
        // checked on that inner intent.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The full invitation text is compared, so any change to that string must be made here as
        // well.
        assertEquals("Join me at Miberix! https://play.google.com/store/apps/details?id=com.miberix",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void centreAndShareAfterCategoryFeedKeepMainUp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((GridView) activity.findViewById(R.id.grid_category)).performItemClick(null, 2, 2);
        idle();
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.space);
        // childCount / 2 is the middle child; with five children that is index 2. With no user
        // signed in, this button is expected to start LoginActivity.
        bar.getChildAt(bar.getChildCount() / 2).performClick();
        // idleFor moves the paused clock 100 ms ahead and runs tasks delayed up to then, which
        // plain idle would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        bar.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        // Main must still be running, and the feed's menu, shown by action_category, must still be
        // on the toolbar.
        assertFalse(activity.isFinishing());
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_category));
    }

    @Test
    public void shareKeepsTheMenuOfTheShowingFragment() throws Exception {
        // A signed-in user lets index 4 open a fragment within main whose menu has action_edit,
        // rather than starting login.
        newUser("Menu");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.space);
        // The Menu is taken once, so every later check looks at this same object as items change.
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        ((GridView) activity.findViewById(R.id.grid_category)).performItemClick(null, 2, 2);
        idle();
        bar.getChildAt(4).performClick();
        idle();
        bar.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotNull(menu.findItem(R.id.action_edit));
        // Index 0 returns to the category grid, so the second Share check again starts from a
        // category feed.
        bar.getChildAt(0).performClick();
        idle();
        ((GridView) activity.findViewById(R.id.grid_category)).performItemClick(null, 2, 2);
        idle();
        bar.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After Share from the feed, the feed's category action must be back on the toolbar.
        assertNotNull(menu.findItem(R.id.action_category));
    }
}
