/*
 * Backs a list of video folders from a map of folder name to video Uris. names keeps the map's
 * keys in insertion order so that positions index both, and getItem hands out a folder's whole Uri
 * list.
 */
package com.dalsarix.videowatermark.custom_gallery;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalsarix.videowatermark.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Rows of video folders: the first video's thumbnail, the folder name and its video count. An
 * item is the folder's list of video Uris.
 */
public class FolderAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> names;
    private final LinkedHashMap<String, List<Uri>> folders;

    public FolderAdapter(Context context, LinkedHashMap<String, List<Uri>> folders) {
        this.context = context;
        this.folders = folders;
        // A snapshot: keys added to the map later are not shown, while changes to a listed
        // folder's Uri list are.
        this.names = new ArrayList<>(folders.keySet());
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(names.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView is inflated; recycled rows have every field rewritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.picker_folder_row, parent, false);
        }
        List<Uri> videos = folders.get(names.get(position));
        ((TextView) convertView.findViewById(R.id.folder_name)).setText(names.get(position));
        ((TextView) convertView.findViewById(R.id.folder_count)).setText(String.valueOf(videos.size()));
        ImageView thumbnail = convertView.findViewById(R.id.folder_thumbnail);
        // The thumbnail is loaded from the path of the folder's first Uri. A placeholder shows
        // while Glide loads, and no_image shows if the load fails.
        Glide.with(context).load(videos.get(0).getPath()).centerCrop().placeholder(R.drawable.img_placeholder)
                .error(R.drawable.no_image).into(thumbnail);
        return convertView;
    }
}
