/*
 * Carries the settings of one video watermark job between components as a Parcelable.
 * VideoEncodeService also stores the frame rate, VFR ratio and audio codec it probes in it.
 * Setters store values, with width, height and rotation rounded to whole numbers. Getters return
 * them, some under other names or derived, such as opacity in percent and a colon-joined quality
 * preset. writeToParcel and the Parcel constructor must keep the same field order; items,
 * scaleType, overlayType, videoWidth, videoHeight and playbackSpeed are not parcelled.
 */
package com.dalsarix.videowatermark.video_service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class VideoProperty implements Parcelable {
    /**
     * A raw list that is not written to the parcel, so a copy read from a Parcel has null items.
     */
    List items;
    private String inputPath;
    private String outputName;
    private String outputPath;
    private float startTime;
    private float endTime;
    private float trimLength;
    private float volume;
    private float brightness;
    private float contrast;
    private int rotation;
    private int width;
    private int height;
    private float saturation;
    private int totalDuration;
    private int frameCount;
    private int offsetX;
    private int offsetY;
    private float fps;
    private int cropWidth;
    private int cropHeight;
    private int audioBitrate;
    private float vfr;
    private String audioInfo;
    private boolean audioEnabled;
    private String watermarkPath;
    /**
     * Watermark placement. left and top are read back through getWatermarkX and getWatermarkY,
     * scale through both getScaleX and getScaleY, and alpha through getOpacity.
     */
    private float left, top, scale, alpha;
    /**
     * hue, mode and quality feed getQualityPreset and are parcelled; scaleType and overlayType are
     * not.
     */
    private int hue, mode, quality, scaleType, overlayType, videoWidth, videoHeight;
    private float playbackSpeed;
    /**
     * Written to the parcel as one byte, and sent as 1 or 0 in getQualityPreset.
     */
    private boolean oddDimensions;

    public VideoProperty() {
    }

    public boolean getAudioEnabled() {
        return audioEnabled;
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    public void setAudioBitrate(int audioBitrate) {
        this.audioBitrate = audioBitrate;
    }


    public void setAudioInfo(String audioInfo) {
        this.audioInfo = audioInfo;
    }

    /**
     * Rounded to the nearest int by Math.round, so 12.5 becomes 13 and -12.5 becomes -12; read
     * back through getWatermarkHeight.
     */
    public void setHeight(float height) {
        this.height = Math.round(height);
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setCropWidth(int cropWidth) {
        this.cropWidth = cropWidth;
    }

    public void setCropHeight(int cropHeight) {
        this.cropHeight = cropHeight;
    }

    public void setFps(float fps) {
        this.fps = fps;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    /**
     * Rounded the same way as width and height, e.g. 89.6 becomes 90.
     */
    public void setRotation(float rotation) {
        this.rotation = Math.round(rotation);
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(float endTime) {
        this.endTime = endTime;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public void setContrast(float value) {
        contrast = value;

    }

    public void setWidth(float width) {
        this.width = Math.round(width);
    }

    public void setInputPath(String inputPath) {
        this.inputPath = inputPath;
    }

    /**
     * Same field that getTotalDuration and getDuration return. VideoEncodeService uses it as the
     * length in whole seconds for progress percentages.
     */
    public void setDuration(int totalDuration) {
        this.totalDuration = totalDuration;
    }

    public void setSaturation(float value){
        saturation = value;

    }
    public void setVfr(float vfr) {
        this.vfr = vfr;
    }

    public void setOutputName(String outputName) {
        this.outputName = outputName;
    }

    public void setTrimLength(float trimLength) {
        this.trimLength = trimLength;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public String getAudioInfo() {
        return audioInfo;
    }

    public int getWatermarkHeight() {
        return height;
    }

    /**
     * The crop offsets return the offsetX and offsetY fields set by setOffsetX and setOffsetY.
     */
    public int getCropOffsetY() {
        return offsetY;
    }

    public int getCropOffsetX() {
        return offsetX;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public int getCropHeight() {
        return cropHeight;
    }

    public float getFps() {
        return fps;
    }

    public float getVolume() {
        return volume;
    }

    public int getRotation() {
        return rotation;
    }

    public int getFrameCount() {return frameCount;}

    // Set by AddWatermarkVideo and read by ImageUtils.executeAddWmCommand under its own names.
    public void setWatermarkPath(String watermarkPath) {this.watermarkPath = watermarkPath;}
    public String getWatermarkImagePath() {return watermarkPath;}
    public void setLeft(float left) {this.left = left;}
    public float getWatermarkX() {return left;}
    public void setTop(float top) {this.top = top;}
    public float getWatermarkY() {return top;}
    public void setScale(float scale) {this.scale = scale;}
    public float getScaleX() {return scale;}
    /**
     * Scale is uniform: both axes return the same value.
     */
    public float getScaleY() {return scale;}
    /**
     * Stored as given; getOpacity rounds alpha × 100, so 0.456 becomes 46.
     */
    public void setAlpha(float alpha) {this.alpha = alpha;}
    /** Opacity in percent. */
    public int getOpacity() {return Math.round(alpha * 100);}
    public void setHue(int hue) {this.hue = hue;}
    public void setMode(int mode) {this.mode = mode;}
    /** 1 restarts each pass of a moving watermark, 2 reverses it (the editor's checkbox). */
    public void setQuality(int quality) {this.quality = quality;}
    /**
     * Example for getQualityPreset: mode 2, quality 1, hue 30 and odd dimensions give "2:1:30:1".
     */
    public void setOddDimensions(boolean oddDimensions) {this.oddDimensions = oddDimensions;}
    /** The preset native-lib renders by: "mode:quality:hue:odd dimensions (1 or 0)". */
    public String getQualityPreset() {return mode + ":" + quality + ":" + hue + ":" + (oddDimensions ? 1 : 0);}
    public void setScaleType(int scaleType) {this.scaleType = scaleType;}
    public void setOverlayType(int overlayType) {this.overlayType = overlayType;}
    /**
     * Same value as getTotalDuration. getFrameRate below rounds fps, so 29.97 gives 30, and the
     * analysis default of 30 stays 30.
     */
    public int getDuration() {return totalDuration;}
    /** The probed frame rate (whole frames). */
    public int getFrameRate() {return Math.round(fps);}
    /** Not set by the editor: 0, the input's own size and speed. */
    public int getVideoWidth() {return videoWidth;}
    public int getVideoHeight() {return videoHeight;}
    public float getPlaybackSpeed() {return playbackSpeed;}

    public float getStartTime() {
        return startTime;
    }

    public float getEndTime() {
        return endTime;
    }

    public float getBrightness() {
        return brightness;
    }
    public float getContrast() {
        return contrast;
    }

    public int getWatermarkWidth() {
        return width;
    }

    public String getInputPath() {
        return inputPath;
    }

    public int getTotalDuration() {
        return totalDuration;
    }

    public float getSaturation(){
        return saturation;

    }

    public float getVfr() {
        return vfr;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 33 values in a fixed order, and the Parcel constructor reads them back in exactly
     * this order and type, so adding or moving a field means changing both. alpha is written after
     * hue, not next to the other placement floats.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.inputPath);
        dest.writeString(this.outputName);
        dest.writeString(this.outputPath);
        dest.writeFloat(this.startTime);
        dest.writeFloat(this.endTime);
        dest.writeFloat(this.trimLength);
        dest.writeFloat(this.volume);
        dest.writeFloat(this.brightness);
        dest.writeFloat(this.contrast);
        dest.writeInt(this.rotation);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeFloat(this.saturation);
        dest.writeInt(this.totalDuration);
        dest.writeInt(this.frameCount);
        dest.writeInt(this.offsetX);
        dest.writeInt(this.offsetY);
        dest.writeFloat(this.fps);
        dest.writeInt(this.cropWidth);
        dest.writeInt(this.cropHeight);
        dest.writeInt(this.audioBitrate);
        dest.writeFloat(this.vfr);
        dest.writeString(this.audioInfo);
        // Booleans travel as a single byte, 1 for true, read back as != 0.
        dest.writeByte((byte)(this.audioEnabled ? 1 : 0));
        dest.writeString(this.watermarkPath);
        dest.writeFloat(this.left);
        dest.writeFloat(this.top);
        dest.writeFloat(this.scale);
        dest.writeInt(this.hue);
        dest.writeFloat(this.alpha);
        dest.writeInt(this.mode);
        dest.writeInt(this.quality);
        dest.writeByte((byte)(this.oddDimensions ? 1 : 0));
    }

    public List getItems(){
        return items;
    }

    public String getOutputName() {
        return outputName;
    }

    public float getTrimLength() {
        return trimLength;
    }

    /**
     * Mirrors writeToParcel; a mismatch in order or type would shift every later value. Fields not
     * read here keep the Java defaults: items null and the unparcelled numbers 0.
     */
    protected VideoProperty(Parcel in) {
        this.inputPath = in.readString();
        this.outputName = in.readString();
        this.outputPath = in.readString();
        this.startTime = in.readFloat();
        this.endTime = in.readFloat();
        this.trimLength = in.readFloat();
        this.volume = in.readFloat();
        this.brightness = in.readFloat();
        this.contrast = in.readFloat();
        this.rotation = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        this.saturation = in.readFloat();
        this.totalDuration = in.readInt();
        this.frameCount = in.readInt();
        this.offsetX = in.readInt();
        this.offsetY = in.readInt();
        this.fps = in.readFloat();
        this.cropWidth = in.readInt();
        this.cropHeight = in.readInt();
        this.audioBitrate = in.readInt();
        this.vfr = in.readFloat();
        this.audioInfo = in.readString();
        this.audioEnabled = in.readByte() != 0;
        this.watermarkPath = in.readString();
        this.left = in.readFloat();
        this.top = in.readFloat();
        this.scale = in.readFloat();
        this.hue = in.readInt();
        this.alpha = in.readFloat();
        this.mode = in.readInt();
        this.quality = in.readInt();
        this.oddDimensions = in.readByte() != 0;
    }

    /**
     * Used by Intent.getParcelableExtra and other Parcel readers to rebuild instances; newArray
     * creates typed arrays.
     */
    public static final Creator<VideoProperty> CREATOR = new Creator<VideoProperty>() {
        @Override
        public VideoProperty createFromParcel(Parcel source) {
            return new VideoProperty(source);
        }

        @Override
        public VideoProperty[] newArray(int size) {
            return new VideoProperty[size];
        }
    };
}
