/*
 * Robolectric tests of the card overflow menu on all three screens: like, download and set as
 * wallpaper, and what happens when the picture can't be fetched. They also cover tapping a card to
 * open ImagePagerActivity, and a saveImage call whose name climbs out of the save folder. pick
 * builds a fresh MainActivity, opens a screen and takes its first card's Image. It can point that
 * image's URL at a path the server lacks, then clicks the card's overflow button and fires the
 * item in the popup. Results are read from the stub server's counters and request log,
 * Robolectric's toast, content resolver and wallpaper shadows, and external storage.
 */
package prinonix.beautifulgirl.fragment;

import android.app.Fragment;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import prinonix.beautifulgirl.ImagePagerActivity;
import prinonix.beautifulgirl.MainActivity;
import prinonix.beautifulgirl.R;
import prinonix.beautifulgirl.staggered.data.Image;
import stubserver.GalleryServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static prinonix.beautifulgirl.fragment.Screens.*;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CardActionsTest {

    /**
     * One menu id per screen; each action test repeats its check on all three.
     */
    private static final int[] SCREENS = {R.id.menu_new, R.id.menu_random, R.id.menu_download};

    /** Opens a screen and picks its first card's item from the card's overflow menu. */
    private static Image pick(int screen, int menuItem) throws Exception {
        return pick(screen, menuItem, false);
    }

    /** As above; the picture of a broken card is not on the server. */
    private static Image pick(int screen, int menuItem, boolean broken) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment fragment = open(activity, screen);
        Image image = images(fragment).get(0);
        if (broken) {
            // The card's Image is changed before the menu fires, so the action fetches the URL
            // under "/missing/", which the server doesn't serve.
            image.setImage(image.getImage().replace("/image/", "/missing/"));
        }
        // Card 0 is laid out, since the grid is still at the top after loading.
        row(activity, 0).findViewById(R.id.card_header_button_overflow).performClick();
        // The latest popup is the one this click opened; performIdentifierAction runs the item's
        // handler as a tap would.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(menuItem, 0);
        return image;
    }

    /**
     * Messages come from the app's resources, so the toast text compares equal whatever strings
     * the resources hold.
     */
    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void likeCountsOnTheServer() throws Exception {
        GalleryServer server = server();
        for (int screen : SCREENS) {
            // Screens map to the server's cates as in BrowseTest: New 0, Random 4, Top 3. item is
            // the server's own record, so its likes field can be polled as it changes.
            GalleryServer.Item item = server.list(screen == R.id.menu_new ? 0 : screen == R.id.menu_random ? 4 : 3).get(0);
            int likes = item.likes;
            assertEquals(item.id, pick(screen, R.id.drop_menu_like).getId());
            // The like reaches the server asynchronously, so the test waits for exactly one more
            // than before.
            waitFor("the like to count", () -> item.likes == likes + 1);
        }
    }

    @Test
    public void downloadSavesTheImageRegistersItAndCountsIt() throws Exception {
        GalleryServer server = server();
        // A device's media provider takes the file path from an app of this target; Robolectric's
        // fake one refuses it, so the insert goes to no provider and is only recorded.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        for (int screen : SCREENS) {
            // Reset per screen so the latest toast read below belongs to this screen's action.
            ShadowToast.reset();
            Image image = pick(screen, R.id.drop_menu_download);
            GalleryServer.Item item = server.item(image.getId());
            int downloads = image.getDownload();
            // The expected file is Beautiful-Girls-<id>.jpg in the BeautifulGirls folder of
            // external storage.
            File file = new File(Environment.getExternalStorageDirectory(),
                    "BeautifulGirls/Beautiful-Girls-" + image.getId() + ".jpg");
            waitFor("the saved picture", () -> string(R.string.msg_save_success).equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(file.length() > 0);
            List<ShadowContentResolver.InsertStatement> inserts =
                    shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements();
            // Insert statements pile up across the loop, so the last one belongs to this screen's
            // download.
            ShadowContentResolver.InsertStatement insert = inserts.get(inserts.size() - 1);
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
            // The "_data" column must carry the saved file's absolute path.
            assertEquals(file.getAbsolutePath(), insert.getContentValues().getAsString("_data"));
            // The download count must be at least one above what the card showed.
            waitFor("the download to count", () -> item.downloads >= downloads + 1);
        }
    }

    @Test
    public void aPictureThatCannotBeFetchedIsNeitherSetNorSaved() throws Exception {
        GalleryServer server = server();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        for (int screen : SCREENS) {
            ShadowToast.reset();
            pick(screen, R.id.drop_menu_background, true);
            // A broken picture must end in the wallpaper error toast.
            waitFor("the wallpaper error", () -> string(R.string.msg_setwallpaper_error).equals(ShadowToast.getTextOfLatestToast()));

            ShadowToast.reset();
            // Baseline: a failed download must add no insert statement.
            int inserts = resolver.getInsertStatements().size();
            Image image = pick(screen, R.id.drop_menu_download, true);
            GalleryServer.Item item = server.item(image.getId());
            // The download is counted after the picture's task has handed on its result.
            waitFor("the download to count", () -> item.downloads >= image.getDownload() + 1);
            // Idling lets anything the app posted after counting, such as a save or a toast, run
            // before the absence checks.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(new File(Environment.getExternalStorageDirectory(),
                    "BeautifulGirls/Beautiful-Girls-" + image.getId() + ".jpg").exists());
            assertEquals(inserts, resolver.getInsertStatements().size());
            assertEquals(null, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void setAsWallpaperSetsTheFullImage() throws Exception {
        for (int screen : SCREENS) {
            ShadowToast.reset();
            Image image = pick(screen, R.id.drop_menu_background);
            waitFor("the wallpaper", () -> string(R.string.msg_setwallpaper_success).equals(ShadowToast.getTextOfLatestToast()));
            // The system wallpaper's size must equal the Image's width and height, which is the
            // full picture's size, not the thumbnail's.
            Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication()))
                    .getBitmap(WallpaperManager.FLAG_SYSTEM);
            assertEquals(image.getWidth(), wallpaper.getWidth());
            assertEquals(image.getHeight(), wallpaper.getHeight());
        }
    }

    @Test
    public void tappingACardFromPageTwoOpensThePagerAtIt() throws Exception {
        GalleryServer server = server();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment fragment = loaded(activity);
        // The first scroll loads page 2 and the second brings card 59, the last, into view so row
        // can find it.
        scrollToEnd(activity);
        waitFor("page 2", () -> cardCount(activity) == 60);
        scrollToEnd(activity);
        // Requests before the tap are left out, so only fetches the pager causes are compared.
        int before = server.requests().size();
        row(activity, 59).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The position arrives as a string: "59" for the card at index 59.
        assertEquals("59", intent.getStringExtra("position"));
        // Robolectric records the started intent without launching it, so the pager is built from
        // that intent here.
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        ViewPager viewPager = (ViewPager) pager.findViewById(R.id.pager);
        // 60 pages, one for each card from both pages of the list.
        assertEquals(60, viewPager.getAdapter().getCount());
        assertEquals(59, viewPager.getCurrentItem());
        // The tapped card's full-size picture and its neighbour's, a swipe away, are fetched.
        List<Image> images = images(fragment);
        Set<String> expected = new HashSet<>(Arrays.asList(
                "/image/" + images.get(58).getId() + ".jpg", "/image/" + images.get(59).getId() + ".jpg"));
        waitFor("the pictures", () -> server.requests().containsAll(expected));
        Set<String> fetched = new HashSet<>();
        for (String request : server.requests().subList(before, server.requests().size())) {
            if (request.startsWith("/image/")) {
                fetched.add(request);
            }
        }
        // Exactly these two pictures are fetched, no more; the pager builds page 59 and its only
        // neighbour, 58, because 59 is the last page.
        assertEquals(expected, fetched);
    }

    @Test
    public void aSavedFileThatWouldLeaveBeautifulGirlsIsNotWritten() {
        File outside = new File(Environment.getExternalStorageDirectory(), "escape.jpg");
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // With the name pattern from the download test this would become
        // BeautifulGirls/Beautiful-Girls-/../../escape.jpg, which resolves to escape.jpg directly
        // in external storage.
        new NewImagesFragment().saveImage(RuntimeEnvironment.getApplication(), bitmap, "/../../escape");
        new DownloadImagesFragment().saveImage(RuntimeEnvironment.getApplication(), bitmap, "/../../escape");
        assertFalse(outside.exists());
        // Neither a success nor an error toast may appear.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
