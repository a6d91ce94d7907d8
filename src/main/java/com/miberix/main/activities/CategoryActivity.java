/*
 * Shows a fixed grid of content categories and, when nobody is logged in, a link to the login
 * screen. Tapping a category stores its name in shared preferences under "Category", opens the
 * main screen and finishes this one, so back navigation does not return here. The category list is
 * built in code, not loaded from anywhere, and the adapter receives it once in initControls.
 */
package com.miberix.main.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.miberix.BaseActivity;
import com.miberix.GlobalContext;
import com.miberix.R;
import com.miberix.authentication.LoginActivity;
import com.miberix.main.MainActivity;
import com.miberix.main.adapter.CategoryAdapter;
import com.miberix.model.Category;

import java.util.ArrayList;

import miberix.library.util.UtilityManager;

public class CategoryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private String TAG = getClass().getSimpleName();
    private Context mContext;
    private UtilityManager mUtilityManager;
    ArrayList<Category> categoryArrayList;
    CategoryAdapter categoryAdapter;
    GridView gridViewCategory;
    TextView textLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        mContext = this;
        initControls();
    }

    private void initControls() {
        // Created before the status bar block, which needs it to resolve the colour.
        mUtilityManager = new UtilityManager(baseActivity);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(mUtilityManager.getColor(R.color.colorPrimary_status));
        }

        gridViewCategory = (GridView) findViewById(R.id.grid_category);
        textLogin = (TextView) findViewById(R.id.text_login);
        // Login opens on top of this screen without finishing it, so backing out of login returns
        // to the grid.
        textLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(baseActivity, LoginActivity.class));
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        // The login link shows only when there is no current user.
        if (GlobalContext.getCurrentUser() != null) {
            textLogin.setVisibility(View.GONE);
        } else {
            textLogin.setVisibility(View.VISIBLE);
        }

        // The list must exist before the adapter is built, because the adapter is handed this
        // list.
        bindCategories();
        categoryAdapter = new CategoryAdapter(mContext, categoryArrayList);
        gridViewCategory.setAdapter(categoryAdapter);
        gridViewCategory.setOnItemClickListener(this);
    }

    private void bindCategories() {
        // Insertion order is the grid order, and onItemClick indexes this list by position; for
        // example, tapping the third cell (position 2) selects "Fashion".
        categoryArrayList = new ArrayList<>();

        Category category = new Category("Personal", R.drawable.category_personal);
        categoryArrayList.add(category);
        category = new Category("Design", R.drawable.category_design);
        categoryArrayList.add(category);
        category = new Category("Fashion", R.drawable.category_fashion);
        categoryArrayList.add(category);
        category = new Category("Comedy", R.drawable.category_comedy);
        categoryArrayList.add(category);
        category = new Category("Music", R.drawable.category_music);
        categoryArrayList.add(category);
        category = new Category("Famous", R.drawable.category_famous);
        categoryArrayList.add(category);
        category = new Category("Lifestyle", R.drawable.category_lifestyle);
        categoryArrayList.add(category);
        category = new Category("Animals", R.drawable.category_animal);
        categoryArrayList.add(category);
        category = new Category("Shopping", R.drawable.category_shopping);
        categoryArrayList.add(category);
        category = new Category("Health", R.drawable.category_health);
        categoryArrayList.add(category);
        category = new Category("Automotive", R.drawable.category_health);
        categoryArrayList.add(category);
        category = new Category("Leisure", R.drawable.category_leisure);
        categoryArrayList.add(category);
        category = new Category("Work", R.drawable.category_work);
        categoryArrayList.add(category);
        category = new Category("Sport", R.drawable.category_sport);
        categoryArrayList.add(category);
        category = new Category("General", R.drawable.category_personal);
        categoryArrayList.add(category);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position comes from the grid and matches the list order built in bindCategories.
        Category category = categoryArrayList.get(position);

        // The name itself is stored, not an index, so a later reader of "Category" gets a string
        // such as "Music"; commit runs before MainActivity starts so the value is written first.
        SharedPreferencesEditor.putString("Category", category.getName());
        SharedPreferencesEditor.commit();

        startActivity(new Intent(mContext, MainActivity.class));
        // Finishing removes the category screen from the back stack.
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }
}
