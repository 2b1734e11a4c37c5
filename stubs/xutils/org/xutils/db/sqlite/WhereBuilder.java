/* Stand-in for the xUtils3 library (org.xutils): a small working replacement written from this app's calls. */
package org.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * WHERE 条件: 列名和运算符写进 SQL, 值作为 ? 参数 (文本; SQLite 按列的类型亲和性比较) 绑定.
 */
public final class WhereBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().append("", columnName, op, value);
    }

    public WhereBuilder or(String columnName, String op, Object value) {
        return append(" OR ", columnName, op, value);
    }

    /** 带 ? 占位符的条件文本. */
    public String getSql() {
        return sql.toString();
    }

    /** 与 getSql() 中 ? 一一对应的值. */
    public String[] getArgs() {
        return args.toArray(new String[0]);
    }

    private WhereBuilder append(String joiner, String columnName, String op, Object value) {
        sql.append(joiner).append(columnName).append(' ').append(op).append(" ?");
        args.add(String.valueOf(value));
        return this;
    }
}
