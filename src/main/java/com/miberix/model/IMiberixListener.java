package com.miberix.model;

/**
 * Click callbacks for a Miberix list item. position is the item's index in the list;
 * listenerFooter applies to the list footer.
 */
public interface IMiberixListener
{
     void listenerOption1(int position);
     void listenerOption2(int position);
     void listenerLike(int position);
     void listenerComment(int position);
     void listenerTextVS(int position);
     void listenerImageVS(int position);
     void listenerVote(int position);
     void listenerProfile(int position);
     void listenerFooter();
     void listenerFollow(int position);
}
