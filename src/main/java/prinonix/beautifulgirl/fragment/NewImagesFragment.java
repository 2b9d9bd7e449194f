/*
 * Shows a paged, endlessly scrolling staggered grid of pictures fetched as JSON from a web API,
 * with a banner ad in the grid header. onAttach prepares the image loader in the background.
 * onActivityCreated then builds the header and adapter and fetches the first page, and each later
 * scroll to the end calls loadData, which fetches the next page while IS_EMPTY is 0. Every fetched
 * item becomes an Image appended to listImages and a StaggeredCard whose title is its index there,
 * so a tap can open the pager at that position. Each card's menu likes the picture, sets it as
 * wallpaper or downloads it, and reports likes and downloads to the same API.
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
import android.os.Handler;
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
 * Fields are shared between background doInBackground methods and UI-thread callbacks: the tasks
 * append to listImages and set IS_EMPTY, while updateAdapter and loadMoreListView.onPostExecute
 * advance CURRENT_PAGE on the UI thread.
 */
public class NewImagesFragment extends BaseListFragment implements CardGridStaggeredView.EndlessListener {

    Handler handler = new Handler();
    CardGridStaggeredArrayAdapter mCardArrayAdapter;
    CardGridStaggeredView staggeredView;
    LayoutInflater inflater;
    private boolean initialized;
    private MockImageLoader mockImageLoader;

    /**
     * Paging stop flag: 0 while more pages may exist, set to 1 by a short, empty or unreadable
     * page; once it is 1, loadData removes the footer instead of fetching.
     */
    public int IS_EMPTY = 0;
    /**
     * Number of the next page to request; starts at 1 and is advanced after each successful page,
     * by updateAdapter for the first page and by loadMoreListView for later ones.
     */
    public int CURRENT_PAGE = 1;
    /**
     * Sent unchanged as the cate parameter of every list request.
     */
    public int CURRENT_CATE = 0;
    /**
     * Items asked for per page (the size parameter), also the yardstick for deciding that the
     * first page was the last.
     */
    public int NUMBER_OF_PAGE = 50;

    //-----Get Data--------
    JSONParser jsonParser = new JSONParser();
    JSONArray json_array = null;
    /**
     * Static, so the last parsed later page is shared by every instance of this fragment; only
     * loadMoreListView writes it.
     */
    private static JSONArray templist = null;

    //-----Detecting Log--------
    private String TAG = "AppLogDebug";

    //-----URL Api and Key-----
    private String URL_API = "http://api.example/";
    private String KEY = "YOUR_API_KEY";

    //-----Get node from json-----
    private String TAG_ID = "id";
    /**
     * These keys, together with id above, are read from every item with getString, so an item
     * lacking any of them throws JSONException and ends parsing of that page.
     */
    private String TAG_TITLE = "title";
    private String TAG_THUMB = "thumb";
    private String TAG_IMAGE = "image";
    private String TAG_WIDTH = "width";
    private String TAG_HEIGHT = "height";
    private String TAG_UPLOAD_DATE = "upload";
    private String TAG_VIEW = "cview";
    private String TAG_LIKE = "clike";
    private String TAG_DOWNLOAD = "cdownload";

    private AdView mAdView;

    /**
     * Every image loaded so far, in grid order; a card's title is its index here, and the whole
     * list is handed to ImagePagerActivity on a tap.
     */
    ArrayList<Image> listImages = new ArrayList<>();

    public NewImagesFragment() {
        Log.d("api_dev " , "NewImagesFragment");
    }

    @Override
    public int getTitleResourceId() {
        return R.string.app_name_extras;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.demo_extras_fragment_animate_staggeredgrid, container, false);
        setupListFragment(root);
        // Kept for onActivityCreated, which inflates the grid header with it.
        this.inflater = inflater;

        MobileAds.initialize(getActivity(), "ca-app-pub-0000000000000000~0000000000");

        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Creates the image loader on a background thread. LoaderAsyncTask, started later from
        // onActivityCreated, uses mockImageLoader, and AsyncTask.execute runs tasks one at a time
        // in submission order, so the loader is set before the first page is parsed.
        new LoaderInitAsyncTask(activity).execute();
    }

    /**
     * Reads the platform status_bar_height dimension in pixels and divides it by density,
     * returning dp, or 0 when the resource is absent. Example: 72 px at density 3.0 gives 24.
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
     * Applies all four margins only when the view's layout params support margins; otherwise,
     * including when the view has no layout params, nothing changes.
     */
    public static void setMargins (View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lifts all StrictMode thread-policy checks for the calling main thread from here on.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        hideList(false);
        //-------------------Calculate Header Layout------------------------
        int actionBarHeight = 0;
        int statusBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Resources resources = getActivity().getApplicationContext().getResources();
                DisplayMetrics metrics = resources.getDisplayMetrics();
                // getStatusBarHeight returns dp, and multiplying by densityDpi/160 turns it back
                // into pixels: 24 dp at 480 dpi gives 24 × 3 = 72 px. The int step can lose a
                // little, e.g. 25 px at 240 dpi becomes 16 dp, then 24 px.
                float px = getStatusBarHeight() * (metrics.densityDpi / 160f);
                statusBarHeight = (int)px;
            }
        }

        //-------------------Creating Adapter------------------------
        ArrayList<Card> cards = new ArrayList<>();
        // Starts empty; cards are added by updateAdapter for the first page and by the grid's
        // addNewData for later ones.
        mCardArrayAdapter = new CardGridStaggeredArrayAdapter(getActivity(), cards);

        //--Staggered Grid View--
        staggeredView = (CardGridStaggeredView) getActivity().findViewById(R.id.carddemo_extras_grid_stag);
        // Inflated without a parent; the spacer text view's height and the ad container's top
        // margin both carry the bar offset.
        View headerView = inflater.inflate(R.layout.grid_header, null);

        TextView textview_empty_top = (TextView) headerView.findViewById(R.id.txt_empty_top);
        textview_empty_top.setHeight(actionBarHeight+statusBarHeight);
        setMargins(headerView,0,actionBarHeight+statusBarHeight,0,0);

        LinearLayout layout= (LinearLayout) headerView.findViewById(R.id.ads_top);
        // The cast requires the ad container's layout params to be FrameLayout params, as the
        // header layout must provide.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)layout.getLayoutParams();
        layoutParams.topMargin = actionBarHeight+statusBarHeight;
        layout.setLayoutParams(layoutParams);

        staggeredView.addHeaderView(headerView);
        // Registers this fragment as the endless listener, so reaching the end of the grid calls
        // loadData.
        staggeredView.setListener(this);

        //--No Item Found--
        TextView emptyText = (TextView) getActivity().findViewById(android.R.id.empty);
        staggeredView.setEmptyView(emptyText);

        //-------------------Initialization------------------------
        new LoaderAsyncTask().execute();
        Log.d("api_dev " , "NewImagesFragment LoaderAsyncTask ==" );
        staggeredView.setEmptyView(getActivity().findViewById(android.R.id.empty));
        if (staggeredView != null) {
            // Installs the animated wrapper now so the grid has an adapter before the first page
            // arrives; updateAdapter installs a fresh one afterwards.
            setScaleAdapter();
        }

        // The banner sits inside the header view, so it scrolls away with the grid.
        mAdView = (AdView) headerView.findViewById(R.id.adViewNews);
        Bundle extras = new Bundle();
        // Network extra that limits ads to a maximum content rating of PG.
        extras.putString("max_ad_content_rating", "PG");

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .tagForChildDirectedTreatment(false)
                .build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void loadData() {
        // Called by the grid at its end. While pages may remain, it starts loadMoreListView; after
        // the last page it removes the grid's footer, so no loading view stays below the final
        // row.
        if (IS_EMPTY == 0) {
            Log.d(TAG, "load more");
            new loadMoreListView().execute();
        } else {
            // No more items to load
            staggeredView.removeFooterView(staggeredView.footer);
        }
    }

    //Create Card Adapter
    private ArrayList<Card> initCard() {
        // Builds a card for every entry now in listImages, titling each with its index (0, 1, 2,
        // …), which is the position later handed to the pager on a tap.
        ArrayList<Card> cards = new ArrayList<>();
        for (int i = 0; i < listImages.size(); i++) {
            StaggeredCard card = new StaggeredCard(getActivity());
            card.image = listImages.get(i);
            card.setTitle(String.valueOf(i));
            card.init();

            cards.add(card);
        }
        return cards;
    }

    private void updateAdapter(ArrayList<Card> cards) {
        // Used only for the first page: appends its cards and advances CURRENT_PAGE from 1 to 2
        // when more pages may follow, then sets the loading footer, rewraps the adapter in a new
        // scale-in animation and re-registers the listener.
        mCardArrayAdapter.addAll(cards);
        if (IS_EMPTY == 0)
            CURRENT_PAGE++;
        staggeredView.setLoadingView(R.layout.loading_layout);
        setScaleAdapter();
        staggeredView.setListener(this);
        mCardArrayAdapter.notifyDataSetChanged();
    }

    private void setCommonAnimation(AnimationAdapter animCardArrayAdapter) {
        // Each card scales in over 1000 ms with a 500 ms animation delay.
        animCardArrayAdapter.setAnimationDurationMillis(1000);
        animCardArrayAdapter.setAnimationDelayMillis(500);
    }

    private void setScaleAdapter() {
        // Wraps the card adapter in a scale-in animation; the grid receives both the animated
        // wrapper and the plain card adapter inside it.
        AnimationAdapter animCardArrayAdapter = new ScaleInAnimationAdapter(mCardArrayAdapter);
        setCommonAnimation(animCardArrayAdapter);
        animCardArrayAdapter.setAbsListView(staggeredView);

        staggeredView.setExternalAdapter(animCardArrayAdapter, mCardArrayAdapter);
    }

    //-------------------Load list view item------------------------
    class LoaderAsyncTask extends AsyncTask<Void,Void,ArrayList<Card>> {
        @Override
        protected ArrayList<Card> doInBackground(Void... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("key", KEY));
            params.add(new BasicNameValuePair("type", "list"));
            params.add(new BasicNameValuePair("cate", String.valueOf(CURRENT_CATE)));
            params.add(new BasicNameValuePair("size", String.valueOf(NUMBER_OF_PAGE)));
            params.add(new BasicNameValuePair("page", String.valueOf(CURRENT_PAGE )));
            // Runs on a background thread; the response text is parsed as a JSON array of picture
            // objects.
            final String json = jsonParser.makeHttpRequest(URL_API, "GET", params);
            Log.d("api_dev" , json);
            try {
                json_array = new JSONArray(json);
                int counter = 0;
                if (json_array != null) {
                    Log.d("api_dev " , "NewImagesFragment check empty ==" + json_array.length());
                    for (int i = 0; i < json_array.length(); i++) {
                        JSONObject c = json_array.getJSONObject(i);

                        // Storing each json item in variable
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

                        listImages.add(mockImageLoader.newImage(_id, _title, _thumb, _image,
                                Integer.parseInt(_width), Integer.parseInt(_height), _upload_date,
                                Integer.parseInt(_view), Integer.parseInt(_like), Integer.parseInt(_download)).build());
                        counter++;
                    }
                    Log.d("api_dev " , "NewImagesFragment counter==" + counter);
                } else {
                    IS_EMPTY = 1;
                }
                // A first page with fewer than NUMBER_OF_PAGE - 1 items is taken as the last: with
                // 50, a page of 48 stops paging, while 49 or 50 keep it going.
                if (counter < NUMBER_OF_PAGE -1 ) {
                    IS_EMPTY = 1;
                    Log.d(TAG, "empty----");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A page that can't be read ends paging, as no answer does, so page 1 is not
                // passed over.
                IS_EMPTY = 1;
            }

            // Cards are built even after a parse failure, from whatever items were appended before
            // it.
            return initCard();
        }

        @Override
        protected void onPostExecute(ArrayList<Card> cards) {
            // Runs on the UI thread, so the adapter is changed only there.
            updateAdapter(cards);
            displayList();
        }
    }

    //-------------------Load list view item initalization------------------------
    class LoaderInitAsyncTask extends AsyncTask<Void,Void,Void> {
        Context mContext;

        LoaderInitAsyncTask(Context context) {
            mContext = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Gets the loader for the application, not the activity; the cast requires the context
            // passed in to be an Activity.
            mockImageLoader = MockImageLoader.getInstance(((Activity) mContext).getApplication());

            return null;
        }
    }

    //-------------------Load item for list view------------------------
    private class loadMoreListView extends AsyncTask<String, Void, ArrayList<Card>> {
        @Override
        protected ArrayList<Card> doInBackground(String... args) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ArrayList<Card> images_new = new ArrayList<>();
            List<Image> listNewImages = new ArrayList<>();

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("key", KEY));
            params.add(new BasicNameValuePair("type", "list"));
            params.add(new BasicNameValuePair("cate",String.valueOf(CURRENT_CATE)));
            params.add(new BasicNameValuePair("size", String.valueOf(NUMBER_OF_PAGE)));
            params.add(new BasicNameValuePair("page",String.valueOf(CURRENT_PAGE)));
            final String json = jsonParser.makeHttpRequest(URL_API, "GET", params);
            try {
                templist = new JSONArray(json);
                if (templist != null) {
                    boolean check = false;
                    for (int i = 0; i < templist.length(); i++) {
                        JSONObject c = templist.getJSONObject(i);

                        // Storing each json item in variable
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

                        listNewImages.add(mockImageLoader.newImage(_id, _title, _thumb, _image,
                                Integer.parseInt(_width), Integer.parseInt(_height), _upload_date,
                                Integer.parseInt(_view), Integer.parseInt(_like), Integer.parseInt(_download)).build());
                        check = true;
                    }
                    // check stays false only when the array holds no items.
                    if (!check) IS_EMPTY = 1;
                } else {
                    IS_EMPTY = 1;
                }
                for (int i=0; i< listNewImages.size(); i++) {
                    StaggeredCard card = new StaggeredCard(getActivity());
                    card.image = listNewImages.get(i);
                    // The title is the image's index in listImages before it is appended, so after
                    // a 50-item first page, the first card of page 2 gets title 50 and titles
                    // continue unbroken.
                    card.setTitle(String.valueOf(listImages.size()));
                    card.init();

                    images_new .add(card);
                    listImages.add(listNewImages.get(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse failure happens before any item of this page reaches listImages, so the
                // list and the grid stay in step.
                images_new = null;
            }

            return images_new;
        }

        @Override
        protected void onPostExecute(ArrayList<Card> result) {
            // Advances to the next page only while the server keeps returning items. A page that
            // failed (null) is asked for again on the next scroll.
            if (IS_EMPTY == 0 && result != null) CURRENT_PAGE++;
            staggeredView.addNewData(result);
        }
    }

    //-------------------Save image to storage------------------------
    public void saveImage(Context mContext, Bitmap finalBitmap, String filename) {
        // Writes the bitmap as a JPEG named after the image id into a BeautifulGirls folder at the
        // root of external storage, then registers it in the media store and shows a toast.
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/BeautifulGirls");
        myDir.mkdirs();
        String fname = "Beautiful-Girls-" + filename + ".jpg";
        File file = new File(myDir, fname);
        try {
            String base = myDir.getCanonicalPath() + File.separator;
            // Comparing canonical paths catches names that leave the folder, such as an id
            // containing ../; such a save is dropped without a message.
            if (!file.getCanonicalPath().startsWith(base)) {
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Deleting first makes a second download of the same id replace the earlier file.
        if (file.exists())
            file.delete();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Compresses as JPEG at quality 90 out of 100; false means it was not all written.
            if (!finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out))
                throw new IOException("the picture was not written");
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
        // The bucket id is the hash of the lower-cased full path, and the bucket name is the
        // lower-cased file name.
        values.put(MediaStore.Images.ImageColumns.BUCKET_ID, file.toString().toLowerCase(Locale.US).hashCode());
        values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, file.getName().toLowerCase(Locale.US));
        values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());

        ContentResolver cr = mContext.getContentResolver();
        cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Shown from the calling thread, which is the UI thread when called from
        // setDownloadImage.onPostExecute.
        Toast.makeText(mContext, getResources().getString(R.string.msg_save_success), Toast.LENGTH_SHORT).show();
    }

    //-------------------Load image to set as wallpaper or save it------------------------
    private class setDownloadImage extends AsyncTask<String, Void, Bitmap> {
        private Context mContext;
        private String task;
        private String Id;

        public setDownloadImage(Context context) {
            mContext = context;
        }

        protected Bitmap doInBackground(String... link) {
            // Arguments are positional: link[0] is the picture URL, link[1] the task name and
            // link[2] the image id; fewer than three throws ArrayIndexOutOfBoundsException.
            task = link[1];
            Id = link[2];
            URL url;
            Bitmap bitmap = null;
            try {
                url = new URL(link[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // bitmap stays null after any IOException, and decodeStream also gives null for
                // data it cannot decode.
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
            } catch (IOException ignored) {
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            // Only the wallpaper and download task names are handled; any other name does nothing.
            if (task.equals("wallpaper")) {
                WallpaperManager myWallpaperManager = WallpaperManager.getInstance(mContext);
                try {
                    // A picture that could not be fetched is an error, not a wallpaper.
                    if (result == null) throw new IOException("the picture was not fetched");
                    myWallpaperManager.setBitmap(result);
                    Toast.makeText(mContext, getResources().getString(R.string.msg_setwallpaper_success), Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Toast.makeText(mContext, getResources().getString(R.string.msg_setwallpaper_error), Toast.LENGTH_SHORT).show();
                }
            } else if (task.equals("download")) {
                saveImage(mContext, result, Id);
            }
        }
    }

    //-------------------Class to call api to update view, download... count------------------------
    private class updateCounter extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // params[0] is the counter action (like or download here) and params[1] the image id;
            // both go into the query string, the response is discarded and the result is always
            // DONE.
            String action = params[0];
            String id = params[1];
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                String URL_REQUEST = URL_API + "?key=" + KEY + "&type=counter&action=" + action + "&id=" + id;
                Log.d("URL", URL_REQUEST);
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
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    //-------------------Class Card------------------------
    public class StaggeredCard extends Card {
        protected int height;
        protected String headerTitle;
        /**
         * Picture this card shows; it must be set before init, which hands it to the thumbnail and
         * to the menu and click actions.
         */
        protected Image image;

        public StaggeredCard(Context context) {
            super(context, R.layout.carddemo_extras_staggered_inner_main);
        }

        /**
         * Adds a header with an overflow popup menu, a thumbnail bound to image, and a click
         * listener that opens the pager.
         */
        private void init() {
            CardHeader header = new CardHeader(getContext());
            header.setButtonOverflowVisible(true);
            header.setPopupMenu(R.menu.extras_popupmain, new CardHeader.OnClickCardHeaderPopupMenuListener() {
                @Override
                public void onMenuItemClick(BaseCard card, MenuItem item) {
                    if (item.getItemId() == R.id.drop_menu_like) {
                        new updateCounter().execute("like", image.getId());
                    } else if (item.getItemId() == R.id.drop_menu_background) {
                        // Passes image.getImage() as the URL to fetch; setting a wallpaper sends
                        // no counter update.
                        new setDownloadImage(getContext()).execute(image.getImage(), "wallpaper", image.getId());
                    } else if (item.getItemId() == R.id.drop_menu_download) {
                        new setDownloadImage(getContext()).execute(image.getImage(), "download", image.getId());
                        // Download starts the save and the counter report as two separate tasks,
                        // so the count is sent even when the save fails.
                        new updateCounter().execute("download", image.getId());
                    }
                }
            });
            addCardHeader(header);

            StaggeredCardThumb thumbnail = new StaggeredCardThumb(getContext());
            thumbnail.image = image;
            addCardThumbnail(thumbnail);

            setOnClickListener(new OnCardClickListener() {
                @Override
                public void onClick(Card card, View view) {
                    Intent intent = new Intent(getContext(), ImagePagerActivity.class);
                    // The position extra is the card's title as a String, not an int.
                    intent.putExtra("list", listImages);
                    intent.putExtra("position", card.getTitle());
                    startActivity(intent);
                }
            });
        }

        @Override
        public void setupInnerViewElements(ViewGroup parent, View view) {
            // Fills the view, like and download counts from the card's image each time the card's
            // inner view is set up.
            TextView view_count = (TextView) view.findViewById(R.id.views_count);
            view_count.setText(ultil.format(image.getViews()));

            TextView like_count = (TextView) view.findViewById(R.id.like_count);
            like_count.setText(ultil.format(image.getLike()));

            TextView download_count = (TextView) view.findViewById(R.id.download_count);
            download_count.setText(ultil.format(image.getDownload()));
        }

        //-------------------Class Card Thumbnail------------------------
        class StaggeredCardThumb extends CardThumbnail {
            Image image;
            DisplayImageOptions options;

            public StaggeredCardThumb(Context context) {
                super(context);
                // External usage makes the card library leave the picture to
                // setupInnerViewElements below instead of loading one itself.
                setExternalUsage(true);
            }

            @Override
            public void setupInnerViewElements(ViewGroup parent, View viewImage) {
                // The cast requires the card layout's thumbnail view to be a
                // DynamicHeightULCCardThumbnailView; bindTo gives it this card's image.
                DynamicHeightULCCardThumbnailView thumbView = (DynamicHeightULCCardThumbnailView) getCardThumbnailView();
                thumbView.bindTo(image);
            }
        }
    }
}
