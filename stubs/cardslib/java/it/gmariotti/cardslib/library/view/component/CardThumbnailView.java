/*
 * Stand-in for the card library (not served by any registry): only the members this app calls.
 */
package it.gmariotti.cardslib.library.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The view of a card's thumbnail: an image filling the frame.
 */
public class CardThumbnailView extends FrameLayout {

    protected ImageView mImageView;

    public CardThumbnailView(Context context) {
        super(context);
        init();
    }

    public CardThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mImageView = new ImageView(getContext());
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
