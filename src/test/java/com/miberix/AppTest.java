/*
 * Base class for the Robolectric tests. The main looper is paused, so work posted to it runs only
 * when a test idles it. The helpers build on each other: idle drains the looper, waitUntil repeats
 * idle while polling a condition, newUser creates a signed-up current user on the server, and
 * fetch reads an object back from the server. resetParse runs after every test so that static
 * Parse and GlobalContext state does not carry over into the next test.
 */
package com.miberix;

import android.os.Looper;

import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseReset;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.UUID;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the app runs against the local Parse Server (server/start.sh). Parse answers on the main
 * looper after its background work, so waitUntil idles it while it waits.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

    /**
     * Runs after each subclass test. The current user, the Parse client, the cached installation
     * and the category list are all static, so without this the next test would start with them
     * filled.
     */
    @After
    public void resetParse() {
        ParseUser.logOut();
        ParseReset.reset();
        GlobalContext.parseInstallation = null;
        GlobalContext.listCategory.clear();
    }

    /**
     * Runs only the tasks already due on the paused main looper, including Parse callbacks posted
     * there; anything posted later needs another call.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each round idles the looper, checks the condition and sleeps 50 ms, for up to 20 seconds
     * (about 400 rounds) before failing with "timed out". An exception from the condition ends the
     * wait at once as an AssertionError.
     */
    public static void waitUntil(Callable<Boolean> done) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                idle();
                if (done.call()) return;
                Thread.sleep(50);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out");
    }

    /** Signs up and logs in a new user with a unique e-mail, as RegisterActivity fills it. */
    public static ParseUser newUser(String name) throws Exception {
        ParseUser user = new ParseUser();
        // The first 8 characters of a random UUID make each address unique across runs against the
        // same server, so sign-up is not rejected as a taken username.
        String email = name.toLowerCase() + UUID.randomUUID().toString().substring(0, 8) + "@test.miberix";
        user.setUsername(email);
        user.setEmail(email);
        user.setPassword("secret1");
        user.put("FullName", name);
        user.put("Country", "United States");
        user.put("CountryCode", "US");
        user.put("DialCode", "+1");
        user.put("Phone", "");
        user.put("BlockUsers", new java.util.ArrayList<String>());
        // The installation is saved first so that InstallationKey points to an object that already
        // exists on the server.
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.save();
        user.put("InstallationKey", installation);
        // A blocking call; on success this user becomes ParseUser.getCurrentUser(), which callers
        // rely on.
        user.signUp();
        return user;
    }

    /**
     * The cast is unchecked. A query by objectId returns a fresh copy that holds the server's
     * fields rather than the locally cached ones; an unknown id throws.
     */
    public static <T extends ParseObject> T fetch(T object) throws Exception {
        return (T) ParseQuery.getQuery(object.getClassName()).get(object.getObjectId());
    }
}
