/*
 * Shows a grid of the device's video files and passes the tapped one to the next screen. Each
 * onResume starts a background scan of the media store behind a progress dialog that cannot be
 * cancelled. onPostExecute then fills the grid with an ImageVideoAdapter or shows the empty-state
 * text. A tap opens TemplatesActivity when the intent carried no templateId, and AddWatermarkVideo
 * with that id otherwise; both get the file path. Unless the isAdsDisabled preference is set,
 * onResume adds a banner ad and onPause removes it, and a blocking dialog appears while the encode
 * service runs.
 */
package com.dalsarix.videowatermark.video;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.dalsarix.videowatermark.R;
import logging.ErrorLogger;
import com.dalsarix.videowatermark.main.TemplatesActivity;
import com.dalsarix.videowatermark.video_service.VideoEncodeService;

import java.io.IOException;
import java.util.ArrayList;

public class SelectVideo extends Activity {
    private TextView header;
    private ImageButton back;
    private Typeface ttf;
    private GridView galleryGridView;
    private ImageVideoAdapter adapter;
    private ArrayList<Uri> videos;
    private int templateId;
    AdView mAdView;
    RelativeLayout bannerAdContainer;
    TextView txt_loading;
    SharedPreferences remove_ad_pref;
    private getVideosAsync videosTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_videos);
        // 0, the default when the extra is absent, sends taps to TemplatesActivity instead of
        // AddWatermarkVideo.
        templateId = getIntent().getIntExtra("templateId",0);
        ttf = Typeface.createFromAsset(getResources().getAssets(),
                "OpenSans-Semibold.ttf");
        remove_ad_pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        back = (ImageButton) findViewById(R.id.btn_back);
        header = (TextView) findViewById(R.id.headertext);
        galleryGridView = (GridView) findViewById(R.id.gallery_grid);
        bannerAdContainer = (RelativeLayout) findViewById(R.id.bannerAdContainer);
        txt_loading = (TextView) findViewById(R.id.txt_loading);
        txt_loading.setTypeface(ttf);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new scan starts on every resume, so coming back from a later screen re-reads the media
        // store and replaces the grid's adapter.
        videosTask = new getVideosAsync();
        videosTask.execute();
        if (!remove_ad_pref.getBoolean("isAdsDisabled", false)) {
            bannerAdContainer.setVisibility(View.VISIBLE);
            txt_loading.setVisibility(View.VISIBLE);
            // A fresh banner view is built on each resume because onPause destroys and detaches
            // the previous one under the same preference check.
            mAdView = new AdView(this, getResources().getString(R.string.banner_ad_unit_id), AdSize.BANNER_HEIGHT_50);
            // A load error hides the whole container, while a successful load only hides the
            // loading text inside it.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    bannerAdContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    txt_loading.setVisibility(View.GONE);
                }

                @Override
                public void onAdClicked(Ad ad) { }

                @Override
                public void onLoggingImpression(Ad ad) { }
            });
            bannerAdContainer.addView(mAdView);
            mAdView.loadAd();
            // With no active connection the container is hidden at once, even though the load
            // request has already been issued.
            if (!isNetworkAvailable()) {
                bannerAdContainer.setVisibility(View.GONE);
            }
        } else {
            bannerAdContainer.setVisibility(View.GONE);
        }
        // While VideoEncodeService runs, the dialog's only button closes this screen, so no new
        // video can be picked.
        if (isMyServiceRunning(VideoEncodeService.class)) {
            showProcessRunningDialog();
        }
        galleryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // videos is filled by the background scan; clicks only arrive once onPostExecute
                // has set an adapter built from it.
                Uri videoPath = videos.get(position);
                if(templateId == 0) {
                    Intent i = new Intent(SelectVideo.this, TemplatesActivity.class);
                    // Both targets receive the path string, not the Uri, but under different extra
                    // keys: "path" here and "videoPath" below.
                    i.putExtra("path",videoPath.getPath());
                    startActivity(i);
                } else {
                    Intent intent = new Intent(SelectVideo.this, AddWatermarkVideo.class);
                    intent.putExtra("templateId",templateId);
                    intent.putExtra("videoPath",videoPath.getPath());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mAdView is assigned only when ads are enabled, so the same preference gate decides
        // whether there is a banner to tear down.
        if (!remove_ad_pref.getBoolean("isAdsDisabled", false)) {
            mAdView.destroy();
            int childCount = bannerAdContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = bannerAdContainer.getChildAt(i);
                if (child instanceof AdView) {
                    bannerAdContainer.removeViewAt(i);
                }
            }
        }
    }
    // Getting all videos from external storage, newest first
    private ArrayList<Uri> getAllVideos() {
        // Only the DATA column is queried; it holds each video's file path.
        String[] proj = {MediaStore.Video.Media.DATA};
        ArrayList<Uri> allVideos = new ArrayList<>();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // The selection is null, so every video row in external storage comes back, newest
        // modification first, before the extension and track filters run.
        Cursor cursor = getApplicationContext().getContentResolver().query(uri, proj, null, null, "date_modified DESC");
        try {
            // A null cursor or zero rows yields an empty list, not null.
            if(cursor != null && cursor.getCount() > 0){
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                while (cursor.moveToNext()){
                    String videoPath = cursor.getString(column_index);
                    //Only allow mp4, mov and m4v video; a row without a file path is skipped
                    if (videoPath != null && (videoPath.endsWith("mp4") || videoPath.endsWith("m4v") || videoPath.endsWith("mov"))){
                          // Each candidate file is opened by a MediaMetadataRetriever, so the
                          // scan's cost grows with the number of matching files; this runs on the
                          // task's background thread.
                          if(hasVideoTrack(videoPath)){
                              allVideos.add(Uri.parse(videoPath));
                          }
                    }
                }
            }
        } finally {
            // The cursor is closed even when reading a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return allVideos;
    }

    // Check that the file contains a video track
    private boolean hasVideoTrack(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // setDataSource fails on missing or unreadable files; any Exception or Error is
            // reported, and the file is counted as having no video track.
            retriever.setDataSource(videoPath);
            String hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            // The key reads "yes" only when a video track exists, so a file with audio alone, such
            // as some .m4v files, is left out of the grid.
            if (hasVideo != null && hasVideo.equals("yes")) {
                return true;
            }
        }catch (Exception e){
            ErrorLogger.report(e,"Exception");
        } catch (Error e){
            ErrorLogger.report(e,"Exception");
        } finally {
            try {
                // Release runs in finally, so the retriever is freed after a true return as well
                // as after a failure.
                retriever.release();
            } catch (IOException e) {
                ErrorLogger.report(e, "Exception");
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (mAdView != null) {
                mAdView.destroy();
                mAdView = null;
            }
            // A scan still running, or left alone by a finishing screen, keeps its dialog open
            if (videosTask != null) {
                videosTask.progressDialog.dismiss();
            }
            if (adapter != null) {
                // Nulling these fields drops the activity's references to the list, adapter and
                // grid. The surrounding catch lets onDestroy finish even if teardown throws.
                adapter = null;
            }
            if (videos != null) {
                videos = null;
            }
            if (galleryGridView != null) {
                galleryGridView = null;
            }
        } catch (Exception e){
            e.printStackTrace();
            ErrorLogger.report(e, "Exception");
        }
        // Both calls only ask for a collection; the runtime may ignore them.
        System.gc();
        Runtime.getRuntime ().gc ();
    }
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        // No active network at all counts as offline, the same as one that exists but is not
        // connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Raw ArrayList is the result type; the task takes no parameters and publishes no progress.
     */
    private class getVideosAsync extends AsyncTask<String,String,ArrayList> {
        /**
         * Also read by onDestroy, which dismisses it when the screen goes away before
         * onPostExecute does.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SelectVideo.this, R.style.MyAlertDialogStyle);
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            // The user cannot back out while the scan runs; the dialog stays until onPostExecute
            // or onDestroy dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected ArrayList doInBackground(String... params) {
            try {
                // Assigned on the background thread; if the scan throws, videos stays an empty
                // list rather than null.
                videos = new ArrayList<>();
                videos = getAllVideos();
            } catch (Exception e) {
                e.printStackTrace();
                ErrorLogger.report(e, "Exception");
            }
            // This returns the field itself, so onPostExecute's result is the same list the click
            // handler indexes by position.
            return videos;
        }

        @Override
        protected void onPostExecute(ArrayList result) {
            super.onPostExecute(result);
            // Once the activity is finishing, views are left untouched, and onDestroy dismisses
            // the dialog.
            if (SelectVideo.this.isFinishing()) { return; }
            try {
                // A failure to dismiss is logged, and the grid is still updated below.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                ErrorLogger.report(e, "Exception");
            } catch (Error e){
                e.printStackTrace();
                ErrorLogger.report(e,"Exception");
            }
            // A null result and an empty one end the same way: the empty-state text shows and the
            // grid is hidden.
            if (result != null) {
                if (result.size() > 0) {
                    galleryGridView.setVisibility(View.VISIBLE);
                    findViewById(R.id.txt_no_video).setVisibility(View.GONE);
                    adapter = new ImageVideoAdapter(SelectVideo.this, result);
                    galleryGridView.setAdapter(adapter);
                } else {
                    SelectVideo.this.findViewById(R.id.txt_no_video).setVisibility(View.VISIBLE);
                    galleryGridView.setVisibility(View.GONE);
                }
            } else {
                SelectVideo.this.findViewById(R.id.txt_no_video).setVisibility(View.VISIBLE);
                galleryGridView.setVisibility(View.GONE);
            }
        }
    }

    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE sets no cap on the list, and the match is on the fully qualified class
        // name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void showProcessRunningDialog() {
        // The dialog cannot be cancelled, so the OK button is the only way out. That button both
        // dismisses it and finishes this activity.
        final Dialog videoProcess = new Dialog(SelectVideo.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        videoProcess.setContentView(R.layout.process_running_dialog);
        videoProcess.setCancelable(false);
        TextView appNameText = (TextView) videoProcess.findViewById(R.id.txtapp);
        appNameText.setTypeface(ttf);

        TextView messageText = (TextView) videoProcess.findViewById(R.id.txt);
        messageText.setTypeface(ttf);

        Button okButton = (Button) videoProcess.findViewById(R.id.btn_ok);
        okButton.setTypeface(ttf);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoProcess.dismiss();
                SelectVideo.this.finish();
            }
        });
        videoProcess.show();
    }
}
