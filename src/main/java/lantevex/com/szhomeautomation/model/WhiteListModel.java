/*
 * Keeps an ordered list of id strings without duplicates and notifies observers after each change,
 * passing the live list itself rather than a copy.
 */
package lantevex.com.szhomeautomation.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lantevex.com.szhomeautomation.observer.SzObservable;

public class WhiteListModel extends SzObservable implements Serializable {

    private List<String> whiteList = new ArrayList<>();

    int size() {
        return whiteList.size();
    }

    void remove(String id) {
        // Only the first matching entry is removed, and observers are notified even when nothing
        // was removed.
        whiteList.remove(id);
        notifyObs(whiteList);
    }

    void add(String id) {
        // A duplicate id is dropped silently and triggers no notification.
        if (!exists(id)) {
            whiteList.add(id);
            notifyObs(whiteList);
        }
    }

    void setWhiteList(List<String> whiteList) {
        // Refills the existing list in place, so a reference obtained earlier from getWhiteList or
        // from a notification stays current.
        this.whiteList.clear();
        this.whiteList.addAll(whiteList);
        notifyObs(this.whiteList);
    }

    List<String> getWhiteList() {
        return whiteList;
    }

    void clear() {
        this.whiteList.clear();
        notifyObs(this.whiteList);
    }

    boolean exists(String id) {
        for (String item : whiteList) {
            if (item.equals(id)) {
                return true;
            }
        }
        return false;
    }
}
