/*
 * Stand-in for the card library (not served by any registry): only the members this app calls.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.internal.base.BaseCard;
import it.gmariotti.cardslib.library.view.component.CardThumbnailView;

/**
 * A card's thumbnail. With external usage the subclass fills the thumbnail view itself in
 * setupInnerViewElements.
 */
public class CardThumbnail extends BaseCard {

    protected boolean mExternalUsage;
    protected CardThumbnailView mCardThumbnailView;

    public CardThumbnail(Context context) {
        super(context);
    }

    public void setExternalUsage(boolean externalUsage) {
        mExternalUsage = externalUsage;
    }

    /**
     * Binds the thumbnail view; subclasses load the image.
     */
    public void setupInnerViewElements(ViewGroup parent, View imageView) {
    }

    public CardThumbnailView getCardThumbnailView() {
        return mCardThumbnailView;
    }

    public void setCardThumbnailView(CardThumbnailView cardThumbnailView) {
        mCardThumbnailView = cardThumbnailView;
    }
}
