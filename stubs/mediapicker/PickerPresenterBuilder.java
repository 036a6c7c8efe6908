// Stand-in for the media picker library's builder.
package mediapicker;

import android.content.Context;

import pickermodel.PickerOptions;
import pickermodel.ScaleRatio;
import pickerstyle.StyleBuilder;

/**
 * Stand-in for the media picker library's builder. It collects the options and builds the
 * {@link PickerController}. File extensions, columns, spacing, colours, title size, back icon and
 * the external picker button apply; the other setters are only stored, as the controller always
 * lists videos by folder, sorted by duration, and reports the first tapped one.
 */
public class PickerPresenterBuilder {

    public enum MediaType { VIDEO }

    public enum DisplayPolicy { SHOW, DO_NOT_SHOW }

    /** DURATION: longest first. */
    public enum SortType { DURATION }

    final Context context;
    final PickerController.Listener listener;
    String[] fileExtensions;
    int folderColumns = 2;
    int mediaColumns = 3;
    ScaleRatio folderRatio = new ScaleRatio(1, 1);
    ScaleRatio mediaRatio = new ScaleRatio(1, 1);
    int itemSpacing;
    int backgroundColor;
    int toolbarColor;
    int textColor = 0xFF000000;
    int titleTextSize = 18;
    int toolbarElevation;
    String backIcon;
    int iconSize = 24;
    boolean externalButton;
    int externalButtonTextColor;
    String externalButtonBackground;
    StyleBuilder.StyleOptions folderStyle;
    StyleBuilder.StyleOptions mediaStyle;
    // Stored only.
    StyleBuilder.StyleOptions selectionStyle;
    MediaType mediaType;
    int maxSelection;
    PickerOptions.SelectionType selectionType;
    boolean groupByFolder;
    SortType sortType;
    int accentColor;
    int statusBarColor;
    String titleFont;
    DisplayPolicy displayPolicy = DisplayPolicy.SHOW;
    int maxDuration = -1;
    boolean showPreview;
    boolean selectAllButton;
    boolean externalPickPending;
    int externalRequestCode;

    private PickerPresenterBuilder(Context context, PickerController.Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static PickerPresenterBuilder with(Context context, PickerController.Listener listener) {
        return new PickerPresenterBuilder(context, listener);
    }

    public PickerPresenterBuilder setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    /** Only files with one of these extensions (case as written) are listed. */
    public PickerPresenterBuilder setFileExtensions(String[] fileExtensions) {
        this.fileExtensions = fileExtensions;
        return this;
    }

    public PickerPresenterBuilder setMaxSelection(int maxSelection) {
        this.maxSelection = maxSelection;
        return this;
    }

    public PickerPresenterBuilder setSelectionMode(PickerOptions.SelectionType type, boolean selectAllButton) {
        this.selectionType = type;
        this.selectAllButton = selectAllButton;
        return this;
    }

    public PickerPresenterBuilder setGroupByFolder(boolean groupByFolder) {
        this.groupByFolder = groupByFolder;
        return this;
    }

    public PickerPresenterBuilder setSortType(SortType sortType) {
        this.sortType = sortType;
        return this;
    }

    public PickerPresenterBuilder setFolderColumns(int columns, ScaleRatio ratio) {
        this.folderColumns = columns;
        this.folderRatio = ratio;
        return this;
    }

    public PickerPresenterBuilder setMediaColumns(int columns, ScaleRatio ratio) {
        this.mediaColumns = columns;
        this.mediaRatio = ratio;
        return this;
    }

    public PickerPresenterBuilder setItemSpacing(int itemSpacing) {
        this.itemSpacing = itemSpacing;
        return this;
    }

    public PickerPresenterBuilder setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public PickerPresenterBuilder setToolbarColor(int color) {
        this.toolbarColor = color;
        return this;
    }

    public PickerPresenterBuilder setTextColor(int color) {
        this.textColor = color;
        return this;
    }

    public PickerPresenterBuilder setAccentColor(int color) {
        this.accentColor = color;
        return this;
    }

    public PickerPresenterBuilder setTitleTextSize(int sp) {
        this.titleTextSize = sp;
        return this;
    }

    public PickerPresenterBuilder setToolbarElevation(int dp) {
        this.toolbarElevation = dp;
        return this;
    }

    /** Drawable names of the back and done icons, their size and padding in dp (no done icon is shown). */
    public PickerPresenterBuilder setToolbarIcons(String backIcon, String doneIcon, int width, int height, int padding) {
        this.backIcon = backIcon;
        this.iconSize = width;
        return this;
    }

    /** A toolbar button that asks the listener to open another picker app. */
    public PickerPresenterBuilder setExternalPickerButton(boolean show, boolean pending, int requestCode,
                                                          int textColor, String background) {
        this.externalButton = show;
        this.externalPickPending = pending;
        this.externalRequestCode = requestCode;
        this.externalButtonTextColor = textColor;
        this.externalButtonBackground = background;
        return this;
    }

    public PickerPresenterBuilder setFolderStyle(StyleBuilder.StyleOptions style) {
        this.folderStyle = style;
        return this;
    }

    public PickerPresenterBuilder setMediaStyle(StyleBuilder.StyleOptions style) {
        this.mediaStyle = style;
        return this;
    }

    public PickerPresenterBuilder setSelectionStyle(StyleBuilder.StyleOptions style) {
        this.selectionStyle = style;
        return this;
    }

    public PickerPresenterBuilder setStatusBarColor(int color) {
        this.statusBarColor = color;
        return this;
    }

    public PickerPresenterBuilder setTitleFont(String asset) {
        this.titleFont = asset;
        return this;
    }

    public PickerPresenterBuilder setDisplayPolicy(DisplayPolicy policy) {
        this.displayPolicy = policy;
        return this;
    }

    public PickerPresenterBuilder setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
        return this;
    }

    public PickerPresenterBuilder setShowPreview(boolean showPreview) {
        this.showPreview = showPreview;
        return this;
    }

    public PickerController build() {
        return new PickerController(this);
    }
}
