/*
 * RecyclerView adapter over a list of video Uris. Each cell loads its thumbnail through Glide with
 * placeholder and error drawables, and a tap calls the listener's onItemClick. The list is the
 * caller's own, kept by reference rather than copied, so changes to it appear once the adapter is
 * notified.
 */
package custom.gallery.video.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalsarix.videowatermark.R;

import java.util.List;

/**
 * Grid of a folder's video thumbnails; a tap reports the position and the video's Uri.
 */
public class VideoGalleryAdapter extends RecyclerView.Adapter<VideoGalleryAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemSelected(int position, Uri path);

        void onItemClick(int position, Uri path);
    }

    private final Context context;
    /**
     * The caller's list itself; getItemCount and binding read it live.
     */
    private final List<Uri> videos;
    /**
     * May stay null; taps are ignored until a listener is set.
     */
    private OnItemClickListener listener;

    public VideoGalleryAdapter(Context context, List<Uri> videos) {
        this.context = context;
        this.videos = videos;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.picker_grid_video_thumbnail, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Uri video = videos.get(position);
        // Loads by the Uri's path string, which suits file Uris such as those ImageSaver.getVideos
        // returns; centerCrop fills the cell and trims the overflow.
        Glide.with(context).load(video.getPath()).centerCrop().placeholder(R.drawable.img_placeholder)
                .error(R.drawable.no_image).into(holder.thumbnail);
        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                // The position is read at tap time, because the bound position goes stale after
                // items move; it is RecyclerView.NO_POSITION (-1) if the item has been removed.
                listener.onItemClick(holder.getAdapterPosition(), video);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail_image);
        }
    }
}
