/*
 * Turns a list of Category values into grid cells by position. getCount and getItem read the list
 * passed to the constructor. getView inflates a row_category cell or reuses a recycled one, then
 * fills its picture and caption from the category at that position. The list reference is kept,
 * not copied, so later changes to it show once the grid is told the data changed.
 */
package com.miberix.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miberix.R;
import com.miberix.model.Category;

import java.util.List;

/**
 * Cells of the category grid: each category's picture with its name over it. Taps are handled by
 * the grid's item click listener, by position in the same list.
 */
public class CategoryAdapter extends BaseAdapter {

    private Context mContext;
    private List<Category> mList;

    public CategoryAdapter(Context mContext, List<Category> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since a category carries no id of its own.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled view keeps its holder in its tag, so the lookups by id run only once per
        // inflated cell.
        if (view == null) {
            viewHolder = new ViewHolder();
            // Passing the parent with false gives the cell the grid's layout params without
            // attaching it, which the grid does itself.
            view = LayoutInflater.from(mContext).inflate(R.layout.row_category, parent, false);
            viewHolder.imageCategory = (ImageView) view.findViewById(R.id.imageCategory);
            viewHolder.textCategory = (TextView) view.findViewById(R.id.textCategory);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        Category category = mList.get(position);
        // getImage holds a drawable resource id, not a URL.
        viewHolder.imageCategory.setImageResource(category.getImage());
        viewHolder.textCategory.setText(category.getName());
        return view;
    }

    static class ViewHolder {
        private ImageView imageCategory;
        private TextView textCategory;
    }
}
