/*
 * Shows images from a web API as a paged, staggered grid of cards, and lets the user like an
 * image, set it as the wallpaper or save it to external storage. onAttach starts
 * LoaderInitAsyncTask, which sets mockImageLoader. onActivityCreated builds the grid, its header
 * and the ad, then runs LoaderAsyncTask for the first page. The grid calls loadData when it
 * scrolls to its end, and loadData runs loadMoreListView for the next page until IS_EMPTY becomes
 * 1. Every loaded Image is kept in listImages in grid order, and each card's title is its index
 * there, which ImagePagerActivity receives as the position.
 */
package prinonix.beautifulgirl.fragment;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import it.gmariotti.cardslib.library.extra.staggeredgrid.internal.CardGridStaggeredArrayAdapter;
import it.gmariotti.cardslib.library.extra.staggeredgrid.view.CardGridStaggeredView;
import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.internal.CardThumbnail;
import it.gmariotti.cardslib.library.internal.base.BaseCard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import prinonix.beautifulgirl.ImagePagerActivity;
import prinonix.beautifulgirl.R;
import prinonix.beautifulgirl.staggered.DynamicHeightULCCardThumbnailView;
import prinonix.beautifulgirl.staggered.data.Image;
import prinonix.beautifulgirl.staggered.data.MockImageLoader;
import prinonix.helper.JSONParser;
import prinonix.helper.ultil;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadImagesFragment extends BaseListFragment implements CardGridStaggeredView.EndlessListener {

    //Is empty?
    public int IS_EMPTY = 0;

    //Current Page
    public int CURRENT_PAGE = 1;
    /**
     * Sent as the "cate" and "size" query values on every list request. NUMBER_OF_PAGE also sets
     * when the first page counts as the last: 30 items against 50 means no more pages.
     */
    public int CURRENT_CATE = 3;
    public int NUMBER_OF_PAGE = 50;

    JSONParser jsonParser = new JSONParser();
    /**
     * Holds the array parsed from the first page only. Later pages go into templist.
     */
    JSONArray json_array = null;

    private String TAG = "AppLogDebug";

    /**
     * Base URL and key for both the list requests and the counter requests.
     */
    private String URL_API = "http://gallery-api.example/";
    private String KEY = "YOUR_API_KEY";

    /**
     * JSON field names read from each image object. All of them are read as strings, and width,
     * height and the three counts are then parsed as ints.
     */
    private String TAG_ID = "id";
    private String TAG_TITLE = "title";
    private String TAG_THUMB = "thumb";
    private String TAG_IMAGE = "image";
    private String TAG_WIDTH = "width";
    private String TAG_HEIGHT = "height";
    private String TAG_UPLOAD_DATE = "upload";
    private String TAG_VIEW = "cview";
    private String TAG_LIKE = "clike";
    private String TAG_DOWNLOAD = "cdownload";
    /**
     * Every image loaded so far, in the order its card was added. Card titles index into it, and
     * the whole list is passed to the pager.
     */
    ArrayList<Image> listImages = new ArrayList<Image>();
    /**
     * Static, so every instance of this fragment shares the most recent later-page array.
     */
    private static JSONArray templist = null;


    /**
     * Set on a background thread by LoaderInitAsyncTask. Both loaders call newImage on it. With
     * AsyncTask's default serial executor, the init task started in onAttach runs before the
     * loader started in onActivityCreated.
     */
    private MockImageLoader mockImageLoader;

    private AdView mAdView;


    @Override
    public int getTitleResourceId() {
        return R.string.app_name_extras;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.demo_extras_fragment_animate_staggeredgrid, container, false);
        setupListFragment(root);

        // Kept so that onActivityCreated can inflate the grid header.
        this.inflater = inflater;

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(getActivity(), "YOUR_ADMOB_APP_ID");
        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Runs before onActivityCreated, so the loader lookup is queued ahead of the first page
        // request.
        new LoaderInitAsyncTask(activity).execute();
    }

    /**
     * Returns the status bar height in dp: the platform's pixel size divided by density and
     * truncated. For example, 72 px at density 3.0 gives 24. It returns 0 when the platform
     * dimension is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        float scale = getResources().getDisplayMetrics().density;
        return (int) (result / scale);
    }

    /**
     * Margins are in pixels. A view whose layout params do not carry margins is left unchanged.
     */
    public static void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Turns off StrictMode's checks for the main thread, so disk or network calls made there
        // are not reported.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        hideList(false);

        int actionBarHeight = 0;
        int statusBarHeight = 0;

        TypedValue tv = new TypedValue();
        // Both heights stay 0 unless the theme defines actionBarSize. The status bar part is added
        // only on KitKat and later, converting the dp value back to pixels: 24 dp at 480 dpi gives
        // 24 × 3 = 72 px.
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Resources resources = getActivity().getApplicationContext().getResources();
                DisplayMetrics metrics = resources.getDisplayMetrics();
                float px = getStatusBarHeight() * (metrics.densityDpi / 160f);
                statusBarHeight = (int) px;
            }
        }

        ArrayList<Card> cards = new ArrayList<Card>();
        // The adapter starts empty. updateAdapter and the grid's addNewData fill it later.
        mCardArrayAdapter = new CardGridStaggeredArrayAdapter(getActivity(), cards);

        staggeredView =
                (CardGridStaggeredView) getActivity().findViewById(R.id.carddemo_extras_grid_stag);
        //Add First Margin Top
        View headerView = inflater.inflate(R.layout.grid_header, null);
        TextView textview_empty_top = (TextView) headerView.findViewById(R.id.txt_empty_top);
        // The header's blank text view is as tall as the action bar plus the status bar, so the
        // first row of cards starts below both.
        textview_empty_top.setHeight(actionBarHeight + statusBarHeight);
        setMargins(headerView, 0, getStatusBarHeight(), 0, 0);
        staggeredView.addHeaderView(headerView);

        // Registers this fragment as the endless listener, so reaching the end of the grid calls
        // loadData.
        staggeredView.setListener(this);


        final TextView emptyText = (TextView) getActivity().findViewById(android.R.id.empty);
        staggeredView.setEmptyView(emptyText);

        // Fetches the first page. Its cards arrive later, on the main thread, through
        // onPostExecute.
        new LoaderAsyncTask().execute();

        staggeredView.setEmptyView(getActivity().findViewById(android.R.id.empty));
        if (staggeredView != null) {
            // Wraps the still-empty adapter in the scale-in animation now. updateAdapter wraps it
            // again after the first page loads.
            setScaleAdapter();
        }

        mAdView = (AdView) headerView.findViewById(R.id.adViewNews);
        Bundle extras = new Bundle();
        // Limits ads in the header to content rated "PG", and the request is not tagged as
        // child-directed.
        extras.putString("max_ad_content_rating", "PG");

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .tagForChildDirectedTreatment(false)
                .build();
        mAdView.loadAd(adRequest);

        //Place the ad container below the action bar and status bar
        LinearLayout layout = (LinearLayout) headerView.findViewById(R.id.ads_top);
        // Assumes the ad container sits in a FrameLayout. Its top margin matches the spacer
        // height, so the ad appears just below the bars.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) layout.getLayoutParams();
        layoutParams.topMargin = actionBarHeight + statusBarHeight;
        layout.setLayoutParams(layoutParams);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called when the Activity is being paused.
     */
    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void loadData() {
        // Called by the grid through the endless listener. Once IS_EMPTY is 1, the footer is
        // removed, so no loading view or further request follows.
        if (IS_EMPTY == 0) {
            new loadMoreListView().execute();
        } else {
            staggeredView.removeFooterView(staggeredView.footer);
        }
    }

    /**
     * Builds one card for each image in listImages and titles it with the image's index. That
     * index later becomes the pager position.
     */
    private ArrayList<Card> initCard() {
        ArrayList<Card> cards = new ArrayList<Card>();
        for (int i = 0; i < listImages.size(); i++) {
            StaggeredCard card = new StaggeredCard(getActivity());
            card.image = listImages.get(i);
            card.setTitle(String.valueOf(i));
            card.init();

            cards.add(card);
        }
        return cards;
    }

    /**
     * Runs on the main thread after the first page loads. The page number moves on only while more
     * pages may exist, so a last page is not followed by a request for a page that does not exist.
     * The loading view, animation wrapper and listener are set again on the grid.
     */
    private void updateAdapter(ArrayList<Card> cards) {
        //set add new array adapter
        mCardArrayAdapter.addAll(cards);
        if (IS_EMPTY == 0) {
            CURRENT_PAGE++;
        }
        staggeredView.setLoadingView(R.layout.loading_layout);
        setScaleAdapter();
        staggeredView.setListener(this);
        mCardArrayAdapter.notifyDataSetChanged();

    }

    private void setCommonAnimation(AnimationAdapter animCardArrayAdapter) {
        // Each card scales in over 1000 ms, and each card starts 500 ms after the one before it.
        animCardArrayAdapter.setAnimationDurationMillis(1000);
        animCardArrayAdapter.setAnimationDelayMillis(500);
    }

    //-----------------------------
    //SCALE IN
    //-----------------------------
    private void setScaleAdapter() {


        AnimationAdapter animCardArrayAdapter =
                new ScaleInAnimationAdapter(mCardArrayAdapter);


        setCommonAnimation(animCardArrayAdapter);



        animCardArrayAdapter.setAbsListView(staggeredView);

        // The grid receives both the animated wrapper and the plain adapter it wraps.
        staggeredView.setExternalAdapter(animCardArrayAdapter, mCardArrayAdapter);


    }


    /**
     * Requests page CURRENT_PAGE with key, type=list, cate, size and page, and turns each object
     * in the returned JSON array into an Image added to listImages.
     */
    class LoaderAsyncTask extends AsyncTask<Void, Void, ArrayList<Card>> {

        @Override
        protected ArrayList<Card> doInBackground(Void... args) {
            final List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("key", KEY));
            params.add(new BasicNameValuePair("type", "list"));
            params.add(new BasicNameValuePair("cate", String.valueOf(CURRENT_CATE)));
            params.add(new BasicNameValuePair("size", String.valueOf(NUMBER_OF_PAGE)));
            params.add(new BasicNameValuePair("page", String.valueOf(CURRENT_PAGE)));

            String json = jsonParser.makeHttpRequest(URL_API, "GET", params);

            try {
                json_array = new JSONArray(json);
                int counter = 0;
                if (json_array != null) {
                    Log.d("dev", String.valueOf(json_array.length()));
                    for (int i = 0; i < json_array.length(); i++) {
                        JSONObject c = json_array.getJSONObject(i);

                        String _id = c.getString(TAG_ID);
                        String _title = c.getString(TAG_TITLE);
                        String _thumb = c.getString(TAG_THUMB);
                        String _image = c.getString(TAG_IMAGE);
                        String _width = c.getString(TAG_WIDTH);
                        String _height = c.getString(TAG_HEIGHT);
                        String _upload_date = c.getString(TAG_UPLOAD_DATE);
                        String _view = c.getString(TAG_VIEW);
                        String _like = c.getString(TAG_LIKE);
                        String _download = c.getString(TAG_DOWNLOAD);
                        listImages.add(
                                mockImageLoader.newImage(
                                        _id,
                                        _title,
                                        _thumb,
                                        _image,
                                        Integer.parseInt(_width),
                                        Integer.parseInt(_height),
                                        _upload_date,
                                        Integer.parseInt(_view),
                                        Integer.parseInt(_like),
                                        Integer.parseInt(_download)
                                ).build()
                        );
                        counter++;
                    }
                } else {
                    IS_EMPTY = 1;
                }
                // A full page keeps paging open. For example, 50 items against a size of 50 leave
                // IS_EMPTY at 0. Any shorter page, including an empty one, ends paging.
                if (counter < NUMBER_OF_PAGE) {
                    IS_EMPTY = 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A page that can't be read ends paging, as no answer does, so page 1 is not
                // passed over.
                IS_EMPTY = 1;
            }


            // Runs even after a parse error, so the cards match whatever images were added before
            // the failure.
            return initCard();
        }

        @Override
        protected void onPostExecute(ArrayList<Card> cards) {
            updateAdapter(cards);
            displayList();
        }
    }

    /**
     * Looks up the MockImageLoader instance for the application off the main thread. The context
     * must be an Activity because of the cast.
     */
    class LoaderInitAsyncTask extends AsyncTask<Void, Void, Void> {
        Context mContext;

        LoaderInitAsyncTask(Context context) {
            mContext = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            mockImageLoader = MockImageLoader.getInstance(((Activity) mContext).getApplication());
            return null;
        }
    }


    CardGridStaggeredArrayAdapter mCardArrayAdapter;
    CardGridStaggeredView staggeredView;
    LayoutInflater inflater;


    /**
     * Takes three strings: the image URL, the task ("wallpaper" or "download") and the image id.
     * It downloads the bitmap in the background and acts on it on the main thread.
     */
    private class setDownloadImage extends AsyncTask<String, Void, Bitmap> {
        private Context mContext;
        private String task;
        private String Id;

        public setDownloadImage(Context context) {
            mContext = context;
        }

        @Override
        protected Bitmap doInBackground(String... link) {
            task = link[1];
            Id = link[2];
            Bitmap bitmap = null;
            try {
                URL url = new URL(link[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // decodeStream gives null when the data is not a decodable image. An IOException
                // also leaves the bitmap null.
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
            } catch (IOException e) {

            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A task string other than the two shown does nothing.
            if (task.equals("wallpaper")) {
                WallpaperManager myWallpaperManager = WallpaperManager.getInstance(mContext);
                try {
                    // A picture that could not be fetched is an error, not a wallpaper.
                    if (result == null) {
                        throw new IOException("the picture was not fetched");
                    }
                    myWallpaperManager.setBitmap(result);
                    Toast.makeText(mContext, getResources().getString(R.string.msg_setwallpaper_success), Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Toast.makeText(mContext, getResources().getString(R.string.msg_setwallpaper_error), Toast.LENGTH_SHORT).show();
                }
            } else if (task.equals("download")) {
                // A null bitmap goes to saveImage too, which removes the empty file and returns
                // without registering it.
                saveImage(mContext, result, Id);
            }
        }
    }


    /**
     * Writes the bitmap to BeautifulGirls/Beautiful-Girls-<id>.jpg on external storage, replacing
     * any file with that name, then adds it to the media store and shows a toast. An id of 42, for
     * example, gives Beautiful-Girls-42.jpg.
     */
    public void saveImage(Context mContext, Bitmap finalBitmap, String filename) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/BeautifulGirls");
        myDir.mkdirs();
        String fname = "Beautiful-Girls-" + filename + ".jpg";
        File file = new File(myDir, fname);
        // The id comes from the server. A name holding path parts such as "../" could resolve
        // outside the folder, and such a file is skipped without a message.
        if (!isInsideFolder(myDir, file)) {
            return;
        }
        // Deleting first means a repeated download of the same id overwrites the earlier file.
        if (file.exists()) file.delete();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The image is re-encoded as JPEG at quality 90 regardless of the source format.
            // compress returns false when the file was not all written, as on a full disk.
            if (!finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("the picture was not written");
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // No picture (a failed download) or a partial one is removed, not registered.
            file.delete();
            return;
        }

        // Register the new file with the media store so that it is
        // immediately available to the user.

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fname);
        values.put(MediaStore.Images.Media.DESCRIPTION, fname);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        // The bucket id is the hash of the lowercased full file path, and the bucket name is the
        // lowercased file name.
        values.put(MediaStore.Images.Media.BUCKET_ID, file.toString().toLowerCase(Locale.US).hashCode());
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getName().toLowerCase(Locale.US));
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());

        ContentResolver cr = mContext.getContentResolver();
        cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Toast.makeText(mContext, getResources().getString(R.string.msg_save_success), Toast.LENGTH_SHORT).show();
    }

    /**
     * Compares canonical paths, which resolves ".." and links. The separator is appended so that a
     * sibling folder such as BeautifulGirls2 is not counted as inside BeautifulGirls. Any
     * IOException gives false.
     */
    private static boolean isInsideFolder(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Takes an action and an image id, and sends a GET request with type=counter to the API. The
     * response is not read, errors are only logged, and the result is always "DONE".
     */
    private class updateCounter extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            String action = params[0];
            String id = params[1];

            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();

                // The action and id are joined into the query string as they are.
                String URL_REQUEST = URL_API + "?key=" + KEY + "&type=counter&action=" + action + "&id=" + id;
                Log.d("URL", "counter action=" + action + " id=" + id);
                HttpGet httpGet = new HttpGet(URL_REQUEST);

                httpClient.execute(httpGet);
                httpClient.getConnectionManager().shutdown();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return "DONE";
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected void onPreExecute() {
        }
    }


    /**
     * Fetches page CURRENT_PAGE after a one-second pause. It builds cards for the new images,
     * appends those images to listImages, and hands the cards to the grid.
     */
    private class loadMoreListView extends AsyncTask<String, Void, ArrayList<Card>> {
        @Override
        protected ArrayList<Card> doInBackground(String... args) {

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            ArrayList<Card> images_new = new ArrayList<Card>();
            List<Image> listNewImages = new ArrayList<Image>();

            final List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("key", KEY));
            params.add(new BasicNameValuePair("type", "list"));
            params.add(new BasicNameValuePair("cate", String.valueOf(CURRENT_CATE)));
            params.add(new BasicNameValuePair("size", String.valueOf(NUMBER_OF_PAGE)));
            params.add(new BasicNameValuePair("page", String.valueOf(CURRENT_PAGE)));

            String json = jsonParser.makeHttpRequest(URL_API, "GET", params);

            try {
                templist = new JSONArray(json);

                if (templist != null) {
                    boolean check = false;
                    for (int i = 0; i < templist.length(); i++) {
                        JSONObject c = templist.getJSONObject(i);

                        String _id = c.getString(TAG_ID);
                        String _title = c.getString(TAG_TITLE);
                        String _thumb = c.getString(TAG_THUMB);
                        String _image = c.getString(TAG_IMAGE);
                        String _width = c.getString(TAG_WIDTH);
                        String _height = c.getString(TAG_HEIGHT);
                        String _upload_date = c.getString(TAG_UPLOAD_DATE);
                        String _view = c.getString(TAG_VIEW);
                        String _like = c.getString(TAG_LIKE);
                        String _download = c.getString(TAG_DOWNLOAD);

                        listNewImages.add(
                                mockImageLoader.newImage(
                                        _id,
                                        _title,
                                        _thumb,
                                        _image,
                                        Integer.parseInt(_width),
                                        Integer.parseInt(_height),
                                        _upload_date,
                                        Integer.parseInt(_view),
                                        Integer.parseInt(_like),
                                        Integer.parseInt(_download)
                                ).build()
                        );
                        check = true;
                    }
                    // Unlike the first page, a later page ends paging only when it is empty. For
                    // example, 30 items leave IS_EMPTY at 0, and a following empty array sets it
                    // to 1.
                    if (!check) {
                        IS_EMPTY = 1;
                    }
                } else {
                    IS_EMPTY = 1;
                }
                for (int i = 0; i < listNewImages.size(); i++) {
                    StaggeredCard card = new StaggeredCard(getActivity());
                    card.image = listNewImages.get(i);
                    // The title is taken before the image joins listImages, so it equals the
                    // image's index. With 50 images already loaded, the new cards are titled 50,
                    // 51 and so on.
                    card.setTitle(String.valueOf(listImages.size()));

                    card.init();

                    images_new.add(card);
                    listImages.add(listNewImages.get(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Parsing finishes before any image is copied into listImages, so a JSON failure
                // leaves listImages unchanged and returns null.
                images_new = null;
            }

            return images_new;

        }

        @Override
        protected void onPostExecute(ArrayList<Card> result) {
            // After loading the data, this method will be called
            if (IS_EMPTY == 0 && result != null) {
                // This mirrors updateAdapter: the page number moves on only while the server may
                // still have more. A page that failed (null) is asked for again on the next scroll.
                CURRENT_PAGE++;
            }
            // Passes the new cards, or null after a failure, to the grid.
            staggeredView.addNewData(result);
        }
    }


    /**
     * A card for one Image. It shows the image's counts in its inner layout, has a header whose
     * overflow menu offers like, wallpaper and download, and has a thumbnail sized by the image.
     */
    public class StaggeredCard extends Card {

        protected int height;
        protected Image image;
        protected String headerTitle;

        /**
         * Constructor with a custom inner layout
         *
         * @param context
         */
        public StaggeredCard(Context context) {
            super(context, R.layout.carddemo_extras_staggered_inner_main);
        }

        /**
         * Init
         */
        private void init() {

            //Create a CardHeader
            CardHeader header = new CardHeader(getContext());
            header.setButtonOverflowVisible(true);

            //Set popup menu
            header.setPopupMenu(R.menu.extras_popupmain, new CardHeader.OnClickCardHeaderPopupMenuListener() {
                @Override
                public void onMenuItemClick(BaseCard card, MenuItem item) {
                    // Like only updates the server counter. Wallpaper downloads and applies the
                    // full image. Download saves the image and also updates the download counter,
                    // and the two requests run independently.
                    if (item.getItemId() == R.id.drop_menu_like) {
                        new updateCounter().execute("like", image.getId());
                    } else if (item.getItemId() == R.id.drop_menu_background) {
                        new setDownloadImage(getContext()).execute(image.getImage(), "wallpaper", image.getId());
                    } else if (item.getItemId() == R.id.drop_menu_download) {
                        new setDownloadImage(getContext()).execute(image.getImage(), "download", image.getId());
                        new updateCounter().execute("download", image.getId());
                    }

                }
            });

            //Add Header to card
            addCardHeader(header);

            //Add thumbnail
            StaggeredCardThumb thumbnail = new StaggeredCardThumb(getContext());
            thumbnail.image = image;
            addCardThumbnail(thumbnail);

            //Set on click listener
            setOnClickListener(new OnCardClickListener() {
                @Override
                public void onClick(Card card, View view) {
                    // The whole listImages goes as a Serializable extra. The card's title, its
                    // index in that list, is passed as the position string.
                    Intent intent = new Intent(getContext(), ImagePagerActivity.class);
                    intent.putExtra("list", listImages);
                    intent.putExtra("position", card.getTitle());

                    startActivity(intent);
                }
            });

        }

        @Override
        public void setupInnerViewElements(ViewGroup parent, View view) {
            TextView view_count = (TextView) view.findViewById(R.id.views_count);
            view_count.setText(ultil.format(image.getViews()));
            TextView like_count = (TextView) view.findViewById(R.id.like_count);
            like_count.setText(ultil.format(image.getLike()));
            TextView download_count = (TextView) view.findViewById(R.id.download_count);
            download_count.setText(ultil.format(image.getDownload()));
        }

        ////////////////////////////////
        //Sub-Classes
        ///////////////////////////

        class StaggeredCardThumb extends CardThumbnail {
            Image image;
            DisplayImageOptions options;

            public StaggeredCardThumb(Context context) {
                super(context);
                setExternalUsage(true);
            }

            @Override
            public void setupInnerViewElements(ViewGroup parent, View viewImage) {

                //Bind the image to the dynamic-height thumbnail view
                DynamicHeightULCCardThumbnailView thumbView = (DynamicHeightULCCardThumbnailView) getCardThumbnailView();
                thumbView.bindTo(image);
            }

        }
    }
}
