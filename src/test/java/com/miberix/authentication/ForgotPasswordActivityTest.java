/*
 * Tests the password reset screen against the local server, using helpers from LoginActivityTest.
 * A known address closes the screen with a toast, and the test then finds a reset mail to that
 * address in the server's mail log. A malformed address shows a field error, and an unknown one
 * shows the server's error alert while the screen stays open.
 */
package com.miberix.authentication;

import android.widget.EditText;

import com.miberix.AppTest;
import com.miberix.R;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

import static com.miberix.authentication.LoginActivityTest.alertMessage;
import static com.miberix.authentication.LoginActivityTest.error;
import static com.miberix.authentication.LoginActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ForgotPasswordActivityTest extends AppTest {

    @Test
    public void resetMailIsSentWithItsLink() throws Exception {
        String email = newUser("Rita").getEmail();
        // newUser left the new user signed in; logging out makes the login screen open as it would
        // for a signed-out visitor.
        ParseUser.logOut();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.textForgotPassword).performClick();
        // started checks that the tap launched ForgotPasswordActivity, and its intent is used to
        // build the screen as login would start it.
        final ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class,
                started(login, ForgotPasswordActivity.class)).setup().get();
        ((EditText) forgot.findViewById(R.id.editEmail)).setText(email);
        forgot.findViewById(R.id.buttonSubmit).performClick();
        // The screen finishes itself after the server answers; waitUntil idles the looper so that
        // answer is delivered.
        waitUntil(forgot::isFinishing);
        assertEquals("Password reset mail has been sent to your email.", ShadowToast.getTextOfLatestToast());
        // The log is read again on every poll, since the server may write it after replying. A
        // line matches only if its JSON "to" field is this address and it contains a reset-token
        // link; the path is user.dir/server/mail.log.
        waitUntil(() -> Files.readAllLines(Paths.get(System.getProperty("user.dir"), "server", "mail.log")).stream()
                .anyMatch(line -> line.contains("\"to\":\"" + email + "\"") && line.contains("request_password_reset?token=")));
    }

    @Test
    public void malformedAndUnknownAddressesShowErrors() {
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        EditText email = forgot.findViewById(R.id.editEmail);
        email.setText("nobody@");
        forgot.findViewById(R.id.buttonSubmit).performClick();
        assertEquals(forgot.getString(R.string.error_enter_valid_email_address), error(forgot, R.id.textInputLayoutEmail));
        // nanoTime gives a well-formed address the server does not know, so the local check passes
        // and the request reaches the server.
        email.setText("nobody" + System.nanoTime() + "@test.miberix");
        forgot.findViewById(R.id.buttonSubmit).performClick();
        // alertMessage waits past the progress dialog for the server's error alert.
        assertTrue(alertMessage().equals("Error: A user with that email does not exist."));
        assertTrue(!forgot.isFinishing());
    }
}
