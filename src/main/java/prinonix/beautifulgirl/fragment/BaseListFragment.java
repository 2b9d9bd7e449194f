package prinonix.beautifulgirl.fragment;

import android.app.Fragment;
import android.view.View;
import android.view.animation.AnimationUtils;

import prinonix.beautifulgirl.R;

/**
 * Base of the image screens: a progress container shown while the first page loads, and a list
 * container shown once it is there.
 */
public abstract class BaseListFragment extends Fragment {

    private View mProgressContainer;
    private View mListContainer;

    /**
     * The string resource shown as the activity's title while this screen is shown.
     */
    public abstract int getTitleResourceId();

    /**
     * Finds the progress and list containers in the fragment's root view.
     */
    protected void setupListFragment(View root) {
        mProgressContainer = root.findViewById(R.id.progressContainer);
        mListContainer = root.findViewById(R.id.listContainer);
    }

    /**
     * Shows the progress and hides the list.
     */
    protected void hideList(boolean animate) {
        setListShown(false, animate);
    }

    /**
     * Shows the list and hides the progress.
     */
    protected void displayList() {
        setListShown(true, true);
    }

    private void setListShown(boolean shown, boolean animate) {
        if (animate) {
            mProgressContainer.startAnimation(AnimationUtils.loadAnimation(mProgressContainer.getContext(),
                    shown ? android.R.anim.fade_out : android.R.anim.fade_in));
            mListContainer.startAnimation(AnimationUtils.loadAnimation(mListContainer.getContext(),
                    shown ? android.R.anim.fade_in : android.R.anim.fade_out));
        }
        mProgressContainer.setVisibility(shown ? View.GONE : View.VISIBLE);
        mListContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
