/*
 * Shows a staggered grid of image cards fetched page by page from a JSON web API, and lets each
 * card open a pager, set its picture as wallpaper or save it to external storage. onAttach gets
 * the image loader in the background, onActivityCreated builds an empty adapter and grid, and
 * LoaderAsyncTask fetches the first page into listImages and cards. When the grid reaches its end
 * it calls loadData, which runs loadMoreListView for CURRENT_PAGE and appends cards while IS_EMPTY
 * stays 0. Both loaders share listImages, CURRENT_PAGE and IS_EMPTY, and the page number only
 * advances after a page arrives with IS_EMPTY still 0. Card menu actions go through
 * setDownloadImage, which fetches the full picture and then sets it as wallpaper or hands it to
 * saveImage.
 */
package prinonix.beautifulgirl.fragment;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;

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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewImagesFragmentbk extends BaseListFragment implements CardGridStaggeredView.EndlessListener {
    /**
     * 0 while more pages may follow; set to 1 once a page comes back empty or cannot be parsed,
     * after which loadData stops requesting and removes the footer.
     */
    public int IS_EMPTY = 0;
    /**
     * Page number sent as the "page" parameter; starts at 1 and goes up by one after each page
     * that leaves IS_EMPTY at 0.
     */
    public int CURRENT_PAGE = 1;
    public int CURRENT_CATE = 0;
    public int NUMBER_OF_PAGE = 0;
    JSONParser jsonParser = new JSONParser();
    JSONArray json_array = null;
    /**
     * Holds the last array parsed by loadMoreListView; being static, it is shared by every
     * instance of this fragment.
     */
    private static JSONArray templist = null;

    // API
    private String TAG = "AppLogDebug";
    private String URL_API = "http://api.gallery.example/";
    private String KEY = "YOUR_API_KEY";

    // JSON Node names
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
     * Every Image shown in the grid, in card order; each card's title is its index in this list,
     * and the pager receives the whole list plus that index.
     */
    ArrayList<Image> listImages = new ArrayList<>();

    /**
     * Kept from onCreateView so onActivityCreated can inflate the grid header.
     */
    LayoutInflater inflater;

    CardGridStaggeredArrayAdapter mCardArrayAdapter;
    CardGridStaggeredView staggeredView;

    /**
     * Assigned on a background thread by LoaderInitAsyncTask; both page loaders call newImage on
     * it to build each Image.
     */
    private MockImageLoader mockImageLoader;

    private boolean initialized;

    @Override
    public int getTitleResourceId() {
        return R.string.app_name_extras;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.demo_extras_fragment_animate_staggeredgrid, container, false);
        setupListFragment(root);
        this.inflater = inflater;
        return root;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // execute() runs AsyncTasks one after another on the serial executor, so this task
        // completes before the page loader started later in onActivityCreated reads
        // mockImageLoader.
        new LoaderInitAsyncTask(activity).execute();
    }

    /**
     * Looks up the platform dimension status_bar_height in pixels and divides by the screen
     * density, giving dp; for example 72 px at density 3.0 returns 24. Returns 0 when the resource
     * is not found.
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
     * Leaves the view unchanged when its layout params are not MarginLayoutParams, which includes
     * when they are null.
     */
    public static void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        //First we hide the list
        hideList(false);
        // The adapter starts with no cards; each loaded page is added later through updateAdapter
        // or addNewData.
        ArrayList<Card> cards = new ArrayList<Card>();
        mCardArrayAdapter = new CardGridStaggeredArrayAdapter(getActivity(), cards);


        //Staggered
        staggeredView = (CardGridStaggeredView) getActivity().findViewById(R.id.carddemo_extras_grid_stag);
        View headerView = inflater.inflate(R.layout.grid_header, null);
        // Moves the header down by the status bar height so the first row is not drawn under it.
        setMargins(headerView, 0, getStatusBarHeight(), 0, 0);
        staggeredView.addHeaderView(headerView);
        // Registers this fragment as the EndlessListener, so the grid calls loadData when it
        // scrolls to its end.
        staggeredView.setListener(this);
        TextView emptyText = (TextView) getActivity().findViewById(android.R.id.empty);
        staggeredView.setEmptyView(emptyText);

        // load first page
        new LoaderAsyncTask().execute();
        staggeredView.setEmptyView(getActivity().findViewById(android.R.id.empty));
        if (staggeredView != null) {
            // Wraps the still-empty adapter in the scale animation now; updateAdapter wraps it
            // again when the first page arrives.
            setScaleAdapter();
        }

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
        // Requests another page only while IS_EMPTY is 0; once paging has ended, the footer is
        // removed instead, so further scrolls do not start new requests.
        if (IS_EMPTY == 0) {
            new loadMoreListView().execute();
        } else {
            staggeredView.removeFooterView(staggeredView.footer);
        }
    }

    /**
     * Takes the Activity so doInBackground can reach its Application, which is what
     * MockImageLoader.getInstance receives.
     */
    class LoaderInitAsyncTask extends AsyncTask<Void, Void, Void> {
        Context mContext;

        LoaderInitAsyncTask(Context context) {
            mContext = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Use the application context instead of the Activity context
            mockImageLoader = MockImageLoader.getInstance(((Activity) mContext).getApplication());
            return null;
        }
    }

    /**
     * An async task to load card in background
     */
    class LoaderAsyncTask extends AsyncTask<Void, Void, ArrayList<Card>> {
        @Override
        protected ArrayList<Card> doInBackground(Void... args) {
            // The API is queried with the key, the category and the page number as GET parameters.
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("key", KEY));
            params.add(new BasicNameValuePair("cate", String.valueOf(CURRENT_CATE)));
            params.add(new BasicNameValuePair("page", String.valueOf(CURRENT_PAGE)));
            String json = jsonParser.makeHttpRequest(URL_API, "GET",
                    params);

            try {
                // new JSONArray throws JSONException when the body is not a JSON array; that case
                // goes to the catch below and ends paging.
                json_array = new JSONArray(json);
                int counter = 0;
                if (json_array != null) {
                    // looping through all images
                    for (int i = 0; i < json_array.length(); i++) {
                        // Each object must contain all ten keys, since getString throws
                        // JSONException for a missing one and that abandons the rest of the page.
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
                        // Width, height and the three counts arrive as strings and are parsed to
                        // ints here; each built Image is appended to listImages, so first-page
                        // images take indexes 0 to n-1.
                        listImages.add(mockImageLoader.newImage(_id, _title, _thumb, _image, Integer.parseInt(_width), Integer.parseInt(_height), _upload_date, Integer.parseInt(_view), Integer.parseInt(_like), Integer.parseInt(_download)).build());
                        counter++;
                    }
                } else {
                    IS_EMPTY = 1;
                }
                if (counter < NUMBER_OF_PAGE) {
                    IS_EMPTY = 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A page that can't be read ends paging, as no answer does, so page 1 is not
                // passed over.
                IS_EMPTY = 1;
            }

            // initCard builds a card for every entry of listImages; on this first load that is
            // exactly the page just parsed.
            return initCard();
        }


        @Override
        protected void onPostExecute(ArrayList<Card> cards) {
            // Adds the cards, then shows the grid that onActivityCreated hid.
            updateAdapter(cards);
            displayList();
        }
    }

    /**
     * Builds one StaggeredCard per Image, titled with its index as a string; for example the third
     * image gets "2", which the click handler later passes to the pager as its position.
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
     * Update adapter with the new cards
     */
    private void updateAdapter(ArrayList<Card> cards) {
        mCardArrayAdapter.addAll(cards);
        if (IS_EMPTY == 0) {
            // The page number moves only while IS_EMPTY is 0, so a first page that failed or came
            // back empty leaves CURRENT_PAGE at 1.
            CURRENT_PAGE++;
        }

        // Sets the footer shown while the next page loads, then re-wraps the adapter and
        // re-registers the listener before notifying the grid.
        staggeredView.setLoadingView(R.layout.loading_layout);
        setScaleAdapter();
        staggeredView.setListener(this);
        mCardArrayAdapter.notifyDataSetChanged();
    }

    /**
     * change the adapter animation
     */
    private void setCommonAnimation(AnimationAdapter animCardArrayAdapter) {
        // Each card scales in over 1000 ms, starting after a 500 ms delay.
        animCardArrayAdapter.setAnimationDurationMillis(1000);
        animCardArrayAdapter.setAnimationDelayMillis(500);
    }

    /**
     * Set the Scale animation on staggered
     */
    private void setScaleAdapter() {
        // Each call creates a fresh ScaleInAnimationAdapter around the same mCardArrayAdapter; the
        // grid receives both the wrapper and the wrapped adapter.
        AnimationAdapter animCardArrayAdapter = new ScaleInAnimationAdapter(mCardArrayAdapter);
        setCommonAnimation(animCardArrayAdapter);
        animCardArrayAdapter.setAbsListView(staggeredView);
        staggeredView.setExternalAdapter(animCardArrayAdapter, mCardArrayAdapter);
    }

    //-- CARDS MODEL --
    public class StaggeredCard extends Card {
        protected int height;
        protected String headerTitle;
        /**
         * Must be set before init() and before views bind, since the menu actions, the thumbnail
         * and the counts all read it.
         */
        protected Image image;

        public StaggeredCard(Context context) {
            super(context, R.layout.carddemo_extras_staggered_inner_main);
        }

        /**
         * Adds a header with an overflow menu, a thumbnail bound to the same Image, and a click
         * handler that opens the pager.
         */
        private void init() {
            //Add header
            CardHeader header = new CardHeader(getContext());
            //Set popup menu
            header.setButtonOverflowVisible(true);
            header.setPopupMenu(R.menu.extras_popupmain, new CardHeader.OnClickCardHeaderPopupMenuListener() {
                @Override
                public void onMenuItemClick(BaseCard card, MenuItem item) {
                    if (item.getItemId() == R.id.drop_menu_background) {
                        // The three arguments are the full image URL, the action name and the
                        // image id, read by setDownloadImage as link[0], link[1] and link[2].
                        new setDownloadImage(getContext()).execute(image.getImage(), "wallpaper", image.getId());
                    } else if (item.getItemId() == R.id.drop_menu_download) {
                        new setDownloadImage(getContext()).execute(image.getImage(), "download", image.getId());
                    }
                }
            });
            addCardHeader(header);

            //Add thumbnail
            StaggeredCardThumb thumbnail = new StaggeredCardThumb(getContext());
            thumbnail.image = image;
            addCardThumbnail(thumbnail);

            setOnClickListener(new OnCardClickListener() {
                @Override
                public void onClick(Card card, View view) {
                    // The whole listImages goes in as a Serializable extra, and "position" carries
                    // the card title, a string such as "2", not an int.
                    Intent mIntent = new Intent(getContext(), ImagePagerActivity.class);
                    mIntent.putExtra("list", listImages);
                    mIntent.putExtra("position", card.getTitle());
                    startActivity(mIntent);
                }
            });
        }

        @Override
        public void setupInnerViewElements(ViewGroup parent, View view) {
            //Retrieve elements
            TextView view_count = (TextView) view.findViewById(R.id.views_count);
            // The view and like counts are read from the Image each time the card's inner view is
            // bound.
            view_count.setText(String.valueOf(image.getViews()));
            TextView like_count = (TextView) view.findViewById(R.id.like_count);
            like_count.setText(String.valueOf(image.getLike()));
        }

        class StaggeredCardThumb extends CardThumbnail {
            Image image;

            public StaggeredCardThumb(Context context) {
                super(context);
                // With external usage set, the thumbnail image is bound by the custom thumbnail
                // view through bindTo in setupInnerViewElements below.
                setExternalUsage(true);
            }

            @Override
            public void setupInnerViewElements(ViewGroup parent, View viewImage) {
                DynamicHeightULCCardThumbnailView thumbView = (DynamicHeightULCCardThumbnailView) getCardThumbnailView();
                thumbView.bindTo(image);
            }
        }
    }

    /**
     * Downloads a full-size picture in the background, then on the UI thread either sets it as
     * wallpaper or saves it, depending on the action string.
     */
    private class setDownloadImage extends AsyncTask<String, Void, Bitmap> {
        private Context mContext;
        private String task;
        private String Id;

        public setDownloadImage(Context context) {
            this.mContext = context;
        }

        @Override
        protected Bitmap doInBackground(String... link) {
            // The action and id are stored in fields because onPostExecute only receives the
            // Bitmap.
            task = link[1];
            Id = link[2];
            URL url = null;
            Bitmap bitmap = null;
            try {
                url = new URL(link[0]);
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // decodeStream returns null when the data is not a decodable image, and an
                // IOException also leaves bitmap null; onPostExecute then receives null.
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
            } catch (IOException e) {
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // The action must match exactly; any string other than "wallpaper" or "download" does
            // nothing.
            if (task.equals("wallpaper")) {
                WallpaperManager myWallpaperManager = WallpaperManager.getInstance(mContext);
                try {
                    // A picture that could not be fetched is an error, not a wallpaper.
                    if (result == null) {
                        throw new IOException("the picture was not fetched");
                    }
                    myWallpaperManager.setBitmap(result);
                    Toast.makeText(mContext, "Wallpaper set", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Toast.makeText(mContext, "Error setting wallpaper", Toast.LENGTH_SHORT).show();
                }
            } else if (task.equals("download")) {
                // A null result also reaches saveImage, whose catch block removes the partial file
                // and skips registration.
                saveImage(mContext, result, Id);
            }

        }
    }

    /**
     * Writes the Bitmap as a JPEG at quality 90 to BeautifulGirls under external storage as
     * "Beautiful-Girls-<id>.jpg", so id 42 gives Beautiful-Girls-42.jpg and replaces any earlier
     * file. It then registers the file with MediaStore and shows a toast; it runs on the UI thread
     * from onPostExecute.
     */
    public void saveImage(Context mContext, Bitmap finalBitmap, String filename) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/BeautifulGirls");
        myDir.mkdirs();
        String fname = "Beautiful-Girls-" + filename + ".jpg";
        File file = new File(myDir, fname);
        // The id comes from the server response; a name that resolves outside myDir, for example
        // through "..", is dropped without a message or a file.
        if (!isInsideDir(myDir, file)) {
            return;
        }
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
        values.put(MediaStore.Images.Media.TITLE, fname);
        values.put(MediaStore.Images.Media.DESCRIPTION, fname);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        // The bucket id is the hash of the lower-cased full path of the file.
        values.put(MediaStore.Images.Media.BUCKET_ID, file.toString().toLowerCase(Locale.US).hashCode());
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getName().toLowerCase(Locale.US));
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        ContentResolver cr = mContext.getContentResolver();

        cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values);
        Toast.makeText(mContext, "Save picture successful", Toast.LENGTH_SHORT).show();
    }

    /**
     * Compares canonical paths, with a trailing separator on the directory so that a sibling such
     * as BeautifulGirls2 does not count as inside. A failure to resolve either path returns false.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Loads the page in CURRENT_PAGE, appends its images to listImages and returns the new cards,
     * or null when the response cannot be parsed.
     */
    private class loadMoreListView extends AsyncTask<String, Void, ArrayList<Card>> {
        @Override
        protected ArrayList<Card> doInBackground(String... params) {
            try {
                // Waits one second on the background thread before sending the request.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ArrayList<Card> images_new = new ArrayList<Card>();
            List<Image> listNewImages = new ArrayList<Image>();
            List<NameValuePair> params_request = new ArrayList<NameValuePair>();
            params_request.add(new BasicNameValuePair("key", KEY));
            params_request.add(new BasicNameValuePair("cate", String.valueOf(CURRENT_CATE)));
            params_request.add(new BasicNameValuePair("page", String.valueOf(CURRENT_PAGE)));
            String json = jsonParser.makeHttpRequest(URL_API, "GET", params_request);

            try {
                templist = new JSONArray(json);
                if (templist != null) {
                    // looping through all images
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
                        listNewImages.add(mockImageLoader.newImage(_id, _title, _thumb, _image, Integer.parseInt(_width), Integer.parseInt(_height), _upload_date, Integer.parseInt(_view), Integer.parseInt(_like), Integer.parseInt(_download)).build());
                        check = true;
                    }
                    // check stays false only when the array has no elements, and that empty page
                    // ends paging.
                    if (!check) {
                        IS_EMPTY = 1;
                    }
                } else {
                    IS_EMPTY = 1;
                }
                for (int i = 0; i < listNewImages.size(); i++) {
                    StaggeredCard card = new StaggeredCard(getActivity());
                    card.image = listNewImages.get(i);
                    // The title is taken before the Image is appended, so it equals the card's
                    // index in listImages; for example, with 20 images already loaded, the first
                    // new card gets "20".
                    card.setTitle(String.valueOf(listImages.size()));
                    card.init();
                    images_new.add(card);
                    listImages.add(listNewImages.get(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse failure returns null and leaves IS_EMPTY unchanged, so the page number
                // stays put.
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
}
