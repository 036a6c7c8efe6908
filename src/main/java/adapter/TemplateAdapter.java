/*
 * Shows the template grid in a RecyclerView. The constructor puts two null entries at the head of
 * the caller's list, onBindViewHolder labels those two tiles, and later positions are bound to a
 * template's thumbnail. renderThumbnail draws missing thumbnails on one background thread shared
 * by every grid. Finished bitmaps come back through the main-thread handler, which alone writes
 * the thumbnails cache keyed by template id, so the cache needs no locking. Clicks and long clicks
 * hand the listener the holder's current position and the template bound to it.
 */
package adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsarix.videowatermark.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import template.PosterViewResourceBuilder;
import template.Template;

/**
 * Grid of the user's templates, drawn as thumbnails, after two fixed tiles (0: new poster,
 * 1: information). The tiles are put at the head of the given list itself, so a caller's
 * list.get(position) gives the template of that grid position.
 */
public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.ViewHolder> {

    private static final int TILE_COUNT = 2;
    /** One thread renders the thumbnails of every grid, one after another. */
    private static final Executor RENDERER = Executors.newSingleThreadExecutor();

    /** While set (a page is paused), no thumbnail starts rendering. */
    public static boolean pauseLoading = false;

    public interface OnItemClickListener {
        void onItemClick(int position, Template item);

        void onItemLongClick(int position, Template item);
    }

    private final Activity activity;
    private final ArrayList<Template> templates;
    private final float cellWidth;
    /**
     * Maps a template id to its rendered bitmap. A null value marks a render that failed, and
     * because the key is then present, no new render is tried for that id.
     */
    private final Map<Integer, Bitmap> thumbnails = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnItemClickListener listener;

    public TemplateAdapter(Activity activity, ArrayList<Template> templates, float cellWidth) {
        this.activity = activity;
        this.templates = templates;
        this.cellWidth = cellWidth;
        // The caller's list grows by two here, so the adapter must be built once per list; a
        // second adapter on the same list would add two more nulls.
        templates.addAll(0, Collections.nCopies(TILE_COUNT, (Template) null));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.template_grid_item, parent, false);
        view.getLayoutParams().height = (int) cellWidth;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Template template = templates.get(position);
        // The template is captured for this binding, while the position is read at click time so
        // it reflects moves made since binding.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null)
                listener.onItemClick(holder.getBindingAdapterPosition(), template);
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (listener != null)
                listener.onItemLongClick(holder.getBindingAdapterPosition(), template);
            return true;
        });
        if (position < TILE_COUNT) {
            holder.label.setVisibility(View.VISIBLE);
            holder.label.setText(position == 0 ? R.string.tile_new_poster : R.string.tile_information);
            holder.thumbnail.setImageDrawable(null);
            // Clearing the tag tells a render still running for this recycled holder not to paint
            // over the tile.
            holder.itemView.setTag(null);
            return;
        }
        int templateId = template.getTemplateId();
        holder.label.setVisibility(View.GONE);
        holder.itemView.setTag(templateId);
        holder.thumbnail.setImageBitmap(thumbnails.get(templateId));
        // A holder bound while pauseLoading is set shows no thumbnail and starts no render until
        // it is bound again.
        if (!thumbnails.containsKey(templateId) && !pauseLoading)
            renderThumbnail(holder, templateId);
    }

    private void renderThumbnail(ViewHolder holder, int templateId) {
        RENDERER.execute(() -> {
            Bitmap bitmap = null;
            // Any exception or OutOfMemoryError leaves bitmap null, which is still cached and
            // shown as an empty thumbnail.
            try {
                bitmap = new PosterViewResourceBuilder(activity.getApplicationContext(), cellWidth * 2, cellWidth * 2,
                        cellWidth, cellWidth, null, false, DisplayMetrics.DENSITY_DEFAULT).build(templateId);
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
            }
            Bitmap result = bitmap;
            mainHandler.post(() -> {
                thumbnails.put(templateId, result);
                // The holder may have been recycled for another template while rendering. The
                // bitmap is shown only if the tag still equals this id; otherwise it just stays
                // cached.
                if (Integer.valueOf(templateId).equals(holder.itemView.getTag()))
                    holder.thumbnail.setImageBitmap(result);
            });
        });
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView label;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.templateThumb);
            label = itemView.findViewById(R.id.tileLabel);
        }
    }
}
