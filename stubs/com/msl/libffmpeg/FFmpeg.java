// Stand-in for the FFmpeg wrapper library.
package com.msl.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.msl.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.msl.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import callback.FFmpegLoadListener;

/**
 * Stand-in for the FFmpeg wrapper library: runs the ffmpeg binary found on the PATH with the given
 * arguments on a worker thread. Each output line goes to onProgress, then onSuccess (exit code 0)
 * or onFailure with the whole output, then onFinish, all on the main looper. A killed command
 * reports nothing more.
 */
public class FFmpeg {
    private Process process;
    private volatile Process killedProcess;

    public static FFmpeg getInstance(Context context) {
        return new FFmpeg();
    }

    /** Succeeds when an ffmpeg binary is on the PATH. */
    public void loadBinary(FFmpegLoadListener listener) throws FFmpegNotSupportedException {
        if (binary() != null) {
            listener.onSuccess();
        } else {
            listener.onFailure();
        }
    }

    public synchronized void execute(String[] args, ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        if (isFFmpegCommandRunning()) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        }
        List<String> command = new ArrayList<>(Arrays.asList(args));
        command.add(0, "ffmpeg");
        Handler main = new Handler(Looper.getMainLooper());
        StringBuilder output = new StringBuilder();
        main.post(handler::onStart);
        final Process running;
        try {
            running = new ProcessBuilder(command).redirectErrorStream(true).start();
        } catch (IOException e) {
            post(main, null, () -> handler.onFailure(e.toString()), handler);
            return;
        }
        process = running;
        new Thread(() -> {
            boolean success = false;
            try {
                running.getOutputStream().close();
                BufferedReader reader = new BufferedReader(new InputStreamReader(running.getInputStream()));
                String line;
                // readLine also splits at the carriage returns of ffmpeg's progress lines.
                while ((line = reader.readLine()) != null) {
                    output.append(line).append('\n');
                    final String message = line;
                    post(main, running, () -> handler.onProgress(message), null);
                }
                success = running.waitFor() == 0;
            } catch (IOException | InterruptedException e) {
                output.append(e);
            }
            final boolean ok = success;
            post(main, running, () -> {
                if (ok) {
                    handler.onSuccess(output.toString());
                } else {
                    handler.onFailure(output.toString());
                }
            }, handler);
        }).start();
    }

    /** True when a running command was killed. */
    public synchronized boolean killRunningProcesses() {
        boolean running = isFFmpegCommandRunning();
        if (running) {
            killedProcess = process;
            process.destroyForcibly();
        }
        return running;
    }

    public synchronized boolean isFFmpegCommandRunning() {
        return process != null && process.isAlive();
    }

    /** Posts a callback unless its command was killed, then onFinish when finisher is given. */
    private void post(Handler main, Process running, Runnable callback, ExecuteBinaryResponseHandler finisher) {
        main.post(() -> {
            if (running == null || running != killedProcess) {
                callback.run();
                if (finisher != null) {
                    finisher.onFinish();
                }
            }
        });
    }

    private static String binary() {
        String path = System.getenv("PATH");
        for (String dir : (path == null ? "" : path).split(File.pathSeparator)) {
            File file = new File(dir, "ffmpeg");
            if (file.canExecute()) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }
}
