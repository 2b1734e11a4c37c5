/* Stand-in for the xUtils3 library (org.xutils): a small working replacement written from this app's calls. */
package org.xutils.ex;

public class DbException extends Exception {
    private static final long serialVersionUID = 1L;

    public DbException(Throwable throwable) {
        super(throwable);
    }
}
