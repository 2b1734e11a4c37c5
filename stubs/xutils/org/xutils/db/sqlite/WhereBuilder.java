/* Stand-in for the xUtils3 library (org.xutils): a small working replacement written from this app's calls. */
package org.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * WHERE 条件: 列名和运算符写进 SQL, 值一律作为 ? 参数绑定.
 */
public final class WhereBuilder {

    private static final List<String> OPERATORS = Arrays.asList(
            "=", "==", "!=", "<>", "<", "<=", ">", ">=", "LIKE", "NOT LIKE", "IS", "IS NOT");

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().append(null, columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        return append("AND", columnName, op, value);
    }

    public WhereBuilder or(String columnName, String op, Object value) {
        return append("OR", columnName, op, value);
    }

    /** 带 ? 占位符的条件文本. */
    public String getSql() {
        return sql.toString();
    }

    /** 与 getSql() 中 ? 一一对应的值. */
    public Object[] getArgs() {
        return args.toArray();
    }

    @Override
    public String toString() {
        return sql + " " + args;
    }

    private WhereBuilder append(String joiner, String columnName, String op, Object value) {
        String operator = op == null ? "" : op.trim().toUpperCase(Locale.US);
        if (!OPERATORS.contains(operator)) {
            throw new IllegalArgumentException("unsupported operator: " + op);
        }
        if (sql.length() > 0) {
            sql.append(' ').append(joiner).append(' ');
        }
        sql.append('"').append(columnName.replace("\"", "\"\"")).append('"');
        if (value == null && (operator.equals("=") || operator.equals("==") || operator.equals("IS"))) {
            sql.append(" IS NULL");
        } else if (value == null && (operator.equals("!=") || operator.equals("<>") || operator.equals("IS NOT"))) {
            sql.append(" IS NOT NULL");
        } else {
            sql.append(' ').append(operator).append(" ?");
            args.add(value);
        }
        return this;
    }
}
