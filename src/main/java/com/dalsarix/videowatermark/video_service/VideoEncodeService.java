/*
 * Runs a watermark video job in a foreground service, in two FFmpeg passes, and reports progress
 * through a notification and an in-app broadcast. onStartCommand unpacks a VideoProperty from the
 * intent, posts the foreground notification and starts an analysis pass. The log lines of that
 * pass yield the frame rate, the VFR ratio and the audio codec, which are stored on the same
 * VideoProperty. That object then goes, with the FFmpeg instance and an encode handler, to
 * JniUtils.printCyberLogJni. Both handlers turn FFmpeg's time= field into a percent against
 * totalSeconds. Failure deletes the output file; success scans it into the media store, posts a
 * completion notice and kills the process.
 */
package com.dalsarix.videowatermark.video_service;

import utils.BitmapLoader;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.msl.libffmpeg.ExecuteBinaryResponseHandler;
import com.msl.libffmpeg.FFmpeg;
import com.msl.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.dalsarix.videowatermark.R;
import com.dalsarix.videowatermark.main.JniUtils;
import com.dalsarix.videowatermark.video.MainActivity;
import com.dalsarix.videowatermark.video.SavedVideos;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import logging.ErrorLogger;

public class VideoEncodeService extends Service {

    /**
     * Every notify call, startForeground and the cancel in cancelReceiver use this id, so each
     * update replaces the same entry. The platform keeps notifications posted with the "Video" tag
     * apart from the untagged ones under the same id.
     */
    int notificationId = 110;
    private FFmpeg ffmpeg;
    private NotificationManagerCompat notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Set once per start command from the intent extra. The analysis pass writes fps, vfr and
     * audioInfo into this same object before it is handed on for encoding.
     */
    VideoProperty videoProperty;
    List items;
    private String inputPath;
    private String outputPath;
    /**
     * Whole seconds of the input, from VideoProperty.getTotalDuration. Both progress parsers skip
     * the percent calculation while this is 0, so there is no division by zero.
     */
    private int totalSeconds;
    int audioBitrate = 1;
    String channelId = "video_watermark_01";
    private Notification notification;
    /**
     * Null until the media scanner reports the finished file. broadcastProgress sends it as it
     * stands, so updates sent before completion carry null here.
     */
    Uri videoUri =  null;
    /**
     * The latest speed= multiplier from the encode pass, reset to 0 in its onStart. While it is 0
     * the notification shows the processing text instead of a remaining time.
     */
    private float speed = 0;
    /**
     * Set by the cancel broadcast. The completion path after the media scan does nothing while
     * this is true.
     */
    private boolean cancelled = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * Turns x seconds of content at y times real speed into wall-clock milliseconds and formats
     * them. For example, 30 s at speed 1.5 gives 20000 ms and "20s". A y of 0 makes the float
     * quotient infinite, or NaN when x is also 0; the long cast turns these into Long.MAX_VALUE
     * and 0.
     */
    private String formatTimeRatio(float x, float y){

        long milliSeconds= (long)((x/y)*1000);
        return formatDuration(milliSeconds);

    }

    /**
     * Deletes the local file behind a file-path Uri, then broadcasts a media-scan request for it
     * so the media store can drop its entry. Returns true only when the file existed and was
     * removed; a null Uri or a missing file returns false and sends nothing.
     */
    private boolean deleteFile(Uri videoUri) {
        boolean result = false;
        if(videoUri != null){
            // For a Uri parsed from a plain filesystem path, getPath returns that path unchanged.
            File outputFile = new File(videoUri.getPath());
            if(outputFile.exists()){
                result = outputFile.delete();
                Uri contentUri = Uri.fromFile(outputFile);
                Intent mediaScanIntent =
                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
                sendBroadcast(mediaScanIntent);
            }

        }
        return result;
    }

    /**
     * Starts the analysis pass with the given arguments; on success its handler builds the encode
     * handler and passes it on. If FFmpeg is already running a command, the exception is only
     * logged, and no progress or failure broadcast is sent.
     */
    private void runFfmpeg(String[] commands){
        try {


            ffmpeg.execute(commands, new ExecuteBinaryResponseHandler() {

                // Parse state for one run. vfr stays -1 and audioInfo stays empty when the log
                // never shows them; fps starts at 30 and fpsFound at -1 until a frame-rate token
                // appears.
                float vfr = -1;
                String audioInfo = "";
                String progressTimeStamp = "";
                private float fps = 30;
                private float fpsFound = -1;

                @Override
                public void onProgress(String message) {
                    // The frame rate is searched for only until it is first found. A line with
                    // "29.97 fps" matches, and stripping spaces and "fps" leaves 29.97. fps copies
                    // fpsFound only on a later onProgress call, so a rate first seen in the last
                    // log line leaves fps at 30.
                    if (fpsFound < 0){
                        try {
                            Pattern fpsRegex = Pattern.compile("(\\d*\\.*\\d+).fps");
                            Matcher matchFps = fpsRegex.matcher(message);
                            if (matchFps.find()) {
                                String thisFpsMsg = matchFps.group(0);
                                fpsFound = Float.parseFloat(thisFpsMsg.replaceAll("\\s", "").replaceAll("fps", ""));

                            }
                        }
                        catch (Exception | Error e){
                            e.printStackTrace();
                            ErrorLogger.logException(VideoEncodeService.this, e, "Exception");
                        }
                    }
                    else{
                        fps = fpsFound;
                    }

                    try {

                        // A line containing "VFR:0.25" gives vfr 0.25, the text after the colon.
                        // Each later match overwrites the earlier value.
                        Pattern vfrRegex = Pattern.compile("(VFR:)+(\\d*\\.*\\d+)");
                        // The lookbehind takes the digits, colons and dots after "time=", e.g.
                        // "00:01:30.50" from a status line.
                        Pattern progressRegex = Pattern.compile("(?<=time=)[\\d:.]*");

                        Matcher matchVfr = vfrRegex.matcher(message);

                        Scanner sc = new Scanner(message);
                        String progressTime = sc.findWithinHorizon(progressRegex, 0);

                        if (matchVfr.find()) {
                            String thisVfrMsg = matchVfr.group(0);
                            vfr=Float.parseFloat(thisVfrMsg.substring(thisVfrMsg.indexOf(":")+1).trim());}



                        // Greedy match from "Audio:" to the last ")," in the line. audioInfo keeps
                        // the text between the first colon and the first "(", so "Audio: aac (LC)
                        // ..." gives "aac".
                        Pattern audioPattern = Pattern.compile("(Audio:).+(\\),)");
                        Matcher matchAudio = audioPattern.matcher(message);

                        if (matchAudio.find()) {
                            String thisAudioMsg = matchAudio.group(0);
                            audioInfo=thisAudioMsg.substring(thisAudioMsg.indexOf(":")+1, thisAudioMsg.indexOf("(")).trim();}

                        if (progressTime != null) {
                            String times[] = progressTime.split(":");
                            // The three fields are hours, minutes and seconds; a value with fewer
                            // parts throws when indexed and is caught below, so that line is
                            // skipped. Example: 00:01:30.50 against totalSeconds 180 gives 90.5 /
                            // 180 × 100 = 50.3, broadcast as 50.
                            if (totalSeconds != 0 && !times[0].equals("") && !times[1].equals("") && !times[2].equals("")) {
                                float timeSeconds = Integer.parseInt(times[0]) * 3600 + Integer.parseInt(times[1]) * 60 + Float.parseFloat(times[2]);
                                float progressPercent = (timeSeconds / totalSeconds) * 100;
                                // cap at 100%
                                if (progressPercent > 100) {
                                    progressPercent = 100;
                                }

                                // The analysis pass reports its own percent under the analyzing
                                // text, separate from the encode pass's remaining-time text.
                                progressTimeStamp = getResources().getString(R.string.analyzing_video) + " (" + ((int) progressPercent) + "%)";
                                broadcastProgress(progressTimeStamp, (int) progressPercent,"");


                            }
                        }

                    } catch (Exception | Error e) {
                        // The failure is logged and the method returns normally, so the next log
                        // line is parsed as usual.
                        e.printStackTrace();
                        ErrorLogger.logException(VideoEncodeService.this, e, "Exception");
                    }

                }


                @Override
                public void onFailure(String s) {

                    // 50 is below 100, so broadcastProgress also shows "Failed" in a half-full
                    // notification, and FFmpeg's output s goes out as the error message. Any file
                    // at outputPath is then deleted.
                    broadcastProgress("Failed",50, s);

                    if(outputPath!=null){
                        deleteFile(Uri.parse(outputPath));
                    }


                    stopSelf();

                }

                @Override
                public void onSuccess(String s) {

                    // Stores what the analysis found before the object is handed on below. fps is
                    // 30 and vfr -1 when nothing was parsed.
                    videoProperty.setFps(fps);
                    videoProperty.setVfr(vfr);
                    videoProperty.setAudioInfo(audioInfo);
                    ExecuteBinaryResponseHandler encodeResponseHandler = new ExecuteBinaryResponseHandler() {

                        @Override
                        public void onStart() {
                            // Clears the previous run's speed, so the remaining-time text waits
                            // for a fresh speed= value.
                            speed = 0;
                        }


                        @Override
                        public void onProgress(String message) {

                            try {

                                // progress:  frame=  131 fps= 24 q=28.0 size=     778kB time=00:00:05.21 bitrate=1222.5kbits/s speed=0.958x
                                Pattern timePattern = Pattern.compile("(?<=time=)[\\d:.]*");
                                // Matches a signed decimal after "speed=", e.g. "0.958" from
                                // "speed=0.958x". The value stays in the field across lines, so a
                                // line without it reuses the last speed.
                                Pattern speedPattern = Pattern.compile("(?<=speed=)[+-]?([0-9]*[.])?[0-9]+");
                                // Captures the size figure with "kB" and a trailing space or end
                                // of line. For example, "     778kB " becomes 778 after whitespace
                                // and "kB" are stripped; a line without such a field, like
                                // "size=N/A", gives 0.
                                Pattern sizePattern = Pattern.compile("(?<=size=)[(\\w+ ?)_]*[kB](\\s|$)");

                                Scanner sc = new Scanner(message);
                                String progressTime = sc.findWithinHorizon(timePattern, 0);
                                Matcher matchSpeed = speedPattern.matcher(message);
                                if(matchSpeed.find()){
                                    String speedMsg = matchSpeed.group(0);
                                    speed = Float.parseFloat(speedMsg)   ;


                                }

                                int fileSize;
                                Matcher matchSize = sizePattern.matcher(message);
                                if(matchSize.find()){
                                    String sizeMsg = matchSize.group(0);
                                    fileSize = Integer.parseInt(sizeMsg.replaceAll("\\s", "").replaceAll("kB", ""));

                                }
                                else{
                                    fileSize = 0;
                                }
                                if (progressTime != null) {

                                    String times[] = progressTime.split(":");
                                    if (totalSeconds != 0 && !times[0].equals("") && !times[1].equals("") && !times[2].equals("")) {
                                        float timeSeconds = Integer.parseInt(times[0]) * 3600 + Integer.parseInt(times[1]) * 60 + Float.parseFloat(times[2]);
                                        float progressPercent = (timeSeconds / totalSeconds) * 100;
                                        float elapsedSeconds = Integer.parseInt(times[0]) * 3600 + Integer.parseInt(times[1]) * 60 + Float.parseFloat(times[2]);

                                        // Seconds of content left, divided by speed to get wall
                                        // time. With 180 total, 150 done and speed 0.958: 30 /
                                        // 0.958 = 31.3 s, shown as "31s". Math.abs keeps a time
                                        // past the end positive.
                                        float remainingTimeFromCurrentPosition = totalSeconds - elapsedSeconds;
                                        String timeRemainingFormated = formatTimeRatio(Math.abs(remainingTimeFromCurrentPosition), speed);

                                        // The generic processing text shows until both a nonzero
                                        // size and a nonzero speed have been seen. This also keeps
                                        // a time derived from speed 0 off the screen.
                                        String notificationMsg = fileSize<=0||speed==0?getResources().getString(R.string.processing):
                                                getResources().getString(R.string.time_remaining) + " - " + timeRemainingFormated;
                                        // Unlike the analysis pass, this percent is not capped. A
                                        // value of 100 or more is still broadcast, but the check
                                        // in broadcastProgress stops it from updating the
                                        // notification.
                                        broadcastProgress(notificationMsg, (int) progressPercent,"");

                                    }
                                }

                            } catch (Exception | Error e) {
                                e.printStackTrace();
                                ErrorLogger.logException(VideoEncodeService.this, e, "Exception");
                            }
                        }
                        @Override
                        public void onFailure(String s) {
                            Log.d("videoService", "FAILED with output : "+s);
                            // Same cleanup as an analysis failure: a 50% "Failed" notification and
                            // broadcast carrying FFmpeg's output, deletion of outputPath, then
                            // stopSelf.
                            broadcastProgress("Failed",50,s);

                            if(outputPath!=null){
                                deleteFile(Uri.parse(outputPath));
                            }


                            stopSelf();

                        }
                        @Override
                        public void onSuccess(String s) {

                            // Registers the finished file with the media store. The listener runs
                            // after the scan, so everything that needs the content Uri happens
                            // inside it.
                            MediaScannerConnection.scanFile(getApplicationContext(),
                                    new String[] { outputPath }, null,
                                    new MediaScannerConnection.OnScanCompletedListener() {

                                        public void onScanCompleted(String path, Uri uri) {
                                            videoUri = uri;
                                            // outputPath is replaced by the path
                                            // BitmapLoader.getPath resolves from the scanned Uri,
                                            // so the final broadcast carries that value.
                                            outputPath = BitmapLoader.getPath(VideoEncodeService.this, videoUri, new ErrorLogger());
                                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,videoUri));
                                            try {
                                                if(!cancelled) {
                                                    // Removes the foreground notification, then re-posts
                                                    // the same id under the "Video" tag as the
                                                    // completion notice. Its View action and tap open
                                                    // SavedVideos over its parent stack.
                                                    stopForeground(true);
                                                    Intent intent = new Intent(VideoEncodeService.this, SavedVideos.class);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                    intent.putExtra("way","notification");
                                                    intent.putExtra("open",false);


                                                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(VideoEncodeService.this);
                                                    stackBuilder.addParentStack(SavedVideos.class);
                                                    stackBuilder.addNextIntent(intent);
                                                    // FLAG_UPDATE_CURRENT refreshes the extras of a
                                                    // matching pending intent. FLAG_IMMUTABLE is
                                                    // mandatory when targeting Android 12 or later.
                                                    int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                                                    PendingIntent resultIntent = stackBuilder.getPendingIntent(0, flag);

                                                    notificationBuilder.setContentIntent(resultIntent);
                                                    notificationBuilder.addAction(R.mipmap.ic_launcher, getString(R.string.view), resultIntent);
                                                    notificationBuilder.setContentText(getResources().getString(R.string.completed)).setProgress(0, 0, false);
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                                                        notificationBuilder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);
                                                    }
                                                    // From Android 13, posting needs the
                                                    // POST_NOTIFICATIONS runtime permission. Without it
                                                    // the completion notice is skipped, and only the
                                                    // broadcast below reports success.
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                                        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                                                            notificationManager.notify("Video",notificationId, notificationBuilder.build());
                                                        }

                                                    } else {


                                                        notificationManager.notify("Video",notificationId, notificationBuilder.build());
                                                    }
                                                    // 100 skips updateNotification, so the completion
                                                    // notice above is not overwritten. killProcess then
                                                    // ends the whole app process right after stopSelf.
                                                    broadcastProgress(getResources().getString(R.string.completed),100, "");
                                                    stopSelf();
                                                    killProcess();
                                                }

                                            }
                                            catch (Exception | Error e) {
                                                ErrorLogger.logException(VideoEncodeService.this, e, "Exception");
                                            }
                                        }

                                    });


                        }
                        @Override
                        public void onFinish() {

                            // stopSelf here does not wait for the media-scan listener started in
                            // onSuccess; that listener stops the service itself.
                            stopSelf();
                        }
                    };


                    // Hands over the VideoProperty, which now holds the probed values, with the
                    // FFmpeg instance and the encode handler above.
                    JniUtils.printCyberLogJni(VideoEncodeService.this, videoProperty
                            , ffmpeg, encodeResponseHandler, "FFMPEG Cyber Log Instantiation");

                }


            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
            ErrorLogger.logException(VideoEncodeService.this, e, "Exception");
        }
    }

    /**
     * Ends the app's own process outright, taking every component running in it along.
     */
    private void killProcess(){
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }

    /**
     * Formats milliseconds as hours, minutes and seconds, truncated to whole seconds. 3725000
     * gives 3725 s, h 1, m 2, s 5 and "1h 02m 05s". 65000 gives "1m 05s", since minutes are padded
     * only when hours are shown. 5000 gives "05s" and 0 gives "00s".
     */
    public static String formatDuration(long duration) {
        duration /= 1000;
        long h = duration / 3600;
        long m = (duration - h * 3600) / 60;
        long s = duration - (h * 3600 + m * 60);
        String minutesValue;
        String secondsValue = "00";

        if (m == 0) {
            minutesValue = "00";
        } else if (m < 10) {
            minutesValue = "0" + (m) ;
        } else {
            minutesValue = (m) + "";
        }

        if (s != 0) {
            if(s < 10){
                secondsValue = "0" + (s );
            }

            else{
                secondsValue = "" + s;
            }


        }
        if(h>0){
            return h + "h " + minutesValue + "m " + secondsValue + "s";
        }
        else if(m>0){
            return m + "m " + secondsValue + "s";
        }
        else{
            return secondsValue + "s";
        }
    }
    /**
     * Reports progress to the app and, below 100, to the notification. setPackage limits the
     * intent to this app. Each update carries the current outputPath, videoUri and inputPath, so a
     * receiver sees their latest values; an exception while sending is logged, not thrown.
     */
    private void broadcastProgress(String text, int progress,String message){


        if(progress<100){
            updateNotification(text,progress);
        }

        try {
            Intent intent= new Intent("myBroadcastWatermark");
            intent.setPackage(getPackageName());
            intent.putExtra("progress",progress);
            intent.putExtra("max",100);
            intent.putExtra("time",text);
            intent.putExtra("errorMessage",message);
            intent.putExtra("pathVideo",outputPath);
            intent.putExtra("videoUri",videoUri);
            intent.putExtra("inputPath",inputPath);
            this.getApplicationContext().sendBroadcast(intent);

        } catch (Exception e) {
            ErrorLogger.logException(VideoEncodeService.this, e, "Exception");
        }
    }


    /**
     * Gets the FFmpeg instance from JniUtils.printLogJni, passing the still-null field. It then
     * registers cancelReceiver on the application context for "stopMyServices" as not exported, so
     * broadcasts from other apps are not delivered to it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        items = new ArrayList();

        ffmpeg = JniUtils.printLogJni(VideoEncodeService.this, ffmpeg, "I am in Service");
        ContextCompat.registerReceiver(this.getApplicationContext(), cancelReceiver, new IntentFilter("stopMyServices"), ContextCompat.RECEIVER_NOT_EXPORTED);



    }
    /**
     * Kills any FFmpeg process still running and unregisters cancelReceiver. The
     * IllegalArgumentException catch covers a receiver that is no longer registered.
     */
    @Override
    public void onDestroy() {
        Log.d("videoService", "FAILED with output :  onDestroy");
        ffmpeg.killRunningProcesses();
        ffmpeg.isFFmpegCommandRunning();
        ffmpeg.killRunningProcesses();
        try {
            this.getApplicationContext().unregisterReceiver(this.cancelReceiver);
        }
        catch (IllegalArgumentException e){
            ErrorLogger.logException(VideoEncodeService.this, e, "Exception");
        }
        super.onDestroy();
    }
    /**
     * Cancels the job: it records the isCancelled extra (default false), removes the untagged
     * notification under notificationId, leaves the foreground state, stops the service and kills
     * the process.
     */
    private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
                cancelled = intent.getBooleanExtra("isCancelled",false);
                notificationManager.cancel(notificationId);
                stopForeground(true);
                stopSelf();
                killProcess();


        }

    };
    /**
     * Handles two kinds of intent. With the "Notification" extra it only re-posts the current
     * notification under the "Video" tag; if notificationManager was never set up in this
     * instance, it stops and kills the process. Otherwise it reads the VideoProperty extra, builds
     * the channel and notification, goes foreground and starts the analysis pass. A null intent or
     * extra is only logged. START_REDELIVER_INTENT asks the system to restart the service with the
     * last intent if the process is killed while started.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            boolean isNotification = intent.getBooleanExtra("Notification", false);
            if (isNotification) {

                // From Android 13 the re-post needs POST_NOTIFICATIONS; without it nothing is
                // posted and the service keeps running.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {


                        if (notificationManager != null) {
                            notificationManager.notify("Video",notificationId, notificationBuilder.build());

                        } else {
                            stopForeground(true);
                            stopSelf();
                            killProcess();

                        }
                    }

                } else {

                    // Below Android 13 the notification object stored at start is re-posted, not a
                    // fresh build from the builder.
                    if (notificationManager != null) {
                        notificationManager.notify("Video",notificationId, notification);
                    } else {
                        stopForeground(true);
                        stopSelf();
                        killProcess();
                    }

                }

            } else {
                // getParcelableExtra rebuilds a new VideoProperty from the parcel. items is not
                // parcelled, so it comes back null, and the fields copied below are the parcelled
                // ones.
                videoProperty = intent.getParcelableExtra("videoProperty");
                if (videoProperty != null) {
                    items = videoProperty.getItems();
                    inputPath = videoProperty.getInputPath();
                    outputPath = videoProperty.getOutputPath();
                    totalSeconds = videoProperty.getTotalDuration();
                    audioBitrate = videoProperty.getAudioBitrate();
                    notificationManager = NotificationManagerCompat.from(this);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // A channel is required from Android 8. Creating one whose id already
                        // exists leaves the existing channel's settings in place. Vibration and
                        // sound are turned off so frequent progress updates stay silent.
                        NotificationChannel notificationChannel = new NotificationChannel(channelId, "VIDEO_WATERMARK", NotificationManager.IMPORTANCE_DEFAULT);
                        notificationChannel.enableVibration(false);
                        notificationChannel.setVibrationPattern(null);
                        notificationChannel.setSound(null, null);
                        notificationManager.createNotificationChannel(notificationChannel);
                        notificationBuilder = new NotificationCompat.Builder(this, channelId)
                                .setSmallIcon(R.drawable.ic_notification)
                                .setTicker(getString(R.string.app_name))
                                .setAutoCancel(true)
                                .setOngoing(true)
                                .setSound(null);

                    } else {
                        notificationBuilder = new NotificationCompat.Builder(this)
                                .setSmallIcon(R.drawable.ic_notification)
                                .setTicker(getString(R.string.app_name))
                                .setAutoCancel(true)
                                .setOngoing(true)
                                .setSound(null);
                    }

                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                            notificationBuilder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);
                        }
                        // The first notification is posted untagged under notificationId and then
                        // reused by startForeground; a failure while building it is only logged.
                        notification = notificationBuilder.build();

                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        notificationManager.notify(this.notificationId, notification);
                    } catch (Exception e) {
                        ErrorLogger.logException(VideoEncodeService.this, e, "Exception");
                    }
                    // Promotes the service with the notification built above, under the same id
                    // later updates post to, so they replace it.
                    startForeground(notificationId, notification);
                    // Analysis arguments: read inputPath, run the vfrdet filter, drop audio with
                    // -an and write to the null muxer at "-". No file is produced; only the log is
                    // used.
                    String[] commands= new String[8];


                    commands[0] ="-i";
                    commands[1] = inputPath;
                    commands[2] = "-vf";
                    commands[3] = "vfrdet";
                    commands[4] = "-an";
                    commands[5] =  "-f";
                    commands[6] = "null";
                    commands[7] = "-" ;
                    runFfmpeg(commands);


                } else {
                    ErrorLogger.logException(VideoEncodeService.this, new Exception("videoProperty is null"), "videoProperty is null in onStartCommand video");
                }
            }
        } else {
            ErrorLogger.logException(VideoEncodeService.this, new Exception("intent is null"), "intent is null in onStartCommand video");
        }
        return START_REDELIVER_INTENT;

    }
        /**
         * Rebuilds the progress notification on each call. A tap opens MainActivity with
         * progress=true over its parent stack, and the bar shows progress out of 100 with the
         * given text. On Android 13+ it posts only when POST_NOTIFICATIONS is granted.
         * broadcastProgress calls it for values under 100; errors are logged.
         */
        protected void updateNotification(String time, int progress) {

            try {
                Intent progressIntent = new Intent(this, MainActivity.class);
                progressIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                progressIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                progressIntent.putExtra("progress", true);


                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                stackBuilder.addParentStack(MainActivity.class);
                stackBuilder.addNextIntent(progressIntent);
                int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                PendingIntent resultIntent = stackBuilder.getPendingIntent(0, flag);

                notificationBuilder.setContentIntent(resultIntent);
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                // Set the info for the views that show in the notification panel.
                notificationBuilder.setProgress(100,progress,false);
                notificationBuilder.setContentText(time);



                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                    notificationBuilder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {

                        notificationManager.notify(this.notificationId, notificationBuilder.build());
                    }

                } else {


                    notificationManager.notify(this.notificationId, notificationBuilder.build());
                }



            } catch (Exception e) {
                ErrorLogger.logException(VideoEncodeService.this, e, "Exception");
                e.printStackTrace();
            }
        }

    /**
     * On a failed FFmpeg load it broadcasts "Failed" at 50 with "FFmpegLoadFailed" as the message,
     * deletes any output file, leaves the foreground state and kills the process. A true argument
     * does nothing.
     */
    public void handleFfmpegLoad(boolean success) {
        if (!success) {
            broadcastProgress("Failed",50, "FFmpegLoadFailed");
            if(outputPath!=null){
                deleteFile(Uri.parse(outputPath));
            }
            stopForeground(true);
            stopSelf();
            killProcess();
        }

    }
}
