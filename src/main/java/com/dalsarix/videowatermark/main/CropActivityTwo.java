/*
 * Crops the bitmap held in SelectImageTwoActivity.selectedBitmap, finishing at once when that is
 * null. CropView fits the bitmap into the view and keeps the crop frame in bitmap pixels,
 * converting touches by the fit scale and offset. Done can therefore cut the bitmap straight from
 * the frame.
 */
package com.dalsarix.videowatermark.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dalsarix.videowatermark.R;

/**
 * Shows SelectImageTwoActivity.selectedBitmap with a frame the user drags (an edge or corner
 * near the touch, or the whole frame from inside it). Done puts the framed part back into
 * selectedBitmap and returns RESULT_OK.
 */
public class CropActivityTwo extends AppCompatActivity {

    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_two);
        if (SelectImageTwoActivity.selectedBitmap == null) {
            finish();
            return;
        }
        cropView = new CropView(this, SelectImageTwoActivity.selectedBitmap);
        ((FrameLayout) findViewById(R.id.crop_container)).addView(cropView);
        findViewById(R.id.crop_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.crop_done).setOnClickListener(v -> {
            RectF crop = cropView.crop;
            Bitmap image = cropView.bitmap;
            int left = (int) crop.left, top = (int) crop.top;
            // Left and top are truncated while width and height are rounded, then each is capped
            // so the cut stays inside the bitmap and is at least 1 pixel. For a bitmap 1000 wide
            // and a frame from 900.6 to 1000, left becomes 900 and the width is min(100,
            // round(99.4)) = 99.
            SelectImageTwoActivity.selectedBitmap = Bitmap.createBitmap(image, left, top,
                    Math.max(1, Math.min(image.getWidth() - left, Math.round(crop.width()))),
                    Math.max(1, Math.min(image.getHeight() - top, Math.round(crop.height()))));
            setResult(RESULT_OK);
            finish();
        });
    }

    /** The image fitted into the view, with the crop frame kept in image pixels. */
    static class CropView extends View {

        final Bitmap bitmap;
        final RectF crop;
        private final RectF shown = new RectF();
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final float touchSlop;
        private float lastX, lastY, scale = 1f;
        private boolean left, top, right, bottom;

        CropView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            crop = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            touchSlop = 24 * context.getResources().getDisplayMetrics().density;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Scales the bitmap to fit inside the view and centres it. A 1000x500 bitmap in a
            // 500x500 view gets scale 0.5 and is shown at 500x250, so shown becomes (0, 125, 500,
            // 375).
            scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            float sw = bitmap.getWidth() * scale, sh = bitmap.getHeight() * scale;
            shown.set((w - sw) / 2, (h - sh) / 2, (w + sw) / 2, (h + sh) / 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, null, shown, paint);
            RectF frame = new RectF(shown.left + crop.left * scale, shown.top + crop.top * scale,
                    shown.left + crop.right * scale, shown.top + crop.bottom * scale);
            // The four bands outside the frame are dimmed with translucent black: above it, below
            // it, and to its left and right.
            paint.setColor(0x99000000);
            canvas.drawRect(shown.left, shown.top, shown.right, frame.top, paint);
            canvas.drawRect(shown.left, frame.bottom, shown.right, shown.bottom, paint);
            canvas.drawRect(shown.left, frame.top, frame.left, frame.bottom, paint);
            canvas.drawRect(frame.right, frame.top, shown.right, frame.bottom, paint);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(touchSlop / 8);
            canvas.drawRect(frame, paint);
            // The style goes back to FILL because the next draw reuses this paint for the dimmed
            // bands.
            paint.setStyle(Paint.Style.FILL);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Converts the touch point to bitmap pixels by undoing the offset of shown, then the
            // scale.
            float x = (event.getX() - shown.left) / scale, y = (event.getY() - shown.top) / scale;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The 24dp grab distance is turned into bitmap pixels. Left is tested before right
                // and top before bottom, so on a frame narrower than the slop the left or top edge
                // wins. A touch inside the frame but near no edge sets all four flags, which means
                // move.
                float slop = touchSlop / scale;
                left = Math.abs(x - crop.left) < slop;
                right = !left && Math.abs(x - crop.right) < slop;
                top = Math.abs(y - crop.top) < slop;
                bottom = !top && Math.abs(y - crop.bottom) < slop;
                if (!left && !right && !top && !bottom && crop.contains(x, y)) {
                    left = right = top = bottom = true;
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float dx = x - lastX, dy = y - lastY;
                // Only move mode sets both left and right; the shift is capped so the frame stays
                // inside the bitmap.
                if (left && right) {
                    dx = Math.max(-crop.left, Math.min(dx, bitmap.getWidth() - crop.right));
                    dy = Math.max(-crop.top, Math.min(dy, bitmap.getHeight() - crop.bottom));
                    crop.offset(dx, dy);
                } else {
                    // Resizing keeps each side at least 48dp on screen and keeps the frame inside
                    // the bitmap. With touchSlop at 48 pixels and scale 0.5, for example, the
                    // minimum is 192 bitmap pixels.
                    float min = 2 * touchSlop / scale;
                    if (left) crop.left = Math.max(0, Math.min(crop.left + dx, crop.right - min));
                    if (right) crop.right = Math.min(bitmap.getWidth(), Math.max(crop.right + dx, crop.left + min));
                    if (top) crop.top = Math.max(0, Math.min(crop.top + dy, crop.bottom - min));
                    if (bottom) crop.bottom = Math.min(bitmap.getHeight(), Math.max(crop.bottom + dy, crop.top + min));
                }
                invalidate();
            }
            // The last point is stored on every event, including ACTION_DOWN, so the first move
            // measures from the touch-down point.
            lastX = x;
            lastY = y;
            return true;
        }
    }
}
