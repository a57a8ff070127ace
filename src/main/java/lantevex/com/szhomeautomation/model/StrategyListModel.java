/*
 * Keeps a list of Strategy objects matched by getId and passes the list to notifyObs after each
 * change. add either replaces the entry with the same id through update or appends, so each
 * successful call sends one notification. Removal is by id. setStrategyList refills the same list
 * object instead of swapping in a new one.
 */
package lantevex.com.szhomeautomation.model;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import lantevex.com.szhomeautomation.observer.SzObservable;

public class StrategyListModel extends SzObservable implements Serializable
{


    /**
     * Returns 0 if the list reference is null.
     */
    int size()
    {
        return this.strategyList == null ? 0 : this.strategyList.size();
    }

    private List<Strategy> strategyList;

    public StrategyListModel()
    {
        strategyList = new LinkedList<>();
    }

    /**
     * Null is ignored with no notification; because the lock is re-entrant, the call to update
     * runs under the same lock.
     */
    synchronized void add(Strategy strategy)
    {
        if (strategy != null)
        {
            if (!update(strategy))
            {
                this.strategyList.add(strategy);
                this.notifyObs(this.strategyList);
            }
        }
    }

    /**
     * Replaces only the first entry whose id matches and returns true; false means nothing was
     * changed or notified.
     */
    synchronized boolean update(Strategy strategy)
    {
        if (strategy != null)
        {
            for (int i = 0; i < strategyList.size(); i++)
            {
                Strategy existing = this.strategyList.get(i);
                if (strategy.getId() == existing.getId())
                {
                    strategyList.set(i, strategy);
                    this.notifyObs(this.strategyList);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Out-of-range positions, including negatives, give null instead of an exception.
     */
    Strategy get(int position)
    {
        return (position >= 0 && position < this.strategyList.size()) ? this.strategyList.get(position) : null;
    }

    List<Strategy> getStrategyList()
    {
        return strategyList;
    }

    /**
     * 设置策略列表
     */
    synchronized void setStrategyList(List<Strategy> newList)
    {
        // The existing list is cleared and refilled, so a reference from getStrategyList stays
        // current; a null argument leaves the list empty and still notifies.
        this.strategyList.clear();
        if (newList != null)
            this.strategyList.addAll(newList);
        this.notifyObs(this.strategyList);
    }

    /**
     * Ids of 0 or below return false without searching the list.
     */
    boolean remove(Strategy strategy)
    {
        boolean ok = false;
        if (strategy != null && strategy.getId() > 0)
        {
            ok = this.remove(strategy.getId());
        }
        return ok;
    }

    /**
     * Removes only the first entry with that id, notifies, and stops.
     */
    synchronized boolean remove(int strategyId)
    {
        boolean ok = false;

        for (int i = 0; i < strategyList.size(); i++)
        {
            if (strategyList.get(i).getId() == strategyId)
            {
                strategyList.remove(i);
                ok = true;
                this.notifyObs(this.strategyList);
                break;
            }
        }

        return ok;
    }

    synchronized void clear()
    {
        this.strategyList.clear();
        this.notifyObs(this.strategyList);
    }

}
