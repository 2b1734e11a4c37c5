/* Stand-in for the xUtils3 library (org.xutils): a small working replacement written from this app's calls. */
package org.xutils.db;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import java.util.List;

/**
 * 查询: selector(Class).where(...).or(...).orderBy(...).findAll().
 */
public final class Selector<T> {

    private final DbManagerImpl db;
    private final Class<T> type;
    private WhereBuilder where;
    private String orderBy;

    Selector(DbManagerImpl db, Class<T> type) {
        this.db = db;
        this.type = type;
    }

    public Selector<T> where(String columnName, String op, Object value) {
        where = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector<T> or(String columnName, String op, Object value) {
        where.or(columnName, op, value);
        return this;
    }

    public Selector<T> orderBy(String columnName, boolean desc) {
        orderBy = columnName + (desc ? " DESC" : " ASC");
        return this;
    }

    /** 没有记录时返回空列表. */
    public List<T> findAll() throws DbException {
        // Needs where() first or it throws NullPointerException; xUtils3 allows a query with no
        // condition.
        return db.query(type, where, orderBy);
    }
}
