/* Stand-in for the xUtils3 library (org.xutils): a small working replacement written from this app's calls. */
package org.xutils.db;

import android.app.Application;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * DbManager 的实现: 直接用 SQLiteDatabase (不用 SQLiteOpenHelper, 它不接受版本 0).
 * 版本记在 PRAGMA user_version; 每次操作前与 DaoConfig 的版本比较, 不同则删掉所有实体表并记下新版本.
 * 表在第一次使用时按注解建立. 所有值都以 ? 参数绑定.
 */
public final class DbManagerImpl implements DbManager {

    private static final Map<DaoConfig, DbManagerImpl> INSTANCES = new HashMap<DaoConfig, DbManagerImpl>();

    private final DaoConfig config;
    private final Application app;
    private SQLiteDatabase database;
    private final Set<Class<?>> createdTables = new HashSet<Class<?>>();

    private DbManagerImpl(DaoConfig config, Application app) {
        this.config = config;
        this.app = app;
    }

    /** 每个 DaoConfig (在同一个 Application 下) 一个实例. */
    public static synchronized DbManager getInstance(DaoConfig config) {
        if (config == null) {
            config = new DaoConfig();
        }
        Application app = x.app();
        DbManagerImpl manager = INSTANCES.get(config);
        if (manager == null || manager.app != app) {
            manager = new DbManagerImpl(config, app);
            INSTANCES.put(config, manager);
        }
        return manager;
    }

    private SQLiteDatabase open() throws DbException {
        try {
            if (database == null || !database.isOpen()) {
                File file = config.getDbDir() != null
                        ? new File(config.getDbDir(), config.getDbName())
                        : app.getDatabasePath(config.getDbName());
                File parent = file.getAbsoluteFile().getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                database = SQLiteDatabase.openOrCreateDatabase(file, null);
                createdTables.clear();
            }
            int version = config.getDbVersion();
            if (database.getVersion() != version) {
                dropTablesAndSetVersion(version);
            }
            return database;
        } catch (SQLException e) {
            throw new DbException("cannot open database " + config, e);
        }
    }

    private void dropTablesAndSetVersion(int version) {
        List<String> tables = new ArrayList<String>();
        Cursor cursor = database.rawQuery(
                "SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE ? AND name <> ?",
                new String[]{"table", "sqlite%", "android_metadata"});
        try {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        database.beginTransaction();
        try {
            for (String table : tables) {
                database.execSQL("DROP TABLE IF EXISTS " + TableInfo.quote(table));
            }
            database.setVersion(version);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        createdTables.clear();
    }

    /** 打开数据库并保证实体表已存在. */
    private SQLiteDatabase open(TableInfo table) throws DbException {
        SQLiteDatabase db = open();
        if (!createdTables.contains(table.type)) {
            try {
                db.execSQL(table.createSql());
            } catch (SQLException e) {
                throw new DbException("cannot create table " + table.name, e);
            }
            createdTables.add(table.type);
        }
        return db;
    }

    @Override
    public synchronized void save(Object entity) throws DbException {
        TableInfo table = TableInfo.of(entity.getClass());
        SQLiteDatabase db = open(table);
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> values = new ArrayList<Object>();
        for (TableInfo.ColumnInfo c : table.columns) {
            if (c.isAutoId()) {
                continue;
            }
            if (values.size() > 0) {
                names.append(", ");
                marks.append(", ");
            }
            names.append(TableInfo.quote(c.name));
            marks.append('?');
            values.add(c.get(entity));
        }
        String sql = values.isEmpty()
                ? "INSERT INTO " + TableInfo.quote(table.name) + " DEFAULT VALUES"
                : "INSERT INTO " + TableInfo.quote(table.name) + " (" + names + ") VALUES (" + marks + ")";
        try {
            SQLiteStatement statement = db.compileStatement(sql);
            try {
                bind(statement, values.toArray());
                long rowId = statement.executeInsert();
                if (rowId == -1) {
                    throw new DbException("insert into " + table.name + " failed");
                }
                if (table.id != null && table.id.isAutoId()) {
                    table.id.setId(entity, rowId);
                }
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    @Override
    public <T> Selector<T> selector(Class<T> entityType) throws DbException {
        return new Selector<T>(this, TableInfo.of(entityType));
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        TableInfo table = TableInfo.of(entityType);
        if (table.id == null) {
            throw new DbException("no id column in " + entityType.getName());
        }
        List<Object> list = query(table, WhereBuilder.b(table.id.name, "=", idValue), "", "1");
        return list.isEmpty() ? null : (T) list.get(0);
    }

    @Override
    public synchronized void update(Object entity, String... updateColumnNames) throws DbException {
        TableInfo table = TableInfo.of(entity.getClass());
        if (table.id == null) {
            throw new DbException("no id column in " + entity.getClass().getName());
        }
        List<TableInfo.ColumnInfo> targets = new ArrayList<TableInfo.ColumnInfo>();
        if (updateColumnNames == null || updateColumnNames.length == 0) {
            for (TableInfo.ColumnInfo c : table.columns) {
                if (!c.isId) {
                    targets.add(c);
                }
            }
        } else {
            for (String name : updateColumnNames) {
                targets.add(table.column(name));
            }
        }
        if (targets.isEmpty()) {
            return;
        }
        StringBuilder sql = new StringBuilder("UPDATE ").append(TableInfo.quote(table.name)).append(" SET ");
        List<Object> values = new ArrayList<Object>();
        for (TableInfo.ColumnInfo c : targets) {
            if (!values.isEmpty()) {
                sql.append(", ");
            }
            sql.append(TableInfo.quote(c.name)).append(" = ?");
            values.add(c.get(entity));
        }
        sql.append(" WHERE ").append(TableInfo.quote(table.id.name)).append(" = ?");
        values.add(table.id.get(entity));
        execute(open(table), sql.toString(), values.toArray());
    }

    @Override
    public synchronized void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        TableInfo table = TableInfo.of(entityType);
        String sql = "DELETE FROM " + TableInfo.quote(table.name);
        Object[] args = new Object[0];
        if (whereBuilder != null) {
            sql += " WHERE " + whereBuilder.getSql();
            args = whereBuilder.getArgs();
        }
        execute(open(table), sql, args);
    }

    synchronized List<Object> query(TableInfo table, WhereBuilder where, String orderBy, String limit)
            throws DbException {
        SQLiteDatabase db = open(table);
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(TableInfo.quote(table.name));
        String[] args = new String[0];
        if (where != null) {
            sql.append(" WHERE ").append(where.getSql());
            Object[] values = where.getArgs();
            args = new String[values.length];
            for (int i = 0; i < values.length; i++) {
                args[i] = toText(values[i]);
            }
        }
        if (orderBy != null && orderBy.length() > 0) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit != null) {
            sql.append(" LIMIT ").append(Integer.parseInt(limit));
        }
        List<Object> result = new ArrayList<Object>();
        try {
            Cursor cursor = db.rawQuery(sql.toString(), args);
            try {
                while (cursor.moveToNext()) {
                    result.add(table.newEntity(cursor));
                }
            } finally {
                cursor.close();
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
        return result;
    }

    private static void execute(SQLiteDatabase db, String sql, Object[] args) throws DbException {
        try {
            SQLiteStatement statement = db.compileStatement(sql);
            try {
                bind(statement, args);
                statement.executeUpdateDelete();
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** 按值的类型绑定到 ? 参数 (从 1 开始). */
    private static void bind(SQLiteStatement statement, Object[] values) {
        for (int i = 0; i < values.length; i++) {
            Object v = values[i];
            int index = i + 1;
            if (v == null) {
                statement.bindNull(index);
            } else if (v instanceof Boolean) {
                statement.bindLong(index, ((Boolean) v) ? 1 : 0);
            } else if (v instanceof Float || v instanceof Double) {
                statement.bindDouble(index, ((Number) v).doubleValue());
            } else if (v instanceof Number) {
                statement.bindLong(index, ((Number) v).longValue());
            } else if (v instanceof byte[]) {
                statement.bindBlob(index, (byte[]) v);
            } else {
                statement.bindString(index, v.toString());
            }
        }
    }

    /** 查询参数只能是文本; SQLite 按列的类型亲和性比较. */
    private static String toText(Object v) {
        if (v instanceof Boolean) {
            return ((Boolean) v) ? "1" : "0";
        }
        return String.valueOf(v);
    }
}
