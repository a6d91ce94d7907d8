/*
 * Robolectric tests of the profile tab. Static helpers save users, Follow rows and VS posts on the
 * Parse server. openProfileTab then builds MainActivity and switches to tab 3, whose pager holds
 * the VS, Following, Follower and Block pages. Tests find each page's RecyclerView through list,
 * tap row buttons, and poll with waitUntil until both the server data and the tab counts change.
 * Data is saved before openProfileTab. Later changes are picked up here only after a tab switch or
 * the "UpdateData" broadcast.
 */
package com.miberix.main.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.miberix.AppTest;
import com.miberix.R;
import com.miberix.main.MainActivity;
import com.miberix.main.activities.EditProfileActivity;
import com.miberix.main.activities.ViewVSActivity;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileFragmentTest extends AppTest {

    /** A user as the register screen leaves one: with a profile picture; optionally linked to an installation. */
    public static ParseUser user(String name, boolean installation) throws Exception {
        ParseUser user = newUser(name);
        // The picture is saved first and the user last, so the stored user refers to a file
        // already uploaded.
        ParseFile picture = new ParseFile("p.png", new byte[]{1, 2, 3});
        picture.save();
        user.put("Profile", picture);
        // The installation is saved and linked through InstallationKey, which the unfollow push
        // check reads back.
        if (installation) {
            ParseInstallation.getCurrentInstallation().save();
            user.put("InstallationKey", ParseInstallation.getCurrentInstallation());
        }
        user.save();
        return user;
    }

    /** A Follow row as the feed's follow button saves it. */
    public static void follow(ParseUser from, ParseUser to) throws Exception {
        // Ids are stored as strings, and rows queries by the same strings.
        ParseObject row = new ParseObject("Follow");
        row.put("FromUser", from.getObjectId());
        row.put("ToUser", to.getObjectId());
        row.save();
    }

    /** A text VS as CreateMiberixActivity saves it. */
    public static ParseObject vs(ParseUser by, String question) {
        // Returned unsaved, so callers can save one at a time or batch several with
        // ParseObject.saveAll. The vote, like and comment lists start empty and TotalVote starts
        // at 0.
        ParseObject vs = new ParseObject("Miberix");
        vs.put("PostBy", by);
        vs.put("OptionOfQuestion", "Text");
        vs.put("Text1", "Tea");
        vs.put("Text2", "Coffee");
        vs.put("Option1", new ArrayList<String>());
        vs.put("Option2", new ArrayList<String>());
        vs.put("Question", question);
        vs.put("PostLocation", new ParseGeoPoint(40, -74));
        vs.put("Like", new ArrayList<String>());
        vs.put("Comment", new ArrayList<String>());
        vs.put("Category", "Food");
        vs.put("TotalVote", 0);
        vs.put("TypeOfMiberix", "Public");
        return vs;
    }

    public static int rows(String from, String to) throws Exception {
        // Counts Follow rows from one id to another; 0 after a removal means the row was deleted.
        return ParseQuery.getQuery("Follow").whereEqualTo("FromUser", from).whereEqualTo("ToUser", to).count();
    }

    public static String pushLog() throws Exception {
        // Reads the whole push log under the working directory. If the file is missing,
        // readAllBytes throws.
        return new String(Files.readAllBytes(Paths.get(System.getProperty("user.dir"), "server", "push.log")));
    }

    /** The list of a pager page: the activity's own, or one that the profile tab holds. */
    public static RecyclerView list(android.support.v4.app.FragmentActivity activity, Class<? extends Fragment> page) {
        // The list is copied before adding to it. When the profile tab is attached, its child
        // fragments are added, since the pager's pages are looked up there as well as in the
        // activity.
        List<Fragment> fragments = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        if (MainActivity.fragment instanceof ProfileFragment && MainActivity.fragment.isAdded())
            fragments.addAll(MainActivity.fragment.getChildFragmentManager().getFragments());
        // The first fragment of the class wins. When none exists, the error names the missing
        // page.
        for (Fragment f : fragments)
            if (page.isInstance(f)) return f.getView().findViewById(R.id.recycler);
        throw new AssertionError(page.getSimpleName() + " not created");
    }

    public static String text(RecyclerView list, int position, int id) {
        // The main looper runs first so that pending adapter changes are laid out.
        // findViewHolderForAdapterPosition gives null for a row not laid out, so callers scroll to
        // far rows first.
        idle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    public static String tab(TabLayout tabs, int i) {
        // Each tab holds its count and label on two lines, as "1\nVS".
        return String.valueOf(tabs.getTabAt(i).getText());
    }

    static MainActivity openProfileTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles before changeTab so start-up settles, and again after it so the profile fragment
        // and its pager are attached.
        idle();
        activity.changeTab(3);
        idle();
        return activity;
    }

    @Test
    public void profileTabShowsCountsListsAndRemovesEachRelation() throws Exception {
        ParseUser followed = user("Fola", true);
        ParseUser follower = user("Ferd", false);
        ParseUser blocked = user("Blake", false);
        // Made last; the username check below expects the profile to be this user's.
        ParseUser me = user("Mona", false);
        me.put("BlockUsers", new ArrayList<>(Arrays.asList(blocked.getObjectId())));
        me.save();
        follow(me, followed);
        follow(follower, me);
        vs(me, "Tea or coffee?").save();

        MainActivity activity = openProfileTab();
        View root = activity.findViewById(R.id.container);
        TabLayout tabs = root.findViewById(R.id.tabs);
        // The counts arrive asynchronously, so all four tabs are polled together until each reads
        // 1.
        waitUntil(() -> tab(tabs, 0).equals("1\nVS") && tab(tabs, 1).equals("1\nFollowing")
                && tab(tabs, 2).equals("1\nFollower") && tab(tabs, 3).equals("1\nBlock"));
        assertEquals("Mona", ((TextView) root.findViewById(R.id.textUsername)).getText().toString());
        assertEquals("United States", ((TextView) root.findViewById(R.id.textCountry)).getText().toString());

        // Following page: the followed user, unfollow deletes the row, pushes to them, the tab count follows.
        RecyclerView following = list(activity, FollowingFragment.class);
        waitUntil(() -> following.getAdapter().getItemCount() == 1);
        assertEquals("Fola", text(following, 0, R.id.textUserName));
        following.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textFollow).performClick();
        // Waits on both the server row and the tab label, so the test also proves the count drops
        // with the removal.
        waitUntil(() -> rows(me.getObjectId(), followed.getObjectId()) == 0 && tab(tabs, 1).equals("0\nFollowing"));
        // The installation id is read back from the saved user, so the expected log entry matches
        // the exact JSON the server writes.
        String installation = fetch(followed).getParseObject("InstallationKey").getObjectId();
        waitUntil(() -> pushLog().contains("{\"installationId\":\"" + installation + "\",\"alert\":\"Mona has unfollow your profile.\"}"));

        // Follower page: remove.
        root.<android.support.v4.view.ViewPager>findViewById(R.id.viewpager).setCurrentItem(2);
        RecyclerView followers = list(activity, FollowerFragment.class);
        waitUntil(() -> followers.getAdapter().getItemCount() == 1);
        assertEquals("Ferd", text(followers, 0, R.id.textUserName));
        followers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textFollow).performClick();
        waitUntil(() -> rows(follower.getObjectId(), me.getObjectId()) == 0 && tab(tabs, 2).equals("0\nFollower"));
        // The no-data text sits two levels above the list and shows once the last row is gone.
        assertEquals(View.VISIBLE, ((View) followers.getParent().getParent()).findViewById(R.id.textNoData).getVisibility());

        // Block page: unblock clears BlockUsers on the server.
        root.<android.support.v4.view.ViewPager>findViewById(R.id.viewpager).setCurrentItem(3);
        RecyclerView blocks = list(activity, BlockFragment.class);
        waitUntil(() -> blocks.getAdapter().getItemCount() == 1);
        assertEquals("Blake", text(blocks, 0, R.id.textUserName));
        blocks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textBlock).performClick();
        // Unblocking writes the shortened BlockUsers list back to the user, and the Block tab
        // count drops to 0.
        waitUntil(() -> fetch(me).getList("BlockUsers").isEmpty() && tab(tabs, 3).equals("0\nBlock"));

        // The menu's Edit opens the edit screen.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // performIdentifierAction runs the menu item as a tap would. The started intent is read
        // from the shadow, not launched.
        toolbar.getMenu().performIdentifierAction(R.id.action_edit, 0);
        assertEquals(EditProfileActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myVsPagesTenAtATimeOpensResultsAndDeletesAfterConfirm() throws Exception {
        ParseUser me = user("Vic", false);
        List<ParseObject> posts = new ArrayList<>();
        // Eleven posts against a page of ten: the first load shows ten rows plus the load-more row
        // at position 10, so the count is 11. After load more it is 11 posts plus that row, 12.
        for (int i = 0; i < 11; i++) posts.add(vs(me, "Question " + i));
        ParseObject.saveAll(posts);

        MainActivity activity = openProfileTab();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        RecyclerView mine = list(activity, MyMiberixFragment.class);
        waitUntil(() -> mine.getAdapter().getItemCount() == 11 && tab(tabs, 0).equals("11\nVS"));
        // The load-more row must be scrolled to and laid out before its holder exists.
        mine.scrollToPosition(10);
        idle();
        mine.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.buttonLoadMore).performClick();
        waitUntil(() -> mine.getAdapter().getItemCount() == 12);
        mine.scrollToPosition(10);
        // Position 10 now holds the eleventh post. Only the prefix is checked, since the order of
        // posts is not asserted.
        assertTrue(text(mine, 10, R.id.textQuestion).startsWith("Q: Question "));

        // A tap opens the results of that VS.
        mine.scrollToPosition(0);
        // substring(12) skips "Q: Question ", which is 12 characters, so "Q: Question 7" gives
        // posts.get(7), the post shown first.
        ParseObject first = posts.get(Integer.parseInt(text(mine, 0, R.id.textQuestion).substring(12)));
        mine.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_vs).performClick();
        android.content.Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewVSActivity.class.getName(), results.getComponent().getClassName());
        // The VS extra carries the object id of the tapped post.
        assertEquals(first.getObjectId(), results.getStringExtra("VS"));

        // Delete asks first; confirming removes the VS from the server and the count follows.
        mine.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textFollow).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to delete this post?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ParseQuery.getQuery("Miberix").whereEqualTo("objectId", first.getObjectId()).count() == 0
                && tab(tabs, 0).equals("10\nVS"));
        assertEquals("VS deleted successfully.", ShadowToast.getTextOfLatestToast());
        // Ten posts plus the load-more row make 11 again.
        assertEquals(11, mine.getAdapter().getItemCount());
    }

    @Test
    public void pagesListUsersAndVsWithoutPhotosAndComeBackAfterAnotherTab() throws Exception {
        // newUser sets no Profile file, so every page has to show rows for users without a
        // picture.
        ParseUser other = newUser("Noel"); // registered without a photo
        ParseUser me = newUser("Nina");
        me.put("BlockUsers", new ArrayList<>(Arrays.asList(other.getObjectId())));
        me.save();
        follow(me, other);
        follow(other, me);
        vs(me, "Q no photo").save();

        MainActivity activity = openProfileTab();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        waitUntil(() -> tab(tabs, 0).equals("1\nVS") && tab(tabs, 3).equals("1\nBlock"));
        android.support.v4.view.ViewPager pager = activity.findViewById(R.id.viewpager);
        // Pager positions 0 to 3, in this order.
        Class<?>[] pages = {MyMiberixFragment.class, FollowingFragment.class, FollowerFragment.class, BlockFragment.class};
        for (int i = 0; i < pages.length; i++) {
            pager.setCurrentItem(i);
            RecyclerView page = list(activity, (Class<? extends Fragment>) pages[i]);
            waitUntil(() -> page.getAdapter().getItemCount() == 1);
            // Position 0 shows the one VS; every other page shows the one other user.
            assertEquals(i == 0 ? "Q: Q no photo" : "Noel", text(page, 0, i == 0 ? R.id.textQuestion : R.id.textUserName));
        }

        // Home, a new VS, then Profile again: the pages leave with their tab and the new pager loads its own.
        activity.changeTab(0);
        idle();
        // After leaving the tab, no page class is left in the activity's manager.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            assertFalse(f.getClass().getSimpleName(), Arrays.asList(pages).contains(f.getClass()));
        // Saved while the profile tab is away; the wait for two rows passes only once the rebuilt
        // page has loaded again.
        vs(me, "Q second").save();
        activity.changeTab(3);
        idle();
        RecyclerView again = list(activity, MyMiberixFragment.class);
        waitUntil(() -> again.getAdapter().getItemCount() == 2);
    }

    @Test
    public void quickTapsOnTwoRowsRemoveBothAndRefreshTurnsPagingBackOn() throws Exception {
        // Both users follow, are followed by and are blocked by the current user, so each user
        // page starts with two rows.
        ParseUser a = user("Abe", false), b = user("Bea", false);
        ParseUser me = user("Cy", false);
        follow(me, a);
        follow(me, b);
        follow(a, me);
        follow(b, me);
        me.put("BlockUsers", new ArrayList<>(Arrays.asList(a.getObjectId(), b.getObjectId())));
        List<ParseObject> posts = new ArrayList<>();
        for (int i = 0; i < 10; i++) posts.add(vs(me, "Page " + i));
        ParseObject.saveAll(posts);
        me.save();

        MainActivity activity = openProfileTab();
        android.support.v4.view.ViewPager pager = activity.findViewById(R.id.viewpager);
        List<Class<? extends Fragment>> pages = List.of(FollowingFragment.class, FollowerFragment.class, BlockFragment.class);
        for (int i = 0; i < pages.size(); i++) {
            // i + 1 skips the VS page at position 0.
            pager.setCurrentItem(i + 1);
            RecyclerView users = list(activity, pages.get(i));
            int button = i < 2 ? R.id.textFollow : R.id.textBlock;
            waitUntil(() -> users.getAdapter().getItemCount() == 2);
            // Both taps go out before either removal finishes; position 1 is looked up while the
            // first row is still there. Both rows must end up removed on the server.
            users.findViewHolderForAdapterPosition(0).itemView.findViewById(button).performClick();
            users.findViewHolderForAdapterPosition(1).itemView.findViewById(button).performClick();
            waitUntil(() -> users.getAdapter().getItemCount() == 0);
        }
        // Both directions are summed, so a Follow row left either way fails the check.
        assertEquals(0, ParseQuery.getQuery("Follow").whereEqualTo("FromUser", me.getObjectId()).count()
                + ParseQuery.getQuery("Follow").whereEqualTo("ToUser", me.getObjectId()).count());
        assertTrue(fetch(me).getList("BlockUsers").isEmpty());

        // An empty next page turns paging off; after a refresh a new page loads again.
        pager.setCurrentItem(0);
        RecyclerView mine = list(activity, MyMiberixFragment.class);
        // Ten posts plus the load-more row.
        waitUntil(() -> mine.getAdapter().getItemCount() == 11);
        mine.scrollToPosition(10);
        idle();
        // There is no eleventh post yet, so this page comes back empty. The progress bar hiding
        // marks that load as finished.
        mine.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.buttonLoadMore).performClick();
        View progress = ((View) mine.getParent()).findViewById(R.id.progressBar);
        waitUntil(() -> progress.getVisibility() == View.GONE);
        vs(me, "Page 10").save();
        // The broadcast with UPDATE true is the refresh. With the new eleventh post, the first
        // page is again ten rows plus load more.
        activity.sendBroadcast(new android.content.Intent("UpdateData").putExtra("UPDATE", true));
        waitUntil(() -> mine.getAdapter().getItemCount() == 11);
        mine.scrollToPosition(10);
        idle();
        mine.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.buttonLoadMore).performClick();
        // Twelve rows means load more fetched the eleventh post after the refresh.
        waitUntil(() -> mine.getAdapter().getItemCount() == 12);
    }
}
