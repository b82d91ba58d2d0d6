// Stand-in for the tlccomsip SIP library (a CSipSimple-style service over pjsua), which no registry
// serves. Written from the app's calls; the stack is com.tlccomsip.service.SipService.
package com.tlccomsip.service;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.tlccomsip.api.SipProfile;

import unnamed.SipDatabaseHelper;

/**
 * The accounts provider (authority SipProfile.AUTHORITY) over the library's database
 * "com.tlccomsip.db" (unnamed.SipDatabaseHelper): "accounts" and "accounts/<id>".
 */
public class SipProfileProvider extends ContentProvider {
	private SipDatabaseHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new SipDatabaseHelper(getContext());
		return true;
	}

	/** The row id of an "accounts/<id>" Uri, or -1 for the whole table. */
	private static long rowId(Uri uri) {
		return uri.getPathSegments().size() > 1 ? ContentUris.parseId(uri) : -1L;
	}

	private static String where(Uri uri, String selection) {
		if (rowId(uri) < 0) {
			return selection;
		}
		return "id=?" + (selection != null ? " AND (" + selection + ")" : "");
	}

	/** The selection arguments, with the row id first for an "accounts/<id>" Uri. */
	private static String[] args(Uri uri, String[] selectionArgs) {
		if (rowId(uri) < 0) {
			return selectionArgs;
		}
		int n = selectionArgs != null ? selectionArgs.length : 0;
		String[] all = new String[n + 1];
		all[0] = String.valueOf(rowId(uri));
		if (n > 0) {
			System.arraycopy(selectionArgs, 0, all, 1, n);
		}
		return all;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = dbHelper.getReadableDatabase().query("accounts", projection, where(uri, selection), args(uri, selectionArgs),
				null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = dbHelper.getWritableDatabase().insertOrThrow("accounts", null, values);
		getContext().getContentResolver().notifyChange(SipProfile.ACCOUNT_URI, null);
		return ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = dbHelper.getWritableDatabase().update("accounts", values, where(uri, selection), args(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = db.delete("accounts", where(uri, selection), args(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return rowId(uri) < 0 ? "vnd.android.cursor.dir/vnd.tlccomsip.account" : "vnd.android.cursor.item/vnd.tlccomsip.account";
	}
}
