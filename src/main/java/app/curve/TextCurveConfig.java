/*
 * Stores a set of text, color, size, margin, angle, progress and animation settings as plain
 * mutable fields, with a getter and setter for each and no logic linking them. The constructor
 * fills defaults for most text, color, margin and progress fields. The rest keep Java defaults, so
 * label starts null and numbers such as textSize, duration, lineCount and rotation start at zero.
 * Setters store values without range or null checks.
 */
package app.curve;

import android.graphics.Color;

public class TextCurveConfig {

    private int gradientColor;
    /**
     * This field is package-private, like padding, animationIndex, startAngle and endAngle below,
     * so any class in app.curve can change it without calling the setter.
     */
    int curveIndex;
    /**
     * The constructor never sets label, so it stays null until setLabel is called; every other
     * String field here starts non-null.
     */
    private String prefix, textValue, label, suffix, hint, description, progressText, fontName;
    private int duration, color, lineCount, alpha, strokeColor, textSize;
    int padding, animationIndex, startAngle, endAngle;
    private int progressMax, originY, marginTop, marginLeft;
    private float scaleX, scaleY, rotation;

    public TextCurveConfig() {
        scaleX = 0;
        scaleY = 0;
        textValue = "";
        hint = "";
        // Color defaults to opaque black. The strokeColor of 0 below is fully transparent in
        // Android's ARGB encoding, and gradientColor also starts at 0.
        color = Color.BLACK;
        progressMax = 100;
        marginTop = 0;
        marginLeft = 0;
        strokeColor = 0;
        // 0xFF is 255, the fully opaque end of the 0 to 255 alpha range.
        alpha = 0xFF;
        // Progress is kept as text starting at "0", separate from the numeric progressMax of 100.
        progressText = "0";
        description = "";
        curveIndex = 0;
        prefix = "";
        suffix = "";
        fontName = "";
    }

    public int getAnimationIndex() {
        return animationIndex;
    }

    /**
     * Values outside 0 to 255 are stored as given, because nothing here clamps them.
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setProgressText(String progressText) {
        this.progressText = progressText;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setCurveIndex(int curveIndex) {
        this.curveIndex = curveIndex;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setTextValue(String textValue) {
        this.textValue = textValue;
    }

    public void setOriginY(int originY) {
        this.originY = originY;
    }

    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public void setGradientColor(int gradientColor) {
        this.gradientColor = gradientColor;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    /**
     * Zero or negative values are stored as given.
     */
    public void setProgressMax(int progressMax) {
        this.progressMax = progressMax;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Passing null is accepted, and the same holds for every String setter, so a non-null default
     * can be replaced by null.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setEndAngle(int endAngle) {
        this.endAngle = endAngle;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setAnimationIndex(int animationIndex) {
        this.animationIndex = animationIndex;
    }

    public String getProgressText() {
        return progressText;
    }

    public int getPadding() {
        return padding;
    }

    public String getFontName() {
        return fontName;
    }

    public int getCurveIndex() {
        return curveIndex;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getTextValue() {
        return textValue;
    }

    public int getOriginY() {
        return originY;
    }

    public int getLineCount() {
        return lineCount;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getRotation() {
        return rotation;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public int getGradientColor() {
        return gradientColor;
    }

    public String getHint() {
        return hint;
    }

    public int getProgressMax() {
        return progressMax;
    }

    public int getColor() {
        return color;
    }

    /**
     * Returns null if setLabel was never called.
     */
    public String getLabel() {
        return label;
    }

    public int getTextSize() {
        return textSize;
    }

    public String getDescription() {
        return description;
    }

    public int getDuration() {
        return duration;
    }

    public int getStartAngle() {
        return startAngle;
    }

    /**
     * Returns 0 until setEndAngle runs or the field is written directly, and nothing keeps it
     * ordered relative to startAngle.
     */
    public int getEndAngle() {
        return endAngle;
    }
}
