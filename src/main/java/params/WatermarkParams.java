/*
 * Mutable holder of the watermark's geometry and style, with plain getters and setters. No setter
 * checks or converts its value. Every field starts at 0, so an unset scale or alpha stays 0 until
 * the editor fills it.
 */
package params;

/**
 * The watermark's place and style in video pixels, as the editor hands it to the encoder.
 */
public class WatermarkParams {
    /**
     * Floats for position, size, rotation, scale and alpha; this class enforces no range on any of
     * them.
     */
    private float left, top, width, height, rotation, scale, alpha;
    /**
     * Ints for hue, the two type codes and the pixel offsets; the meaning of the codes is set by
     * the code that reads them.
     */
    private int hue, scaleType, overlayType, offsetX, offsetY;

    public float getLeft() { return left; }

    public void setLeft(float left) { this.left = left; }

    public float getTop() { return top; }

    public void setTop(float top) { this.top = top; }

    public float getWidth() { return width; }

    public void setWidth(float width) { this.width = width; }

    public float getHeight() { return height; }

    public void setHeight(float height) { this.height = height; }

    public float getRotation() { return rotation; }

    public void setRotation(float rotation) { this.rotation = rotation; }

    public float getScale() { return scale; }

    public void setScale(float scale) { this.scale = scale; }

    public int getHue() { return hue; }

    public void setHue(int hue) { this.hue = hue; }

    public int getScaleType() { return scaleType; }

    public void setScaleType(int scaleType) { this.scaleType = scaleType; }

    public int getOverlayType() { return overlayType; }

    public void setOverlayType(int overlayType) { this.overlayType = overlayType; }

    public float getAlpha() { return alpha; }

    public void setAlpha(float alpha) { this.alpha = alpha; }

    public int getOffsetX() { return offsetX; }

    public void setOffsetX(int offsetX) { this.offsetX = offsetX; }

    public int getOffsetY() { return offsetY; }

    public void setOffsetY(int offsetY) { this.offsetY = offsetY; }
}
