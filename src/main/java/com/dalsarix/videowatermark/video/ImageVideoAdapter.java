/*
 * Binds each video Uri to a square grid cell and loads a frame from the Uri's file path through
 * Glide. Cells are inflated from picker_grid_video_thumbnail, and their views are kept in a
 * ViewHolder tag for recycling. Glide bypasses both its memory and disk caches, shows a preview at
 * a tenth of full resolution first, and centre-crops without animation, with a placeholder while
 * loading and an error drawable on failure.
 */
package com.dalsarix.videowatermark.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalsarix.videowatermark.R;
import com.dalsarix.videowatermark.utility.CustomSquareFrameLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Grid adapter of video thumbnails. The count comes from videos, the same list handed to the
 * superclass.
 */
public class ImageVideoAdapter extends ArrayAdapter<Uri> {

    /**
     * getView reads entries from this list directly, since getItem returns null for every
     * position.
     */
    ArrayList<Uri> videos;
    Context context;

    public ImageVideoAdapter(Context context, ArrayList<Uri> videos) {
        super(context, 0, videos);
        this.videos = videos;
        this.context = context;
    }

    public class ViewHolder {
        CustomSquareFrameLayout root;
        ImageView mThumbnail;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Uri getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.picker_grid_video_thumbnail, null);
            holder = new ViewHolder();
            holder.root = (CustomSquareFrameLayout) convertView.findViewById(R.id.root);
            holder.mThumbnail = (ImageView) convertView.findViewById(R.id.thumbnail_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Uri video = videos.get(position);

        // A null entry starts no load, so a recycled cell keeps whatever image it last showed.
        if (video != null) {
            // Glide is given the Uri's path rather than the Uri, so each entry must wrap a plain
            // file path, which is how SelectVideo builds them with Uri.parse.
            Glide.with(context).load(video.getPath()).diskCacheStrategy(DiskCacheStrategy.NONE).
                    skipMemoryCache(true).thumbnail(0.1f).dontAnimate().centerCrop().placeholder(R.drawable.img_placeholder).
                    error(R.drawable.no_image).into(holder.mThumbnail);
        }
        return convertView;
    }

    private byte[] bitmapToByte(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }
}
