/*
 * Tests the login screen and holds static helpers that the other authentication tests import. One
 * test opens login from the main screen's Favorite tab, signs in, and checks the current user, the
 * "login" event, the installation link saved on the server, and that the e-mail is prefilled on
 * the next login screen. The other walks the field checks in order, then a wrong password, then
 * the forgot-password and register links.
 */
package com.miberix.authentication;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.miberix.AppTest;
import com.miberix.GlobalContext;
import com.miberix.R;
import com.miberix.main.MainActivity;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {

    @Test
    public void loginFromFavoriteTabOpensMainLinksInstallationAndKeepsEmail() throws Exception {
        final ParseUser user = newUser("Lena");
        // Removing and saving InstallationKey first means the later check proves that the login
        // itself wrote the link.
        user.remove("InstallationKey");
        user.save();
        String email = user.getEmail();
        ParseUser.logOut();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // With no user, the Favorite tab is expected to start LoginActivity, which started
        // confirms on the next line.
        tapTab(main, "Favorite");
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started(main, LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.editEmail)).setText(email);
        ((EditText) login.findViewById(R.id.editPassword)).setText("secret1");
        login.findViewById(R.id.buttonLogin).performClick();
        waitUntil(login::isFinishing);
        // After a successful login, the next activity started must be MainActivity.
        started(login, MainActivity.class);
        assertEquals(user.getObjectId(), ParseUser.getCurrentUser().getObjectId());
        assertEquals("login", lastEvent());
        final String installation = ParseInstallation.getCurrentInstallation().getObjectId();
        // Polls the server copy, since the link may be saved after the screen has closed; each
        // fetch is its own server round trip. The stored object must be this device's current
        // installation.
        waitUntil(() -> fetch(user).getParseObject("InstallationKey") != null
                && fetch(user).getParseObject("InstallationKey").getObjectId().equals(installation));
        // A fresh login screen with no intent must show the last e-mail used, so it has to be
        // stored outside the finished activity.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(email, ((EditText) again.findViewById(R.id.editEmail)).getText().toString());
    }

    @Test
    public void checksWrongPasswordAndLinks() throws Exception {
        ParseUser user = newUser("Wes");
        ParseUser.logOut();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = login.findViewById(R.id.editEmail);
        EditText password = login.findViewById(R.id.editPassword);
        View button = login.findViewById(R.id.buttonLogin);
        // The taps follow the validation order; each one supplies what the previous error asked
        // for, so the next check is reached: empty e-mail, malformed e-mail, then empty password.
        button.performClick();
        assertEquals(login.getString(R.string.error_enter_email_address), error(login, R.id.textInputLayoutEmail));
        email.setText("wes@");
        button.performClick();
        assertEquals(login.getString(R.string.error_enter_valid_email_address), error(login, R.id.textInputLayoutEmail));
        email.setText(user.getEmail());
        button.performClick();
        assertEquals(login.getString(R.string.error_enter_password), error(login, R.id.textInputLayoutPassword));
        password.setText("wrong1");
        button.performClick();
        // A wrong password passes the local checks and is rejected by the server; its message
        // appears in an alert and no user is signed in.
        assertEquals("Error: Invalid username/password.", alertMessage());
        assertNull(ParseUser.getCurrentUser());

        // Each started call takes the next queued activity, so the two links are checked in the
        // order they were tapped.
        login.findViewById(R.id.textForgotPassword).performClick();
        started(login, ForgotPasswordActivity.class);
        login.findViewById(R.id.textRegister).performClick();
        started(login, RegisterActivity.class);
        // Following the Register link is expected to close the login screen as well.
        assertTrue(login.isFinishing());
    }

    /** Waits for an alert other than the progress dialog and gives its message. */
    public static String alertMessage() {
        // The latest alert is null until one is shown. ProgressDialog is a subclass of
        // AlertDialog, so it is excluded; otherwise the progress text could be returned instead of
        // the server's message.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Returns the error text shown under the TextInputLayout, or null when none is set; the id
     * must belong to a TextInputLayout or the cast throws.
     */
    public static String error(android.app.Activity activity, int layoutId) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layoutId)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Takes the next started activity off the shadow's queue, so each call uses up one start; with
     * nothing started the intent is null and this throws.
     */
    public static Intent started(android.app.Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Matches the bar's children by content description and clicks every match; an unmatched name
     * clicks nothing, and no error is raised. It then idles so the tab's work runs.
     */
    public static void tapTab(MainActivity main, String name) {
        ViewGroup bar = main.findViewById(R.id.space);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (name.equals(bar.getChildAt(i).getContentDescription())) bar.getChildAt(i).performClick();
        }
        idle();
    }

    /**
     * Returns the name of the most recent analytics event; with no events recorded the index is -1
     * and get throws.
     */
    public static String lastEvent() {
        java.util.List<android.util.Pair<String, android.os.Bundle>> events = GlobalContext.getAnalytics().getEvents();
        return events.get(events.size() - 1).first;
    }
}
