// Stand-in for the tab strip of the MaterialTabs library (it.neokree:materialtabs, not served).
package it.neokree.materialtabs;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the tab strip of the MaterialTabs library (it.neokree:materialtabs, not served):
 * a row of equal text tabs. A tap selects a tab and tells the listeners; setSelectedNavigationItem
 * only moves the highlight.
 */
public class MaterialTabHost extends LinearLayout {
    private final List<TabItem> tabs = new ArrayList<>();
    private int selected = -1;

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Makes a new tab, not yet in the strip. */
    public TabItem newTab() {
        return new TabItem(getContext());
    }

    /** Adds a tab at the end of the strip; the first one added is highlighted. */
    public void addTab(TabItem tab) {
        tab.setPosition(tabs.size());
        tabs.add(tab);
        tab.getView().setTextColor(Color.WHITE);
        tab.getView().setOnClickListener(v -> onTabClicked(tab));
        addView(tab.getView(), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        setSelectedNavigationItem(selected < 0 ? 0 : selected);
    }

    public void setSelectedNavigationItem(int position) {
        if (position < 0 || position >= tabs.size())
            return;
        selected = position;
        for (TabItem tab : tabs)
            tab.getView().setAlpha(tab.getPosition() == position ? 1f : 0.6f);
    }

    private void onTabClicked(TabItem tab) {
        if (tab.getPosition() == selected) {
            if (tab.getTabListener() != null)
                tab.getTabListener().onTabChanged(tab);
            return;
        }
        TabItem old = selected >= 0 ? tabs.get(selected) : null;
        setSelectedNavigationItem(tab.getPosition());
        if (old != null && old.getTabListener() != null)
            old.getTabListener().onTabUnselected(old);
        if (tab.getTabListener() != null)
            tab.getTabListener().onTabSelected(tab);
    }
}
