/*
 * Stand-in for the card library (not served by any registry): only the members this app calls.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.internal.base.BaseCard;

/**
 * A card: its inner layout, an optional header with an overflow menu, an optional thumbnail and a
 * click listener.
 */
public class Card extends BaseCard {

    public interface OnCardClickListener {
        void onClick(Card card, View view);
    }

    protected int mInnerLayout;
    protected CardHeader mCardHeader;
    protected CardThumbnail mCardThumbnail;
    protected OnCardClickListener mOnClickListener;

    public Card(Context context, int innerLayout) {
        super(context);
        mInnerLayout = innerLayout;
    }

    /**
     * Binds the inflated inner layout; subclasses fill its views.
     */
    public void setupInnerViewElements(ViewGroup parent, View view) {
    }

    public int getInnerLayout() {
        return mInnerLayout;
    }

    public void addCardHeader(CardHeader cardHeader) {
        mCardHeader = cardHeader;
    }

    public CardHeader getCardHeader() {
        return mCardHeader;
    }

    public void addCardThumbnail(CardThumbnail cardThumbnail) {
        mCardThumbnail = cardThumbnail;
    }

    public CardThumbnail getCardThumbnail() {
        return mCardThumbnail;
    }

    public void setOnClickListener(OnCardClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public OnCardClickListener getOnClickListener() {
        return mOnClickListener;
    }
}
