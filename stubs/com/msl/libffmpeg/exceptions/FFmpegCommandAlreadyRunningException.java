// Stand-in for the FFmpeg wrapper library's exception.
package com.msl.libffmpeg.exceptions;

/**
 * Stand-in for the FFmpeg wrapper library's exception: a command is started while one runs.
 */
public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
