// Stand-in for the SwipeMenuListView library (com.baoyz, not served on Maven Central): the menu of one row's view type,
// filled with items by a SwipeMenuCreator.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    private final int viewType;
    private final List<SwipeMenuItem> items = new ArrayList<>();

    public SwipeMenu(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() { return viewType; }

    public void addMenuItem(SwipeMenuItem item) { items.add(item); }
}
