/*
 * Keeps call-log rows in a list and numbers each insert from 1. Unlike the platform call log,
 * query returns every row whatever the selection and sortOrder, and delete and update change
 * nothing.
 */
package com.yulong.android.provider;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's call-log provider (authority of CallLog.Calls.CONTENT_URI), in memory.
 * Its rows carry _id and the Coolpad column "moduletype"; reading needs READ_CALL_LOG.
 */
public class CallLogProvider extends ContentProvider {

    private final List<ContentValues> mRows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        long id = mRows.size() + 1;
        row.put(CallLog.Calls._ID, id);
        mRows.add(row);
        return ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CALL_LOG)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Permission Denial: needs READ_CALL_LOG");
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : mRows) {
            MatrixCursor.RowBuilder builder = cursor.newRow();
            for (String column : projection) {
                builder.add(row.get(column));
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
