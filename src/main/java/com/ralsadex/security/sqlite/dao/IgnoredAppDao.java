/*
 * Wraps one table in an app-private SQLite database keyed by package name, so setting keys and app
 * packages share one key space. values() maps an AppInfoBean to a row and query() maps rows back;
 * both list every column, so a new field must be added to the table, values() and query()
 * together. Each read or write opens the database through the helper, which creates the table on
 * first use.
 */
package com.ralsadex.security.sqlite.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import bean.AppInfoBean;

/** The scan's findings and ignored settings, one row a package or setting key, in SQLite. */
public class IgnoredAppDao {

    private static final String TABLE = "ignored_app";
    private final SQLiteOpenHelper helper;

    public IgnoredAppDao(Context context) {
        // The application context keeps the helper from holding an activity. With version 1 and an
        // empty onUpgrade, an existing database keeps its table as first created.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "security.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // package_name is the primary key, giving one row per package or setting key;
                // booleans are stored as 0 or 1 integers.
                db.execSQL("CREATE TABLE " + TABLE + " (package_name TEXT PRIMARY KEY, name TEXT, level INTEGER,"
                        + " risk_type INTEGER, risk_name TEXT, ignored INTEGER, is_app INTEGER, install_item INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void insert(AppInfoBean bean) {
        // CONFLICT_REPLACE deletes any row with the same package_name and inserts the new one, so
        // inserting a bean again overwrites all its columns.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values(bean), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void update(String packageName, AppInfoBean bean) {
        // Matches on the given name, which may differ from the bean's own package name; the row
        // then takes the bean's name as its key, and a clash with another row's key fails the
        // update. A name with no row changes nothing.
        helper.getWritableDatabase().update(TABLE, values(bean), "package_name = ?", new String[]{packageName});
    }

    public void delete(String packageName) {
        // Deleting a key that has no row changes nothing.
        helper.getWritableDatabase().delete(TABLE, "package_name = ?", new String[]{packageName});
    }

    /** The rows ignored (true) or not ignored (false). */
    public List<AppInfoBean> queryAll(boolean ignored) {
        // ignored is stored as 1 or 0, so true selects "1".
        return query("ignored = ?", ignored ? "1" : "0");
    }

    /** The ignored rows of one level. */
    public List<AppInfoBean> queryByLevel(int level) {
        // Always limited to ignored rows; for example, queryByLevel(AppInfoBean.LEVEL_SETTING)
        // returns the rows built by CloudTask's setting helpers once they are inserted.
        return query("ignored = 1 AND level = ?", String.valueOf(level));
    }

    public int getIgnoredCount() {
        // Loads every ignored row only to count them.
        return queryAll(true).size();
    }

    private List<AppInfoBean> query(String selection, String arg) {
        List<AppInfoBean> beans = new ArrayList<>();
        // try-with-resources closes the cursor even if a column lookup throws; the database itself
        // stays open in the helper.
        try (Cursor c = helper.getReadableDatabase().query(TABLE, null, selection, new String[]{arg}, null, null, null)) {
            // Columns are found by name, so getColumnIndexOrThrow fails at once if the schema and
            // this mapping drift apart.
            while (c.moveToNext()) {
                AppInfoBean bean = new AppInfoBean();
                bean.setPackageName(c.getString(c.getColumnIndexOrThrow("package_name")));
                bean.setName(c.getString(c.getColumnIndexOrThrow("name")));
                bean.setLevel(c.getInt(c.getColumnIndexOrThrow("level")));
                bean.setRiskType(c.getInt(c.getColumnIndexOrThrow("risk_type")));
                bean.setRiskName(c.getString(c.getColumnIndexOrThrow("risk_name")));
                // Any stored value other than 1 reads back as false.
                bean.setIgnored(c.getInt(c.getColumnIndexOrThrow("ignored")) == 1);
                bean.setApp(c.getInt(c.getColumnIndexOrThrow("is_app")) == 1);
                bean.setInstallItem(c.getInt(c.getColumnIndexOrThrow("install_item")) == 1);
                beans.add(bean);
            }
        }
        return beans;
    }

    /**
     * Writes every column, package_name included, which insert uses as the key and update may
     * change.
     */
    private static ContentValues values(AppInfoBean bean) {
        ContentValues v = new ContentValues();
        v.put("package_name", bean.getPackageName());
        v.put("name", bean.getName());
        v.put("level", bean.getLevel());
        v.put("risk_type", bean.getRiskType());
        v.put("risk_name", bean.getRiskName());
        v.put("ignored", bean.isIgnored() ? 1 : 0);
        v.put("is_app", bean.isApp() ? 1 : 0);
        v.put("install_item", bean.isInstallItem() ? 1 : 0);
        return v;
    }
}
