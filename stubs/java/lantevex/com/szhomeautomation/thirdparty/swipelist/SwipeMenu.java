/*
 * Stand-in for SwipeMenu of the baoyz SwipeMenuListView library (old API, copied into this app's
 * namespace): a small working replacement written from this app's calls.
 */
package lantevex.com.szhomeautomation.thirdparty.swipelist;

import java.util.ArrayList;
import java.util.List;

/** The items of one row's menu, in the order they were added (left to right). */
public class SwipeMenu {

    private final List<SwipeMenuItem> items = new ArrayList<>();

    SwipeMenu() {
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    /** The item at {@code index}, the 0-based position in the order of addMenuItem calls. */
    public SwipeMenuItem getMenuItem(int index) {
        return items.get(index);
    }

    List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
