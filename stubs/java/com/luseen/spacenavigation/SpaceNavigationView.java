/*
 * Stand-in for SpaceNavigationView of the SpaceNavigationView library
 * (com.github.armcha:SpaceNavigationView), which no reachable registry serves: a plain bottom bar
 * with one icon per item and a "+" centre button in the middle. Taps and changeCurrentItem tell
 * the listener; the current item is dimmed less than the others.
 */
package com.luseen.spacenavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SpaceNavigationView extends LinearLayout {
    private static final String CURRENT_ITEM = "SpaceNavigationView.currentItem";

    private final List<SpaceItem> items = new ArrayList<>();
    private final List<ImageView> icons = new ArrayList<>();
    private SpaceOnClickListener listener;
    private int currentItem = -1;

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
    }

    public void initWithSaveInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            currentItem = savedInstanceState.getInt(CURRENT_ITEM, -1);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(CURRENT_ITEM, currentItem);
    }

    /**
     * Rebuilds the bar with the new item; the centre button sits before the second half of the
     * items.
     */
    public void addSpaceItem(SpaceItem spaceItem) {
        items.add(spaceItem);
        removeAllViews();
        icons.clear();
        for (int i = 0; i < items.size(); i++) {
            if (i == items.size() / 2) {
                TextView centre = new TextView(getContext());
                centre.setText("+");
                centre.setTextSize(28);
                centre.setTypeface(Typeface.DEFAULT_BOLD);
                centre.setTextColor(Color.BLACK);
                centre.setGravity(Gravity.CENTER);
                centre.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCentreButtonClick();
                    }
                });
                addView(centre, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            final int index = i;
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(items.get(i).getItemIcon());
            icon.setContentDescription(items.get(i).getItemName());
            icon.setScaleType(ImageView.ScaleType.CENTER);
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeCurrentItem(index);
                }
            });
            icons.add(icon);
            addView(icon, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        showSelection();
    }

    /**
     * Badges are not drawn by this bar, so there is no badge text to shorten.
     */
    public void shouldShowFullBadgeText(boolean shouldShowFullBadgeText) {
    }

    /**
     * The centre button is a plain "+", drawn without an icon tint either way.
     */
    public void setCentreButtonIconColorFilterEnabled(boolean enabled) {
    }

    /**
     * Items are always shown as icons only here.
     */
    public void showIconOnly() {
    }

    public void setSpaceOnClickListener(SpaceOnClickListener spaceOnClickListener) {
        listener = spaceOnClickListener;
    }

    /**
     * Selects the item as a tap on it does: onItemReselected if it is already current, otherwise
     * onItemClick.
     */
    public void changeCurrentItem(int index) {
        if (index == currentItem) {
            listener.onItemReselected(index, items.get(index).getItemName());
            return;
        }
        currentItem = index;
        showSelection();
        listener.onItemClick(index, items.get(index).getItemName());
    }

    private void showSelection() {
        for (int i = 0; i < icons.size(); i++) {
            icons.get(i).setSelected(i == currentItem);
            icons.get(i).setAlpha(i == currentItem ? 1f : 0.4f);
        }
    }
}
