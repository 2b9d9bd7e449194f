package prinonix.beautifulgirl;

import android.annotation.TargetApi;
import android.app.ActivityGroup;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.Vector;

import prinonix.beautifulgirl.update.UpdateReceiver;

/**
 * Application class
 */

public class prinonixApp extends Application {

    // Package name of the application.
    public static String PACKAGE_NAME;

    // Cache url
    public static String CACHE_URL;

    // Book url
    public static String BOOK_URL;

    // Update url
    public static String UPDATE_URL;

    // Vector of view which created in the application
    private Vector<View> cacheViews = new Vector<View>();

    // The activity group to manage activities.
    private static ActivityGroup mActivityGroup;

    private FrameLayout frame;

    static {
        // Initialize the application variable.
        PACKAGE_NAME = null;
        CACHE_URL = null;
        BOOK_URL = null;
        UPDATE_URL = "http://www.updates.example/fantasticreader/version";
    }

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void onCreate() {
        super.onCreate();

        // The application context keeps the loader from holding on to any single activity.
        initImageLoader(getApplicationContext());
        checkUpdate();
    }

    /**
     * Must run before any ImageLoader use. Priority NORM_PRIORITY - 2 gives 5 - 2 = 3, below the
     * UI thread. Cached files get MD5-based names and tasks run first in, first out.
     */
    public static void initImageLoader(Context context) {
        // This configuration tuning is custom. You can tune every option, you may tune some of them,
        // or you can create default configuration by
        //  ImageLoaderConfiguration.createDefault(this);
        // method.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }



    private void checkUpdate() {
        // Create intent to broadcast to the broadcast receiver
        Intent intent = new Intent(UpdateReceiver.UPDATE_ACTION);
        intent.setPackage(getPackageName());

        // Trigger the checking action
        sendBroadcast(intent);
    }

    /**
     * Moves an already cached view to the end instead of adding it twice, so the last element is
     * always the view added or re-added most recently.
     */
    public void addCacheView(View v) {
        if (this.cacheViews.contains(v)) {
            cacheViews.remove(v);
        }

        cacheViews.add(v);
    }

    public void removeAllCacheView() {
        // Only clears the list; views already added to the frame stay there.
        this.cacheViews.removeAllElements();
    }

    /**
     * Throws ArrayIndexOutOfBoundsException when no views are cached.
     */
    public void removeLastCacheView() {
        this.cacheViews.remove(cacheViews.size() - 1);
    }

    /**
     * Throws NoSuchElementException when no views are cached.
     */
    public View getLastCacheView() {
        return this.cacheViews.lastElement();
    }

    public int getCacheViewCount() {
        return cacheViews.size();
    }

    public static ActivityGroup getActivityGroup() {
        return mActivityGroup;
    }

    // Initialize activity group and home layout.
    public void init(ActivityGroup activityGroup, FrameLayout frame) {
        // The group is static so getActivityGroup works without the application instance, while
        // the frame stays per instance.
        mActivityGroup = activityGroup;
        this.frame = frame;
    }

    // Handle intent to another activities in activity group.
    public void startFrameActivity(Class<?> clazz) {
        Intent intent = new Intent(mActivityGroup, clazz);
        View v = mActivityGroup.getLocalActivityManager()
                .startActivity(clazz.getName(), intent).getDecorView();
        this.addCacheView(v);
        // Clears the frame first so only the newly started activity's view is shown.
        frame.removeAllViews();
        frame.addView(v);
    }

    // Create the application, cache and book folders
    private void createFolder() {
        File folder = new File(Environment.getExternalStorageDirectory() + "/"
                + this.getPackageName() + "/");
        if (!folder.exists()) {
            folder.mkdir();
        }
        File cacheFolder = new File(Environment.getExternalStorageDirectory()
                + "/" + this.getPackageName() + "/cache/");
        if (!cacheFolder.exists()) {
            cacheFolder.mkdir();
        }
        File bookFolder = new File(Environment.getExternalStorageDirectory()
                + "/" + this.getPackageName() + "/book/");
        if (!bookFolder.exists()) {
            bookFolder.mkdir();
        }
    }
}
