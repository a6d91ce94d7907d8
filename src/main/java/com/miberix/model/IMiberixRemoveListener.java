package com.miberix.model;

/**
 * Callbacks for removing an item by position, opening a Miberix, and requesting the next page.
 */
public interface IMiberixRemoveListener {

     void listenerRemove(int position);
     void listenerVS(Miberix miberix);
     void loadMore();
}
