/*
 * Stand-in for the device that hosts the app: Robolectric starts MainActivity with the stub server
 * running, prints what the first screen shows and writes a picture of it to target/screen.png.
 * Run with: mvn test -Dtest=AppHost
 */
package stubserver;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import prinonix.beautifulgirl.MainActivity;
import prinonix.beautifulgirl.R;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        GalleryServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StaggeredGridView grid = (StaggeredGridView) activity.findViewById(R.id.carddemo_extras_grid_stag);
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end && grid.getAdapter().getCount() <= grid.getHeaderViewsCount());
        // Let the thumbnails arrive and the cards' scale-in animations end.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        int cards = grid.getAdapter().getCount() - grid.getHeaderViewsCount() - grid.getFooterViewsCount();
        System.out.println("Screen: " + activity.getTitle() + ", " + cards + " cards loaded");
        for (int i = 0; i < grid.getChildCount(); i++) {
            View card = grid.getChildAt(i);
            TextView views = (TextView) card.findViewById(R.id.views_count);
            if (views != null) {
                System.out.println("card " + (grid.getFirstVisiblePosition() + i - grid.getHeaderViewsCount())
                        + ": views " + views.getText()
                        + ", likes " + ((TextView) card.findViewById(R.id.like_count)).getText()
                        + ", downloads " + ((TextView) card.findViewById(R.id.download_count)).getText());
            }
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: target/screen.png");
    }
}
