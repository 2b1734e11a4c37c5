/* Stand-in for the SwipeMenuListView library: the creator that fills each row's menu; written from this app's calls. */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
