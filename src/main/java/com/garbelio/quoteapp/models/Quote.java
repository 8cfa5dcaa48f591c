package com.garbelio.quoteapp.models;

/**
 * A quote as the server sends it; liked tells whether this device likes it, seen is set once the
 * quote has been shown.
 */
public class Quote {

    private int id;
    private String quote;
    private String author;
    private boolean liked;
    private boolean seen;

    public int getId() {
        return id;
    }

    public String getQuote() {
        return quote;
    }

    public String getAuthor() {
        return author;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }
}
