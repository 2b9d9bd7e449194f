/*
 * Shows a staggered grid of image cards fetched page by page from a JSON list endpoint, with an ad
 * banner in the grid header, and lets each card be liked, saved or set as wallpaper. onAttach
 * starts LoaderInitAsyncTask to obtain the MockImageLoader, and onActivityCreated sizes the
 * header, wires the grid and starts LoaderAsyncTask, whose first page reaches the adapter through
 * updateAdapter. Later pages come when the grid calls loadData as its EndlessListener, which runs
 * loadMoreListView while IS_EMPTY is 0; both loaders read and advance CURRENT_PAGE. listImages
 * holds every loaded Image in grid order, and each card's title is its index there, which the
 * click handler passes to ImagePagerActivity. The card menu runs updateCounter for the like and
 * download counters and setDownloadImage to fetch the full picture for saveImage or the wallpaper.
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

/**
 * The grid calls back into loadData when scrolled near its end, through the EndlessListener
 * registered in onActivityCreated and again in updateAdapter.
 */
public class RandomImagesFragment extends BaseListFragment
        implements CardGridStaggeredView.EndlessListener {

    /**
     * Last page of JSON parsed by loadMoreListView; being static, it is shared by every instance
     * of this fragment.
     */
    private static JSONArray templist = null;
    /**
     * Kept from onCreateView so that onActivityCreated, which runs after it, can inflate the grid
     * header.
     */
    LayoutInflater inflater;
    //AdapterView  and Adapter
    CardGridStaggeredArrayAdapter mCardArrayAdapter;
    CardGridStaggeredView staggeredView;
    //Mock for Images
    private boolean initialized;
    /**
     * Set on a background thread by LoaderInitAsyncTask and used by both page loaders to build
     * each Image.
     */
    private MockImageLoader mockImageLoader;
    /**
     * Paging flag: 0 while more pages may follow, 1 once a page came back short, empty or
     * unreadable; loadData then removes the grid footer instead of fetching.
     */
    public int IS_EMPTY = 0;
    /**
     * Page number sent with the next list request; it starts at 1 and is advanced after a page has
     * been added.
     */
    public int CURRENT_PAGE = 1;
    public int CURRENT_CATE = 4;
    /**
     * Sent as the request's size parameter and compared with the first page's item count: with 50
     * asked for and 30 returned, LoaderAsyncTask sets IS_EMPTY to 1.
     */
    public int NUMBER_OF_PAGE = 50;
    JSONParser jsonParser = new JSONParser();
    JSONArray json_array = null;
    private String TAG = "GalleryLogDebug";
    private String URL_API = "http://api.gallery.example/";
    private String KEY = "YOUR_API_KEY";
    /**
     * JSON keys read from each object of a list answer; getString throws JSONException when a key
     * is absent, which both page loaders catch.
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
     * Every Image loaded so far, in grid order; card titles are indexes into it, and the whole
     * list goes to ImagePagerActivity when a card is clicked.
     */
    ArrayList<Image> listImages = new ArrayList<Image>();

    private AdView mAdView;

    @Override public int getTitleResourceId() {
        return R.string.app_name_extras;
    }

    /** Called when the fragment's view is created. */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root =
                inflater.inflate(R.layout.demo_extras_fragment_animate_staggeredgrid, container,
                        false);
        setupListFragment(root);
        this.inflater = inflater;
        // Starts the Mobile Ads SDK before onActivityCreated loads the header banner.
        MobileAds.initialize(getActivity(), "YOUR_ADMOB_APP_ID");
        return root;
    }

    /**
     * The init task is started here so that, under AsyncTask's default serial executor, it
     * finishes before LoaderAsyncTask, started later in onActivityCreated, needs mockImageLoader.
     */
    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);

        //init image loader
        new LoaderInitAsyncTask(activity).execute();
    }

    /**
     * Returns the status bar height in dp, not pixels: the platform dimen is read in pixels and
     * divided by density, so 72 px at density 3.0 gives 24; the result is 0 when the resource is
     * not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = this.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = this.getResources().getDimensionPixelSize(resourceId);
        }
        float scale = getResources().getDisplayMetrics().density;
        return (int) (result / scale);
    }

    /**
     * A view whose layout params are missing or lack margins is left unchanged.
     */
    public static void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Permits all thread-policy operations on the calling main thread, so disk or network work
        // run there, such as saveImage from onPostExecute, is not flagged by StrictMode.
        StrictMode.ThreadPolicy policy =
                new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        hideList(false);
        int actionBarHeight = 0, statusBarHeight = 0;
        TypedValue tv = new TypedValue();
        // The header spacer height is the action bar height plus, from KitKat on, the status bar
        // height; both stay 0 if the theme has no actionBarSize.
        if (getActivity().getTheme()
                .resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue
                    .complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Resources resources = getActivity().getApplicationContext().getResources();
                DisplayMetrics metrics = resources.getDisplayMetrics();

                // Converts the dp value back to pixels with densityDpi / 160: 24 dp at 480 dpi
                // gives 24 × 3 = 72 px.
                float px = getStatusBarHeight() * (metrics.densityDpi / 160f);
                statusBarHeight = (int) px;
            }
        }
        // The adapter starts empty; LoaderAsyncTask fills it through updateAdapter.
        ArrayList<Card> cards = new ArrayList<Card>();
        mCardArrayAdapter = new CardGridStaggeredArrayAdapter(getActivity(), cards);
        staggeredView =
                (CardGridStaggeredView) getActivity().findViewById(R.id.carddemo_extras_grid_stag);
        View headerView = inflater.inflate(R.layout.grid_header, null);
        TextView textview_empty_top =
                (TextView) headerView.findViewById(R.id.txt_empty_top);
        // This text view pads the first grid row down below the action and status bars.
        textview_empty_top.setHeight(actionBarHeight + statusBarHeight);
        setMargins(headerView, 0, getStatusBarHeight(), 0, 0);
        staggeredView.addHeaderView(headerView);
        staggeredView.setListener(this);
        TextView emptyText = (TextView) getActivity().findViewById(android.R.id.empty);
        staggeredView.setEmptyView(emptyText);
        // Starts the first page load; its cards reach the grid in onPostExecute on the main
        // thread, which runs after this method has set the animated adapter below.
        new LoaderAsyncTask().execute();
        staggeredView.setEmptyView(getActivity().findViewById(android.R.id.empty));

        if (staggeredView != null) {
            setScaleAdapter();
        }

        mAdView = (AdView) headerView.findViewById(R.id.adViewNews);
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "PG");
        // Banner request carrying a maximum ad content rating of PG as AdMob network extras, and
        // not tagged for child-directed treatment.
        AdRequest adRequest =
                new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .tagForChildDirectedTreatment(false).
                                build();
        mAdView.loadAd(adRequest);

        LinearLayout layout = (LinearLayout) headerView.findViewById(R.id.ads_top);
        // The cast needs the ads_top layout's parent in grid_header to be a FrameLayout; its top
        // margin pushes the banner below the bars by the same amount as the spacer.
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) layout.getLayoutParams();
        layoutParams.topMargin = actionBarHeight + statusBarHeight;
        layout.setLayoutParams(layoutParams);
    }

    @Override public void onResume() {
        super.onResume();

    }

    /** Called when the fragment is paused. */
    @Override public void onPause() {
        super.onPause();

    }

    /**
     * EndlessListener callback: fetches the next page while IS_EMPTY is 0, and otherwise removes
     * the grid's footer view.
     */
    @Override public void loadData() {

        if (this.IS_EMPTY == 0) {
            new loadMoreListView().execute();
        } else {
            staggeredView.removeFooterView(staggeredView.footer);
        }
    }

    /**
     * Builds one card per Image in listImages, titled with its index as a string ("0", "1", ...);
     * it is called once, after the first page has filled listImages.
     */
    private ArrayList<Card> initCard() {
        //Init an array of Cards
        ArrayList<Card> cards = new ArrayList<Card>();
        for (int i = 0; i < listImages.size(); i++) {
            StaggeredCard card = new StaggeredCard(getActivity());

            //Create a Card
            //Init Card
            card.image = listImages.get(i);
            card.setTitle(String.valueOf(i));
            card.init();

            cards.add(card);
        }
        return cards;
    }


    /**
     * Appends the first page's cards and advances CURRENT_PAGE unless that page already ended
     * paging, so the next loadData asks for page 2.
     */
    private void updateAdapter(ArrayList<Card> cards) {
        // append the new data objects to the old one
        mCardArrayAdapter.addAll(cards);
        if (this.IS_EMPTY == 0) {
            CURRENT_PAGE++;
        }
        // Layout shown as the grid's loading view while further pages are fetched.
        staggeredView.setLoadingView(R.layout.loading_layout);
        // Rewraps the adapter, replacing the animated wrapper set in onActivityCreated, before the
        // listener is registered again and the data change is announced.
        setScaleAdapter();
        staggeredView.setListener(this);
        mCardArrayAdapter.notifyDataSetChanged();
    }

    /**
     * Cards scale in over 1000 ms, with a 500 ms animation delay.
     */
    private void setCommonAnimation(AnimationAdapter animCardArrayAdapter) {
        animCardArrayAdapter.setAnimationDurationMillis(1000);
        animCardArrayAdapter.setAnimationDelayMillis(500);
    }

    /**
     * Wraps the card adapter in a scale-in animation adapter bound to the grid; setExternalAdapter
     * receives both the wrapper and the inner adapter that holds the cards.
     */
    private void setScaleAdapter() {
        AnimationAdapter animCardArrayAdapter = new ScaleInAnimationAdapter(mCardArrayAdapter);
        setCommonAnimation(animCardArrayAdapter);

        animCardArrayAdapter.setAbsListView(staggeredView);

        staggeredView.setExternalAdapter(animCardArrayAdapter, mCardArrayAdapter);
    }

    /**
     * Writes the bitmap as a quality-90 JPEG into BeautifulGirls under external storage, replacing
     * any file of that name, then registers it with MediaStore and shows a success toast. filename
     * is the image id, so id 17 gives Beautiful-Girls-17.jpg.
     */
    public void saveImage(Context mContext, Bitmap finalBitmap, String filename) {

        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/BeautifulGirls");

        myDir.mkdirs();
        String fname = "Beautiful-Girls-" + filename + ".jpg";
        File file = new File(myDir, fname);
        if (file.exists()) file.delete();
        try (FileOutputStream out = new FileOutputStream(file)) {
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


        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, fname);
        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, fname);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        // The bucket id is the hash of the lowercased full file path, and the bucket display name
        // is the lowercased file name.
        values.put(MediaStore.Images.ImageColumns.BUCKET_ID, file.toString()
                .toLowerCase(Locale.US).hashCode());
        values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, file.getName()
                .toLowerCase(Locale.US));
        values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
        ContentResolver cr = mContext.getContentResolver();
        // The row's DATA column holds the file's absolute path, which ties the MediaStore entry to
        // the file just written.
        cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Toast.makeText(mContext, getResources().getString(R.string.msg_save_success),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Counter update sent in the background: the parameters are the action then the image id, the
     * response is ignored and the result is always "DONE".
     */
    private class updateCounter extends AsyncTask<String, Void, String> {

        @Override protected String doInBackground(String... params) {
            String action = params[0];
            String id = params[1];
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                // The key is part of the request but left out of the URL logged below.
                String URL_REQUEST =
                        URL_API + "?key=" + KEY + "&type=counter&action=" + action + "&id=" + id;
                Log.d("URL", URL_API + "?type=counter&action=" + action + "&id=" + id);
                HttpGet httpGet = new HttpGet(URL_REQUEST);
                // Make the request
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

        @Override protected void onPostExecute(String result) {

        }

        @Override protected void onProgressUpdate(Void... values) {

        }

        @Override protected void onPreExecute() {

        }
    }

    /**
     * Card for one Image; the image field must be set before init, since init hands it to the
     * thumbnail and the menu and click listeners read it.
     */
    public class StaggeredCard extends Card {

        protected Image image;

        protected int height;

        protected String headerTitle;


        public StaggeredCard(Context context) {
            super(context, R.layout.carddemo_extras_staggered_inner_main);
        }

        /**
         * The header's overflow menu maps like to the like counter, background to fetching the
         * full image as wallpaper, and download to saving the file and raising the download
         * counter.
         */
        private void init() {

            //Create a CardHeader
            CardHeader header = new CardHeader(getContext());
            //Add a popup menu. This method set OverFlow button to visible
            header.setButtonOverflowVisible(true);
            header.setPopupMenu(R.menu.extras_popupmain,
                    new CardHeader.OnClickCardHeaderPopupMenuListener() {
                        @Override public void onMenuItemClick(BaseCard card, MenuItem item) {
                            if (item.getItemId() == R.id.drop_menu_like) {
                                new updateCounter().execute("like", image.getId());
                            } else if (item.getItemId() == R.id.drop_menu_background) {
                                // setDownloadImage takes the full image URL, the task name and the
                                // image id, in that order.
                                new setDownloadImage(getContext()).execute(image.getImage(),
                                        "wallpaper", image.getId());
                            } else if (item.getItemId() == R.id.drop_menu_download) {
                                new setDownloadImage(getContext()).execute(image.getImage(),
                                        "download", image.getId());
                                new updateCounter().execute("download", image.getId());
                            }
                        }
                    });

            //Add Header to card
            addCardHeader(header);

            //Add thumbnail
            StaggeredCardThumb thumbnail = new StaggeredCardThumb(getContext());
            // The thumbnail shares this card's Image reference.
            thumbnail.image = image;

            //Add Thumbnail to a card
            addCardThumbnail(thumbnail);

            //Set onClick listener
            setOnClickListener(new OnCardClickListener() {
                @Override public void onClick(Card card, View view) {
                    Intent intent =
                            new Intent(StaggeredCard.this.getContext(), ImagePagerActivity.class);
                    // The extras carry the whole listImages list and the card title, which is this
                    // image's index in it as a string, e.g. "12" for the thirteenth card.
                    intent.putExtra("list", listImages);
                    intent.putExtra("position", card.getTitle());
                    startActivity(intent);
                }
            });
        }

        /**
         * Fills the view, like and download counts from the Image, each passed through
         * ultil.format.
         */
        @Override
        public void setupInnerViewElements(ViewGroup parent, View view) {
            TextView view_count = (TextView) view.findViewById(R.id.views_count);
            view_count.setText(ultil.format(image.getViews()));
            TextView like_count = (TextView) view.findViewById(R.id.like_count);
            like_count.setText(ultil.format(image.getLike()));
            TextView download_count = (TextView) view.findViewById(R.id.download_count);
            download_count.setText(ultil.format(image.getDownload()));
        }

        /**
         * This class represents the thumbnail  for the {@link Card}.
         * It extends {@link CardThumbnail}.
         *
         */
        class StaggeredCardThumb extends CardThumbnail {

            Image image;
            DisplayImageOptions options;

            public StaggeredCardThumb(Context context) {
                super(context);
                // External usage tells cardslib the thumbnail picture is supplied from outside
                // rather than loaded by the library; setupInnerViewElements below binds it.
                setExternalUsage(true);
            }

            /**
             * The thumbnail view in the card layout must be a DynamicHeightULCCardThumbnailView
             * for this cast; bindTo shows the Image in it.
             */
            @Override
            public void setupInnerViewElements(ViewGroup parent, View viewImage) {
                DynamicHeightULCCardThumbnailView thumbView =
                        (DynamicHeightULCCardThumbnailView) getCardThumbnailView();
                thumbView.bindTo(image);
            }
        }

    }

    /**
     * Fetches a full image off the main thread, then on the main thread either sets it as
     * wallpaper or saves it, as chosen by the second argument.
     */
    private class setDownloadImage extends AsyncTask<String, Void, Bitmap> {

        private String task;
        private String Id;
        private Context mContext;

        public setDownloadImage(Context context) {
            mContext = context;
        }

        @Override protected Bitmap doInBackground(String... link) {
            task = link[1];
            Id = link[2];
            // bitmap stays null if connecting or reading throws IOException, and decodeStream also
            // returns null for data it cannot decode.
            Bitmap bitmap = null;
            try {
                URL url = new URL(link[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
            } catch (IOException e) {
            }
            return bitmap;
        }

        @Override protected void onPostExecute(Bitmap result) {
            // Task names other than "wallpaper" and "download" do nothing with the bitmap.
            if (task.equals("wallpaper")) {
                WallpaperManager myWallpaperManager =
                        WallpaperManager.getInstance(mContext);
                try {
                    // A picture that could not be fetched is an error, not a wallpaper.
                    if (result == null) {
                        throw new IOException("the picture was not fetched");
                    }
                    myWallpaperManager.setBitmap(result);
                    Toast.makeText(mContext,
                            getResources().getString(R.string.msg_setwallpaper_success),
                            Toast.LENGTH_SHORT).show();
                } catch (IOException e1) {
                    Toast.makeText(mContext,
                            getResources().getString(R.string.msg_setwallpaper_error),
                            Toast.LENGTH_SHORT).show();
                }
            } else if (task.equals("download")) {
                saveImage(mContext, result, Id);
            }
        }
    }

    /**
     * Loads a later page for the endless grid: waits one second, fetches CURRENT_PAGE, appends
     * each Image to listImages with a card titled by its index, and returns the new cards, or null
     * when the answer can't be parsed.
     */
    private class loadMoreListView extends AsyncTask<String, Void, ArrayList<Card>> {

        @Override
        protected ArrayList<Card> doInBackground(String... args) {
            try {
                // The one-second pause keeps the loading view on screen before the request goes
                // out.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ArrayList<Card> images_new = new ArrayList<Card>();
            List<Image> listNewImages = new ArrayList<Image>();

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("key", KEY));
            params.add(new BasicNameValuePair("type", "list"));
            params.add(new BasicNameValuePair("cate", String.valueOf(CURRENT_CATE)));
            params.add(new BasicNameValuePair("size", String.valueOf(NUMBER_OF_PAGE)));
            params.add(new BasicNameValuePair("page", String.valueOf(CURRENT_PAGE)));
            // The same query as LoaderAsyncTask, with the page number CURRENT_PAGE holds when this
            // runs.
            String json = jsonParser.makeHttpRequest(URL_API, "GET", params);
            try {
                templist = new JSONArray(json);
                if (templist != null) {
                    // check turns true on the first object, so only a page with no objects ends
                    // paging here; a short page still lets one more request run, as in pages of
                    // 50, 20 and then 0.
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
                        listNewImages.add(mockImageLoader.newImage(_id,
                                _title, _thumb, _image, Integer.parseInt(_width),
                                Integer.parseInt(_height), _upload_date, Integer.parseInt(_view),
                                Integer.parseInt(_like), Integer.parseInt(_download)).build());
                        check = true;
                    }
                    if (!check) {
                        IS_EMPTY = 1;
                    }
                } else {
                    IS_EMPTY = 1;
                }

                for (int i = 0; i < listNewImages.size(); i++) {
                    StaggeredCard card = new StaggeredCard(getActivity());
                    //Create a staggeredCard
                    //Init staggeredCard
                    card.image = listNewImages.get(i);
                    // The title is listImages.size() before the add below, so it equals the index
                    // the Image gets: with 50 images loaded, the first new card is titled "50".
                    card.setTitle(String.valueOf(listImages.size()));
                    card.init();
                    //Add card to a list
                    images_new.add(card);
                    listImages.add(listNewImages.get(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Cards are built only after every object has parsed, so a JSONException leaves
                // listImages unchanged.
                images_new = null;
            }
            return images_new;
        }

        @Override
        protected void onPostExecute(ArrayList<Card> result) {
            // A page that failed (null) is asked for again on the next scroll.
            if (IS_EMPTY == 0 && result != null) {
                CURRENT_PAGE++;
            }
            staggeredView.addNewData(result);
        }
    }

    /**
     * Loads the first page: parses each object into listImages, sets IS_EMPTY when the page is
     * short or unreadable, and builds every card through initCard.
     */
    class LoaderAsyncTask extends AsyncTask<Void, Void, ArrayList<Card>> {
        @Override protected ArrayList<Card> doInBackground(Void... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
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
                        listImages.add(mockImageLoader.newImage(_id,
                                _title, _thumb, _image, Integer.parseInt(_width),
                                Integer.parseInt(_height), _upload_date, Integer.parseInt(_view),
                                Integer.parseInt(_like), Integer.parseInt(_download)).build());
                        // counter ends at the number of objects read, which decides below whether
                        // paging continues.
                        counter++;
                    }
                } else {
                    IS_EMPTY = 1;
                }
                // A full page of 50 leaves IS_EMPTY at 0 and paging continues; any shorter page
                // ends it.
                if (counter < NUMBER_OF_PAGE) {
                    IS_EMPTY = 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A page that can't be read ends paging, as no answer does, so page 1 is not
                // passed over.
                IS_EMPTY = 1;
            }
            return initCard();
        }

        /**
         * Runs on the main thread: appends the cards, advances the page, then calls displayList.
         */
        @Override protected void onPostExecute(ArrayList<Card> cards) {

            updateAdapter(cards);
            displayList();
        }
    }

    /**
     * Initializes the image loader
     */
    class LoaderInitAsyncTask extends AsyncTask<Void, Void, Void> {
        Context mContext;

        LoaderInitAsyncTask(Context context) {
            this.mContext = context;
        }

        /**
         * getInstance runs off the main thread; the context given in onAttach must be an Activity
         * for the cast to hold.
         */
        @Override protected Void doInBackground(Void... params) {
            mockImageLoader = MockImageLoader.getInstance(((Activity) mContext).getApplication());
            return null;
        }
    }
}
