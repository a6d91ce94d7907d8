package com.miberix.model;

/**
 * One row of a VS result: the option's image URL (null for a text option), its share of the
 * votes in percent, and its text (null for an image option).
 */
public class VSVote {
    String url, text;
    int vote;

    public VSVote(String url, int vote) {
        this(url, vote, null);
    }

    public VSVote(String url, int vote, String text) {
        this.url = url;
        this.vote = vote;
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public int getVote() {
        return vote;
    }

    public String getText() {
        return text;
    }
}
