/*
 * Runs a Robolectric check of the comment flow on one text post. It seeds a post that already
 * holds one JSON comment, opens the feed and follows the row's comment count into CommentActivity.
 * It then sends a second comment as the newly created user and checks three things: the list on
 * screen, the post's saved Comment array, and the feed row's refreshed count.
 */
package com.miberix.main.activities;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.miberix.AppTest;
import com.miberix.R;
import com.miberix.main.MainActivity;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import static com.miberix.main.fragment.HomeFragmentTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CommentActivityTest extends AppTest {

    /**
     * Inflates a fresh row for the position by passing no recycled view, then reads the TextView
     * with the given id, so the row need not be on screen; a wrong id fails with a
     * NullPointerException.
     */
    static String item(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void commentFromFeedIsListedSavedAndCounted() throws Exception {
        ParseUser olga = poster("Olga", "Land" + uniq());
        ParseObject vs = textVS(olga, "Q talk");
        // Each comment is stored as a JSON string with UserId, Name and Text keys, so one entry
        // here makes the feed show "Comment (1)".
        vs.put("Comment", Arrays.asList(new JSONObject().put("UserId", olga.getObjectId())
                .put("Name", "Olga").put("Text", "First!").toString()));
        vs.save();
        // Creating Pia after the post makes her the acting user, which is why the comment sent
        // below is listed under "Pia" and not "Olga".
        newUser("Pia");
        MainActivity main = openFeed(olga.getString("Country"));
        assertEquals("Comment (1)", text(row(main, 0), R.id.textComment));
        row(main, 0).findViewById(R.id.textComment).performClick();
        // Robolectric only records the launch, so the recorded intent is replayed into a
        // CommentActivity built by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();

        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.listComment);
        // The comment list gets its adapter only after the post's comments have loaded, so reading
        // rows earlier would hit a null adapter.
        waitUntil(() -> list.getAdapter() != null);
        assertEquals("Olga", item(list, 0, android.R.id.text1));
        assertEquals("First!", item(list, 0, android.R.id.text2));

        ((EditText) activity.findViewById(R.id.editComment)).setText("Blue, clearly");
        activity.findViewById(R.id.buttonSend).performClick();
        // A count of 2 means the new comment was appended after Olga's, so it sits at position 1.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("Pia", item(list, 1, android.R.id.text1));
        assertEquals("Blue, clearly", item(list, 1, android.R.id.text2));
        List<String> saved = fetch(vs).getList("Comment");
        assertEquals(2, saved.size());
        assertEquals("Blue, clearly", new JSONObject(saved.get(1)).getString("Text"));

        // The feed reloads its first row on its own; the check waits until that row is view type 2
        // and its count reads "Comment (2)".
        waitUntil(() -> adapter(main).getItemViewType(0) == 2 && text(row(main, 0), R.id.textComment).equals("Comment (2)"));
    }
}
