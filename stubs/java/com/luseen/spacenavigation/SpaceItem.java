/*
 * Stand-in for SpaceItem of the SpaceNavigationView library (com.github.armcha:SpaceNavigationView),
 * which no reachable registry serves: one item of the bottom bar, its name and icon.
 */
package com.luseen.spacenavigation;

public class SpaceItem {
    private final String itemName;
    private final int itemIcon;

    public SpaceItem(String itemName, int itemIcon) {
        this.itemName = itemName;
        this.itemIcon = itemIcon;
    }

    public String getItemName() {
        return itemName;
    }

    public int getItemIcon() {
        return itemIcon;
    }
}
