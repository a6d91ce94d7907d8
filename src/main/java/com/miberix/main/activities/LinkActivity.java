/*
 * Asks for the address of an image. Done returns it as "Url" together with the "selectedImage"
 * slot it was started with; CreateMiberixActivity checks and downloads the address.
 */
package com.miberix.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.miberix.BaseActivity;
import com.miberix.R;

public class LinkActivity extends BaseActivity {
    private EditText editLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_launcher);

        editLink = (EditText) findViewById(R.id.editLink);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_done:
                mUtilityManager.hideSoftKeyboard();
                // The slot index goes back unchanged, so the caller knows which image to replace.
                Intent intent = new Intent();
                intent.putExtra("Url", editLink.getText().toString().trim());
                intent.putExtra("selectedImage", getIntent().getIntExtra("selectedImage", -1));
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
