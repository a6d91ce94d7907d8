/*
 * Lists the comments of one VS and adds new ones. The VS comes in the "Miberix" extra; its Parse
 * record is loaded by objectId and its "Comment" array shown. Each comment is stored as a JSON
 * string {UserId, Name, Text}, so the feeds keep reading the column as a list of strings and
 * count it. After a comment is saved the list is redrawn and "UpdateData" tells the feeds.
 */
package com.miberix.main.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.miberix.BaseActivity;
import com.miberix.GlobalContext;
import com.miberix.R;
import com.miberix.model.Miberix;
import com.miberix.utils.AppConfig;
import com.miberix.utils.Constant;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommentActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private ListView listComment;
    private EditText editComment;
    private Button buttonSend;
    /**
     * The VS passed in by the caller; only its objectId and question are read here.
     */
    private Miberix mMiberix;
    /**
     * The loaded VS record; null until apiCallGetComments returns, so sending waits for it.
     */
    private ParseObject parseObjectMiberix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must come first, because initControls needs mUtilityManager from
        // BaseActivity.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        initControls();
    }

    private void initControls() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_launcher);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(mUtilityManager.getColor(R.color.colorPrimary_status));
        }

        // Read before apiCallGetComments below, which needs its objectId.
        mMiberix = (Miberix) getIntent().getSerializableExtra("Miberix");
        listComment = (ListView) findViewById(R.id.listComment);
        editComment = (EditText) findViewById(R.id.editComment);
        buttonSend = (Button) findViewById(R.id.buttonSend);
        buttonSend.setOnClickListener(this);

        apiCallGetComments();
    }

    private void apiCallGetComments() {
        mUtilityManager.showProgressDialog(getString(R.string.loading), false);
        // The full record is fetched because reading the Comment array and saving a new comment
        // both work on a ParseObject, not on mMiberix.
        ParseQuery.getQuery(AppConfig.TABLE_MIBERIX).getInBackground(mMiberix.getObjectId(), new GetCallback<ParseObject>() {
            public void done(ParseObject object, ParseException e) {
                mUtilityManager.dismissProgressDialog();
                if (e == null) {
                    // Stored for both bindComments and apiCallAddComment; setting it is what lets
                    // onClick send.
                    parseObjectMiberix = object;
                    bindComments();
                } else {
                    mUtilityManager.showAlertDialog(getString(R.string.app_name),
                            "Error: " + e.getMessage(), getString(R.string.ok));
                }
            }
        });
    }

    private void bindComments() {
        // Each row map feeds the two-line layout: Name goes to the first text view and Text to the
        // second.
        List<HashMap<String, String>> listData = new ArrayList<>();
        List<String> list = parseObjectMiberix.getList(AppConfig.COMMENT);
        // A VS with no comments yet has no array, which leaves the list empty.
        if (list != null) {
            for (String comment : list) {
                HashMap<String, String> map = new HashMap<>();
                try {
                    // optString gives an empty string for a missing key, so a JSON comment without
                    // a Name shows a blank first line.
                    JSONObject jsonComment = new JSONObject(comment);
                    map.put("Name", jsonComment.optString("Name"));
                    map.put("Text", jsonComment.optString("Text"));
                } catch (JSONException e) {
                    // A stored value that is not a JSON object, e.g. the plain string "nice", is
                    // shown as its text with no name.
                    map.put("Text", comment);
                }
                listData.add(map);
            }
        }
        listComment.setAdapter(new SimpleAdapter(baseActivity, listData, android.R.layout.simple_list_item_2,
                new String[]{"Name", "Text"}, new int[]{android.R.id.text1, android.R.id.text2}));
        // Scrolls to the last row, the newest comment, since add appends to the end of the array.
        listComment.setSelection(listData.size() - 1);
    }

    @Override
    public void onClick(View view) {
        mUtilityManager.hideSoftKeyboard();
        // isValidText trims, so a comment of only spaces is rejected here.
        if (!mUtilityManager.isValidText(editComment)) {
            editComment.setError("Please enter comment first.");
            editComment.requestFocus();
        } else if (!mUtilityManager.checkInternetConnection()) {
            mUtilityManager.showAlertDialog(getString(R.string.app_name),
                    getString(R.string.error_internet), getString(R.string.ok));
        } else if (parseObjectMiberix != null) {
            apiCallAddComment();
        }
    }

    private void apiCallAddComment() {
        JSONObject jsonComment = new JSONObject();
        try {
            // UserId is stored with each comment, but bindComments shows only Name and Text.
            jsonComment.put("UserId", GlobalContext.getCurrentUser().getObjectId());
            jsonComment.put("Name", GlobalContext.getCurrentUser().getString(AppConfig.FULLNAME));
            jsonComment.put("Text", editComment.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mUtilityManager.showProgressDialog(getString(R.string.loading), false);
        // add appends to the local array column, and saveInBackground then sends the change.
        // Because the object already holds the new entry, bindComments after the save redraws
        // without fetching the record again.
        parseObjectMiberix.add(AppConfig.COMMENT, jsonComment.toString());
        parseObjectMiberix.saveInBackground(new SaveCallback() {
            public void done(ParseException e) {
                mUtilityManager.dismissProgressDialog();
                if (e == null) {
                    // The field is cleared only on success, so after a failure the text stays for
                    // another try.
                    editComment.setText("");
                    bindComments();

                    Bundle bundle = new Bundle();
                    bundle.putString("User", GlobalContext.getCurrentUser().getEmail());
                    bundle.putString("Question", mMiberix.getQuestion());
                    GlobalContext.getAnalytics().logEvent("Add Comment", bundle);

                    // The feeds reload on UPDATE=true, so their comment count follows.
                    Intent intent = new Intent(Constant.BROADCAST_UPDATE);
                    intent.putExtra("UPDATE", true);
                    sendBroadcast(intent);
                } else {
                    mUtilityManager.showAlertDialog(getString(R.string.app_name),
                            "Error: " + e.getMessage(), getString(R.string.ok));
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_close, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_close:
                // The close item leaves the screen the same way Back does.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
