/** Stand-in for the SwipeMenuListView library (here in package main.java.com.baoyz.swipemenulistview): fills each row's menu. */
package main.java.com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
