/*
 * Plain mutable record with no validation. AnimatedView reads the placement, image path, colour
 * type, colour, hue and opacity from it, and writes position, size, rotation and scale back.
 * Positions and sizes are in pixels in the parent's space, rotation and hue are in degrees, and
 * opacity is a percentage.
 */
package watermarkview;

/**
 * Place, size and style of one watermark view; AnimatedView reads it and keeps it current.
 */
public class WatermarkComponentInfo {
    /**
     * Defaults: scale 1 and every other number 0, so a new instance has no size and, in
     * AnimatedView, zero opacity.
     */
    private float posX, posY, width, height, rotation, scale = 1f;
    /**
     * AnimatedView compares colorType with "white"; any other value, null included, keeps the
     * image's own colours.
     */
    private String yRotation, type, colorType, rotationXy, resPath;
    /**
     * color 0 means no tint even in white mode; hueProgress is used as degrees and is not clamped.
     */
    private int opacity, color, hueProgress, xRotateProgress, yRotateProgress, zRotateProgress, scaleProgress;

    public float getPosX() { return posX; }

    public void setPosX(float posX) { this.posX = posX; }

    public float getPosY() { return posY; }

    public void setPosY(float posY) { this.posY = posY; }

    public float getWidth() { return width; }

    public void setWidth(float width) { this.width = width; }

    public float getHeight() { return height; }

    public void setHeight(float height) { this.height = height; }

    public float getRotation() { return rotation; }

    public void setRotation(float rotation) { this.rotation = rotation; }

    /** Current size over the size first set. */
    public float getScale() { return scale; }

    public void setScale(float scale) { this.scale = scale; }

    public void setYRotation(String yRotation) { this.yRotation = yRotation; }

    public void setType(String type) { this.type = type; }

    public String getColorType() { return colorType; }

    public void setColorType(String colorType) { this.colorType = colorType; }

    public void setRotationXy(String rotationXy) { this.rotationXy = rotationXy; }

    public String getResPath() { return resPath; }

    public void setResPath(String resPath) { this.resPath = resPath; }

    public int getOpacity() { return opacity; }

    public void setOpacity(int opacity) { this.opacity = opacity; }

    public int getColor() { return color; }

    public void setColor(int color) { this.color = color; }

    public int getHueProgress() { return hueProgress; }

    public void setHueProgress(int hueProgress) { this.hueProgress = hueProgress; }

    public void setXRotateProgress(int progress) { this.xRotateProgress = progress; }

    public void setYRotateProgress(int progress) { this.yRotateProgress = progress; }

    public void setZRotateProgress(int progress) { this.zRotateProgress = progress; }

    public void setScaleProgress(int scaleProgress) { this.scaleProgress = scaleProgress; }
}
