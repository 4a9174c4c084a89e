// Stand-in for the LitePal ORM (org.litepal), which no registry here serves; see the class comment.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.FluentQuery;

import java.util.List;

/**
 * Stand-in for org.litepal.LitePal (the LitePal ORM, not served by a package registry here), over
 * android.database.sqlite: one database file for the app, a table per model class (see LitePalSupport).
 */
public final class LitePal {

    private static final String DB_NAME = "litepal.db";

    private static Context sContext;
    private static SQLiteDatabase sDatabase;

    private LitePal() {
    }

    /** Called once by the Application before any other use; a new Application (process) starts afresh. */
    public static synchronized void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sDatabase != null && sDatabase.isOpen()) {
            sDatabase.close();
        }
        sDatabase = null;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (sContext == null) {
            throw new IllegalStateException("LitePal.initialize(Context) was not called");
        }
        if (sDatabase == null || !sDatabase.isOpen()) {
            sDatabase = sContext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        }
        return sDatabase;
    }

    /** conditions[0] is the where clause with ? placeholders, the rest are its arguments. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return new FluentQuery().find(modelClass);
    }
}
