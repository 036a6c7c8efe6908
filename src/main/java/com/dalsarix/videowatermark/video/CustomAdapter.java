/*
 * Supplies rows for a spinner-style list from two parallel arrays, an image resource id and a
 * label per position. Both getView and getDropDownView inflate the custom_spinner layout and keep
 * its two child views in a ViewHolder stored as the view's tag, so recycled rows skip the lookups.
 * The closed view shows only the label, in white, with the icon hidden. Each drop-down row shows
 * the icon tinted with the accent colour and a black label. The row count comes from images alone,
 * so transitions must be at least as long.
 */
package com.dalsarix.videowatermark.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsarix.videowatermark.R;

public class CustomAdapter extends BaseAdapter {

    Context context;
    int[] images;
    String[] transitions;
    LayoutInflater inflater;

    public CustomAdapter(Context applicationContext, int[] images, String[] transitions) {
        this.context = applicationContext;
        this.images = images;
        this.transitions = transitions;
        inflater = LayoutInflater.from(context);
    }

    public class ViewHolder {
        ImageView icon;
        TextView names;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed and every row reports id 0, so callers must identify a choice
        // by its position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflating with a null parent means the layout's root gets no layout params from the
            // XML; the list's defaults apply instead.
            convertView = inflater.inflate(R.layout.custom_spinner, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.imageView);
            holder.names = (TextView) convertView.findViewById(R.id.textView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.icon.setImageResource(images[position]);
        holder.icon.setColorFilter(context.getResources().getColor(R.color.colorAccent));
        holder.names.setText(transitions[position]);
        holder.names.setTextColor(context.getResources().getColor(R.color.black));
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.custom_spinner, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.imageView);
            holder.names = (TextView) convertView.findViewById(R.id.textView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.icon.setVisibility(View.GONE);
        holder.names.setText(transitions[position]);
        holder.names.setTextColor(context.getResources().getColor(R.color.white));
        return convertView;
    }
}
