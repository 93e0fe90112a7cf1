// Stand-in for the Aliyun log service Android SDK 2.x (not served): the cache of log groups that could not be sent yet.
package com.aliyun.sls.android.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedHashMap;
import java.util.Map;

public class SLSDatabaseManager {
    private static final SLSDatabaseManager instance = new SLSDatabaseManager();
    private SQLiteOpenHelper helper;

    public static SLSDatabaseManager getInstance() {
        return instance;
    }

    public synchronized void setupDB(Context context) {
        if (helper != null) return;
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "sls_log_cache.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE logs (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, project TEXT, body TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    synchronized boolean insert(String url, String project, String body) {
        if (helper == null) return false;
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("project", project);
        values.put("body", body);
        return helper.getWritableDatabase().insert("logs", null, values) != -1;
    }

    synchronized Map<Long, String[]> pending() {
        Map<Long, String[]> rows = new LinkedHashMap<>();
        if (helper == null) return rows;
        try (Cursor c = helper.getReadableDatabase().query("logs", new String[]{"id", "url", "project", "body"}, null, null, null, null, "id")) {
            while (c.moveToNext()) rows.put(c.getLong(0), new String[]{c.getString(1), c.getString(2), c.getString(3)});
        }
        return rows;
    }

    synchronized void delete(long id) {
        helper.getWritableDatabase().delete("logs", "id = ?", new String[]{String.valueOf(id)});
    }
}
