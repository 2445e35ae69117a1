// Stand-in for the SwipeMenuListView library (com.baoyz, not served on Maven Central): one button of a row's swipe
// menu (background, width, icon, title), as the code builds it.
package com.baoyz.swipemenulistview;

import android.content.Context;

public class SwipeMenuItem {
    private final Context context;
    private int background, icon, width;
    private String title;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(int resId) { background = resId; }
    public void setWidth(int width) { this.width = width; }
    public void setIcon(int resId) { icon = resId; }
    public void setTitle(String title) { this.title = title; }
}
