/*
 * A SQLiteDatabase cursor factory that forwards every newCursor call, with all four arguments, to
 * one of two static FrameworkSQLiteDatabase methods, passing along the stored object.
 */
package androidx.sqlite.db.framework;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import androidx.sqlite.db.SupportSQLiteQuery;

import functions.QuadArgAction;

public final class a_2 implements SQLiteDatabase.CursorFactory {
    public final int a;
    public final Object b;

    /**
     * Only 0 casts obj to SupportSQLiteQuery; any other value casts it to QuadArgAction, so an obj
     * of the wrong type throws ClassCastException at cursor creation, not here.
     */
    public a_2(Object obj, int i) {
        this.a = i;
        this.b = obj;
    }

    @Override
    public final Cursor newCursor(SQLiteDatabase database, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
        // the id picks which kind of delegate this factory forwards to
        switch (this.a) {
            case 0:
                return FrameworkSQLiteDatabase.a((SupportSQLiteQuery) this.b, database, driver, editTable, query);
            default:
                return FrameworkSQLiteDatabase.b((QuadArgAction) this.b, database, driver, editTable, query);
        }
    }
}
