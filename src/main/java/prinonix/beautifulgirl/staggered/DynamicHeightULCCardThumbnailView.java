package prinonix.beautifulgirl.staggered;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import it.gmariotti.cardslib.library.view.component.CardThumbnailView;

import prinonix.beautifulgirl.R;
import prinonix.beautifulgirl.staggered.data.Image;

/**
 * Custom Card Thumbnail to force dynamic height change, based on the aspect ratio of the bound image.
 */
public class DynamicHeightULCCardThumbnailView extends CardThumbnailView {

    /** Title **/
    protected String mTitle;

   
    /** Secondary title (subtitle) **/
    protected String mSecondaryTitle;

	// Initialized with the aspect ratio of the bound image
    protected float mHeightRatio = 1.0f;
    
    protected int count;
    protected Image image;
    DisplayImageOptions options;
    
    /**
     * This is the shared loader instance, not one per view.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Constructor using context.
     *
     * @param context
     */
    public DynamicHeightULCCardThumbnailView(Context context) {
        super(context);
    }

    /**
     * Constructor with a specified xml layout.
     *
     * @param context
     * @param attrs
     */
    public DynamicHeightULCCardThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor with a specified xml layout an default style.
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public DynamicHeightULCCardThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);
    }

	/**
	 * Precondition: item must be non-null, and bindTo must run before the first measure, because
	 * onMeasure reads image. Each call rebinds the view and relayouts it for the new ratio.
	 */
	public void bindTo(Image item) {
		image = item;
		initULC();
		
		// The ratio is width over height, and onMeasure divides by it. The 1.0f factor forces
		// float division, so 400/600 gives 0.667 instead of 0. A height of 0 gives an infinite
		// ratio, which measures to height 0.
		mHeightRatio = (1.0f) * item.getWidth() / item.getHeight();

		requestLayout();
	}
	
	 private void initULC() {
		 	options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error)
				.resetViewBeforeLoading(true).cacheOnDisc(true)
				.cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		// This configuration only matters for the first bind, because of the isInited check below.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getContext()).diskCacheSize(99999999)
				.threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 1)
				.memoryCache(new WeakMemoryCache()).denyCacheImageMultipleSizesInMemory()
				.diskCacheExtraOptions(400, 400, null).discCacheSize(50 * 1024 * 1024).discCacheFileCount(100)
				// limited number of files in disk cache
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator()).imageDecoder(new BaseImageDecoder(false))
				.defaultDisplayImageOptions(options)
				.build();
		// ImageLoader is a process-wide singleton, so only the first bound view's configuration is
		// applied. Later builds are discarded.
		if (!imageLoader.isInited()) {
			imageLoader.init(config);
		}
	 }
	 
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // To fit the desired aspect ratio, the width has to be fixed by the parent
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Height is derived from width, so the width must already be fixed by the parent.
        if (widthMode != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("layout_width must be match_parent");
        }

        // Height follows the aspect ratio, capped at twice the width
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // For example, an image 400 wide and 600 high with a view width of 300 gives 300 / 0.667 =
        // 450, under the 600 cap. A 100x1000 image would give 3000, so it is capped to 600.
        int height = Math.min((int)(width / mHeightRatio), 2 * width);

        // The computed height is passed as EXACTLY so the card keeps the ratio.
        super.onMeasure(widthMeasureSpec
                , MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // This runs on every measure pass, so the thumbnail request is reissued on each relayout.
        if(imageLoader!=null)
        	imageLoader.displayImage(image.getThumb(), mImageView, options);
    }
}
