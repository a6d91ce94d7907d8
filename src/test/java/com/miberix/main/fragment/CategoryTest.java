/*
 * Checks the category grid on both screens that show it. In MainActivity a pick stores the
 * category in the Miberix preferences and swaps in the home feed, while on CategoryActivity a pick
 * stores it, starts MainActivity and finishes.
 */
package com.miberix.main.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.miberix.AppTest;
import com.miberix.R;
import com.miberix.main.MainActivity;
import com.miberix.main.activities.CategoryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CategoryTest extends AppTest {

    @Test
    public void gridPickStoresCategoryAndOpensHomeFeed() throws Exception {
        // With a user signed up, the main screen hides its login text.
        newUser("Grid");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.text_login).getVisibility());
        GridView grid = activity.findViewById(R.id.grid_category);
        // Position 4 of the grid is the Music category.
        grid.performItemClick(null, 4, 4);
        idle();
        assertEquals("Music", activity.getSharedPreferences("Miberix", 0).getString("Category", ""));
        assertTrue(MainActivity.fragment instanceof HomeFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
    }

    @Test
    public void categoryScreenPickStoresCategoryAndOpensMain() {
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.grid_category);
        // The category screen lists fifteen categories, and the last one, position 14, is General.
        assertEquals(15, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_login).getVisibility());
        // Without a signed-up user the login text stays visible on this screen.
        grid.performItemClick(null, 14, 14);
        assertEquals("General", activity.getSharedPreferences("Miberix", 0).getString("Category", ""));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Once MainActivity has started, the category screen finishes, so back does not return to
        // it.
        assertTrue(activity.isFinishing());
    }
}
