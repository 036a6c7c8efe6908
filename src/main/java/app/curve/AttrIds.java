/*
 * Declares three fixed integer constants named first, second and third.
 */
package app.curve;

public abstract class AttrIds {
    public static final int first = 2130772025;
    public static final int second = 2130772026;
    public static final int third = 2130772027;
}
