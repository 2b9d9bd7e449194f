/*
 * Stand-in for the card library (not served by any registry): only the members this app calls.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.MenuItem;

import it.gmariotti.cardslib.library.internal.base.BaseCard;

/**
 * A card's header: whether its overflow button shows, and the popup menu that button opens.
 */
public class CardHeader extends BaseCard {

    public interface OnClickCardHeaderPopupMenuListener {
        void onMenuItemClick(BaseCard card, MenuItem item);
    }

    protected boolean mIsButtonOverflowVisible;
    protected int mPopupMenu;
    protected OnClickCardHeaderPopupMenuListener mPopupMenuListener;

    public CardHeader(Context context) {
        super(context);
    }

    public void setButtonOverflowVisible(boolean visible) {
        mIsButtonOverflowVisible = visible;
    }

    public boolean isButtonOverflowVisible() {
        return mIsButtonOverflowVisible;
    }

    /**
     * Sets the overflow button's menu resource and its listener.
     */
    public void setPopupMenu(int menuRes, OnClickCardHeaderPopupMenuListener listener) {
        mPopupMenu = menuRes;
        mPopupMenuListener = listener;
    }

    public int getPopupMenu() {
        return mPopupMenu;
    }

    public OnClickCardHeaderPopupMenuListener getPopupMenuListener() {
        return mPopupMenuListener;
    }
}
