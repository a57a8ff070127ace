/*
 * Stand-in for org.litepal.LitePal of the LitePal ORM (1.x): a small working replacement written
 * from this app's calls. It keeps the one SQLite database the stand-in DataSupport stores in.
 */
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Call initialize(context) once at start-up (from the Application). The database file is
 * "litepal.db" in the app's database directory; tables are made by DataSupport from the entity
 * classes when first used, so no assets/litepal.xml is read.
 */
public class LitePal {

    private static final String DATABASE_NAME = "litepal.db";

    private static SQLiteOpenHelper helper;

    private LitePal() {
    }

    public static synchronized void initialize(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (helper != null) {
            helper.close();
        }
        helper = new SQLiteOpenHelper(appContext, DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** The open database (opened again if it was closed). */
    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            throw new IllegalStateException("LitePal.initialize(context) has not been called");
        }
        return helper.getWritableDatabase();
    }
}
