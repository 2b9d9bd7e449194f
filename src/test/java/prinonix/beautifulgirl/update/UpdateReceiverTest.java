/*
 * Each test serves a version file from GalleryServer, waits for the receiver to copy it into the
 * app's files directory, then reads the notification shadow. The file's lines are the app name, a
 * version number and a download link. Version 2 posts one notification whose intent views the
 * link. Version 1, a file with only the name line, and a version that is not a number post none.
 */
package prinonix.beautifulgirl.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.GalleryServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static prinonix.beautifulgirl.fragment.Screens.waitFor;

/**
 * The update check that the app's start sends: the receiver fetches the version file from the
 * stub server and notifies when its version is newer than the app's versionCode, 1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class UpdateReceiverTest {

    /**
     * The link the newer version points to; the notification's intent must carry it as data.
     */
    private static final String LINK = "http://www.updates.example/beautifulgirl.apk";

    /** Serves the version file and waits until the receiver has read it. */
    private static ShadowNotificationManager startWith(String version) throws Exception {
        GalleryServer.start();
        GalleryServer.version = version;
        Context app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "version");
        // The wait needs the file to hold exactly this version text, so a partly written or
        // different copy doesn't end it.
        waitFor("the version file", () -> file.exists() && read(file).equals(version));
        // The tests that expect no notification read the count right after this, so the pause
        // gives a wrongly posted notification time to show up.
        Thread.sleep(300);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static String read(File file) {
        // An unreadable or missing file reads as "", so the wait keeps polling instead of
        // throwing.
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void aNewerVersionPostsOneNotificationThatOpensTheLink() throws Exception {
        ShadowNotificationManager notifications = startWith("beautifulgirl\n2\n" + LINK + "\n");

        waitFor("the notification", () -> notifications.size() > 0);
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        // The saved intent is the one wrapped in the notification's PendingIntent.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(LINK), intent.getData());
        // This device has no com.android.browser, only another app that views links.
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "org.example.viewer";
        viewer.activityInfo.name = "org.example.viewer.ViewActivity";
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        // The viewer is registered for this link only, so resolving succeeds only if the
        // notification's intent can go to an app other than the absent browser.
        shadowOf(packages).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)), viewer);
        assertNotNull(packages.resolveActivity(intent, 0));
    }

    @Test
    public void aVersionThatIsNotNewerPostsNone() throws Exception {
        // 1 equals the app's versionCode, which is not newer.
        assertEquals(0, startWith("beautifulgirl\n1\n" + LINK + "\n").size());
    }

    @Test
    public void aFileTooShortPostsNone() throws Exception {
        // The version and link lines are missing.
        assertEquals(0, startWith("beautifulgirl\n").size());
    }

    @Test
    public void aVersionThatIsNotANumberPostsNone() throws Exception {
        // "new" can't be read as a version number.
        assertEquals(0, startWith("beautifulgirl\nnew\n" + LINK + "\n").size());
    }
}
