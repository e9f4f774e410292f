/*
 * Wraps a SQLite helper around one hosts table. onCreate makes the table the first time the
 * database opens. getAllHosts reads every row back into Host objects ordered by _id. add, update
 * and delete each write a single row, and update and delete match it by the host's id.
 */
package org.sellaza.vbox.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the hosts in SQLite, one row each, in the order they were added.
 */
public class DbDataSource extends SQLiteOpenHelper {
	private static final String DB_NAME = "hosts.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "hosts";
	/**
	 * This order sets the cursor indexes that getAllHosts reads, from 0 for _id through 5 for
	 * password.
	 */
	private static final String[] COLUMNS = { "_id", "hostname", "address", "port", "username", "password" };

	public DbDataSource(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE hosts (_id INTEGER PRIMARY KEY AUTOINCREMENT, hostname TEXT, address TEXT, "
				+ "port INTEGER, username TEXT, password TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public List<Host> getAllHosts() {
		List<Host> hosts = new ArrayList<Host>();
		// Ordering by the autoincrement _id lists hosts in the order they were inserted.
		Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				// Each Host built here starts its own background resolver.
				hosts.add(new Host(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3),
						cursor.getString(4), cursor.getString(5)));
			}
		} finally {
			// The cursor is closed in finally, even if building a Host throws.
			cursor.close();
		}
		return hosts;
	}

	/**
	 * Sets the host's id to its new row.
	 */
	public void addHost(Host host) {
		// insert returns the new row id, or -1 if the row could not be inserted; a host added
		// twice gets two rows.
		host.id = getWritableDatabase().insert(TABLE, null, toValues(host));
	}

	public void updateHost(Host host) {
		getWritableDatabase().update(TABLE, toValues(host), "_id = ?", new String[] { String.valueOf(host.id) });
	}

	public void deleteHost(Host host) {
		getWritableDatabase().delete(TABLE, "_id = ?", new String[] { String.valueOf(host.id) });
	}

	/**
	 * The id is left out, so the database assigns it on insert and update never changes it.
	 */
	private static ContentValues toValues(Host host) {
		ContentValues values = new ContentValues();
		values.put("hostname", host.hostname);
		values.put("address", host.address);
		values.put("port", host.port);
		values.put("username", host.username);
		values.put("password", host.password);
		return values;
	}
}
