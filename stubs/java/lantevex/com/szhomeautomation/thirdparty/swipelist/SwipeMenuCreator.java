/*
 * Stand-in for SwipeMenuCreator of the baoyz SwipeMenuListView library (old API, copied into this
 * app's namespace): a small working replacement written from this app's calls.
 */
package lantevex.com.szhomeautomation.thirdparty.swipelist;

/**
 * Fills the menu of one list row. SwipeMenuListView calls it once for every row container it
 * creates, so each row gets its own menu items.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
