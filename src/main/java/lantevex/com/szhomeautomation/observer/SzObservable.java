package lantevex.com.szhomeautomation.observer;

import java.util.Observable;

/**
 * Observable with a one-call notify. java.util.Observable is not Serializable, so the observer
 * list of a serialized subclass (WhiteListModel, StrategyListModel) is never written out; a
 * deserialized copy starts with no observers.
 */
public class SzObservable extends Observable {

    /**
     * Marks the object changed and hands data to every registered observer.
     */
    public void notifyObs(Object data) {
        setChanged();
        notifyObservers(data);
    }
}
