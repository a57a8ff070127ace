/*
 * Stand-in for org.litepal.crud.ClusterQuery of the LitePal ORM (1.x): a small working
 * replacement written from this app's calls.
 */
package org.litepal.crud;

import java.util.List;

/** A query built by DataSupport.where(...): an optional order, then find. */
public class ClusterQuery {

    private final String[] conditions;
    private String orderBy;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    /** SQL ORDER BY text, e.g. "mac desc". */
    public ClusterQuery order(String column) {
        orderBy = column;
        return this;
    }

    /** Rows of the class's table matching the where clause, as new objects of that class. */
    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, conditions, orderBy);
    }
}
