/*
 * Declares four fixed integer constants with ordinal names; nothing here computes or checks them.
 */
package app.curve;

public abstract class DrawableIds {
    public static final int first = 2131231193;

    public static final int second = 2131231241;

    public static final int third = 2131231242;

    public static final int fourth = 2131231249;
}
