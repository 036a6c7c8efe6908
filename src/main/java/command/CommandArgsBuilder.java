/*
 * Produces an ffmpeg crop filter string for the main video; every argument except the two sizes is
 * left out of the result.
 */
package command;

/**
 * Builds the main video's part of the watermark pass's ffmpeg filter graph.
 */
public class CommandArgsBuilder {

    /**
     * The crop that gives the main video even dimensions, as x264 needs: videoWidth x videoHeight,
     * or the input's own size when they are 0, rounded down to even numbers. The watermark pass
     * keeps the video's scale and whole frame, so the scale, crop and frame count are not used.
     */
    public static String build(int videoWidth, int videoHeight, float scaleX, float scaleY, int cropOffsetX,
                               int cropOffsetY, int cropWidth, int cropHeight, int frameCount) {
        // For example, 1081 x 721 gives crop=trunc(1081/2)*2:trunc(721/2)*2, which ffmpeg
        // evaluates to 1080 x 720; a value of 0 or less falls back to iw or ih.
        String width = videoWidth > 0 ? String.valueOf(videoWidth) : "iw";
        String height = videoHeight > 0 ? String.valueOf(videoHeight) : "ih";
        return "crop=trunc(" + width + "/2)*2:trunc(" + height + "/2)*2";
    }
}
