/*
 * Hosts one list screen at a time in fragment_container. A fresh start shows New, and each of
 * three menu items puts a new instance of its fragment in place of the current one. show commits
 * the change and sets the activity title from the fragment's title resource, so the title and the
 * screen change together.
 */
package prinonix.beautifulgirl;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import prinonix.beautifulgirl.fragment.BaseListFragment;
import prinonix.beautifulgirl.fragment.DownloadImagesFragment;
import prinonix.beautifulgirl.fragment.NewImagesFragment;
import prinonix.beautifulgirl.fragment.RandomImagesFragment;

/**
 * Launcher: shows one image screen at a time, New first, switched from the action bar's menu.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on a fresh start: after recreation the FragmentManager restores the previous
        // screen, and showing New here would replace it.
        if (savedInstanceState == null) {
            show(new NewImagesFragment());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_new) {
            show(new NewImagesFragment());
        } else if (id == R.id.menu_random) {
            show(new RandomImagesFragment());
        } else if (id == R.id.menu_download) {
            show(new DownloadImagesFragment());
        } else {
            // Ids these three branches don't handle go to the superclass, and its result is
            // returned; handled ones return true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void show(BaseListFragment fragment) {
        // commit is asynchronous, so the new fragment's views appear only once pending
        // transactions run, while the title below changes at once.
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        setTitle(fragment.getTitleResourceId());
    }
}
