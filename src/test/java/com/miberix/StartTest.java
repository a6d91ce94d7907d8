/*
 * Checks the main screen on a first launch with no user: the analytics object exists, the bottom
 * bar is shown, the category fragment is current with 12 grid items, the login prompt is visible,
 * and "United States" has been stored as the default country.
 */
package com.miberix;

import android.view.View;
import android.widget.GridView;

import com.miberix.main.MainActivity;
import com.miberix.main.fragment.CategoryFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void startShowsBarAndCategoryGridAndStoresDefaultCountry() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets work posted during setup finish before the screen is checked.
        idle();
        assertNotNull(GlobalContext.getAnalytics());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.space).getVisibility());
        assertTrue(MainActivity.fragment instanceof CategoryFragment);
        GridView grid = activity.findViewById(R.id.grid_category);
        assertEquals(12, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_login).getVisibility());
        // The preferences file is named after the app_name string and opened in mode 0 (private);
        // the "" default makes a missing key fail the comparison.
        assertEquals("United States", activity.getSharedPreferences(activity.getString(R.string.app_name), 0)
                .getString("Country", ""));
    }
}
