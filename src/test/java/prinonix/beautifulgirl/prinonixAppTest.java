/*
 * Tests the application's view cache as a stack in which adding a view already there moves it to
 * the top instead of storing it twice.
 */
package prinonix.beautifulgirl;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class prinonixAppTest {

    private final prinonixApp app = (prinonixApp) RuntimeEnvironment.getApplication();

    @Test
    public void aViewCachedAgainMovesToTheEndOfTheStack() {
        View first = new View(app);
        View second = new View(app);
        app.addCacheView(first);
        app.addCacheView(second);
        app.addCacheView(first);

        // Re-adding first leaves the order second, first, so there are 2 entries and first is
        // last.
        assertEquals(2, app.getCacheViewCount());
        assertSame(first, app.getLastCacheView());
        app.removeLastCacheView();
        // Removing the last view exposes second beneath it.
        assertSame(second, app.getLastCacheView());
        app.removeAllCacheView();
        assertEquals(0, app.getCacheViewCount());
    }
}
