/*
 * Stand-in for SpaceOnClickListener of the SpaceNavigationView library
 * (com.github.armcha:SpaceNavigationView), which no reachable registry serves.
 */
package com.luseen.spacenavigation;

public interface SpaceOnClickListener {
    void onCentreButtonClick();

    void onItemClick(int itemIndex, String itemName);

    void onItemReselected(int itemIndex, String itemName);
}
