/*
 * Declares one fixed integer constant named first; nothing here derives it.
 */
package app.curve;

public abstract class LayoutIds {
    public static final int first = 2131492900;
}
