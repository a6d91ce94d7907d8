/*
 * Shows a fixed grid of twelve categories and a login link for signed-out users. onCreateView must
 * call the base class first, because the static preference editor used on a tap is set there.
 * initControls then builds the list in bindCategories before handing it to CategoryAdapter.
 * Tapping a cell stores that category's name under the Category preference and asks MainActivity
 * to switch to the home tab.
 */
package com.miberix.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.miberix.GlobalContext;
import com.miberix.R;
import com.miberix.authentication.LoginActivity;
import com.miberix.main.MainActivity;
import com.miberix.main.adapter.CategoryAdapter;
import com.miberix.model.Category;
import com.miberix.utils.Constant;

import java.util.ArrayList;

public class CategoryFragment extends BaseFragment implements AdapterView.OnItemClickListener
{
    private String TAG = getClass().getSimpleName();
    GridView gridViewCategory;
    TextView textLogin;
    private View rootView;

    CategoryAdapter categoryAdapter;
    ArrayList<Category> categoryArrayList;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the host activity's window so the soft keyboard stays hidden when it gains focus;
        // this affects the whole activity, not only this fragment.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.activity_category, container, false);
        initControls();
        return rootView;
    }

    private void initControls()
    {
        //init Grid View
        gridViewCategory=(GridView)rootView.findViewById(R.id.grid_category);

        //init Text Login
        textLogin=(TextView)rootView.findViewById(R.id.text_login);
        textLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // overridePendingTransition must follow startActivity to apply the slide
                // animations to this launch.
                startActivity(new Intent(baseActivity,LoginActivity.class));
                baseActivity.overridePendingTransition(R.anim.right_in,R.anim.left_out);
            }
        });

        // Checked once when the view is built; a later sign-in does not hide the link until the
        // view is created again.
        if (GlobalContext.getCurrentUser()!=null)
        {
            textLogin.setVisibility(View.GONE);
        }
        else
        {
            textLogin.setVisibility(View.VISIBLE);
        }
        // bindCategories must run first, since the adapter receives the categoryArrayList
        // reference at construction.
        bindCategories();
        categoryAdapter=new CategoryAdapter(baseActivity,categoryArrayList);
        gridViewCategory.setAdapter(categoryAdapter);
        gridViewCategory.setOnItemClickListener(this);
    }

    private void bindCategories()
    {
        // List order is the grid order and the index used by onItemClick.
        categoryArrayList = new ArrayList<Category>();

        // Each Category pairs a display name, which is stored on tap, with a drawable resource.
        Category category1=new Category("Personal",R.drawable.category_personal);
        categoryArrayList.add(category1);

        Category category2=new Category("Design",R.drawable.category_design);
        categoryArrayList.add(category2);

        Category category3=new Category("Fashion",R.drawable.category_fashion);
        categoryArrayList.add(category3);

        Category category4=new Category("Comedy",R.drawable.category_comedy);
        categoryArrayList.add(category4);

        Category category5=new Category("Music",R.drawable.category_music);
        categoryArrayList.add(category5);

        Category category6=new Category("Famous",R.drawable.category_famous);
        categoryArrayList.add(category6);

        Category category7=new Category("Animals",R.drawable.category_animal);
        categoryArrayList.add(category7);

        Category category9=new Category("Shopping",R.drawable.category_shopping);
        categoryArrayList.add(category9);


        Category category10=new Category("Health",R.drawable.category_health);
        categoryArrayList.add(category10);

        Category category11=new Category("Leisure",R.drawable.category_leisure);
        categoryArrayList.add(category11);

        Category category12=new Category("Work",R.drawable.category_work);
        categoryArrayList.add(category12);

        Category category13=new Category("Sport",R.drawable.category_sport);
        categoryArrayList.add(category13);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position comes from the grid backed by this same list, so position 2 yields Fashion.
        Category category=categoryArrayList.get(position);
        SharedPreferencesEditor.putString("Category", category.getName());
        // commit writes the preference synchronously before the tab switch.
        SharedPreferencesEditor.commit();
        ((MainActivity) baseActivity).setTab(Constant.TabHome);
    }
}
