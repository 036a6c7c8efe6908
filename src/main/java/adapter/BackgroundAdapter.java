/*
 * Feeds a grid with square image cells, one per drawable resource id in the given array. The
 * position doubles as the item id, and the array's own Integer is the item.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalsarix.videowatermark.R;

/**
 * Grid cells showing the drawables of AppResources.backgrounds or AppResources.TEXTURES.
 */
public class BackgroundAdapter extends BaseAdapter {

    private final Context context;
    private final Integer[] drawableIds;

    public BackgroundAdapter(Context context, Integer[] drawableIds) {
        this.context = context;
        this.drawableIds = drawableIds;
    }

    @Override
    public int getCount() {
        return drawableIds.length;
    }

    @Override
    public Object getItem(int position) {
        return drawableIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell already has its size and scale type, so only a null convertView gets the
        // square cell-size layout and FIT_XY. Every call then sets the drawable of this position.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            int size = context.getResources().getDimensionPixelSize(R.dimen.background_cell_size);
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        imageView.setImageResource(drawableIds[position]);
        return imageView;
    }
}
