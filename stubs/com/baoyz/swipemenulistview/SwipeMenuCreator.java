// Stand-in for the SwipeMenuListView library (com.baoyz, not served on Maven Central): fills a row's SwipeMenu.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
