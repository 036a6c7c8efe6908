/*
 * Warps a snapshot of a given RelativeLayout into a bent image drawn on this view. Each onDraw
 * renders the layout into an offscreen bitmap and places a 9x9 grid of points over it. It bends
 * each of the nine rows into a curve with buildCurvePath, samples nine points along each curve,
 * and passes the resulting vertices to Canvas.drawBitmapMesh. The bend amount is curveProgress,
 * which setTextCurveRotateProg stores before it triggers the redraw. The grid fields are rewritten
 * from the bitmap size on every draw, so they never carry values from one frame to the next.
 */
package app.curve;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import logging.ErrorLogger;

public class CurveView extends View {

    /**
     * This is the source view whose current appearance is copied and warped; when it is null,
     * onDraw logs and draws nothing.
     */
    RelativeLayout layout;
    /**
     * These are the start, the seven inner points and the end of mesh row 0 as X/Y pairs. The
     * eight declarations below follow the same pattern for rows 1 to 8.
     */
    int pathStartX0, pathStartY0, row0X1, row0Y1, row0X2, row0Y2, row0X3, row0Y3, row0X4, row0Y4,
            row0X5, row0Y5, row0X6, row0Y6, row0X7, row0Y7, pathEndX0, pathEndY0;
    int pathStartX1, pathStartY1, row1X1, row1Y1, row1X2, row1Y2, row1X3, row1Y3, row1X4, row1Y4,
            row1X5, row1Y5, row1X6, row1Y6, row1X7, row1Y7, pathEndX1, pathEndY1;
    int pathStartX2, pathStartY2, row2X1, row2Y1, row2X2, row2Y2, row2X3, row2Y3, row2X4, row2Y4,
            row2X5, row2Y5, row2X6, row2Y6, row2X7, row2Y7, pathEndX2, pathEndY2;
    int pathStartX3, pathStartY3, row3X1, row3Y1, row3X2, row3Y2, row3X3, row3Y3, row3X4, row3Y4,
            row3X5, row3Y5, row3X6, row3Y6, row3X7, row3Y7, pathEndX3, pathEndY3;
    int pathStartX4, pathStartY4, row4X1, row4Y1, row4X2, row4Y2, row4X3, row4Y3, row4X4, row4Y4,
            row4X5, row4Y5, row4X6, row4Y6, row4X7, row4Y7, pathEndX4, pathEndY4;
    int pathStartX5, pathStartY5, row5X1, row5Y1, row5X2, row5Y2, row5X3, row5Y3, row5X4, row5Y4,
            row5X5, row5Y5, row5X6, row5Y6, row5X7, row5Y7, pathEndX5, pathEndY5;
    int pathStartX6, pathStartY6, row6X1, row6Y1, row6X2, row6Y2, row6X3, row6Y3, row6X4, row6Y4,
            row6X5, row6Y5, row6X6, row6Y6, row6X7, row6Y7, pathEndX6, pathEndY6;
    int pathStartX7, pathStartY7, row7X1, row7Y1, row7X2, row7Y2, row7X3, row7Y3, row7X4, row7Y4,
            row7X5, row7Y5, row7X6, row7Y6, row7X7, row7Y7, pathEndX7, pathEndY7;
    int pathStartX8, pathStartY8, row8X1, row8Y1, row8X2, row8Y2, row8X3, row8Y3, row8X4, row8Y4,
            row8X5, row8Y5, row8X6, row8Y6, row8X7, row8Y7, pathEndX8, pathEndY8;
    /**
     * This is the offset in pixels of each row's bending control point from the row midpoint. The
     * curve itself moves at most 4/9 of it, two thirds of the way along the row, so a value of 90
     * gives a peak bend of 40 px. Positive values bow left-to-right rows up the screen and
     * negative values bow them down.
     */
    int curveProgress = 0;
    private Context context;

    /**
     * The layout may be null; the view then stays blank and logs a message on each draw.
     */
    public CurveView(Context context, RelativeLayout layout) {
        super(context);
        this.context = context;
        this.layout = layout;
        setContext(context);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Returns a cubic path from (x1, y1) to (x2, y2). Its first control point sits on the start,
     * and its second control point is pushed progress pixels perpendicular to the segment at its
     * midpoint. Because of this the bend is lopsided and peaks two thirds along the curve rather
     * than at its centre.
     */
    public Path buildCurvePath(int x1, int y1, int x2, int y2, int progress, final Canvas canvas, final Paint paint) {
        final Path path = new Path();
        // Integer division truncates the midpoint; for x1 = 0 and x2 = 801, midX is 400.
        final int midX = x1 + ((x2 - x1) / 2);
        final int midY = y1 + ((y2 - y1) / 2);
        float xDiff = midX - x1;
        float yDiff = midY - y1;
        // Rotating the segment direction by -90 degrees gives its perpendicular. For a
        // left-to-right row, atan2(0, 400) is 0, so the angle becomes -90 degrees and the offset
        // vector is (0, -1), which points up the screen. Converting to degrees and back is the
        // same as subtracting PI/2.
        double angle = (Math.atan2(yDiff, xDiff) * (180 / Math.PI)) - 90;
        angle = Math.toRadians(angle);
        // Example: a row from (0, 125) to (800, 125) with progress 60 gets its control point at
        // (400, 65).
        float controlX = (float) (midX + (progress * Math.cos(angle)));
        float controlY = (float) (midY + (progress * Math.sin(angle)));
        path.moveTo(x1, y1);
        // Repeating the start point as the first control point leaves a single bending control.
        // With progress 0 that control lies on the segment, so the path is a straight line.
        path.cubicTo(x1, y1, controlX, controlY, x2, y2);
        return path;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (layout != null) {
            try {
                Path[] pathArr = new Path[9];
                final Paint paint = new Paint();
                paint.setColor(Color.GREEN);
                // createBitmap throws IllegalArgumentException while the layout still reports a
                // width or height of 0. The catch below absorbs it, so nothing is drawn until the
                // layout has a size.
                Bitmap bitmap = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas screenshotCanvas = new Canvas(bitmap);
                // Renders the layout's current state into the offscreen bitmap that the mesh will
                // warp.
                layout.draw(screenshotCanvas);
                // Eight mesh cells per side means nine vertices per row and column, which matches
                // the nine curves and the nine samples per curve below.
                int CP_COUNT = 8;
                int width, height, heightUnit, widthUnit;
                width = bitmap.getWidth();
                height = bitmap.getHeight();
                // Integer division leaves a remainder, which lands in the last row and column
                // because they use height and width directly. For example, height 1003 gives a
                // heightUnit of 125, row 7 at 875 and row 8 at 1003.
                heightUnit = height / CP_COUNT;
                widthUnit = width / CP_COUNT;
                // A 9x9 grid of mesh points; each row is bent by a curve bulging by curveProgress.
                pathStartX0 = 0;
                pathStartY0 = 0;
                row0X1 = widthUnit;
                row0Y1 = 0;
                row0X2 = 2 * widthUnit;
                row0Y2 = 0;
                row0X3 = 3 * widthUnit;
                row0Y3 = 0;
                row0X4 = 4 * widthUnit;
                row0Y4 = 0;
                row0X5 = 5 * widthUnit;
                row0Y5 = 0;
                row0X6 = 6 * widthUnit;
                row0Y6 = 0;
                row0X7 = 7 * widthUnit;
                row0Y7 = 0;
                // The end uses width rather than 8 * widthUnit, so the rows reach the bitmap's
                // right edge whatever the remainder.
                pathEndX0 = width;
                pathEndY0 = 0;

                pathStartX1 = 0;
                pathStartY1 = heightUnit;
                row1X1 = widthUnit;
                row1Y1 = heightUnit;
                row1X2 = 2 * widthUnit;
                row1Y2 = heightUnit;
                row1X3 = 3 * widthUnit;
                row1Y3 = heightUnit;
                row1X4 = 4 * widthUnit;
                row1Y4 = heightUnit;
                row1X5 = 5 * widthUnit;
                row1Y5 = heightUnit;
                row1X6 = 6 * widthUnit;
                row1Y6 = heightUnit;
                row1X7 = 7 * widthUnit;
                row1Y7 = heightUnit;
                pathEndX1 = width;
                pathEndY1 = heightUnit;

                pathStartX2 = 0;
                pathStartY2 = 2 * heightUnit;
                row2X1 = widthUnit;
                row2Y1 = 2 * heightUnit;
                row2X2 = 2 * widthUnit;
                row2Y2 = 2 * heightUnit;
                row2X3 = 3 * widthUnit;
                row2Y3 = 2 * heightUnit;
                row2X4 = 4 * widthUnit;
                row2Y4 = 2 * heightUnit;
                row2X5 = 5 * widthUnit;
                row2Y5 = 2 * heightUnit;
                row2X6 = 6 * widthUnit;
                row2Y6 = 2 * heightUnit;
                row2X7 = 7 * widthUnit;
                row2Y7 = 2 * heightUnit;
                pathEndX2 = width;
                pathEndY2 = 2 * heightUnit;

                pathStartX3 = 0;
                pathStartY3 = 3 * heightUnit;
                row3X1 = widthUnit;
                row3Y1 = 3 * heightUnit;
                row3X2 = 2 * widthUnit;
                row3Y2 = 3 * heightUnit;
                row3X3 = 3 * widthUnit;
                row3Y3 = 3 * heightUnit;
                row3X4 = 4 * widthUnit;
                row3Y4 = 3 * heightUnit;
                row3X5 = 5 * widthUnit;
                row3Y5 = 3 * heightUnit;
                row3X6 = 6 * widthUnit;
                row3Y6 = 3 * heightUnit;
                row3X7 = 7 * widthUnit;
                row3Y7 = 3 * heightUnit;
                pathEndX3 = width;
                pathEndY3 = 3 * heightUnit;

                pathStartX4 = 0;
                pathStartY4 = 4 * heightUnit;
                row4X1 = widthUnit;
                row4Y1 = 4 * heightUnit;
                row4X2 = 2 * widthUnit;
                row4Y2 = 4 * heightUnit;
                row4X3 = 3 * widthUnit;
                row4Y3 = 4 * heightUnit;
                row4X4 = 4 * widthUnit;
                row4Y4 = 4 * heightUnit;
                row4X5 = 5 * widthUnit;
                row4Y5 = 4 * heightUnit;
                row4X6 = 6 * widthUnit;
                row4Y6 = 4 * heightUnit;
                row4X7 = 7 * widthUnit;
                row4Y7 = 4 * heightUnit;
                pathEndX4 = width;
                pathEndY4 = 4 * heightUnit;

                pathStartX5 = 0;
                pathStartY5 = 5 * heightUnit;
                row5X1 = widthUnit;
                row5Y1 = 5 * heightUnit;
                row5X2 = 2 * widthUnit;
                row5Y2 = 5 * heightUnit;
                row5X3 = 3 * widthUnit;
                row5Y3 = 5 * heightUnit;
                row5X4 = 4 * widthUnit;
                row5Y4 = 5 * heightUnit;
                row5X5 = 5 * widthUnit;
                row5Y5 = 5 * heightUnit;
                row5X6 = 6 * widthUnit;
                row5Y6 = 5 * heightUnit;
                row5X7 = 7 * widthUnit;
                row5Y7 = 5 * heightUnit;
                pathEndX5 = width;
                pathEndY5 = 5 * heightUnit;

                pathStartX6 = 0;
                pathStartY6 = 6 * heightUnit;
                row6X1 = widthUnit;
                row6Y1 = 6 * heightUnit;
                row6X2 = 2 * widthUnit;
                row6Y2 = 6 * heightUnit;
                row6X3 = 3 * widthUnit;
                row6Y3 = 6 * heightUnit;
                row6X4 = 4 * widthUnit;
                row6Y4 = 6 * heightUnit;
                row6X5 = 5 * widthUnit;
                row6Y5 = 6 * heightUnit;
                row6X6 = 6 * widthUnit;
                row6Y6 = 6 * heightUnit;
                row6X7 = 7 * widthUnit;
                row6Y7 = 6 * heightUnit;
                pathEndX6 = width;
                pathEndY6 = 6 * heightUnit;

                pathStartX7 = 0;
                pathStartY7 = 7 * heightUnit;
                row7X1 = widthUnit;
                row7Y1 = 7 * heightUnit;
                row7X2 = 2 * widthUnit;
                row7Y2 = 7 * heightUnit;
                row7X3 = 3 * widthUnit;
                row7Y3 = 7 * heightUnit;
                row7X4 = 4 * widthUnit;
                row7Y4 = 7 * heightUnit;
                row7X5 = 5 * widthUnit;
                row7Y5 = 7 * heightUnit;
                row7X6 = 6 * widthUnit;
                row7Y6 = 7 * heightUnit;
                row7X7 = 7 * widthUnit;
                row7Y7 = 7 * heightUnit;
                pathEndX7 = width;
                pathEndY7 = 7 * heightUnit;

                pathStartX8 = 0;
                // The bottom row uses height rather than 8 * heightUnit, so the mesh reaches the
                // bitmap's bottom edge.
                pathStartY8 = height;
                row8X1 = widthUnit;
                row8Y1 = height;
                row8X2 = 2 * widthUnit;
                row8Y2 = height;
                row8X3 = 3 * widthUnit;
                row8Y3 = height;
                row8X4 = 4 * widthUnit;
                row8Y4 = height;
                row8X5 = 5 * widthUnit;
                row8Y5 = height;
                row8X6 = 6 * widthUnit;
                row8Y6 = height;
                row8X7 = 7 * widthUnit;
                row8Y7 = height;
                pathEndX8 = width;
                pathEndY8 = height;

                // Every row is bent by the same curveProgress, so the rows stay parallel and the
                // whole image arches together.
                pathArr[0] = buildCurvePath(pathStartX0, pathStartY0, pathEndX0, pathEndY0,
                        curveProgress, canvas, paint);
                pathArr[1] = buildCurvePath(pathStartX1, pathStartY1, pathEndX1, pathEndY1,
                        curveProgress, canvas, paint);
                pathArr[2] = buildCurvePath(pathStartX2, pathStartY2, pathEndX2, pathEndY2,
                        curveProgress, canvas, paint);
                pathArr[3] = buildCurvePath(pathStartX3, pathStartY3, pathEndX3, pathEndY3,
                        curveProgress, canvas, paint);
                pathArr[4] = buildCurvePath(pathStartX4, pathStartY4, pathEndX4, pathEndY4,
                        curveProgress, canvas, paint);
                pathArr[5] = buildCurvePath(pathStartX5, pathStartY5, pathEndX5, pathEndY5,
                        curveProgress, canvas, paint);
                pathArr[6] = buildCurvePath(pathStartX6, pathStartY6, pathEndX6, pathEndY6,
                        curveProgress, canvas, paint);
                pathArr[7] = buildCurvePath(pathStartX7, pathStartY7, pathEndX7, pathEndY7,
                        curveProgress, canvas, paint);
                pathArr[8] = buildCurvePath(pathStartX8, pathStartY8, pathEndX8, pathEndY8,
                        curveProgress, canvas, paint);
                // Collects the vertices row by row with X before Y, which is the order
                // drawBitmapMesh reads them.
                List<Float> list = new ArrayList<Float>();
                for (int k = 0; k < 9; k++) {
                    // With forceClosed set to false the path is measured open, so getLength is the
                    // arc length from start to end only.
                    PathMeasure pm = new PathMeasure(pathArr[k], false);
                    float[] pts = {
                            0f, 0f
                    };
                    // Sample nine evenly spaced points along each curve.
                    for (float fraction = 0f; fraction <= 1f; fraction += 0.125f) {
                        // Distance is measured by arc length, so samples are evenly spaced along
                        // the bent curve rather than evenly in X. pts is overwritten on each pass,
                        // which is harmless because its two values are boxed into the list right
                        // away.
                        pm.getPosTan(pm.getLength() * fraction, pts, null);
                        list.add(pts[0]);
                        list.add(pts[1]);
                    }
                }
                // 9 rows × 9 points × 2 coordinates gives 162 floats, exactly the (8 + 1) × (8 +
                // 1) × 2 that drawBitmapMesh needs with vertOffset 0.
                float[] cpoints = new float[list.size()];
                for (int i = 0; i < cpoints.length; i++) {
                    cpoints[i] = list.get(i);
                }
                // Draws the bitmap stretched over the curved grid; the null colors and null paint
                // apply no tinting.
                canvas.drawBitmapMesh(bitmap, CP_COUNT, CP_COUNT, cpoints, 0, null, 0, null);
            } catch (Exception e) {
                // Any failure while snapshotting, building or drawing is printed and forwarded to
                // ErrorLogger.report, and the frame stays empty.
                e.printStackTrace();
                ErrorLogger.report(e, "Exception");
            }
        } else {
            // This is logged on every draw for as long as layout is null.
            Log.e("not show", "visiblity");
        }
    }

    /**
     * Stores the bend, then calls invalidate so onDraw runs again with the new value. Like any
     * invalidate call it belongs on the UI thread.
     */
    public void setTextCurveRotateProg(int progress) {
        this.curveProgress = progress;
        invalidate();
    }
}
