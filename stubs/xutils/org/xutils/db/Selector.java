/* Stand-in for the xUtils3 library (org.xutils): a small working replacement written from this app's calls. */
package org.xutils.db;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询: selector(Class).where(...).or(...).orderBy(...).findAll().
 */
public final class Selector<T> {

    private final DbManagerImpl db;
    private final TableInfo table;
    private WhereBuilder where;
    private final List<String> orderBy = new ArrayList<String>();

    Selector(DbManagerImpl db, TableInfo table) {
        this.db = db;
        this.table = table;
    }

    public Selector<T> where(String columnName, String op, Object value) {
        where = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector<T> and(String columnName, String op, Object value) {
        if (where == null) {
            return where(columnName, op, value);
        }
        where.and(columnName, op, value);
        return this;
    }

    public Selector<T> or(String columnName, String op, Object value) {
        if (where == null) {
            return where(columnName, op, value);
        }
        where.or(columnName, op, value);
        return this;
    }

    public Selector<T> orderBy(String columnName, boolean desc) {
        orderBy.add(TableInfo.quote(columnName) + (desc ? " DESC" : " ASC"));
        return this;
    }

    /** 没有记录时返回空列表. */
    @SuppressWarnings("unchecked")
    public List<T> findAll() throws DbException {
        StringBuilder order = new StringBuilder();
        for (String o : orderBy) {
            order.append(order.length() == 0 ? "" : ", ").append(o);
        }
        return (List<T>) db.query(table, where, order.toString(), null);
    }
}
