package com.miberix.model;

/**
 * Click callbacks for a Miberix list item. position is the item's index in the list;
 * listernetFooter applies to the list footer.
 */
public interface IMiberixListener
{
     void listernetOption1(int position);
     void listernetOption2(int position);
     void listernetLike(int position);
     void listernetComment(int position);
     void listernetTextVS(int position);
     void listernetImageVS(int position);
     void listernetVote(int position);
     void listernetProfile(int position);
     void listernetFooter();
     void listernetFollow(int position);
}
