// Stand-in for the media picker library's controller.
package mediapicker;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import pickermodel.ScaleRatio;
import pickerstyle.StyleBuilder;

/**
 * Stand-in for the media picker library's controller. Robolectric has no MediaStore provider, so
 * the files are found on disk: the shared storage folders DCIM, Movies, Download and Pictures are
 * walked (hidden folders skipped) on a worker thread. The view shows the folders, then a grid of a
 * folder's files; a tap reports the file's Uri to the {@link Listener}.
 */
public class PickerController {

    /** Callbacks of the picker. */
    public interface Listener {
        void onMediaSelected(ArrayList<Uri> uris);

        void onMediaResult(Uri uri, boolean done);

        void onPickerCancelled();

        void onCloseClicked();

        void onScrollStateChanged(int scrollState);

        void onScrolled(int dy);

        void openGooglePhotos();

        void requestPermissions();

        void openAppSettings();
    }

    private static final String[] SHARED_FOLDERS = {Environment.DIRECTORY_DCIM, Environment.DIRECTORY_MOVIES,
            Environment.DIRECTORY_DOWNLOADS, Environment.DIRECTORY_PICTURES};
    private static final List<String> VIDEO_EXTENSIONS =
            Arrays.asList("mp4", "m4v", "mov", "3gp", "3g2", "mkv", "webm", "avi", "ts", "quicktime");

    private static final String VIDEOS = "Videos";

    private final PickerPresenterBuilder options;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LinkedHashMap<String, List<File>> folders = new LinkedHashMap<>();
    private List<File> shownFiles;
    private int scanRun;

    private LinearLayout root;
    private TextView title;
    private TextView message;
    private RecyclerView grid;
    private GridLayoutManager layoutManager;
    private final Adapter adapter = new Adapter();

    PickerController(PickerPresenterBuilder options) {
        this.options = options;
        this.context = options.context;
    }

    /** Builds the picker's view: a toolbar, a message line and the grid. */
    public void initialize() {
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(options.backgroundColor);

        LinearLayout toolbar = new LinearLayout(context);
        toolbar.setGravity(Gravity.CENTER_VERTICAL);
        toolbar.setBackgroundColor(options.toolbarColor);
        toolbar.setElevation(dp(options.toolbarElevation));
        toolbar.setPadding(dp(8), dp(4), dp(8), dp(4));
        ImageView back = icon(options.backIcon, android.R.drawable.ic_media_previous);
        back.setContentDescription("Back");
        back.setOnClickListener(v -> {
            if (!leaveFolder()) {
                options.listener.onCloseClicked();
            }
        });
        toolbar.addView(back);
        title = new TextView(context);
        title.setTextSize(options.titleTextSize);
        title.setTextColor(options.textColor);
        title.setPadding(dp(8), 0, dp(8), 0);
        title.setText(VIDEOS);
        toolbar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (options.externalButton) {
            TextView external = new TextView(context);
            external.setText("Google Photos");
            external.setSingleLine(true);
            external.setTextColor(options.externalButtonTextColor);
            external.setPadding(dp(10), dp(6), dp(10), dp(6));
            int background = drawable(options.externalButtonBackground);
            if (background != 0) {
                external.setBackgroundResource(background);
            }
            external.setOnClickListener(v -> options.listener.openGooglePhotos());
            toolbar.addView(external);
        }
        root.addView(toolbar);

        message = new TextView(context);
        message.setTextColor(options.textColor);
        message.setGravity(Gravity.CENTER);
        message.setPadding(dp(16), dp(24), dp(16), dp(24));
        root.addView(message);

        grid = new RecyclerView(context);
        layoutManager = new GridLayoutManager(context, Math.max(1, options.folderColumns));
        grid.setLayoutManager(layoutManager);
        grid.setAdapter(adapter);
        grid.setPadding(options.itemSpacing, options.itemSpacing, options.itemSpacing, options.itemSpacing);
        grid.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
                options.listener.onScrollStateChanged(newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                options.listener.onScrolled(dy);
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        if (!hasPermission()) {
            showMessage("Allow access to your media", v -> options.listener.requestPermissions());
        }
    }

    public View getView() {
        return root;
    }

    /** Scans the shared folders again, then shows the folders. */
    public void loadMedia() {
        if (!hasPermission()) {
            showMessage("Allow access to your media", v -> options.listener.requestPermissions());
            return;
        }
        final int run = ++scanRun;
        showMessage("Loading…", null);
        new Thread(() -> {
            final LinkedHashMap<String, List<File>> found = scan();
            mainHandler.post(() -> {
                if (run == scanRun) {
                    folders = found;
                    showFolders();
                }
            });
        }, "MediaPickerScan").start();
    }

    /** Goes from a folder's files back to the folders; at the folders the picker is cancelled. */
    public void onBackPressed() {
        if (!leaveFolder()) {
            options.listener.onPickerCancelled();
        }
    }

    /** Redraws the grid with the given column counts for folders and files; -1 keeps a count. */
    public void refresh(int mode, int folderColumns, int mediaColumns) {
        if (folderColumns > 0) {
            options.folderColumns = folderColumns;
        }
        if (mediaColumns > 0) {
            options.mediaColumns = mediaColumns;
        }
        if (layoutManager != null) {
            layoutManager.setSpanCount(shownFiles == null ? options.folderColumns : options.mediaColumns);
            adapter.notifyDataSetChanged();
        }
    }

    /** A single selection is reported at once and kept nowhere, so there is nothing to clear. */
    public void resetSelection(int from, int to) {
    }

    /** Checks the permission again: loads the media if granted, else offers the app's settings. */
    public void onPermissionsResult() {
        if (hasPermission()) {
            loadMedia();
        } else {
            showMessage("Allow access in the app's settings", v -> options.listener.openAppSettings());
        }
    }

    private boolean hasPermission() {
        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permission = Manifest.permission.READ_MEDIA_VIDEO;
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Runs on the worker thread: folder path to its matching files, longest first. */
    private LinkedHashMap<String, List<File>> scan() {
        LinkedHashMap<String, List<File>> found = new LinkedHashMap<>();
        for (String name : SHARED_FOLDERS) {
            walk(Environment.getExternalStoragePublicDirectory(name), found);
        }
        for (List<File> files : found.values()) {
            sort(files);
        }
        return found;
    }

    private void walk(File folder, Map<String, List<File>> found) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                walk(file, found);
            } else if (matches(file.getName())) {
                List<File> list = found.get(folder.getPath());
                if (list == null) {
                    list = new ArrayList<>();
                    found.put(folder.getPath(), list);
                }
                list.add(file);
            }
        }
    }

    /** A video extension that, when set, is also one of the builder's. */
    private boolean matches(String fileName) {
        String extension = fileName.substring(fileName.lastIndexOf('.') + 1);
        if (options.fileExtensions != null && !Arrays.asList(options.fileExtensions).contains(extension)) {
            return false;
        }
        return VIDEO_EXTENSIONS.contains(extension.toLowerCase(Locale.ROOT));
    }

    private void sort(List<File> files) {
        final Map<File, Long> keys = new HashMap<>();
        for (File file : files) {
            keys.put(file, duration(file));
        }
        Collections.sort(files, (a, b) -> Long.compare(keys.get(b), keys.get(a)));
    }

    private long duration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Long.parseLong(value);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // Nothing to free.
            }
        }
    }

    /** Goes back from a folder's files to the folders; false when there is no folder to leave. */
    private boolean leaveFolder() {
        if (shownFiles == null) {
            return false;
        }
        showFolders();
        return true;
    }

    private void showFolders() {
        shownFiles = null;
        title.setText(VIDEOS);
        showGrid(options.folderColumns, folders.isEmpty());
    }

    private void showFiles(String folder, List<File> files) {
        shownFiles = files;
        title.setText(new File(folder).getName());
        showGrid(options.mediaColumns, files.isEmpty());
    }

    private void showGrid(int columns, boolean empty) {
        layoutManager.setSpanCount(Math.max(1, columns));
        adapter.notifyDataSetChanged();
        grid.scrollToPosition(0);
        if (empty) {
            showMessage("No media found", null);
        } else {
            message.setVisibility(View.GONE);
        }
    }

    private void showMessage(String text, View.OnClickListener action) {
        if (message == null) {
            return;
        }
        message.setText(text);
        message.setOnClickListener(action);
        message.setClickable(action != null);
        message.setVisibility(View.VISIBLE);
    }

    private void onFileTapped(File file) {
        ArrayList<Uri> picked = new ArrayList<>();
        picked.add(Uri.fromFile(file));
        options.listener.onMediaSelected(picked);
    }

    private ImageView icon(String name, int fallback) {
        ImageView view = new ImageView(context);
        int id = drawable(name);
        view.setImageResource(id != 0 ? id : fallback);
        view.setLayoutParams(new LinearLayout.LayoutParams(dp(options.iconSize), dp(options.iconSize)));
        return view;
    }

    private int drawable(String name) {
        return name == null ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics()));
    }

    /** A cell kept at the builder's width:height ratio. */
    private static class Cell extends FrameLayout {
        private ScaleRatio ratio;

        Cell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = Math.round(width * ratio.height / ratio.width);
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    private static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView label;

        Holder(Cell cell, ImageView thumbnail, TextView label) {
            super(cell);
            this.thumbnail = thumbnail;
            this.label = label;
        }
    }

    /** Folders (thumbnail of the first file, name and count) or a folder's files. */
    private class Adapter extends RecyclerView.Adapter<Holder> {

        @Override
        public int getItemCount() {
            return shownFiles != null ? shownFiles.size() : folders.size();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Cell cell = new Cell(context);
            int half = options.itemSpacing / 2;
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(half, half, half, half);
            cell.setLayoutParams(params);
            ImageView thumbnail = new ImageView(context);
            cell.addView(thumbnail, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TextView label = new TextView(context);
            label.setGravity(Gravity.CENTER);
            label.setBackgroundColor(0x66000000);
            cell.addView(label, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            return new Holder(cell, thumbnail, label);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            final File file;
            final String folder;
            if (shownFiles != null) {
                folder = null;
                file = shownFiles.get(position);
                holder.label.setVisibility(View.GONE);
            } else {
                folder = new ArrayList<>(folders.keySet()).get(position);
                file = folders.get(folder).get(0);
                holder.label.setVisibility(View.VISIBLE);
                holder.label.setText(new File(folder).getName() + " (" + folders.get(folder).size() + ")");
            }
            Cell cell = (Cell) holder.itemView;
            cell.ratio = folder == null ? options.mediaRatio : options.folderRatio;
            cell.setContentDescription(folder != null ? new File(folder).getName() : file.getName());
            cell.setOnClickListener(v -> {
                if (folder != null) {
                    showFiles(folder, folders.get(folder));
                } else {
                    onFileTapped(file);
                }
            });
            style(holder, folder == null ? options.mediaStyle : options.folderStyle, file);
        }

        /** Applies the style's text colour and size, scale type and images, then loads the thumbnail. */
        private void style(Holder holder, StyleBuilder.StyleOptions style, File file) {
            holder.label.setTextColor(options.textColor);
            holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int loading = 0;
            int error = 0;
            if (style != null) {
                Object[] colors = (Object[]) style.get("textColors");
                if (colors != null) {
                    holder.label.setTextColor((Integer) colors[0]);
                }
                if (style.get("textSize") != null) {
                    holder.label.setTextSize((Integer) style.get("textSize"));
                }
                if (style.get("scaleType") != null) {
                    holder.thumbnail.setScaleType((ImageView.ScaleType) style.get("scaleType"));
                }
                Object[] placeholder = (Object[]) style.get("placeholder");
                loading = drawable(placeholder == null ? null : (String) placeholder[0]);
                error = drawable((String) style.get("errorImage"));
            }
            Glide.with(holder.thumbnail).load(file).placeholder(loading).error(error).into(holder.thumbnail);
        }
    }
}
