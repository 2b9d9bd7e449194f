/*
 * Robolectric tests of when a screen stops asking for pages and of a failed page being retried.
 * The first test shows each fragment with a page size of 61 in a fresh MainActivity and reads its
 * IS_EMPTY and CURRENT_PAGE after page 1. The second wraps NewImagesFragment's jsonParser so the
 * first later request returns "", as makeHttpRequest does on failure. It then checks that
 * scrolling again still loads page 2.
 */
package prinonix.beautifulgirl.fragment;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import prinonix.beautifulgirl.MainActivity;
import prinonix.beautifulgirl.R;
import prinonix.helper.JSONParser;
import stubserver.GalleryServer;

import static org.junit.Assert.assertEquals;
import static prinonix.beautifulgirl.fragment.Screens.*;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PagingRulesTest {

    /**
     * The catalogue's 60 images asked for in pages of 61: a first page one short of full. The New
     * screen ends its paging only below one short of full, Random and Top below full.
     */
    @Test
    public void aFirstPageOneShortOfFullEndsPagingOnRandomAndTopButNotOnNew() throws Exception {
        server();
        NewImagesFragment newImages = new NewImagesFragment();
        // The page size is set before the fragment is shown, so page 1 is already asked for in
        // pages of 61.
        newImages.NUMBER_OF_PAGE = 61;
        RandomImagesFragment random = new RandomImagesFragment();
        random.NUMBER_OF_PAGE = 61;
        DownloadImagesFragment top = new DownloadImagesFragment();
        top.NUMBER_OF_PAGE = 61;

        show(newImages);
        // New got 60 of 61, one short, so it keeps paging: IS_EMPTY stays 0 and CURRENT_PAGE moves
        // on to 2.
        assertEquals(0, newImages.IS_EMPTY);
        assertEquals(2, newImages.CURRENT_PAGE);
        show(random);
        // Random got 60, fewer than 61, so it marks paging ended and stays on page 1; Top below
        // does the same.
        assertEquals(1, random.IS_EMPTY);
        assertEquals(1, random.CURRENT_PAGE);
        show(top);
        assertEquals(1, top.IS_EMPTY);
        assertEquals(1, top.CURRENT_PAGE);
    }

    /** A further page that fails, as on a network error, is asked for again, not skipped. */
    @Test
    public void aFurtherPageThatFailsIsNotSkipped() throws Exception {
        GalleryServer server = server();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NewImagesFragment newImages = (NewImagesFragment) loaded(activity);
        // The real parser is kept so the wrapper can pass later calls on to it.
        JSONParser parser = newImages.jsonParser;
        AtomicBoolean failed = new AtomicBoolean();
        newImages.jsonParser = new JSONParser() {
            @Override
            public String makeHttpRequest(String url, String method, List<NameValuePair> params) {
                // getAndSet(true) returns false only on the first call, so only that request gets
                // the empty failure text.
                return failed.getAndSet(true) ? parser.makeHttpRequest(url, method, params) : "";
            }
        };
        scrollToEnd(activity);
        // The failed page takes the footer away, but paging must not end.
        waitFor("the failed page", () -> failed.get() && grid(activity).getFooterViewsCount() == 0);
        scrollToEnd(activity);
        waitFor("page 2", () -> cardCount(activity) == 60);
        // The whole catalogue in order means page 2 was asked for again rather than skipped.
        assertEquals(ids(server.list(0)), ids(newImages.listImages));
    }

    private static void show(BaseListFragment fragment) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        loaded(activity);
        // All 60 items fit in the one page of 61, so each screen shows 60 cards.
        assertEquals(60, cardCount(activity));
    }
}
