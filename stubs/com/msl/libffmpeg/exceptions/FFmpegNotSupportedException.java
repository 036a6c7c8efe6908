// Stand-in for the FFmpeg wrapper library's exception.
package com.msl.libffmpeg.exceptions;

/**
 * Stand-in for the FFmpeg wrapper library's exception: no ffmpeg can run on this device.
 */
public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
