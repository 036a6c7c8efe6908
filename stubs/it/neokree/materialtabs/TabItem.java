// Stand-in for the tab of the MaterialTabs library (it.neokree:materialtabs, not served).
package it.neokree.materialtabs;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the tab of the MaterialTabs library (it.neokree:materialtabs, not served): a text
 * label with its listener and its position in the strip.
 */
public class TabItem {
    private final TextView view;
    private TabSelectionListener listener;
    private int position;

    public TabItem(Context context) {
        view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setAllCaps(true);
    }

    public TabItem setText(CharSequence text) {
        view.setText(text);
        return this;
    }

    public TabItem setTabListener(TabSelectionListener listener) {
        this.listener = listener;
        return this;
    }

    public TabSelectionListener getTabListener() {
        return listener;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public TextView getView() {
        return view;
    }
}
