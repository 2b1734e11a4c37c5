/* Stand-in for the xUtils3 library (org.xutils): a small working replacement written from this app's calls. */
package org.xutils;

import org.xutils.db.Selector;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * 数据库: 基于 android.database.sqlite 的小型实体存取 (实体用 @Table / @Column 注解).
 */
public interface DbManager {

    /** 插入; 自增 id 写回实体. */
    void save(Object entity) throws DbException;

    <T> Selector<T> selector(Class<T> entityType) throws DbException;

    <T> T findById(Class<T> entityType, Object idValue) throws DbException;

    /** 按 id 更新给出的列. */
    void update(Object entity, String... updateColumnNames) throws DbException;

    void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException;

    /**
     * 数据库配置: 文件名, 版本. 版本与文件里记录的不同时, 打开时删除实体表并记下新版本.
     */
    class DaoConfig {
        private String dbName;
        private int dbVersion;

        public DaoConfig setDbName(String dbName) {
            this.dbName = dbName;
            return this;
        }

        public DaoConfig setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
            return this;
        }

        public String getDbName() {
            return dbName;
        }

        public int getDbVersion() {
            return dbVersion;
        }
    }
}
