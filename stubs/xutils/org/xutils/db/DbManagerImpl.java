/* Stand-in for the xUtils3 library (org.xutils): a small working replacement written from this app's calls. */
package org.xutils.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.xutils.DbManager;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * DbManager 的实现: 直接用 SQLiteDatabase (不用 SQLiteOpenHelper, 它不接受版本 0).
 * 版本记在 PRAGMA user_version; 每次操作前与 DaoConfig 的版本比较, 不同则删掉实体表并记下新版本.
 * 表在使用时按注解建立: 主键为 int 自增, 其余列以文本存取 (值一律作为 ? 参数绑定).
 */
public final class DbManagerImpl implements DbManager {

    private static DbManagerImpl instance;

    private final DaoConfig config;
    private SQLiteDatabase database;

    private DbManagerImpl(DaoConfig config) {
        this.config = config;
    }

    /** 每个 DaoConfig 一个实例 (应用每次启动新建 DaoConfig). */
    public static DbManager getInstance(DaoConfig config) {
        // Keeps a single instance and replaces it whenever a different DaoConfig object arrives;
        // xUtils3 keeps one manager for each config.
        if (instance == null || instance.config != config) {
            instance = new DbManagerImpl(config);
        }
        return instance;
    }

    /** 打开数据库, 版本不同则删表并记下新版本, 再保证实体表存在. */
    private SQLiteDatabase open(Class<?> type) {
        if (database == null) {
            File file = x.app().getDatabasePath(config.getDbName());
            file.getParentFile().mkdirs();
            database = SQLiteDatabase.openOrCreateDatabase(file, null);
        }
        String table = table(type);
        // On a version change only this entity's table is dropped before the new version is
        // recorded, so other entities' tables keep their old layout; xUtils3 without an upgrade
        // listener drops every table.
        if (database.getVersion() != config.getDbVersion()) {
            database.execSQL("DROP TABLE IF EXISTS " + table);
            database.setVersion(config.getDbVersion());
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
        for (Field f : columns(type)) {
            sql.append(name(f)).append(isId(f) ? " INTEGER PRIMARY KEY AUTOINCREMENT, " : " TEXT, ");
        }
        sql.setLength(sql.length() - 2);
        database.execSQL(sql.append(')').toString());
        return database;
    }

    @Override
    public void save(Object entity) throws DbException {
        Class<?> type = entity.getClass();
        ContentValues values = new ContentValues();
        Field id = null;
        for (Field f : columns(type)) {
            if (isId(f)) {
                id = f;
            } else {
                values.put(name(f), text(f, entity));
            }
        }
        // An insert failure escapes as Android's SQLException instead of being wrapped in
        // DbException as xUtils3 does.
        long rowId = open(type).insertOrThrow(table(type), null, values);
        try {
            id.set(entity, (int) rowId);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    @Override
    public <T> Selector<T> selector(Class<T> entityType) throws DbException {
        return new Selector<T>(this, entityType);
    }

    @Override
    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        List<T> list = query(entityType, WhereBuilder.b(name(id(entityType)), "=", idValue), null);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public void update(Object entity, String... updateColumnNames) throws DbException {
        Class<?> type = entity.getClass();
        ContentValues values = new ContentValues();
        for (Field f : columns(type)) {
            if (Arrays.asList(updateColumnNames).contains(name(f))) {
                values.put(name(f), text(f, entity));
            }
        }
        Field id = id(type);
        open(type).update(table(type), values, name(id) + " = ?", new String[]{text(id, entity)});
    }

    @Override
    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        open(entityType).delete(table(entityType), whereBuilder.getSql(), whereBuilder.getArgs());
    }

    <T> List<T> query(Class<T> type, WhereBuilder where, String orderBy) throws DbException {
        Cursor cursor = open(type).query(table(type), null, where.getSql(), where.getArgs(), null, null, orderBy);
        List<T> result = new ArrayList<T>();
        try {
            while (cursor.moveToNext()) {
                T entity = type.getDeclaredConstructor().newInstance();
                for (Field f : columns(type)) {
                    int index = cursor.getColumnIndex(name(f));
                    // Only int and String fields are filled; other field types fail here, whereas
                    // xUtils3 converts many column types.
                    f.set(entity, f.getType() == int.class ? cursor.getInt(index) : cursor.getString(index));
                }
                result.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    private static String table(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }

    /** 带 @Column 的字段 (本应用的实体: int 主键与 String 列). */
    private static List<Field> columns(Class<?> type) {
        List<Field> columns = new ArrayList<Field>();
        for (Field f : type.getDeclaredFields()) {
            if (f.isAnnotationPresent(Column.class)) {
                f.setAccessible(true);
                columns.add(f);
            }
        }
        return columns;
    }

    private static Field id(Class<?> type) {
        for (Field f : columns(type)) {
            if (isId(f)) {
                return f;
            }
        }
        return null;
    }

    private static String name(Field f) {
        return f.getAnnotation(Column.class).name();
    }

    private static boolean isId(Field f) {
        return f.getAnnotation(Column.class).isId();
    }

    private static String text(Field f, Object entity) throws DbException {
        try {
            Object value = f.get(entity);
            return value == null ? null : value.toString();
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }
}
