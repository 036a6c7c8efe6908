/*
 * Deletes a source file when the app's task is swiped out of the recent-apps list, but only if a
 * file already exists at the new path. The start intent supplies both paths as extras. The service
 * keeps them in fields until onTaskRemoved reads them, and then it stops itself.
 */
package com.dalsarix.videowatermark.create;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.dalsarix.videowatermark.R;
import logging.ErrorLogger;

import java.io.File;
import java.io.IOException;

public class ActivityDestroyService extends Service {


    /**
     * Both fields start empty and change only when a non-null start intent arrives; note that the
     * extra keys are "newPath" and "oldpath".
     */
    private String oldPath,newPath;

    public ActivityDestroyService() {
        oldPath = "";
        newPath = "";
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.i("testing", "onBind called");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("testing", "onCreate called");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("testing", "onDestroy called");
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.i("testing", "onRebind called");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("testing", "onStartCommand called");

        if (intent != null) {
            newPath = intent.getStringExtra("newPath");
            oldPath = intent.getStringExtra("oldpath");
        }else{
            // A null intent carries no paths, so there is nothing to clean up later.
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);

    }



    @Override
    public void onTaskRemoved(Intent rootIntent) {  // swipe out of recent task
        Log.i("testing", "onTaskRemoved called");

        super.onTaskRemoved(rootIntent);

        // The old file is removed only once the new output exists, so the source is never lost
        // without a replacement.
        if(new File(newPath).exists()){
            removeMediaFile(oldPath);
        }
        stopSelf();
    }

    /**
     * Makes up to three delete attempts, each only if the file still exists: a plain delete, a
     * delete through the canonical path, then a delete by name in the app's private files
     * directory. It returns the result of the last attempt made. The media-scan broadcast is sent
     * whenever no exception is thrown.
     */
    private boolean removeMediaFile(String filePath) {
        boolean deletedSuccess = false;
        try {
            File fileToDelete = new File(filePath);
            deletedSuccess = fileToDelete.delete();
            if (fileToDelete.exists()) {
                try {
                    deletedSuccess = fileToDelete.getCanonicalFile().delete();
                } catch (IOException e) {
                    e.printStackTrace();
                    ErrorLogger.log(e, "Exception");
                }
                if (fileToDelete.exists()) {
                    deletedSuccess = getApplicationContext().deleteFile(fileToDelete.getName());
                }
            }
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fileToDelete)));
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
            ErrorLogger.log(e, "Exception");
        }
        return deletedSuccess;
    }
}
