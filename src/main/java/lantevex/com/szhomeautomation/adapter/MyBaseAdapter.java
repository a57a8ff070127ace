/*
 * Holds a growing list of untyped items for subclasses to render. getView here returns the
 * recycled view unchanged, so a subclass overrides it to build rows. The list-adding methods
 * append rather than replace, and they differ only in element type and in whether empty input
 * still triggers a redraw. Only clear() empties the list, and it always notifies.
 */
package lantevex.com.szhomeautomation.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import lantevex.com.szhomeautomation.model.device.AbsDevice;

/**
 * 添加List的适配器
 *
 */
public class MyBaseAdapter extends BaseAdapter {

    protected Context mContext;
    /**
     * Items of any type; getItem returns Object, so callers cast back to the type they stored.
     */
    protected ArrayList<Object> alObjects = new ArrayList<Object>();
    protected String id;
    protected int location = 0;
    protected Boolean isShow = false;

    public MyBaseAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return alObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return alObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Passes back the recycled view as given; subclasses override this to inflate and bind
        // their rows.
        return convertView;
    }

    public ListAdapter setList(ArrayList<? extends Object> alObjects, boolean notify) {
        // Appends to the current items instead of replacing them; with notify false, the caller
        // must call notifyDataSetChanged later to redraw.
        this.alObjects.addAll(alObjects);
        if (notify) {
            notifyDataSetChanged();
        }
        return null;
    }

    /**
     * @return the alObjects
     */
    public ArrayList<Object> getList() {
        // Returns the live backing list, so changes made through it alter the adapter's items
        // without any notification.
        return alObjects;
    }

    public void addObject(Object object) {
        // Adds without notifying, so a batch of adds needs one notifyDataSetChanged afterwards.
        this.alObjects.add(object);
    }

    /**
     * Appends to the current items; null or empty input returns at once without notifying, even
     * when notify is true.
     */
    public void setList(List<? extends Object> alObjects, boolean notify) {
        if (null == alObjects || alObjects.size() <= 0) {
            return;
        }
        this.alObjects.addAll(alObjects);
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike setList, an empty or null input still notifies when notify is true, so a cleared list
     * can be redrawn.
     */
    public void setLocalList(List<? extends AbsDevice> alObjects, boolean notify) {
        if (null == alObjects || alObjects.size() <= 0) {
            if (notify) {
                notifyDataSetChanged();
            }
            return;
        }
        this.alObjects.addAll(alObjects);
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Same as setList but for strings: null or empty input returns at once without notifying.
     */
    public void setStringList(List<String> alObjects, boolean notify) {
        if (null == alObjects || alObjects.size() <= 0) {
            return;
        }
        this.alObjects.addAll(alObjects);
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void clear() {
        this.alObjects.clear();
        // Always notifies, so an emptied list is redrawn.
        notifyDataSetChanged();
    }

    public ArrayList<Object> getAlObjects() {
        return alObjects;
    }

    public void setAlObjects(ArrayList<Object> alObjects) {
        // Replaces the backing list by reference without notifying, so later appends go into the
        // list passed here.
        this.alObjects = alObjects;
    }

    public int getSize() {
        return alObjects.size();
    }
}
