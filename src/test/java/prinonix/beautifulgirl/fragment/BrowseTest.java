/*
 * Robolectric tests that browse each of the three screens against the stub GalleryServer: New on
 * the app's start, and Random and Top opened from the menu. Each checks page 1 against that
 * screen's catalogue on the server and the first card's counts, then page 2 on scrolling. It then
 * checks that the empty page 3 removes the footer and that later scrolling sends no further list
 * request. The Screens helpers drive the main looper, the touch scrolling and the reading of the
 * grid.
 */
package prinonix.beautifulgirl.fragment;

import android.app.Fragment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import prinonix.beautifulgirl.MainActivity;
import prinonix.beautifulgirl.R;
import prinonix.beautifulgirl.prinonixApp;
import prinonix.helper.ultil;
import stubserver.GalleryServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static prinonix.beautifulgirl.fragment.Screens.*;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class BrowseTest {

    @Test
    public void appStartsOnTheNewScreenWithPageOneAndScrollingPagesToTheEnd() throws Exception {
        GalleryServer server = server();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The application Robolectric created must be the manifest's prinonixApp.
        assertTrue(RuntimeEnvironment.getApplication() instanceof prinonixApp);
        Fragment fragment = loaded(activity);
        assertTrue(fragment instanceof NewImagesFragment);
        // The New screen pages through the catalogue the server keeps under cate 0.
        assertPagesThrough(activity, fragment, server, 0);
    }

    @Test
    public void randomScreenOpensFromTheMenuAndPages() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment fragment = open(activity, R.id.menu_random);
        assertTrue(fragment instanceof RandomImagesFragment);
        assertPagesThrough(activity, fragment, server(), 4);
    }

    @Test
    public void topScreenOpensFromTheMenuAndPages() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment fragment = open(activity, R.id.menu_download);
        assertTrue(fragment instanceof DownloadImagesFragment);
        assertPagesThrough(activity, fragment, server(), 3);
    }

    /**
     * Only list requests are counted; requests() also logs image fetches, which would make the
     * count move with thumbnails.
     */
    private static long listRequests(GalleryServer server) {
        return server.requests().stream().filter(r -> r.contains("type=list")).count();
    }

    /**
     * Page 1 in the cate's order with the catalogue's counts, page 2 on scrolling, then the empty
     * page 3 ends the paging: the footer goes and no further request is sent.
     */
    private static void assertPagesThrough(MainActivity activity, Fragment fragment, GalleryServer server, int cate)
            throws Exception {
        // The catalogue has 60 items: its first 50 are page 1 and the remaining 10 come as page 2.
        List<GalleryServer.Item> catalogue = server.list(cate);
        assertEquals(ids(catalogue.subList(0, 50)), ids(images(fragment)));
        assertEquals(50, cardCount(activity));
        GalleryServer.Item first = catalogue.get(0);
        // The expected text comes from ultil.format, so the check holds for any count; 1500 views,
        // for example, should read "1.5K".
        assertEquals(ultil.format(first.views), ((TextView) row(activity, 0).findViewById(R.id.views_count)).getText());
        assertEquals(ultil.format(first.likes), ((TextView) row(activity, 0).findViewById(R.id.like_count)).getText());
        assertEquals(ultil.format(first.downloads),
                ((TextView) row(activity, 0).findViewById(R.id.download_count)).getText());

        scrollToEnd(activity);
        // 50 cards from page 1 plus 10 from page 2 make 60.
        waitFor("page 2", () -> cardCount(activity) == 60);
        assertEquals(ids(catalogue), ids(images(fragment)));

        // Baseline after page 2; the next scroll must add exactly one list request, for page 3.
        long requests = listRequests(server);
        scrollToEnd(activity);
        waitFor("the empty page 3", () -> listRequests(server) == requests + 1
                && grid(activity).getFooterViewsCount() == 0);
        scrollToEnd(activity);
        // The pause gives any request a further scroll would wrongly send time to reach the server
        // before the count is checked.
        Thread.sleep(1500);
        waitFor("the footer to go", () -> grid(activity).getFooterViewsCount() == 0);
        assertEquals(requests + 1, listRequests(server));
        assertEquals(60, cardCount(activity));
    }
}
