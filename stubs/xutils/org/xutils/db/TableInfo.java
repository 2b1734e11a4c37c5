/* Stand-in for the xUtils3 library (org.xutils): a small working replacement written from this app's calls. */
package org.xutils.db;

import android.database.Cursor;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.ex.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 实体类的表结构: 由 @Table 与各字段的 @Column 读出.
 */
final class TableInfo {

    private static final Map<Class<?>, TableInfo> CACHE = new ConcurrentHashMap<Class<?>, TableInfo>();

    final Class<?> type;
    final String name;
    final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    ColumnInfo id;

    private TableInfo(Class<?> type) throws DbException {
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        this.name = table != null ? table.name() : type.getSimpleName();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                ColumnInfo info = new ColumnInfo(field, column);
                columns.add(info);
                if (info.isId) {
                    id = info;
                }
            }
        }
        if (columns.isEmpty()) {
            throw new DbException("no @Column field in " + type.getName());
        }
    }

    static TableInfo of(Class<?> type) throws DbException {
        TableInfo info = CACHE.get(type);
        if (info == null) {
            info = new TableInfo(type);
            CACHE.put(type, info);
        }
        return info;
    }

    ColumnInfo column(String columnName) throws DbException {
        for (ColumnInfo c : columns) {
            if (c.name.equals(columnName)) {
                return c;
            }
        }
        throw new DbException("no column " + columnName + " in table " + name);
    }

    String createSql() {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name)).append(" (");
        for (int i = 0; i < columns.size(); i++) {
            ColumnInfo c = columns.get(i);
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(quote(c.name)).append(' ').append(c.sqlType);
            if (c.isId) {
                sb.append(c.isAutoId() ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        return sb.append(')').toString();
    }

    Object newEntity(Cursor cursor) throws DbException {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object entity = constructor.newInstance();
            for (ColumnInfo c : columns) {
                int index = cursor.getColumnIndex(c.name);
                if (index >= 0) {
                    c.setFromCursor(entity, cursor, index);
                }
            }
            return entity;
        } catch (Exception e) {
            throw new DbException("cannot create " + type.getName(), e);
        }
    }

    static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    static final class ColumnInfo {
        final Field field;
        final String name;
        final boolean isId;
        final boolean autoGen;
        final String sqlType;

        ColumnInfo(Field field, Column column) throws DbException {
            this.field = field;
            this.name = column.name();
            this.isId = column.isId();
            this.autoGen = column.autoGen();
            this.sqlType = sqlType(field.getType());
            field.setAccessible(true);
        }

        private static String sqlType(Class<?> t) throws DbException {
            if (t == String.class) {
                return "TEXT";
            }
            if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                    || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                    || t == boolean.class || t == Boolean.class) {
                return "INTEGER";
            }
            if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
                return "REAL";
            }
            if (t == byte[].class) {
                return "BLOB";
            }
            throw new DbException("unsupported column type " + t.getName());
        }

        boolean isAutoId() {
            return isId && autoGen && "INTEGER".equals(sqlType);
        }

        Object get(Object entity) throws DbException {
            try {
                return field.get(entity);
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        void setId(Object entity, long rowId) throws DbException {
            Class<?> t = field.getType();
            try {
                if (t == int.class || t == Integer.class) {
                    field.set(entity, (int) rowId);
                } else if (t == long.class || t == Long.class) {
                    field.set(entity, rowId);
                } else if (t == short.class || t == Short.class) {
                    field.set(entity, (short) rowId);
                } else if (t == byte.class || t == Byte.class) {
                    field.set(entity, (byte) rowId);
                }
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        void setFromCursor(Object entity, Cursor cursor, int index) throws IllegalAccessException {
            Class<?> t = field.getType();
            if (cursor.isNull(index)) {
                if (!t.isPrimitive()) {
                    field.set(entity, null);
                }
                return;
            }
            Object value;
            if (t == String.class) {
                value = cursor.getString(index);
            } else if (t == int.class || t == Integer.class) {
                value = cursor.getInt(index);
            } else if (t == long.class || t == Long.class) {
                value = cursor.getLong(index);
            } else if (t == short.class || t == Short.class) {
                value = cursor.getShort(index);
            } else if (t == byte.class || t == Byte.class) {
                value = (byte) cursor.getInt(index);
            } else if (t == boolean.class || t == Boolean.class) {
                value = cursor.getInt(index) != 0;
            } else if (t == float.class || t == Float.class) {
                value = cursor.getFloat(index);
            } else if (t == double.class || t == Double.class) {
                value = cursor.getDouble(index);
            } else {
                value = cursor.getBlob(index);
            }
            field.set(entity, value);
        }
    }
}
