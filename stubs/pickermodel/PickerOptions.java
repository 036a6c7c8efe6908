// Stand-in for the media picker library's option types.
package pickermodel;

/**
 * Stand-in for the media picker library's option types.
 */
public class PickerOptions {

    /** SINGLE reports the first tapped item. */
    public enum SelectionType { SINGLE }
}
