/*
 * Stand-in for the card library (not served by any registry): only the members this app calls.
 */
package it.gmariotti.cardslib.library.internal.base;

import android.content.Context;

/**
 * What cards and their parts share: the context they are made in and a title.
 */
public abstract class BaseCard {

    protected Context mContext;
    protected String mTitle;

    public BaseCard(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
