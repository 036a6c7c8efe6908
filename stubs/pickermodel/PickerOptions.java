// Stand-in for the media picker library's option types.
package pickermodel;

/**
 * Stand-in for the media picker library's option types.
 */
public class PickerOptions {

    /** SINGLE reports the first tapped item; MULTIPLE collects items until done is tapped. */
    public enum SelectionType { SINGLE, MULTIPLE }
}
