/*
 * Keeps attachment records in the ATTACHMENTS table of Attachment.db and serves them as content
 * uris ending in the row ID. openFile gives read access to the stored file of that ID. The
 * database helper and context are static and set in onCreate, so the static helpers SQL and SQLDEL
 * work only after the provider has been created.
 */
package com.galmeren.eas.tabco.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The downloaded attachments: one row per attachment in Attachment.db, its content stored AES
 * encrypted by EmailUtils.saveAttachment in the Attachment.db_att folder, under the row's ID.
 */
public class AttachmentProvider extends ContentProvider {
	public static final String AUTHORITY = "com.galmeren.eas.tabco.provider.attachment";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
	private static final String DATABASE_NAME = "Attachment.db";
	private static final String TABLE = "ATTACHMENTS";
	private static Context mContext = null;
	private static SQLiteOpenHelper mHelper = null;

	@Override
	public boolean onCreate() {
		mContext = getContext();
		// The schema version is 1 and onUpgrade is empty, so raising the version would leave the
		// existing table as it is.
		mHelper = new SQLiteOpenHelper(mContext, DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table " + TABLE + " (ID integer primary key autoincrement, MAILID text,"
						+ " CONTENT_URI text, ATT_SIZE text, ATT_NAME text, MIME_TYPE text)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** The attachment of the given mail and name, oldest row first. */
	public static Cursor SQL(String mailId, String name) {
		// Rows come back ordered by ID, which autoincrement makes the insertion order.
		return mHelper.getReadableDatabase().query(TABLE, null, "MAILID=? and ATT_NAME=?",
				new String[] { mailId, name }, null, null, "ID");
	}

	public static Uri getAttachmentUri(String id) {
		return Uri.withAppendedPath(CONTENT_URI, id);
	}

	/** Drops every row; the callers delete the stored files themselves. */
	public static void SQLDEL() {
		mHelper.getWritableDatabase().delete(TABLE, null, null);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// SQLiteDatabase.insert returns -1 on failure, which would yield a uri ending in -1.
		long id = mHelper.getWritableDatabase().insert(TABLE, null, values);
		return getAttachmentUri(String.valueOf(id));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// A uri with an id path replaces any caller selection with ID = its last segment; a bare
		// CONTENT_URI keeps the caller's selection.
		if (uri.getPathSegments().size() > 0) {
			selection = "ID=?";
			selectionArgs = new String[] { uri.getLastPathSegment() };
		}
		return mHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		String type = null;
		if (uri.getPathSegments().size() > 0) {
			// Uses query's id rule. A missing row, or the bare uri, gives a null type.
			Cursor cur = query(uri, new String[] { "MIME_TYPE" }, null, null, null);
			if (cur.moveToFirst())
				type = cur.getString(0);
			cur.close();
		}
		return type;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (uri.getPathSegments().size() > 0) {
			selection = "ID=?";
			selectionArgs = new String[] { uri.getLastPathSegment() };
		}
		return mHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Unlike query and delete, update ignores the uri and uses only the selection.
		return mHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
	}

	/** The stored (still encrypted) file of the attachment the uri names. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The folder is the database path plus _att and the file name is the uri's last segment: a
		// uri ending in 7 opens Attachment.db_att/7 beside the database.
		File file = new File(mContext.getDatabasePath(DATABASE_NAME) + "_att", uri.getLastPathSegment());
		// The mode argument is ignored; the file is always opened read-only.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}
}
