// Stand-in for the FFmpeg wrapper library's load listener.
package callback;

/**
 * Stand-in for the FFmpeg wrapper library's load listener: told whether the ffmpeg binary can be
 * run.
 */
public interface FFmpegLoadListener {
    void onFailure();

    void onSuccess();
}
