// Stand-in for the FFmpeg wrapper library's response handler.
package com.msl.libffmpeg;

/**
 * Stand-in for the FFmpeg wrapper library's response handler. FFmpeg calls, on the main looper,
 * onStart, onProgress for each output line, onSuccess or onFailure with the whole output, and
 * onFinish; each does nothing unless overridden.
 */
public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
