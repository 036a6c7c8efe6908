/*
 * Single-method callback that receives a colour as an int.
 */
package listener;

/**
 * Told the colour picked on a colour line.
 */
public interface ColorChangeListener {
    void onColorChanged(int color);
}
