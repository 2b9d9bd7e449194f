/*
 * Shows the images passed in the launching intent's "list" extra as a swipeable pager of
 * full-screen ImageViews, opened on the page given by the "position" extra. The adapter makes an
 * ImageView for a page only when the pager asks for it and hands that image's URL to the shared
 * ImageLoader to fill in. It removes the view when the pager drops the page. The list is read once
 * in onCreate and captured by the adapter, so getCount and instantiateItem index the same list.
 */
package prinonix.beautifulgirl;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import prinonix.beautifulgirl.staggered.data.Image;

/**
 * Full-screen pager over the list a card was tapped in, opened at that card's position.
 */
public class ImagePagerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_image_pager);

        // The unchecked cast is needed because a Serializable extra carries no generic type; it
        // holds only if the caller put an ArrayList of Image under "list". The local is final so
        // the anonymous adapter can capture it.
        @SuppressWarnings("unchecked")
        final ArrayList<Image> images = (ArrayList<Image>) getIntent().getSerializableExtra("list");
        // The position comes as the tapped card's title, a String.
        int position = Integer.parseInt(getIntent().getStringExtra("position"));

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A new view is made for each page with no reuse, so a swipe back after
                // destroyItem fetches the picture again.
                ImageView imageView = new ImageView(ImagePagerActivity.this);
                ImageLoader.getInstance().displayImage(images.get(position).getImage(), imageView);
                // The view is both added and returned as the page key, which is why
                // isViewFromObject can compare by identity.
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // This comes after setAdapter, because the pager needs the adapter's count to move to a
        // page.
        pager.setCurrentItem(position);
    }
}
