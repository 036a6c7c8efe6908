// Stand-in for the tab listener of the MaterialTabs library (it.neokree:materialtabs, not served).
package it.neokree.materialtabs;

/**
 * Stand-in for the tab listener of the MaterialTabs library (it.neokree:materialtabs, not served).
 * onTabChanged is told when the selected tab is tapped again.
 */
public interface TabSelectionListener {
    void onTabSelected(TabItem tab);

    void onTabUnselected(TabItem tab);

    void onTabChanged(TabItem tab);
}
