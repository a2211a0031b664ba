/*
 * Serves content URIs from a single in-memory SQLite table whose columns cover both the audio and
 * the contact records the tests use; every operation reads or writes that one table whatever the
 * URI's path.
 */
package com.example.pc.mp3cutterringtonemaker;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Test stand-in for the MediaStore and Contacts providers, which Robolectric leaves out or keeps
 * from taking _data: one table in memory, a row addressed by its _id as the URI's last segment.
 */
public class TableProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE t (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, mime_type TEXT, _size INTEGER,"
                + " artist TEXT, is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER,"
                + " display_name TEXT, custom_ringtone TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A numeric last segment selects that row and replaces any selection given: .../media/3
        // reads only _id 3, while a collection URI such as .../media keeps the caller's selection,
        // so a null one returns every row.
        if (TextUtils.isDigitsOnly(uri.getLastPathSegment())) {
            selection = "_id=?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        return db.query("t", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null);
        return cursor.moveToFirst() ? cursor.getString(0) : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new URI is the given one plus the row id, which query's numeric-segment rule then
        // resolves back to this row.
        return ContentUris.withAppendedId(uri, db.insert("t", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only the selection picks rows; an id in the URI is not applied here, so a null selection
        // updates every row.
        return db.update("t", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("t", selection, selectionArgs);
    }
}
