/*
 * Draws one watermark image with an optional dashed border and two round handles, and turns
 * one-finger gestures into changes of position, rotation or size. setComponentInfo loads the image
 * and placement from a WatermarkComponentInfo, and the view keeps that same object and writes back
 * to it during every gesture. The colour and opacity setters all go through updateFilter, which
 * rebuilds the paint's filter and redraws. ACTION_DOWN picks the gesture and records the starting
 * geometry, and each ACTION_MOVE applies the change measured from that record.
 */
package watermarkview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.dalsarix.videowatermark.main.JniUtils;

import utils.DensityUtils;

/**
 * The watermark over the video: an image aspect-fit inside a 25dp band that holds the border and
 * two handles (rotate at the top left, scale at the bottom right). Dragging moves the view, the
 * handles rotate it and resize it, a touch shows the border and handles. "white" colour type draws
 * the image in one colour; "colored" keeps its colours, turned by the hue progress in degrees.
 */
public class AnimatedView extends View {

    /**
     * Each touch sequence gets a matching down, moves and up of the one kind chosen at
     * ACTION_DOWN; while moving, one of the centre callbacks comes just before onTouchMove.
     */
    public interface WatermarkViewListener {
        void onWatermarkColorChanged(int color, String backgroundColor, int colorPos);

        void onCenterX(View view);

        void onCenterXY(View view);

        void onCenterY(View view);

        void onOtherXY(View view);

        void onDelete();

        void onTouchDown(View view);

        void onTouchMove(View view);

        void onTouchUp(View view);

        void onRotateDown(View view);

        void onRotateMove(View view);

        void onRotateUp(View view);

        void onScaleDown(View view);

        void onScaleMove(View view);

        void onScaleUp(View view);
    }

    /**
     * Values of action; 0 means no gesture, so moves arriving after an up or cancel change
     * nothing.
     */
    private static final int MOVE = 1, ROTATE = 2, SCALE = 3;
    /**
     * Width in pixels of the edge band; it sizes the handles, their touch squares, the image inset
     * and the smallest allowed size.
     */
    private final float band;
    private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WatermarkComponentInfo info = new WatermarkComponentInfo();
    private WatermarkViewListener listener;
    private Bitmap bitmap;
    /**
     * Handles are drawn only while the border is visible, and every touch turns both on.
     */
    private boolean borderVisible, controlsVisible = true;
    /**
     * containerWidth and containerHeight are used only when the parent has not been laid out yet.
     */
    private int containerWidth, containerHeight, action;
    /**
     * Record made at ACTION_DOWN: the raw touch point, the position, the angle and distance of the
     * touch from the centre, the rotation and the size, so each move is computed from the start of
     * the gesture, not from the previous move. baseWidth is the reference for scale.
     */
    private float baseWidth, downRawX, downRawY, downX, downY, downAngle, downRotation, downDist, downW, downH;

    public AnimatedView(Context context) {
        super(context);
        band = DensityUtils.dpToPx(context, 25f);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DensityUtils.dpToPx(context, 1.5f));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setPathEffect(new DashPathEffect(new float[]{12f, 8f}, 0));
    }

    public void setComponentInfo(WatermarkComponentInfo info) {
        // The object is held, not copied: gestures and setters write into the caller's instance.
        this.info = info;
        // decodeFile returns null when the file cannot be decoded; onDraw then skips the image but
        // still draws the border and handles.
        bitmap = BitmapFactory.decodeFile(info.getResPath());
        baseWidth = info.getWidth();
        setLayoutParams(new ViewGroup.LayoutParams((int) info.getWidth(), (int) info.getHeight()));
        setX(info.getPosX());
        setY(info.getPosY());
        setRotation(info.getRotation());
        updateFilter();
    }

    public WatermarkComponentInfo getComponentInfo() {
        return info;
    }

    public void setContainerSize(int width, int height) {
        containerWidth = width;
        containerHeight = height;
    }

    public void setWatermarkViewListener(WatermarkViewListener listener) {
        this.listener = listener;
    }

    public void setBorderVisibility(boolean visible) {
        borderVisible = visible;
        invalidate();
    }

    public boolean getBorderVisbilty() {
        return borderVisible;
    }

    public void setControlsVisible(boolean visible) {
        controlsVisible = visible;
        invalidate();
    }

    public String getColorType() {
        return info.getColorType();
    }

    public void setColorType(String colorType) {
        info.setColorType(colorType);
        updateFilter();
    }

    public int getColor() {
        return info.getColor();
    }

    public void setColor(int color) {
        info.setColor(color);
        updateFilter();
    }

    public void setHueProgW(int progress) {
        info.setHueProgress(progress);
        updateFilter();
    }

    public void setAlphaProg(int progress) {
        info.setOpacity(progress);
        updateFilter();
    }

    /**
     * Ends the finished leg and puts the view at the start of the next one (a ResizeAnimation
     * from start to end).
     */
    public void resetAnimation(float startX, float startY, float endX, float endY, Animation ended) {
        ended.cancel();
        clearAnimation();
        setX(startX);
        setY(startY);
    }

    /**
     * Ends the running leg and puts the view back where the user placed it, where the endless
     * leg of slide modes runs; the geometry of the ended legs is not needed for that.
     */
    public void resetAllAnimationResources(float unitsWidth, float unitsHeight, float imageWidth, float imageHeight,
                                           float left, float top, float offsetX, float offsetY,
                                           float endX, float endY, float shift) {
        clearAnimation();
        setX(info.getPosX());
        setY(info.getPosY());
    }

    private void updateFilter() {
        // LightingColorFilter multiplies every channel by zero and adds the colour, so each
        // pixel's RGB becomes that colour while its alpha, and so the shape, is kept. A colour of
        // 0 falls through to the hue branch.
        if ("white".equals(info.getColorType()) && info.getColor() != 0) {
            imagePaint.setColorFilter(new LightingColorFilter(0x000000, info.getColor()));
        } else {
            // Hue rotation about the luminance axis with weights 0.213, 0.715 and 0.072. At 0
            // degrees c = 1 and s = 0, and the first row is 1, 0, 0, which is the identity. At 180
            // degrees c = -1, and the first row is -0.574, 1.430, 0.144. The last row keeps alpha.
            ColorMatrix hue = new ColorMatrix();
            double a = Math.toRadians(info.getHueProgress());
            float c = (float) Math.cos(a), s = (float) Math.sin(a);
            float r = 0.213f, g = 0.715f, b = 0.072f;
            hue.set(new float[]{
                    r + c * (1 - r) + s * -r, g + c * -g + s * -g, b + c * -b + s * (1 - b), 0, 0,
                    r + c * -r + s * 0.143f, g + c * (1 - g) + s * 0.140f, b + c * -b + s * -0.283f, 0, 0,
                    r + c * -r + s * -(1 - r), g + c * -g + s * g, b + c * (1 - b) + s * b, 0, 0,
                    0, 0, 0, 1, 0});
            imagePaint.setColorFilter(new ColorMatrixColorFilter(hue));
        }
        // opacity is a percentage: 100 gives 255, 50 gives 127.5, which rounds to 128, and the
        // default 0 draws the image fully transparent.
        imagePaint.setAlpha(Math.round(info.getOpacity() * 255 / 100f));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        // The image is drawn only when there is room inside the band on both sides; a view of 50dp
        // or less in either direction shows only the border and handles.
        if (bitmap != null && w > 2 * band && h > 2 * band) {
            // fit holds the width and height at which the image is drawn inside the inner area,
            // and the image is then centred in the whole view.
            float[] fit = JniUtils.getResizeDimensJni(getContext(), bitmap.getWidth(), bitmap.getHeight(),
                    w - 2 * band, h - 2 * band);
            float left = (w - fit[0]) / 2, top = (h - fit[1]) / 2;
            canvas.drawBitmap(bitmap, null, new RectF(left, top, left + fit[0], top + fit[1]), imagePaint);
        }
        if (borderVisible) {
            // The rect is inset by half the band so the border runs through the handle centres,
            // and the handle circles fill the band-sized corner squares that onTouchEvent tests.
            canvas.drawRect(band / 2, band / 2, w - band / 2, h - band / 2, borderPaint);
            if (controlsVisible) {
                handlePaint.setColor(Color.rgb(33, 150, 243));
                canvas.drawCircle(band / 2, band / 2, band / 2, handlePaint);
                handlePaint.setColor(Color.rgb(76, 175, 80));
                canvas.drawCircle(w - band / 2, h - band / 2, band / 2, handlePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Subtracting the parent's screen position from the raw point gives parent coordinates,
        // the same space as centerX and centerY. So dx, dy is the vector from the view's centre to
        // the finger, and the view's own rotation does not affect it.
        ViewGroup parent = (ViewGroup) getParent();
        int[] loc = new int[2];
        if (parent != null) parent.getLocationOnScreen(loc);
        float centerX = getX() + getWidth() / 2f, centerY = getY() + getHeight() / 2f;
        float dx = event.getRawX() - loc[0] - centerX, dy = event.getRawY() - loc[1] - centerY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = getX();
                downY = getY();
                downAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
                downRotation = getRotation();
                downDist = (float) Math.hypot(dx, dy);
                downW = getWidth();
                downH = getHeight();
                boolean onHandles = borderVisible && controlsVisible;
                // Handle hits are tested in the view's own coordinates and only while both handles
                // are drawn; any other touch moves the view.
                if (onHandles && event.getX() < band && event.getY() < band) {
                    action = ROTATE;
                    if (listener != null) listener.onRotateDown(this);
                } else if (onHandles && event.getX() > getWidth() - band && event.getY() > getHeight() - band) {
                    action = SCALE;
                    if (listener != null) listener.onScaleDown(this);
                } else {
                    action = MOVE;
                    if (listener != null) listener.onTouchDown(this);
                }
                setBorderVisibility(true);
                setControlsVisible(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (action == ROTATE) {
                    // Rotation follows the finger's change of angle around the centre: starting at
                    // -135 degrees on the top-left handle and moving to -90 adds 45 degrees to the
                    // rotation held at down.
                    setRotation(downRotation + (float) Math.toDegrees(Math.atan2(dy, dx)) - downAngle);
                    info.setRotation(getRotation());
                    if (listener != null) listener.onRotateMove(this);
                } else if (action == SCALE) {
                    // Scale is the finger's distance from the centre over its distance at down (at
                    // least 1 px, so it never divides by zero), with a floor that keeps the
                    // shorter side at three bands or more. With a 50 px band, a 400 by 200 view
                    // has a floor of 150/200 = 0.75, so dragging to half the distance gives 300 by
                    // 150.
                    float factor = Math.max((float) Math.hypot(dx, dy) / Math.max(downDist, 1f), 3 * band / Math.min(downW, downH));
                    resize(downW * factor, downH * factor, centerX, centerY);
                    if (listener != null) listener.onScaleMove(this);
                } else if (action == MOVE) {
                    // Raw screen deltas are used because event.getX() is relative to the view,
                    // which moves under the finger.
                    setX(downX + event.getRawX() - downRawX);
                    setY(downY + event.getRawY() - downRawY);
                    info.setPosX(getX());
                    info.setPosY(getY());
                    reportCenter();
                    if (listener != null) listener.onTouchMove(this);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    if (action == ROTATE) listener.onRotateUp(this);
                    else if (action == SCALE) listener.onScaleUp(this);
                    else listener.onTouchUp(this);
                }
                action = 0;
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Gives the view a new size around the same centre. */
    private void resize(float width, float height, float centerX, float centerY) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = Math.round(width);
        params.height = Math.round(height);
        setLayoutParams(params);
        // The new size is placed around the given centre, so the centre stays fixed and the next
        // move measures its distance from the same point.
        setX(centerX - width / 2);
        setY(centerY - height / 2);
        info.setPosX(getX());
        info.setPosY(getY());
        info.setWidth(width);
        info.setHeight(height);
        // A view that starts 200 px wide and is resized to 300 px stores a scale of 1.5.
        info.setScale(width / baseWidth);
    }

    /** Tells the listener whether the centre lies on the container's centre lines. */
    private void reportCenter() {
        if (listener == null) return;
        View parent = (View) getParent();
        // A parent width or height of 0 means the parent has not been laid out, so the size from
        // setContainerSize is used instead.
        float cw = parent.getWidth() > 0 ? parent.getWidth() : containerWidth;
        float ch = parent.getHeight() > 0 ? parent.getHeight() : containerHeight;
        // With a 12 px tolerance, a 270 px view at x 400 in a 1080 px container has its centre at
        // 535, 5 px from 540, so it counts as centred horizontally.
        float tolerance = DensityUtils.dpToPx(getContext(), 4f);
        boolean onX = Math.abs(getX() + getWidth() / 2f - cw / 2) < tolerance;
        boolean onY = Math.abs(getY() + getHeight() / 2f - ch / 2) < tolerance;
        if (onX && onY) listener.onCenterXY(this);
        else if (onX) listener.onCenterX(this);
        else if (onY) listener.onCenterY(this);
        else listener.onOtherXY(this);
    }
}
