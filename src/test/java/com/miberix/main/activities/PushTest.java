/*
 * Checks that posting a new VS sends a push to the poster's followers and not to the users the
 * poster follows. The helpers build the fixture on the server: newInstallation creates a device
 * row through the REST API, userOnDevice links a user to that device, follow saves a Follow row,
 * and pushed looks for an exact line in the server's push log. The test then drives
 * CreateMiberixActivity, waiting through reflection until its list of installation ids has loaded
 * before it taps done.
 */
package com.miberix.main.activities;

import android.widget.EditText;

import com.miberix.AppTest;
import com.miberix.R;
import com.miberix.utils.AppConfig;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertFalse;

public class PushTest extends AppTest {

    /**
     * The push log sits under server in the working directory; every test that checks pushes reads
     * this same file.
     */
    static final Path PUSH_LOG = Paths.get(System.getProperty("user.dir"), "server", "push.log");

    /** Another device: an _Installation row made with the master key (the SDK only saves its own). */
    static String newInstallation() throws Exception {
        // The endpoint is the server base URL with classes/_Installation appended, so
        // PARSE_SERVER_URL is expected to end with a slash.
        HttpURLConnection http = (HttpURLConnection) new URL(AppConfig.PARSE_SERVER_URL + "classes/_Installation").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("X-Parse-Application-Id", AppConfig.PARSE_APPLICATION_ID);
        http.setRequestProperty("X-Parse-Master-Key", "miberix-dev-master-key");
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            // A random UUID as installationId makes each call a new device; the body is written
            // and the stream closed before the response is read below.
            out.write(("{\"deviceType\":\"android\",\"installationId\":\"" + UUID.randomUUID() + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        // Reading the input stream sends the request and waits for the answer; the new row's
        // objectId is the id a user's InstallationKey points at and the id the push log line
        // names.
        return new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("objectId");
    }

    /** Signs up a user whose InstallationKey points at a device of its own. */
    static ParseUser userOnDevice(String name, String installation) throws Exception {
        ParseUser user = newUser(name);
        // The pointer is built from the id alone, without fetching the installation row.
        user.put("InstallationKey", ParseObject.createWithoutData("_Installation", installation));
        user.save();
        return user;
    }

    static void follow(ParseUser from, ParseUser to) throws Exception {
        ParseObject follow = new ParseObject("Follow");
        follow.put("FromUser", from.getObjectId());
        follow.put("ToUser", to.getObjectId());
        follow.save();
    }

    /**
     * The expected line is rebuilt as a JSON object of installationId and alert and compared
     * against whole lines, so a missing log file counts as not pushed rather than as an error.
     */
    static boolean pushed(String installation, String alert) throws Exception {
        String line = new JSONObject().put("installationId", installation).put("alert", alert).toString();
        return Files.exists(PUSH_LOG) && Files.readAllLines(PUSH_LOG).contains(line);
    }

    @Test
    public void newVSReachesTheFollowersDevice() throws Exception {
        // Fan follows Pat and Pat follows Idol, so only Fan is Pat's follower; Idol shows that the
        // push does not travel the other way along a Follow row.
        String fanDevice = newInstallation(), idolDevice = newInstallation();
        ParseUser poster = newUser("Pat");
        ParseUser fan = userOnDevice("Fan", fanDevice);
        ParseUser idol = userOnDevice("Idol", idolDevice);
        follow(fan, poster);
        follow(poster, idol);
        // The poster must be the current user when the form is sent, so the session is switched
        // back to Pat.
        ParseUser.logOut();
        ParseUser.logIn(poster.getUsername(), "secret1");

        final CreateMiberixActivity activity = CreateMiberixActivityTest.openCreate();
        // the followers' installations load in the background while the user fills the form
        java.lang.reflect.Field ids = CreateMiberixActivity.class.getDeclaredField("listInstallationIds");
        ids.setAccessible(true);
        waitUntil(() -> !((List<?>) ids.get(activity)).isEmpty());
        ((EditText) activity.findViewById(R.id.editCreateMiberix)).setText("Cats or dogs?");
        ((EditText) activity.findViewById(R.id.editOption1)).setText("Cats");
        ((EditText) activity.findViewById(R.id.editOption2)).setText("Dogs");
        org.robolectric.Shadows.shadowOf(activity).clickMenuItem(R.id.action_done);

        // The fan's line is awaited first, so the idol check below runs after the push for this
        // post has been written.
        waitUntil(() -> pushed(fanDevice, "Pat has created new post."));
        assertFalse(pushed(idolDevice, "Pat has created new post."));
    }
}
