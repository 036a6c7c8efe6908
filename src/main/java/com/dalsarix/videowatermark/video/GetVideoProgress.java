/*
 * Single-method callback through which an integer progress value is reported.
 */
package com.dalsarix.videowatermark.video;

public interface GetVideoProgress {
    void onProgress(int progress);
}
