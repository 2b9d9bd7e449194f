/*
 * Keeps one shared instance, built around the application's asset manager, that hands out
 * ImageBuilder objects for making Image records. It also defines a stream wrapper whose skip keeps
 * calling the wrapped stream until the requested byte count is reached or no more progress is
 * made.
 */
package prinonix.beautifulgirl.staggered.data;

import android.app.Application;
import android.content.res.AssetManager;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class MockImageLoader {

    private final AssetManager assetManager;

    protected static MockImageLoader mInstance;

    /**
     * The instance is created on the first call and reused after that, so the Application passed
     * on later calls is ignored.
     */
    public static MockImageLoader getInstance(Application application) {
        if (mInstance == null) {
            mInstance = new MockImageLoader(application);
        }
        return mInstance;
    }

    MockImageLoader(Application application) {
        assetManager = application.getAssets();
    }

    /**
     * This is an inner, non-static class, so creating one needs a MockImageLoader instance.
     */
    public class PatchInputStream extends FilterInputStream {
        public PatchInputStream(InputStream in) {
            super(in);
        }

        @Override
        public long skip(long n) throws IOException {
            // A single skip on some streams moves fewer bytes than asked, so this loops. For
            // example, asking for 100 when the stream skips 40 and then 60 returns 100. A zero
            // result ends the loop, so the return can be below n near the end of the stream.
            long skipped = 0L;
            while (skipped < n) {
                long skippedNow = in.skip(n - skipped);
                if (skippedNow == 0L)
                    break;
                skipped += skippedNow;
            }
            return skipped;
        }
    }

    /**
     * Short-hand method for getting an image builder out of this class.
     * @return image builder
     */
    public ImageBuilder newImage(String id, String title,String thumb, String image, int width,int height,String upload_date,int views,int like,int download ) {
        return new ImageBuilder(id, title,thumb, image, width, height,upload_date,views,like,download);
    }

    /**
     * The constructor is private, so code outside this file gets a builder only through newImage.
     */
    public static class ImageBuilder {

        private final String id;
        private final String image;
        private final String thumb;
        private String title;
        private String upload_date;
        private final int width;
        private final int height;
        private int view; 
        private int download;
        private int like;
        
        private ImageBuilder(String id, String title ,String thumb, String image, int width,int height,String upload_date,int views,int like,int download) {
            this.id = id;
            this.thumb = thumb;
            this.image = image;
            this.title = title;
            this.width = width;
            this.height = height;
            this.upload_date = upload_date;
            this.view = views;
            this.like = like;
            this.download = download;
        }

        /**
         * Each call builds a new Image from the stored values, passing the builder's view field in
         * as the Image's views.
         */
        public Image build() {
            return new Image(id, title ,thumb, image, width, height,upload_date,view,like,download);
        }
    }
}
