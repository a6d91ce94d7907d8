/*
 * Checks both logout paths: the logout menu item on the main screen's Profile tab, and the logout
 * button on the edit-profile screen. Each one must finish its screen and start MainActivity.
 * assertLoggedOut then expects no current user, a last event of "Logout", and a login prompt on
 * the restarted main screen.
 */
package com.miberix.authentication;

import android.content.Intent;
import android.view.View;

import com.miberix.AppTest;
import com.miberix.R;
import com.miberix.main.MainActivity;
import com.miberix.main.activities.EditProfileActivity;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.miberix.authentication.LoginActivityTest.lastEvent;
import static com.miberix.authentication.LoginActivityTest.started;
import static com.miberix.authentication.LoginActivityTest.tapTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LogoutTest extends AppTest {

    @Test
    public void profileMenuAndEditProfileButtonLogOut() throws Exception {
        newUser("Max");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        tapTab(main, "Profile");
        shadowOf(main).clickMenuItem(R.id.action_logout);
        assertTrue(main.isFinishing());
        assertLoggedOut(started(main, MainActivity.class));

        // The first logout left no current user, so a second sign-up supplies one for the
        // edit-profile path.
        newUser("Mia");
        // Built with no intent; it relies on the current user that newUser just signed in.
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        edit.findViewById(R.id.buttonLogout).performClick();
        assertTrue(edit.isFinishing());
        assertLoggedOut(started(edit, MainActivity.class));
    }

    private static void assertLoggedOut(Intent mainIntent) {
        assertNull(ParseUser.getCurrentUser());
        assertEquals("Logout", lastEvent());
        // The captured intent starts the new main screen, so it opens exactly as the logout
        // started it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.text_login).getVisibility());
    }
}
