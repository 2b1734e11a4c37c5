/* Stand-in for the xUtils3 library (org.xutils): a small working replacement written from this app's calls. */
package org.xutils;

import android.app.Application;

import org.xutils.common.TaskController;
import org.xutils.db.DbManagerImpl;
import org.xutils.http.HttpManagerImpl;
import org.xutils.image.ImageManagerImpl;

/**
 * 入口: x.Ext.init(app) 之后使用 x.http() / x.image() / x.task() / x.getDb(config).
 */
public final class x {

    private x() {
    }

    public static Application app() {
        return Ext.app;
    }

    public static TaskController task() {
        return TaskController.getInstance();
    }

    public static HttpManager http() {
        return HttpManagerImpl.getInstance();
    }

    public static ImageManager image() {
        return ImageManagerImpl.getInstance();
    }

    public static DbManager getDb(DbManager.DaoConfig daoConfig) {
        return DbManagerImpl.getInstance(daoConfig);
    }

    public static class Ext {
        private static volatile Application app;

        private Ext() {
        }

        public static void init(Application app) {
            Ext.app = app;
        }
    }
}
