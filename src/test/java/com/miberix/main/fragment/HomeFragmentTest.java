/*
 * Exercises the home feed in MainActivity against the server: which VS rows it lists, the country
 * and category filters, paging, pull to refresh, and the like, vote, follow and comment actions on
 * a row. Static helpers build fixtures as the app saves them, poster for a user and textVS for a
 * text VS. openFeed stores a country, taps the first category and waits for the refresh spinner to
 * stop. row binds a fresh view holder, so each assertion reads what the adapter shows for that
 * position at the moment it is called.
 */
package com.miberix.main.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.miberix.AppTest;
import com.miberix.R;
import com.miberix.utils.AppConfig;
import com.miberix.authentication.LoginActivity;
import com.miberix.main.MainActivity;
import com.miberix.main.activities.CommentActivity;
import com.miberix.main.activities.ProfileOtherActivity;
import com.miberix.main.activities.ViewVSActivity;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeFragmentTest extends AppTest {

    /**
     * Eight hex characters of a random UUID, added to countries and questions so rows from other
     * tests and earlier runs do not match.
     */
    public static String uniq() {
        return UUID.randomUUID().toString().substring(0, 8);
    }

    /** A poster as RegisterActivity saves one: country, photo and this device's installation. */
    public static ParseUser poster(String name, String country) throws Exception {
        ParseUser user = newUser(name);
        user.put("Country", country);
        ParseFile photo = new ParseFile("p.png", new byte[]{1, 2, 3});
        // The photo file is saved on its own before the user that points at it is saved.
        photo.save();
        user.put("Profile", photo);
        user.put("InstallationKey", ParseInstallation.getCurrentInstallation());
        user.save();
        return user;
    }

    /** A text VS with the columns CreateMiberixActivity saves, plus the votes given. */
    public static ParseObject textVS(ParseUser by, String category, String question, List<String> option1, List<String> option2) throws Exception {
        ParseObject vs = new ParseObject("Miberix");
        vs.put("PostBy", by);
        vs.put("OptionOfQuestion", "Text");
        vs.put("Text1", "Red");
        vs.put("Text2", "Blue");
        // Empty vote lists are left out, so those columns stay unset rather than saved empty; the
        // vote test relies on Option2 staying null until a vote.
        if (!option1.isEmpty()) vs.put("Option1", option1);
        if (!option2.isEmpty()) vs.put("Option2", option2);
        vs.put("Question", question);
        vs.put("PostLocation", new ParseGeoPoint(10, 20));
        vs.put("Like", new ArrayList<String>());
        vs.put("Comment", new ArrayList<String>());
        vs.put("Category", category);
        // TotalVote is the sum of both lists; one voter and two voters give 3.
        vs.put("TotalVote", option1.size() + option2.size());
        vs.put("TypeOfMiberix", "Public");
        vs.save();
        return vs;
    }

    public static ParseObject textVS(ParseUser by, String question) throws Exception {
        // The short form posts to Personal with no votes, Personal being the category openFeed
        // taps.
        return textVS(by, "Personal", question, new ArrayList<String>(), new ArrayList<String>());
    }

    /** Starts the app with this stored country and taps the first category (Personal) of the grid. */
    public static MainActivity openFeed(String country) {
        // commit writes synchronously, so the country is stored before MainActivity reads its
        // preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("Miberix", 0).edit()
                .putString("Country", country).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        GridView grid = activity.findViewById(R.id.grid_category);
        // Position 0 is Personal, so the feed opened here lists the Personal rows of that country.
        grid.performItemClick(null, 0, 0);
        idle();
        // The category tap starts a load, and the feed is read only after that load ends.
        waitFeed(activity);
        return activity;
    }

    public static void waitFeed(MainActivity activity) {
        final SwipeRefreshLayout swipe = activity.findViewById(R.id.activity_main_swipe_refresh_layout);
        // A load counts as finished once the swipe layout stops refreshing.
        waitUntil(() -> !swipe.isRefreshing());
    }

    public static RecyclerView.Adapter adapter(MainActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter();
    }

    /** The row at this position as the feed binds it. */
    public static View row(MainActivity activity, int position) {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        RecyclerView.Adapter adapter = recycler.getAdapter();
        // A view holder of the row's own type is created and bound by hand, so a row can be read
        // even when it is off screen.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    public static List<String> questions(MainActivity activity) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < adapter(activity).getItemCount(); i++) {
            // View type 3 rows are skipped; the load-more row read at position 10 in the paging
            // test adds no entry.
            if (adapter(activity).getItemViewType(i) != 3) list.add(text(row(activity, i), R.id.textQuestion));
        }
        return list;
    }

    public static Intent next(MainActivity activity) {
        // Robolectric returns the next intent started from the activity and drops it from its
        // record, so each call sees a new one.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void feedShowsRowsOfCountryNewestFirstAndTopByVotes() throws Exception {
        // A fresh country keeps rows from other tests out of this feed.
        String country = "Land" + uniq();
        ParseUser alice = poster("Alice", country);
        // Old has one vote and two votes, middle none and new one; the Music VS and Bob's VS in
        // another country must not appear.
        textVS(alice, "Personal", "Q old", Arrays.asList("u1"), Arrays.asList("u2", "u3"));
        textVS(alice, "Personal", "Q middle", new ArrayList<String>(), new ArrayList<String>());
        textVS(alice, "Personal", "Q new", Arrays.asList("u4"), new ArrayList<String>());
        textVS(alice, "Music", "Q music", Arrays.asList("u5"), new ArrayList<String>());
        textVS(poster("Bob", "Other" + uniq()), "Q elsewhere");
        // Logged out, so the feed is read as a visitor.
        ParseUser.logOut();

        MainActivity activity = openFeed(country);
        // Newest first: the three Personal rows in the reverse of their save order.
        assertEquals(Arrays.asList("Q: Q new", "Q: Q middle", "Q: Q old"), questions(activity));
        View row = row(activity, 2);
        assertEquals("Alice", text(row, R.id.textUserName));
        assertEquals(country, text(row, R.id.textCountry));
        assertFalse(text(row, R.id.textTime).isEmpty());
        assertEquals("Like (0)", text(row, R.id.textLike));
        assertEquals("Comment (0)", text(row, R.id.textComment));
        // Row 2 is Q old, where 1 of 3 votes for Red shows as 33% and 2 of 3 for Blue as 66%.
        assertEquals("33%", text(row, R.id.textVote1));
        assertEquals("66%", text(row, R.id.textVote2));

        activity.findViewById(R.id.textTop).performClick();
        waitFeed(activity);
        // The top tab orders by votes, 3 for old ahead of 1 for new, and leaves out Q middle,
        // which has none.
        assertEquals(Arrays.asList("Q: Q old", "Q: Q new"), questions(activity));
    }

    @Test
    public void countryMenuPicksCountryAndLatestDropsFilters() throws Exception {
        String question = "Q tuvalu " + uniq();
        textVS(poster("Tuvo", "Tuvalu"), question);
        ParseUser cara = poster("Cara", "Land" + uniq());
        List<String> latest = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            textVS(cara, "Music", "Q latest " + i, new ArrayList<String>(), new ArrayList<String>());
            // Inserting at index 0 gives newest first, Q latest 9 down to Q latest 0, the order
            // the feed shows.
            latest.add(0, "Q: Q latest " + i);
        }
        ParseUser.logOut();
        // The feed opens on a country with no rows, so only the country dialog brings the Tuvalu
        // row in.
        MainActivity activity = openFeed("Land" + uniq());

        shadowOf(activity).clickMenuItem(R.id.action_country);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        View view = shadowOf(dialog).getView();
        // The dialog's view holds a search field as child 0 and the country list as child 1;
        // typing tuval narrows the list to one entry.
        ListView list = (ListView) ((android.view.ViewGroup) view).getChildAt(1);
        ((EditText) ((android.view.ViewGroup) view).getChildAt(0)).setText("tuval");
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        idle();
        // Picking a country stores it in the Miberix preferences and reloads the feed.
        assertEquals("Tuvalu", activity.getSharedPreferences("Miberix", 0).getString("Country", ""));
        waitFeed(activity);
        assertTrue(questions(activity).contains("Q: " + question));
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        View panel = activity.findViewById(R.id.layoutFilter);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The filter panel's country field starts with the stored country.
        assertEquals("Tuvalu", ((EditText) activity.findViewById(R.id.editCountry)).getText().toString());
        activity.findViewById(R.id.buttonFilter).performClick();
        // Applying the filter hides the panel again.
        assertEquals(View.GONE, panel.getVisibility());
        waitFeed(activity);
        assertTrue(questions(activity).contains("Q: " + question));
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        ((EditText) activity.findViewById(R.id.editCountry)).setText(cara.getString("Country"));
        ((EditText) activity.findViewById(R.id.editCategory)).setText("Music");
        activity.findViewById(R.id.buttonFilter).performClick();
        waitFeed(activity);
        assertEquals(latest, questions(activity)); // the typed country and category

        // The category action reloads without the country and category filters, and the ten Music
        // rows are still the newest.
        shadowOf(activity).clickMenuItem(R.id.action_category);
        waitFeed(activity);
        assertEquals(latest, questions(activity)); // the newest 10 of all countries and categories
    }

    @Test
    public void emptyResultOffersAllCountriesAndBlockedUsersAreLeftOut() throws Exception {
        String mine = "Q mine " + uniq(), blocked = "Q blocked " + uniq();
        ParseUser dan = newUser("Dan"); // registered without a photo
        // Dan gets this device's installation but no photo, and his row must still be listed.
        dan.put("InstallationKey", ParseInstallation.getCurrentInstallation());
        dan.save();
        textVS(dan, mine);
        ParseUser eve = poster("Eve", "Land" + uniq());
        textVS(eve, blocked);
        ParseUser viewer = newUser("Viewer");
        // The feed runs as Viewer, whose BlockUsers list names Eve.
        viewer.put("BlockUsers", Arrays.asList(eve.getObjectId()));
        viewer.save();

        // No row has this country, so the feed comes back empty and shows the no-data text and the
        // other-country dialog.
        MainActivity activity = openFeed("Nowhere" + uniq());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textNoData).getVisibility());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.vsforothercountry), shadowOf(dialog).getMessage().toString());
        // Accepting the dialog loads rows of all countries, which must include Dan's row and leave
        // out Eve's.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFeed(activity);
        List<String> questions = questions(activity);
        assertTrue(questions.contains("Q: " + mine));
        assertFalse(questions.contains("Q: " + blocked));
    }

    @Test
    public void footerLoadsTenMoreThenSaysNoMore() throws Exception {
        ParseUser fay = poster("Fay", "Land" + uniq());
        // Eleven rows, one more than the page of ten.
        for (int i = 0; i < 11; i++) textVS(fay, "Q" + i);
        ParseUser.logOut();
        MainActivity activity = openFeed(fay.getString("Country"));
        // Ten rows plus the load-more row make 11 items.
        assertEquals(11, adapter(activity).getItemCount());
        View footer = row(activity, 10);
        // The footer view is bound once and reused for each tap below.
        footer.findViewById(R.id.buttonLoadMore).performClick();
        // The first load-more brings in the eleventh row; the wait also needs the loading dialog
        // closed.
        waitUntil(() -> questions(activity).size() == 11 && !ShadowDialog.getLatestDialog().isShowing());
        footer.findViewById(R.id.buttonLoadMore).performClick();
        // A second load finds nothing new, and the question count stays 11.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(11, questions(activity).size());
        footer.findViewById(R.id.buttonLoadMore).performClick();
        // The third tap answers with a toast that is read at once, with no wait.
        assertEquals("No more vs!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pullToRefreshShowsNewRows() throws Exception {
        ParseUser gus = poster("Gus", "Land" + uniq());
        textVS(gus, "Q first");
        MainActivity activity = openFeed(gus.getString("Country"));
        // Saved after the feed loaded, so this row appears only after a refresh.
        textVS(gus, "Q second");
        java.lang.reflect.Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener"); // what a pull calls
        pulled.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(activity.findViewById(R.id.activity_main_swipe_refresh_layout))).onRefresh();
        waitFeed(activity);
        assertEquals(Arrays.asList("Q: Q second", "Q: Q first"), questions(activity));
    }

    @Test
    public void likeAddsUserAndLoggedOutOpensLogin() throws Exception {
        ParseUser hal = poster("Hal", "Land" + uniq());
        ParseObject vs = textVS(hal, "Q like");
        ParseUser.logOut();
        MainActivity activity = openFeed(hal.getString("Country"));
        // With no user, tapping like opens LoginActivity.
        row(activity, 0).findViewById(R.id.textLike).performClick();
        assertEquals(LoginActivity.class.getName(), next(activity).getComponent().getClassName());

        // Liker signs up and the feed is reopened, so the next tap saves Liker's id in the VS's
        // Like list.
        ParseUser viewer = newUser("Liker");
        activity = openFeed(hal.getString("Country"));
        row(activity, 0).findViewById(R.id.textLike).performClick();
        waitUntil(() -> fetch(vs).getList("Like").contains(viewer.getObjectId()));
        // A freshly bound row shows the new count.
        assertEquals("Like (1)", text(row(activity, 0), R.id.textLike));
    }

    @Test
    public void textVoteSavesOptionAndOpensResults() throws Exception {
        ParseUser ida = poster("Ida", "Land" + uniq());
        ParseObject vs = textVS(ida, "Q vote");
        ParseUser viewer = newUser("Voter");
        MainActivity activity = openFeed(ida.getString("Country"));
        // Tapping an option on the row opens a vote dialog that shows the question and both
        // options, rather than voting directly.
        row(activity, 0).findViewById(R.id.textOption1).performClick();
        assertEquals("Q: Q vote", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textQuestion)).getText().toString());
        assertEquals("Blue", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textOption2)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.textOption2).performClick();
        // textVS left Option2 unset, so it becomes non-null only when the vote is saved, and then
        // holds only the voter's id.
        waitUntil(() -> fetch(vs).getList("Option2") != null);
        assertEquals(Arrays.asList(viewer.getObjectId()), fetch(vs).getList("Option2"));
        waitUntil(() -> "Vote added successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // After the vote, the results screen is started with Type Text.
        Intent results = next(activity);
        assertEquals(ViewVSActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("Text", results.getStringExtra("Type"));

        // a second try on the reloaded feed opens the results, no new dialog
        activity = openFeed(ida.getString("Country"));
        // Comparing dialog identity: if no dialog opened after the reload, the second tap went
        // straight to the results.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        row(activity, 0).findViewById(R.id.textOption1).performClick();
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals(ViewVSActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void voteOnARemovedVsClosesItsLoading() throws Exception {
        ParseUser ike = poster("Ike", "Land" + uniq());
        ParseObject vs = textVS(ike, "Q removed");
        newUser("Late");
        MainActivity activity = openFeed(ike.getString("Country"));
        // Deleted after the feed has loaded, so the row is still shown but the vote has no row to
        // save into.
        vs.delete();
        row(activity, 0).findViewById(R.id.textOption1).performClick();
        android.app.Dialog vote = ShadowDialog.getLatestDialog();
        vote.findViewById(R.id.textOption2).performClick();
        // The loading dialog, the latest one, closes on the failure while the vote dialog stays
        // open.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(vote.isShowing());
    }

    @Test
    public void imageVoteShowsPairsAndSavesLastPick() throws Exception {
        ParseUser jo = poster("Jo", "Land" + uniq());
        ParseObject vs = textVS(jo, "Q images");
        vs.put("OptionOfQuestion", "Image");
        for (int i = 1; i <= 3; i++) {
            ParseFile image = new ParseFile(i + ".png", new byte[]{(byte) i});
            image.save();
            vs.put("Image" + i, image);
            // Empty option lists are put so each Option column exists and getList below returns a
            // list rather than null.
            vs.put("Option" + i, new ArrayList<String>());
        }
        vs.save();
        ParseUser viewer = newUser("Picker");
        MainActivity activity = openFeed(jo.getString("Country"));
        // Tapping an image on the row opens the pairing dialog.
        row(activity, 0).findViewById(R.id.imageOption1).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.imageOption1).performClick();   // 1 beats 2, 3 comes in
        assertTrue(dialog.isShowing());
        // The first pick saves nothing: the dialog stays open and Option1 is still empty.
        assertTrue(fetch(vs).getList("Option1").isEmpty());
        dialog.findViewById(R.id.imageOption2).performClick();   // 3 beats 1: last pick
        // Only the final winner, image 3, gets the voter's id, and the earlier pick of image 1 is
        // not saved.
        waitUntil(() -> !fetch(vs).getList("Option3").isEmpty());
        assertEquals(Arrays.asList(viewer.getObjectId()), fetch(vs).getList("Option3"));
        assertTrue(fetch(vs).getList("Option1").isEmpty());
        // The dialog closes once the vote is saved, and the results screen opens.
        waitUntil(() -> !dialog.isShowing());
        assertEquals(ViewVSActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void followAndUnfollowFromRowAndPosterOpensProfile() throws Exception {
        ParseUser kim = poster("Kim", "Land" + uniq());
        textVS(kim, "Q one");
        textVS(kim, "Q two");
        ParseUser viewer = newUser("Fan");
        MainActivity activity = openFeed(kim.getString("Country"));
        // Both rows are Kim's, and the viewer Fan does not follow Kim yet.
        assertEquals("+ FOLLOW", text(row(activity, 0), R.id.textFollow));
        // Matches Follow rows from the viewer to Kim, and each count call below runs the query
        // again.
        ParseQuery<ParseObject> follow = ParseQuery.getQuery("Follow").whereEqualTo("FromUser", viewer.getObjectId())
                .whereEqualTo("ToUser", kim.getObjectId());

        row(activity, 0).findViewById(R.id.textFollow).performClick();
        // Waiting on row 1 after tapping row 0 checks that a follow updates every row by the same
        // poster.
        waitUntil(() -> text(row(activity, 1), R.id.textFollow).equals("- UNFOLLOW"));
        assertEquals("- UNFOLLOW", text(row(activity, 0), R.id.textFollow));
        assertEquals(1, follow.count());
        String installation = ParseInstallation.getCurrentInstallation().getObjectId();
        // Kim's InstallationKey is this device's installation, so the follow alert is logged under
        // the current installation id.
        waitUntil(() -> pushLog().contains("{\"installationId\":\"" + installation + "\",\"alert\":\"Fan has following your profile.\"}"));

        row(activity, 1).findViewById(R.id.textFollow).performClick();
        // Unfollowing from row 1 puts row 0 back to + FOLLOW and deletes the Follow row.
        waitUntil(() -> text(row(activity, 0), R.id.textFollow).equals("+ FOLLOW"));
        assertEquals(0, follow.count());

        // Tapping the poster's name area opens the other user's profile.
        row(activity, 0).findViewById(R.id.llUser).performClick();
        assertEquals(ProfileOtherActivity.class.getName(), next(activity).getComponent().getClassName());

        // The session ends on the server while the feed is open: the unfollow lookup fails, and the
        // row stays as it was.
        row(activity, 0).findViewById(R.id.textFollow).performClick();
        waitUntil(() -> text(row(activity, 0), R.id.textFollow).equals("- UNFOLLOW"));
        // Ends the viewer's session through the REST logout endpoint, while the SDK still holds
        // the old token.
        HttpURLConnection logout = (HttpURLConnection) new URL(AppConfig.PARSE_SERVER_URL + "logout").openConnection();
        logout.setRequestMethod("POST");
        logout.setRequestProperty("X-Parse-Application-Id", AppConfig.PARSE_APPLICATION_ID);
        logout.setRequestProperty("X-Parse-Client-Key", AppConfig.PARSE_CLIENT_KEY);
        logout.setRequestProperty("X-Parse-Session-Token", viewer.getSessionToken());
        assertEquals(200, logout.getResponseCode());
        row(activity, 0).findViewById(R.id.textFollow).performClick();
        // The pause lets the failed lookup's answer arrive before idle runs the pending
        // main-thread work.
        Thread.sleep(1000); // the failed lookup's answer
        idle();
        assertEquals("- UNFOLLOW", text(row(activity, 0), R.id.textFollow));
    }

    /**
     * Reads the whole push log as one string, or an empty string when the server has not written
     * it yet, so contains checks fail until the line appears.
     */
    public static String pushLog() throws Exception {
        java.nio.file.Path log = Paths.get(System.getProperty("user.dir"), "server", "push.log");
        return Files.exists(log) ? new String(Files.readAllBytes(log)) : "";
    }

    @Test
    public void commentOpensCommentScreenAndLoggedOutAsksLogin() throws Exception {
        ParseUser lou = poster("Lou", "Land" + uniq());
        textVS(lou, "Q comment");
        ParseUser.logOut();
        MainActivity activity = openFeed(lou.getString("Country"));
        // Logged out, a comment tap shows a login alert and opens nothing.
        row(activity, 0).findViewById(R.id.textComment).performClick();
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please login first!", shadowOf(alert).getMessage().toString());

        newUser("Talker");
        activity = openFeed(lou.getString("Country"));
        // With Talker signed up and the feed reopened, the tap starts CommentActivity, with the VS
        // passed as a serialized Miberix model.
        row(activity, 0).findViewById(R.id.textComment).performClick();
        Intent intent = next(activity);
        assertEquals(CommentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Q comment", ((com.miberix.model.Miberix) intent.getSerializableExtra("Miberix")).getQuestion());
    }
}
