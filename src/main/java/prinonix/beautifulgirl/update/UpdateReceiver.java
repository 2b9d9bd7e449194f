/*
 * On each broadcast it starts a background thread that reads the app's own version code and
 * downloads a version file from a fixed update URL into internal storage. It then compares the
 * number on the file's second line with that code. When the file's number is larger, it posts a
 * notification whose tap opens the link on the file's third line. getVersionInfo returns null when
 * nothing was saved, and any failure is printed and quietly ends the check.
 */
package prinonix.beautifulgirl.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import prinonix.beautifulgirl.R;
import prinonix.beautifulgirl.prinonixApp;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class UpdateReceiver extends BroadcastReceiver {
	public static final String UPDATE_ACTION = "cindy.android.fantasticreader.UPDATE";
	private static final String LOG_TAG = "UpdateReceiver";
	/**
	 * Timeouts in milliseconds: 5 s to connect and 10 s waiting for data, both passed to the HTTP
	 * client.
	 */
	private int timeoutConnection = 5000;
	private int timeoutSocket = 10000;

	@Override
	public void onReceive(final Context context, Intent intent) {
		// The network and file work runs on a new thread because onReceive runs on the main
		// thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					PackageManager pm = context.getPackageManager();
					PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
					int appVersion = pi.versionCode;
					final File version = getVersionInfo(prinonixApp.UPDATE_URL, context);
					if (version != null) {
						List<String> versions = new ArrayList<String>();
						// Each line of the file becomes one list entry. Entry 1 is the version
						// number and entry 2 the link, so a file with fewer than three lines
						// throws and is caught below.
						BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(version)));
						String line;
						while ((line = br.readLine()) != null) {
							versions.add(line);
						}
						br.close();
						// The text is parsed as a float and compared with the integer code. For
						// example, "12" triggers a notification against code 11 but not against
						// code 12.
						float versionLatest = Float.parseFloat(versions.get(1));
						if (versionLatest > appVersion) { // new version
							sendNotification(context, versions.get(2));
						}

					} else {
						// A missing file is raised as an exception so it goes through the same
						// print-and-stop path as other failures.
						throw new Exception("\u83b7\ufffd?\ufffdversion\u6587\u4ef6\u51fa\u9519");
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}).start();
	}

	private void sendNotification(Context context, String link) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// The arguments are the small icon, the ticker text and the time shown on the
		// notification.
		Notification notification = new Notification(R.drawable.icon, "@3456", System.currentTimeMillis());

		Intent notificationIntent = new Intent();
		notificationIntent.setAction(Intent.ACTION_VIEW);

		notificationIntent.setData(Uri.parse(link));
		// The link is opened in this browser activity when the device has it, else in any app
		// that views links.
		notificationIntent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
		// resolveActivity returns null when the named component is absent. Clearing the component
		// then leaves a plain ACTION_VIEW intent.
		if (context.getPackageManager().resolveActivity(notificationIntent, 0) == null) {
			notificationIntent.setComponent(null);
		}

		// Request code 0 is used, and FLAG_IMMUTABLE stops the intent from being changed by
		// whoever sends it.
		notification.contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		// The notification is removed once tapped and plays the default sound when posted.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;

		// Because the id is fixed, a later update notice replaces an earlier one instead of
		// stacking.
		final int UPDATE_NOTIFICATION_ID = 1344304916;

		mNotificationManager.notify(UPDATE_NOTIFICATION_ID, notification);
	}

	/**
	 * Downloads the version file into the app's files directory.
	 *
	 * @param url
	 * @param context
	 * @return the downloaded file, or null if the download could not start or was cut off
	 */
	private File getVersionInfo(String url, Context context) {
		InputStream instream = null;
		HttpResponse response = null;
		File file = null;
		FileOutputStream out = null;
		try {
			BasicHttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			HttpClient httpclient = new DefaultHttpClient(httpParameters);

			HttpGet request = new HttpGet(url);
			response = httpclient.execute(request);

			HttpEntity entity = response.getEntity();
			// A length of zero, or -1 when the length is unknown, is treated as failure. The
			// generic catch takes it and null is returned.
			if (entity.getContentLength() > 0) {
				instream = entity.getContent();
			} else {
				throw new Exception("2345");
			}
			if (instream != null) {
				// The name is always the same, so each download overwrites the previous file.
				file = new File(context.getFilesDir(), "version");
				if (!file.exists()) {
					file.createNewFile();
				}
				out = new FileOutputStream(file);
				// The response is copied in 1 KB chunks until read returns -1 at the end of the
				// stream.
				byte buf[] = new byte[1024];
				int len;
				while ((len = instream.read(buf)) != -1)
					out.write(buf, 0, len);
			}
			// out stays null only when no content stream was opened, and then file is still null
			// as well.
			if (out == null) {
				return file;
			}
			out.flush();
			out.close();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// A download cut off partway leaves a partial file, which is not returned.
			file = null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing here also covers paths where an exception left either stream open.
			try {
				if (out != null) out.close();
				if (instream != null) instream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Failures in the request itself happen before file is set, so they also return null.
		return file;
	}
}
