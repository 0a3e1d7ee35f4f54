/*
 * Runs on the IntentService worker thread for each start request. It reads a one-line version
 * string from the server and, when it differs from the version stored through AppPrefs, downloads
 * the app and file blacklists into the app's private storage. The new version is saved only after
 * both files are written, so a failed download leaves the old version in place and the next
 * request tries again.
 */
package com.obnevo.av.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obnevo.preferences.AppPrefs;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class GetServerVirusDefsService extends IntentService {

	private static String TAG = "DB_DOWNLOAD";
	private static final String DB_URL = "https://updates.example/antivirus/virusdb/";
	private static final String DB_VERSION_FILENAME = "version.html";

	public GetServerVirusDefsService() {
		super(GetServerVirusDefsService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		CheckVersion();

	}

	private void CheckVersion() {
		URL url = null;
		try {
			url = new URL(DB_URL + DB_VERSION_FILENAME);
			URLConnection uconn = url.openConnection();
			// Connect and read each give up after 2000 ms, which surfaces as an IOException
			// handled below.
			uconn.setReadTimeout(2000);
			uconn.setConnectTimeout(2000);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					uconn.getInputStream()));
			// Only the first line counts; an empty response yields null and no download.
			String dbVersion = in.readLine();
			in.close();
			Log.d(TAG, "Version in server: " + dbVersion);
			// Any difference triggers a download, whether the server version is newer or older.
			if (dbVersion != null && !dbVersion.equals(AppPrefs
					.getVirusDBVersion(getApplicationContext()))) {
				DownloadDatabase(dbVersion);
			}
		} catch (MalformedURLException e) {
			Log.d(TAG, "Malformed URL: " + url);
		} catch (IOException e) {
			Log.d(TAG, "Error connecting: " + url);
		}
	}

	private void DownloadDatabase(String version) {
		try {
			URL url = new URL(DB_URL + "blacklist_apps.xml");
			String fileName = "blacklist_apps.xml";
			HttpURLConnection uconn = (HttpURLConnection) url.openConnection();
			uconn.setReadTimeout(2000);
			uconn.setConnectTimeout(2000);
			uconn.setRequestMethod("GET");
			uconn.setDoOutput(false);
			uconn.connect();

			// MODE_PRIVATE replaces an existing file of the same name, so the old list is
			// overwritten as the bytes arrive.
			FileOutputStream fos = openFileOutput(fileName,
					Context.MODE_PRIVATE);
			InputStream in = uconn.getInputStream();
			byte[] buffer = new byte[1024];
			int len1 = 0;
			// read returns -1 at the end of the stream, which ends the copy.
			while ((len1 = in.read(buffer)) > 0) {
				fos.write(buffer, 0, len1);
			}
			in.close();
			fos.close();
			uconn.disconnect();
			Log.d(TAG, "Apps file saved: " + fileName);

			url = new URL(DB_URL + "blacklist_files.xml");
			fileName = "blacklist_files.xml";
			uconn = (HttpURLConnection) url.openConnection();
			uconn.setReadTimeout(2000);
			uconn.setConnectTimeout(2000);
			uconn.setRequestMethod("GET");
			uconn.setDoOutput(false);
			uconn.connect();

			fos = openFileOutput(fileName, Context.MODE_PRIVATE);
			in = uconn.getInputStream();
			buffer = new byte[1024];
			len1 = 0;
			while ((len1 = in.read(buffer)) > 0) {
				fos.write(buffer, 0, len1);
			}
			in.close();
			fos.close();
			uconn.disconnect();
			Log.d(TAG, "Files file saved: " + fileName);
			
			AppPrefs.saveVirusDBVersion(getApplicationContext(), version);

		} catch (IOException e) {
			Log.d(TAG, "Error:" + e);
		}
	}
}
