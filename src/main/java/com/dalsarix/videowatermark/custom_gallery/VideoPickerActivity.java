/*
 * Lets the user pick a video, first by folder and then from a thumbnail grid, for watermarking. On
 * each resume a background task builds a map from folder name to video Uris. On Android 10 and
 * above it scans directories taken from MediaStore paths plus DCIM and Pictures; on older versions
 * it groups MediaStore video rows by bucket. Tapping a folder swaps the list for the grid, and
 * tapping a valid video opens the template chooser or the watermark editor. A banner ad is added
 * on resume and removed on pause unless the "isAdsDisabled" preference is set.
 */
package com.dalsarix.videowatermark.custom_gallery;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import custom.gallery.video.adapter.VideoGalleryAdapter;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.dalsarix.videowatermark.R;
import logging.ErrorLogger;
import com.dalsarix.videowatermark.main.TemplatesActivity;
import com.dalsarix.videowatermark.video.AddWatermarkVideo;
import com.dalsarix.videowatermark.video_service.VideoEncodeService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

public class VideoPickerActivity extends Activity {

	Typeface typeface;

	RelativeLayout bannerContainer;
	TextView loadingText;
	AdView adView;

	private VideoGalleryAdapter galleryAdapter;
	private FolderAdapter folderAdapter;
	private RecyclerView galleryGrid;
	ListView folderList;
	SharedPreferences preferences;
	/**
	 * Zero means no template was passed in, so a chosen video goes to the template chooser rather
	 * than straight to the editor.
	 */
	private int templateId;
	private FrameLayout frameContainer;

	@Override
	public void onBackPressed() {
		// Back from the video grid returns to the folder list; back from the folder list closes
		// the activity.
		if (isFolderListHidden())
			showFolderList();
		else
			finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_picker);
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		templateId = getIntent().getIntExtra("templateId", 0);
		typeface = Typeface.createFromAsset(getResources().getAssets(),
				"OpenSans-Semibold.ttf");
		galleryGrid = findViewById(R.id.gallery_grid);
		folderList = findViewById(R.id.folder_grid);
		frameContainer = findViewById(R.id.frame_container);
		GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
		galleryGrid.setHasFixedSize(true);
		galleryGrid.setLayoutManager(layoutManager);
		bannerContainer = findViewById(R.id.bannerAdContainer);
		loadingText = findViewById(R.id.txt_loading);
		loadingText.setTypeface(typeface);
		findViewById(R.id.icon_toolbar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		// set the action for folder list
		folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each folder entry holds that folder's video Uris, and they become the grid's
				// data set.
				List<Uri> videos = (List<Uri>) folderAdapter.getItem(position);
				galleryAdapter = new VideoGalleryAdapter(VideoPickerActivity.this, videos);
				galleryGrid.setAdapter(galleryAdapter);
				galleryGrid.setVisibility(View.VISIBLE);
				folderList.setVisibility(View.GONE);
				galleryAdapter.setOnItemClickListener(new VideoGalleryAdapter.OnItemClickListener() {
					@Override
					public void onItemSelected(int position, Uri path) {

					}

					@Override
					public void onItemClick(int position, Uri path) {

						// The metadata probe rejects files that carry no video track or cannot be
						// opened, and a dialog explains this instead of starting the next screen.
						if (isVideoFile(path.getPath())) {

							if (templateId == 0) {
								Intent intent =
										new Intent(VideoPickerActivity.this, TemplatesActivity.class);
								intent.putExtra("path", path.getPath());
								startActivity(intent);
							} else {
								Intent intent =
										new Intent(VideoPickerActivity.this, AddWatermarkVideo.class);
								intent.putExtra("templateId", templateId);
								intent.putExtra("videoPath", path.getPath());
								startActivity(intent);
							}
						} else {
							showProcessDialog(getResources().getString(R.string.invalid_video_file), false);
						}
					}
				});
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {

			if (galleryGrid != null) {
				galleryGrid = null;

			}
			if (folderList != null) {
				folderList = null;
			}
			if (adView != null) {
				adView.destroy();
				adView = null;
			}

			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Glide only lets the disk cache be cleared off the main thread, so this runs
					// on its own thread, while the memory cache is cleared here on the main
					// thread.
					Glide.get(VideoPickerActivity.this).clearDiskCache();
				}
			});
			thread.start();
			Glide.get(this).clearMemory();
			System.runFinalization();
			Runtime.getRuntime().gc();
			System.gc();
		} catch (Exception e) {
			ErrorLogger.log(e, "Exception");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Removes the banner views added in onResume, so the next resume adds a fresh AdView
		// rather than stacking another one.
		if (!preferences.getBoolean("isAdsDisabled", false)) {
			adView.destroy();
			int index = 0;
			int childCount = bannerContainer.getChildCount();
			while (index < childCount) {

				if (bannerContainer.getChildAt(index) instanceof AdView) {
					bannerContainer.removeViewAt(index);
				}
				index++;
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Folders are rescanned on every resume, so videos added while the activity was paused
		// appear.
		new LoadFoldersTask().execute();
		if (!preferences.getBoolean("isAdsDisabled", false)) {
			bannerContainer.setVisibility(View.VISIBLE);
			loadingText.setVisibility(View.VISIBLE);
			adView = new AdView(this, getResources().getString(R.string.banner_ad_unit_id), AdSize.BANNER_HEIGHT_50);
			adView.setAdListener(new AdListener() {
				@Override
				public void onError(Ad ad, AdError adError) {
					bannerContainer.setVisibility(View.GONE);
				}

				@Override
				public void onAdLoaded(Ad ad) {

					loadingText.setVisibility(View.GONE);
				}

				@Override
				public void onAdClicked(Ad ad) {
				}

				@Override
				public void onLoggingImpression(Ad ad) {
				}
			});
			bannerContainer.addView(adView);
			adView.loadAd();
			// The ad request is still made, but with no active connection the banner area is
			// hidden instead of showing the loading text.
			if (!isNetworkAvailable()) {
				bannerContainer.setVisibility(View.GONE);
			}
		} else {
			bannerContainer.setVisibility(View.GONE);
		}
		// While an encode is running, the dialog is opened with isFinish true, so pressing OK
		// closes this picker.
		if (isServiceRunning(VideoEncodeService.class)) {
			showProcessDialog(getResources().getString(R.string.process_alredy), true);
		}
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager
				= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Checks each path segment; for example "/storage/.thumbs/a" is hidden because ".thumbs"
	 * starts with a dot.
	 */
	private boolean isHiddenPath(String data) {
		for (String element : data.split("/")) {
			if (element.startsWith(".")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * description : loading task to scan the media folders
	 */
	private class LoadFoldersTask extends AsyncTask<String, String, FolderAdapter> {
		/**
		 * Maps folder name to video Uris; insertion order is kept, so folders appear in the order
		 * they were found.
		 */
		private LinkedHashMap<String, List<Uri>> folders;
		LinkedHashSet<String> scannedPaths;
		ProgressDialog progressDialog;

		@Override
		protected FolderAdapter doInBackground(String... strings) {
			try {
				scannedPaths = new LinkedHashSet<String>();
				folders = new LinkedHashMap<String, List<Uri>>();
				// Scan folders in android 10 and above
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					folders = scanStorageFolders(scannedPaths);
				} else {
					folders = loadFoldersFromMediaStore(getApplicationContext());
				}
				// The adapter is stored on the activity because the folder click listener reads it
				// later.
				VideoPickerActivity.this.folderAdapter = new FolderAdapter(VideoPickerActivity.this, folders);
			} catch (Exception | Error e) {
				e.printStackTrace();
				ErrorLogger.log(e, "Exception");
			}

			// If scanning threw before the assignment, this returns whatever adapter was set
			// earlier, or null on the first run.
			return VideoPickerActivity.this.folderAdapter;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(VideoPickerActivity.this, R.style.MyAlertDialogStyle);
			progressDialog.setMessage(VideoPickerActivity.this.getResources().getString(R.string.please_wait));
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(FolderAdapter folderAdapter) {
			super.onPostExecute(folderAdapter);
			try {
				progressDialog.dismiss();
				// A null or empty adapter shows the "no video" text and hides the list container.
				if (folderAdapter != null) {
					if (folderAdapter.getCount() > 0) {
						frameContainer.setVisibility(View.VISIBLE);
						findViewById(R.id.txt_no_video).setVisibility(View.GONE);
						folderList.setAdapter(VideoPickerActivity.this.folderAdapter);
					} else {
						findViewById(R.id.txt_no_video).setVisibility(View.VISIBLE);
						frameContainer.setVisibility(View.GONE);
					}
				} else {
					findViewById(R.id.txt_no_video).setVisibility(View.VISIBLE);
					frameContainer.setVisibility(View.GONE);
				}
			} catch (Exception | Error e) {
				e.printStackTrace();
				ErrorLogger.log(e, "Exception");
			}
		}
	}

	public void showFolderList() {
		galleryGrid.setVisibility(View.GONE);
		folderList.setVisibility(View.VISIBLE);
	}

	public boolean isFolderListHidden() {
		return View.GONE == folderList.getVisibility();
	}

	/**
	 * Compares class names against every running service that the ActivityManager reports.
	 */
	public boolean isServiceRunning(Class<?> serviceClass) {

		ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The dialog cannot be cancelled, so OK is the only way out; with isFinish set, OK also
	 * finishes the activity.
	 */
	private void showProcessDialog(String msg, boolean isFinish) {
		final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
		dialog.setContentView(R.layout.process_running_dialog);
		dialog.setCancelable(false);
		TextView title = dialog.findViewById(R.id.txtapp);
		title.setTypeface(typeface);
		TextView message = dialog.findViewById(R.id.txt);
		message.setText(msg);
		message.setTypeface(typeface);
		Button okButton = dialog.findViewById(R.id.btn_ok);
		okButton.setTypeface(typeface);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();
				if (isFinish) {
					finish();
				}
			}
		});
		dialog.show();
	}

	/**
	 * get the last segment (file name) of a path
	 *
	 * @param path - the path of the scanned Media
	 * @return - the part after the last "/"
	 */
	private String getFileName(String path) {
		return path.substring(path.lastIndexOf("/") + 1);
	}

	/**
	 * Returns true only when the retriever reports the value "yes" for the has-video key. Any
	 * exception or error yields false, and the retriever is released in every case.
	 */
	private boolean isVideoFile(String path) {

		MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
		try {
			metaRetriever.setDataSource(path);
			String hasVideo = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
			Log.i("hasVideo", hasVideo + "");
			return hasVideo != null && hasVideo.equals("yes");
		} catch (Exception | Error e) {
			ErrorLogger.log(e, "Exception");
		} finally {
			try {
				metaRetriever.release();
			} catch (IOException e) {
				ErrorLogger.log(e, "Exception");
			}
		}
		return false;
	}
	public LinkedHashMap<String, List<Uri>> loadFoldersFromMediaStore(Context context) {

		// Bucket display name is the key, so same-named buckets in different places share one
		// list.
		LinkedHashMap<String, List<Uri>> folders = new LinkedHashMap<String, List<Uri>>();
		ContentResolver contentResolver = context.getContentResolver();
		Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		String[] projection = {
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.BUCKET_DISPLAY_NAME};
		// Restricts results to the MIME types the platform maps to the mp4, m4v and mov
		// extensions.
		String[] selectionArgs = new String[]{
				MimeTypeMap.getSingleton().getMimeTypeFromExtension("mp4"),
				MimeTypeMap.getSingleton().getMimeTypeFromExtension("m4v"),
				MimeTypeMap.getSingleton().getMimeTypeFromExtension("mov")
		};
		String selection = MediaStore.Video.Media.MIME_TYPE + " IN(?,?,?)";
		try {
			// Rows come newest first by modification date, so each folder's list is already newest
			// first.
			Cursor cursor = contentResolver.query(videoUri,
					projection,
					selection,
					selectionArgs,
					MediaStore.Video.Media.DATE_MODIFIED + " DESC");
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					// A row that fails is logged and skipped; the remaining rows are still read.
					try {
						String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
						String folderName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
						if (folders.containsKey(folderName)) {
							folders.get(folderName).add(Uri.parse(path));
						} else {
							List<Uri> uris = new ArrayList<>();
							uris.add(Uri.parse(path));
							folders.put(folderName, uris);
						}
					} catch (Exception | Error e) {
						e.printStackTrace();
						ErrorLogger.log(e, "Exception");
					}
				}
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception | Error e) {
			e.printStackTrace();
			ErrorLogger.log(e, "Exception");
		}
		return folders;
	}

	/**
	 * Adds the parent directory of each matching video to scannedPaths, then scans every path in
	 * the set, including paths added earlier, and merges the results into one map.
	 */
	private LinkedHashMap<String, List<Uri>> collectVideoFolders(Context context, LinkedHashSet<String> scannedPaths) {
		LinkedHashMap<String, List<Uri>> folders = new LinkedHashMap<String, List<Uri>>();
		Uri queryUri = MediaStore.Files.getContentUri("external");
		final String[] projection = {MediaStore.Files.FileColumns.DATA};
		// Matches file paths ending in .mp4, .m4v or .mov. The unbalanced parentheses assume the
		// provider wraps the selection in its own parentheses, which turns the text after the
		// inner close into a GROUP BY on bucket id, giving one row per bucket.
		String videoSelection = "(" + MediaStore.Video.Media.DATA + " LIKE ? OR "
				+ MediaStore.Video.Media.DATA
				+ " LIKE ? OR "
				+ MediaStore.Video.Media.DATA
				+ " LIKE ?) AND  "
				+ MediaStore.Video.Media.BUCKET_ID
				+ " IS NOT NULL"
				+ ") GROUP BY ("
				+ MediaStore.Video.Media.BUCKET_ID;
		String[] selectionArgs = new String[]{"%.mp4", "%.m4v", "%.mov"};
		try {
			final Cursor cursor = context.getContentResolver().query(queryUri, projection, videoSelection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				String exp = "";
				do {

					try {
						int column_index = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
						if (column_index > -1) {
							String path = getParentPath(cursor.getString(column_index));
							// The set removes duplicates, so each directory is scanned only once.
							if (!scannedPaths.contains(path)) {
								scannedPaths.add(path);
								exp += "/n" + path;
							}

						} else {
							exp = "Column Data not found Second Step";
						}

					} catch (Exception | Error e) {
						e.printStackTrace();
						ErrorLogger.log(e, "Exception");
					}


				} while (cursor.moveToNext());
			}

			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception | Error e) {
			ErrorLogger.log(e, "Exception");
		}


		if (scannedPaths.size() > 0) {
			for (String path : scannedPaths) {
				folders = scanFolder(new File(path), folders);
			}
		}
		return folders;
	}

	/**
	 * Adds the parent directories of the 50 most recent files by _id, of any type, to scannedPaths
	 * and returns the same set. The LIMIT is appended to the sort order because the query call
	 * takes no separate limit argument.
	 */
	private LinkedHashSet<String> collectExternalPaths(Context context, LinkedHashSet<String> scannedPaths) {
		String exp = "";

		Uri queryUri = MediaStore.Files.getContentUri("external");
		final String[] projection = {MediaStore.Files.FileColumns.DATA};
		String sortOrder = "_id DESC LIMIT 50";
		final Cursor cursor;
		try {
			cursor = context.getContentResolver().query(queryUri, projection, null, null, sortOrder);
			if (cursor != null && cursor.moveToFirst()) {
				do {

					try {
						int column_index = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
						if (column_index > -1) {
							String path = getParentPath(cursor.getString(column_index));
							if (!scannedPaths.contains(path)) {
								scannedPaths.add(path);
								exp += "/n" + path;
							}

						} else {
							exp = "Column Data not found";
						}


					} catch (Exception | Error e) {
						e.printStackTrace();
						ErrorLogger.log(e, "Exception");
					}


				} while (cursor.moveToNext());
			}

			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception | Error e) {
			ErrorLogger.log(e, "Exception");
		}
		return scannedPaths;
	}

	private LinkedHashMap<String, List<Uri>> scanStorageFolders(LinkedHashSet<String> scannedPaths) {
		LinkedHashMap<String, List<Uri>> folders = new LinkedHashMap<String, List<Uri>>();
		// Recent-file directories go into the set first, and the DCIM, DCIM/Camera and Pictures
		// directories follow; directories already present keep their earlier position.
		collectExternalPaths(getApplicationContext(), scannedPaths);


		String cameraDCIMPath = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM).toString();

		String cameraPath = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM).toString() + "/Camera";

		String picturesPath = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES).toString();

		scannedPaths.add(cameraDCIMPath);
		scannedPaths.add(cameraPath);
		scannedPaths.add(picturesPath);

		folders = collectVideoFolders(getApplicationContext(), scannedPaths);


		return folders;
	}

	/**
	 * Removes the suffix plus one more character before it, which is the separating slash. For
	 * example, source "/sdcard/Movies/a.mp4" with suffix "a.mp4" (5 characters) cuts 6 characters
	 * and gives "/sdcard/Movies".
	 */
	public String stripSuffix(String source, String suffix) {
		if (source == null || suffix == null) {
			return source;
		}
		if (source.endsWith(suffix)) {
			return source.substring(0, source.length() - (suffix.length() + 1));
		}
		return source;
	}

	/**
	 * For example, "/sdcard/DCIM/v.mov" gives "/sdcard/DCIM". The path must not be null, because
	 * the file-name lookup runs before the null check in stripSuffix.
	 */
	public String getParentPath(String path) {
		return stripSuffix(path, getFileName(path));
	}

	/*
	* Scanning Single folder of Video Files
	* */
	public LinkedHashMap<String, List<Uri>> scanFolder(File folder, LinkedHashMap<String, List<Uri>> folders) {
		// Lists only the direct children of a non-hidden folder, with no recursion, and adds each
		// matching file to the caller's map, which is changed in place and also returned.
		if (!isHiddenPath(folder.getPath())) {
			File[] files = folder.listFiles();
			if (files != null && files.length > 0) {
				// Sorts by last-modified time, newest first, so each folder's Uris are ordered
				// newest first.
				Arrays.sort(files, new Comparator<File>() {
					@Override
					public int compare(File first, File second) {
						return Long.valueOf(second.lastModified()).compareTo(first.lastModified());
					}
				});
				for (File file : files) {
					String fileName = file.getName();
					// The extension check is case-sensitive, so a file named "A.MP4" is not
					// listed.
					if (fileName.endsWith(".mp4") || fileName.endsWith(".m4v") || fileName.endsWith(".mov")) {
						// Files are keyed by their parent folder's name, so folders with the same
						// name under different paths merge into one entry.
						String name = file.getParentFile().getName();
						if (folders.containsKey(name)) {
							folders.get(name).add(Uri.parse("file://" + file.getPath()));
						} else {
							List<Uri> uris = new ArrayList<>();
							uris.add(Uri.parse("file://" + file.getPath()));
							folders.put(name, uris);

						}
					}
				}
			}
		}

		return folders;
	}

}
