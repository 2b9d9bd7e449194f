/*
 * Stand-in for the card library (not served by any registry): only the members this app calls.
 */
package it.gmariotti.cardslib.library.extra.staggeredgrid.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.PopupMenu;

import java.util.List;

import it.gmariotti.cardslib.library.R;
import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.internal.CardThumbnail;
import it.gmariotti.cardslib.library.view.component.CardThumbnailView;

/**
 * Builds a card's row: the row layout named by the grid, with the card's overflow menu, thumbnail,
 * inner layout and click listener bound into it.
 */
public class CardGridStaggeredArrayAdapter extends ArrayAdapter<Card> {

    protected int mRowLayoutId;

    public CardGridStaggeredArrayAdapter(Context context, List<Card> cards) {
        super(context, 0, cards);
    }

    public void setRowLayoutId(int rowLayoutId) {
        mRowLayoutId = rowLayoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Card card = getItem(position);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(mRowLayoutId, parent, false);

        final CardHeader header = card.getCardHeader();
        View overflow = view.findViewById(R.id.card_header_button_overflow);
        if (header != null && header.isButtonOverflowVisible()) {
            overflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(getContext(), v);
                    popup.inflate(header.getPopupMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            header.getPopupMenuListener().onMenuItemClick(card, item);
                            return true;
                        }
                    });
                    popup.show();
                }
            });
        } else {
            overflow.setVisibility(View.GONE);
        }

        CardThumbnail thumbnail = card.getCardThumbnail();
        CardThumbnailView thumbnailView = (CardThumbnailView) view.findViewById(R.id.card_thumbnail_layout);
        if (thumbnail != null) {
            thumbnail.setCardThumbnailView(thumbnailView);
            thumbnail.setupInnerViewElements(thumbnailView, thumbnailView.getChildAt(0));
        } else {
            thumbnailView.setVisibility(View.GONE);
        }

        ViewGroup content = (ViewGroup) view.findViewById(R.id.card_main_content_layout);
        View inner = inflater.inflate(card.getInnerLayout(), content, false);
        content.addView(inner);
        card.setupInnerViewElements(content, inner);

        if (card.getOnClickListener() != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    card.getOnClickListener().onClick(card, v);
                }
            });
        }
        return view;
    }
}
