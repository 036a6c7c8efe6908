/*
 * Binds each saved item's Uri to a centre-cropped Glide thumbnail. Taps on the item or on its
 * options button go to one listener, together with the Uri and whether this grid is the video tab.
 * Click handlers are attached once per holder and look up the position and Uri at tap time, so
 * they stay right when holders are recycled.
 */
package adapters;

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
 * Grid of thumbnails of saved videos or images. It keeps the list it was given, so a caller that
 * removes an item and calls notifyDataSetChanged sees it gone.
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.Holder> {

    public interface ItemClickListener {
        void onItemClick(int position, Uri uri, boolean isVideo);

        void onItemOptions(int position, Uri uri, boolean isVideo);
    }

    private final Context context;
    /**
     * A raw list; every element is cast to Uri when bound or tapped.
     */
    private final List items;
    private final boolean isVideoTab;
    private ItemClickListener listener;

    public VideoListAdapter(Context context, List items, boolean isVideoTab) {
        this.context = context;
        this.items = items;
        this.isVideoTab = isVideoTab;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.saved_video_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        Glide.with(context).load((Uri) items.get(position)).centerCrop().into(holder.thumbnail);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;

        Holder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.saved_item_thumbnail);
            // false reports a plain tap, and true reports the options button.
            view.setOnClickListener(v -> report(false));
            view.findViewById(R.id.saved_item_options).setOnClickListener(v -> report(true));
        }

        private void report(boolean options) {
            int position = getBindingAdapterPosition();
            // NO_POSITION arrives for a holder whose item was removed, or whose adapter data
            // changed before the next layout; such taps are dropped.
            if (listener == null || position == RecyclerView.NO_POSITION) {
                return;
            }
            Uri uri = (Uri) items.get(position);
            if (options) {
                listener.onItemOptions(position, uri, isVideoTab);
            } else {
                listener.onItemClick(position, uri, isVideoTab);
            }
        }
    }
}
