/*
 * Answers every media query with a single row whose only column, MediaStore's DATA, holds picked,
 * whatever the uri, projection or selection. A null picked gives a null cell. Inserts, deletes and
 * updates change nothing.
 */
package com.torretro.boss;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

/** Plays the phone's media store for the album picker: a picked image's row gives its file (the _data column). */
public class FakeMediaStore extends ContentProvider {

	/** The file the picked image is in. */
	static String picked;

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		c.addRow(new Object[] { picked });
		return c;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return "image/png";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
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
