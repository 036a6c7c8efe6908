/*
 * Draws a Template onto a new ARGB_8888 bitmap sized to the template's ratio within the output
 * box. build loads the template by id through DatabaseHandler and hands it to draw. draw sets the
 * bitmap size, paints the background resource found by name, then fits the image on top. Of the
 * constructor's values, only outWidth, outHeight and density are kept.
 */
package template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.dalsarix.videowatermark.create.DatabaseHandler;

/**
 * Renders a poster template into a bitmap of the asked output size: the background (stretched,
 * or tiled for a texture; transparent when none was chosen) and the picked image fitted into the
 * middle 80%. The poster editor's preview and every saved template go through draw().
 */
public class PosterViewResourceBuilder {

    private final Context context;
    private final float outWidth;
    private final float outHeight;
    private final int density;

    /**
     * viewWidth/viewHeight are the size of the screen the caller lays out on; they, listener and
     * isThumbnail do not change the rendering, which depends only on the output size.
     * density is set on the result.
     */
    public PosterViewResourceBuilder(Context context, float viewWidth, float viewHeight, float outWidth,
                                     float outHeight, Object listener, boolean isThumbnail, int density) {
        this.context = context;
        this.outWidth = outWidth;
        this.outHeight = outHeight;
        this.density = density;
    }

    /**
     * Renders the saved template with this id, or returns null when there is none.
     */
    public Bitmap build(int templateId) {
        Template template = DatabaseHandler.getInstance(context).getTemplate(templateId);
        return template == null ? null : draw(template, null);
    }

    /**
     * Renders the template; image, when not null, is drawn instead of the template's image file.
     */
    public Bitmap draw(Template template, Bitmap image) {
        // A null ratio falls back to 1:1; a ratio without a colon, or with parts that are not
        // numbers, throws here.
        String[] ratio = (template.getRatio() == null ? "1:1" : template.getRatio()).split(":");
        float aspect = Float.parseFloat(ratio[0]) / Float.parseFloat(ratio[1]);
        // Largest box of that aspect inside outWidth x outHeight. For 16:9 into 1080 x 1080, width
        // is min(1080, 1920) = 1080 and height is 1080 / 1.78 ≈ 608. For 9:16 into 1080 x 1920,
        // the result is 1080 x 1920.
        float width = Math.min(outWidth, outHeight * aspect);
        // Math.max(1, ...) keeps createBitmap from receiving a zero size, which it rejects.
        Bitmap poster = Bitmap.createBitmap(Math.max(1, Math.round(width)), Math.max(1, Math.round(width / aspect)),
                Bitmap.Config.ARGB_8888);
        poster.setDensity(density);
        Canvas canvas = new Canvas(poster);
        RectF bounds = new RectF(0, 0, poster.getWidth(), poster.getHeight());
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // getIdentifier returns 0 for an unknown name, which, like a null name, leaves the poster
        // transparent.
        int resId = template.getBackground() == null ? 0 : context.getResources().getIdentifier(
                template.getBackground(), "drawable", context.getPackageName());
        if (resId != 0) {
            Bitmap background = BitmapFactory.decodeResource(context.getResources(), resId);
            if ("Texture".equals(template.getBackgroundType())) {
                paint.setShader(new BitmapShader(background, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                canvas.drawRect(bounds, paint);
                // Cleared so the same paint draws the image afterwards without the tile shader.
                paint.setShader(null);
            } else {
                canvas.drawBitmap(background, null, bounds, paint);
            }
        }
        // A passed-in image takes precedence over the stored file; a file that fails to decode
        // gives null, and nothing is drawn on top.
        if (image == null && template.getImagePath() != null) {
            image = BitmapFactory.decodeFile(template.getImagePath());
        }
        if (image != null) {
            // Fits inside 80% of each side, enlarging as well as shrinking. A 2000 x 1000 image on
            // a 1000 x 1000 poster gets min(0.4, 0.8) = 0.4, so it is drawn at 800 x 400 from
            // (100, 300) to (900, 700).
            float scale = Math.min(bounds.width() * 0.8f / image.getWidth(), bounds.height() * 0.8f / image.getHeight());
            float w = image.getWidth() * scale;
            float h = image.getHeight() * scale;
            canvas.drawBitmap(image, null, new RectF((bounds.width() - w) / 2, (bounds.height() - h) / 2,
                    (bounds.width() + w) / 2, (bounds.height() + h) / 2), paint);
        }
        return poster;
    }
}
