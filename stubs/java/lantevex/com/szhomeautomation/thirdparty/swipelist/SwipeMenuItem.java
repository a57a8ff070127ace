/*
 * Stand-in for SwipeMenuItem of the baoyz SwipeMenuListView library (old API, copied into this
 * app's namespace): a small working replacement written from this app's calls.
 */
package lantevex.com.szhomeautomation.thirdparty.swipelist;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** Description of one menu button: title, colours, size and a caller-chosen id. */
public class SwipeMenuItem {

    private final Context context;
    private int id;
    private String title;
    private int titleColor;
    private int titleSize;
    private Drawable background;
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** Title from a string resource. */
    public void setTitle(int resId) {
        title = context.getString(resId);
    }

    public void setTitleColor(int color) {
        titleColor = color;
    }

    /** Title size in sp (as TextView.setTextSize(float)). */
    public void setTitleSize(int size) {
        titleSize = size;
    }

    /** Background from a drawable or colour resource (a colour becomes a ColorDrawable). */
    @SuppressWarnings("deprecation")
    public void setBackground(int resId) {
        background = context.getResources().getDrawable(resId);
    }

    /** Button width in pixels. */
    public void setWidth(int width) {
        this.width = width;
    }

    String getTitle() {
        return title;
    }

    int getTitleColor() {
        return titleColor;
    }

    int getTitleSize() {
        return titleSize;
    }

    Drawable getBackground() {
        return background;
    }

    int getWidth() {
        return width;
    }
}
