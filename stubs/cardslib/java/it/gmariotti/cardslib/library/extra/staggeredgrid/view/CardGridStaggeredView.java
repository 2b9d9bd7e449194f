/*
 * Stand-in for the card library (not served by any registry): only the members this app calls.
 */
package it.gmariotti.cardslib.library.extra.staggeredgrid.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.etsy.android.grid.StaggeredGridView;

import java.util.List;

import it.gmariotti.cardslib.library.R;
import it.gmariotti.cardslib.library.extra.staggeredgrid.internal.CardGridStaggeredArrayAdapter;
import it.gmariotti.cardslib.library.internal.Card;

/**
 * A staggered grid of cards that asks its listener for more data when a scroll reaches its end.
 * The row layout comes from the attribute list_card_layout_resourceID.
 */
public class CardGridStaggeredView extends StaggeredGridView {

    /**
     * Asked for the next data once a scroll reaches the end; answered with addNewData.
     */
    public interface EndlessListener {
        void loadData();
    }

    public View footer;
    protected int mRowLayoutId;
    protected CardGridStaggeredArrayAdapter mAdapter;
    protected EndlessListener mListener;
    protected boolean mLoading;

    public CardGridStaggeredView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.card_options);
        mRowLayoutId = a.getResourceId(R.styleable.card_options_list_card_layout_resourceID, 0);
        a.recycle();
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mListener != null && !mLoading && mAdapter != null && mAdapter.getCount() > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    mLoading = true;
                    if (footer != null) {
                        addFooterView(footer);
                    }
                    mListener.loadData();
                }
            }
        });
    }

    public void setListener(EndlessListener listener) {
        mListener = listener;
    }

    /**
     * Inflates the footer shown while more data loads.
     */
    public void setLoadingView(int layout) {
        footer = LayoutInflater.from(getContext()).inflate(layout, null);
    }

    /**
     * Shows the grid through adapter, a wrapper of cardAdapter, and builds cardAdapter's rows
     * from this grid's row layout.
     */
    public void setExternalAdapter(ListAdapter adapter, CardGridStaggeredArrayAdapter cardAdapter) {
        mAdapter = cardAdapter;
        cardAdapter.setRowLayoutId(mRowLayoutId);
        setAdapter(adapter);
    }

    /**
     * Ends a load: the footer goes and the cards, if any, are added.
     */
    public void addNewData(List<Card> cards) {
        removeFooterView(footer);
        if (cards != null) {
            mAdapter.addAll(cards);
        }
        mLoading = false;
    }
}
