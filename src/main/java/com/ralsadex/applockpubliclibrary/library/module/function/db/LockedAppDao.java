/*
 * Opens applock.db through SQLiteOpenHelper, which creates the locked_app table on first use, and
 * offers insert, delete and a read of all package names. The database opens lazily on the first
 * call, on the calling thread.
 */
package com.ralsadex.applockpubliclibrary.library.module.function.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralsadex.applockpubliclibrary.library.module.function.db.entity.AppInfo;

import java.util.HashSet;
import java.util.Set;

/** The locked apps, one row a package, in SQLite. */
public class LockedAppDao {

    private final SQLiteOpenHelper helper;

    public LockedAppDao(Context context) {
        helper = new SQLiteOpenHelper(context, "applock.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // package_name is the primary key, so each package can be stored at most once.
                db.execSQL("CREATE TABLE locked_app (package_name TEXT PRIMARY KEY, name TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void insert(AppInfo app) {
        ContentValues values = new ContentValues();
        values.put("package_name", app.getPackageName());
        values.put("name", app.getName());
        // CONFLICT_REPLACE turns a repeat insert of a package into an update of its name rather
        // than an error.
        helper.getWritableDatabase().insertWithOnConflict("locked_app", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(String packageName) {
        // Deleting a package that isn't stored removes no rows and raises no error.
        helper.getWritableDatabase().delete("locked_app", "package_name = ?", new String[]{packageName});
    }

    public Set<String> getLockedPackages() {
        Set<String> packages = new HashSet<>();
        // Try-with-resources closes the cursor even if reading fails; column 0 is package_name,
        // the only column requested.
        try (Cursor cursor = helper.getReadableDatabase().query("locked_app", new String[]{"package_name"},
                null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                packages.add(cursor.getString(0));
            }
        }
        return packages;
    }
}
