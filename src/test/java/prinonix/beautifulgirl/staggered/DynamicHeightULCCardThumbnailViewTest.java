/*
 * Measures a DynamicHeightULCCardThumbnailView bound to an image of a given size. At an exact
 * width the height follows the image's height-to-width ratio, capped at twice the width, and a
 * width that is not exact throws IllegalStateException.
 */
package prinonix.beautifulgirl.staggered;

import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import prinonix.beautifulgirl.staggered.data.Image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DynamicHeightULCCardThumbnailViewTest {

    private static int measuredHeight(int width, int height, int widthSpec) {
        DynamicHeightULCCardThumbnailView view = new DynamicHeightULCCardThumbnailView(RuntimeEnvironment.getApplication());
        view.bindTo(new Image("1", "t", null, null, width, height, "", 0, 0, 0));
        // The height spec is UNSPECIFIED, so only the width and the image's ratio set the height.
        view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    @Test
    public void heightFollowsTheImageRatioCappedAtTwiceTheWidth() {
        int exactly300 = MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY);
        // 300 × 600 / 400 = 450.
        assertEquals(450, measuredHeight(400, 600, exactly300));
        // 300 × 300 / 600 = 150.
        assertEquals(150, measuredHeight(600, 300, exactly300));
        // 300 × 1000 / 100 = 3000, above twice the width, so it is capped to 600.
        assertEquals(600, measuredHeight(100, 1000, exactly300));
    }

    @Test
    public void aWidthThatIsNotExactThrows() {
        assertThrows(IllegalStateException.class,
                () -> measuredHeight(400, 600, MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST)));
    }
}
