// Stand-in for the media picker library's cell ratio.
package pickermodel;

/**
 * Stand-in for the media picker library's cell ratio: a cell is width x (width * height / width).
 */
public class ScaleRatio {

    public final float width;
    public final float height;

    public ScaleRatio(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
