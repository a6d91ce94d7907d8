/*
 * Checks the results screen of a VS, the share of votes each option has, for text and image posts.
 * vs builds an unsaved Miberix row with the common columns, and each test adds options and votes
 * and saves it. shown opens ViewVSActivity with the extras the feeds pass and renders every grid
 * cell into one string, so one assertion compares the whole result.
 */
package com.miberix.main.activities;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.miberix.AppTest;
import com.miberix.R;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class ViewVSActivityTest extends AppTest {

    /** A poster as registration leaves one: profile photo and this device's installation. */
    static ParseUser poster() throws Exception {
        ParseUser user = newUser("Poll");
        user.put("Profile", new ParseFile("me.png", new byte[]{1, 2, 3}));
        // The current installation serves as the device the poster registered on.
        user.put("InstallationKey", ParseInstallation.getCurrentInstallation());
        user.save();
        return user;
    }

    /**
     * Fills the columns every VS carries apart from options and votes, which each test sets; the
     * row is returned unsaved.
     */
    static ParseObject vs(ParseUser user, String type) {
        ParseObject vs = new ParseObject("Miberix");
        vs.put("PostBy", user);
        vs.put("Question", "Which?");
        vs.put("OptionOfQuestion", type);
        vs.put("TypeOfMiberix", "Public");
        vs.put("Category", "General");
        vs.put("PostLocation", new ParseGeoPoint(0, 0));
        vs.put("Like", new ArrayList<String>());
        vs.put("Comment", new ArrayList<String>());
        return vs;
    }

    /** Opens the results as the feeds do and returns each grid row's vote text, and option text for a text VS. */
    static String shown(ParseObject vs, String type) {
        // The extras are the VS object id under VS and the option type under Type.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewVSActivity.class).putExtra("VS", vs.getObjectId()).putExtra("Type", type);
        ViewVSActivity activity = Robolectric.buildActivity(ViewVSActivity.class, intent).setup().get();
        final GridView grid = activity.findViewById(R.id.gridview_vs);
        // Waits for the grid to get an adapter, since every cell below is read from it.
        waitUntil(() -> grid.getAdapter() != null);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell is built fresh with no recycled view, so what is read is exactly what the
            // adapter binds for that position.
            View row = grid.getAdapter().getView(i, null, grid);
            TextView option = row.findViewById(R.id.textOption);
            // A cell renders as the option text and a space when that text is visible, then the
            // vote text, then image when the picture is visible, then a semicolon; a text option
            // Tea with 3 of 4 votes gives Tea 75%; .
            rows.append(option.getVisibility() == View.VISIBLE ? option.getText() + " " : "")
                    .append(((TextView) row.findViewById(R.id.textVote)).getText())
                    .append(row.findViewById(R.id.imageOption).getVisibility() == View.VISIBLE ? " image" : "").append("; ");
        }
        return rows.toString();
    }

    @Test
    public void textVSShowsEachOptionsShare() throws Exception {
        ParseObject vs = vs(poster(), "Text");
        vs.put("Text1", "Tea");
        vs.put("Text2", "Coffee");
        vs.put("Option1", Arrays.asList("a", "b", "c"));
        vs.put("Option2", Arrays.asList("d"));
        // Three of four votes give Tea 75 percent, and one of four gives Coffee 25.
        vs.put("TotalVote", 4);
        vs.save();
        assertEquals("Tea 75%; Coffee 25%; ", shown(vs, "Text"));
    }

    @Test
    public void imageVSShowsEachImagesShare() throws Exception {
        ParseObject vs = vs(poster(), "Image");
        for (int i = 1; i <= 3; i++) {
            vs.put("Image" + i, new ParseFile("o" + i + ".png", new byte[]{(byte) i}));
        }
        vs.put("Option1", Arrays.asList("a"));
        vs.put("Option2", Arrays.asList("b", "c"));
        vs.put("Option3", new ArrayList<String>());
        // With three votes, 1 of 3 shows as 33% and 2 of 3 as 66%, the fraction cut down rather
        // than rounded up; the empty third option shows 0%.
        vs.put("TotalVote", 3);
        vs.save();
        assertEquals("33% image; 66% image; 0% image; ", shown(vs, "Image"));
    }

    @Test
    public void posterWithoutAPhotoStillShowsTheShares() throws Exception {
        // The poster has no photo, and the row is saved without TotalVote or Option2, yet the
        // single vote still shows as 100% against 0%.
        ParseObject vs = vs(newUser("Pat"), "Text");
        vs.put("Text1", "Tea");
        vs.put("Text2", "Coffee");
        vs.put("Option1", Arrays.asList("a"));
        vs.save();
        assertEquals("Tea 100%; Coffee 0%; ", shown(vs, "Text"));
        vs.delete(); // leaves the feeds of later tests as they were
    }
}
