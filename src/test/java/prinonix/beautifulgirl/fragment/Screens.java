package prinonix.beautifulgirl.fragment;

import android.app.Fragment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.etsy.android.grid.StaggeredGridView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import prinonix.beautifulgirl.MainActivity;
import prinonix.beautifulgirl.R;
import prinonix.beautifulgirl.staggered.data.Image;
import stubserver.GalleryServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user would: waits on the main looper, opens screens from the menu, scrolls.
 */
public final class Screens {

    public static GalleryServer server() throws IOException {
        return GalleryServer.start();
    }

    /** Runs the main looper until the condition holds, failing after 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Opens a screen from the action bar's menu and waits for its first page. */
    public static Fragment open(MainActivity activity, int menuId) throws InterruptedException {
        shadowOf(activity).clickMenuItem(menuId);
        return loaded(activity);
    }

    /** The shown screen, once its first page is in the grid. */
    public static Fragment loaded(MainActivity activity) throws InterruptedException {
        activity.getFragmentManager().executePendingTransactions();
        Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.fragment_container);
        waitFor("the first page", () -> cardCount(activity) > 0);
        return fragment;
    }

    public static StaggeredGridView grid(MainActivity activity) {
        return (StaggeredGridView) activity.findViewById(R.id.carddemo_extras_grid_stag);
    }

    public static int cardCount(MainActivity activity) {
        StaggeredGridView grid = grid(activity);
        return grid.getAdapter() == null ? 0
                : grid.getAdapter().getCount() - grid.getHeaderViewsCount() - grid.getFooterViewsCount();
    }

    /** The images behind the screen's cards, in order. */
    public static List<Image> images(Fragment fragment) {
        if (fragment instanceof NewImagesFragment) return ((NewImagesFragment) fragment).listImages;
        if (fragment instanceof RandomImagesFragment) return ((RandomImagesFragment) fragment).listImages;
        return ((DownloadImagesFragment) fragment).listImages;
    }

    public static List<String> ids(List<?> items) {
        List<String> ids = new ArrayList<>();
        for (Object item : items) {
            ids.add(item instanceof Image ? ((Image) item).getId() : ((GalleryServer.Item) item).id);
        }
        return ids;
    }

    /** Drags the grid up with touch events, at least once, until its last item shows. */
    public static void scrollToEnd(MainActivity activity) throws InterruptedException {
        StaggeredGridView grid = grid(activity);
        for (int i = 0; i == 0 || i < 60 && grid.getLastVisiblePosition() < grid.getAdapter().getCount() - 1; i++) {
            long down = SystemClock.uptimeMillis();
            float x = grid.getWidth() / 2f;
            float y = grid.getHeight() * 0.9f;
            grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int step = 1; step <= 10; step++) {
                y -= grid.getHeight() * 0.08f;
                grid.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x, y, 0));
            }
            grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 2000, MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The row view of the card at a position of the card list, if it is laid out. */
    public static View row(MainActivity activity, int card) {
        StaggeredGridView grid = grid(activity);
        // The grid's first visible position leaves out the header; its last one does not.
        int first = grid.getLastVisiblePosition() - grid.getChildCount() + 1;
        return grid.getChildAt(card + grid.getHeaderViewsCount() - first);
    }
}
