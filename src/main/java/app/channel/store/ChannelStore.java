/*
 * Implements the repository on ChannelDbHelper, opening a database for each call and closing it in
 * finally. Exceptions are swallowed, so callers get false or an empty collection instead of an
 * error. Query results copy every column of each row into a map of strings, with SQL NULL turned
 * into an empty string.
 */
package app.channel.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.channel.db.ChannelDbHelper;

import com.beldevo.client.bean.ChannelItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelStore implements ChannelRepository {
	private ChannelDbHelper database = null;

	public ChannelStore(Context context) {
		database = new ChannelDbHelper(context);
	}

	private void resetSequence() {
		SQLiteDatabase db = database.getWritableDatabase();
		// sqlite_sequence stores the last AUTOINCREMENT value per table; setting it to 0 makes the
		// next insert receive _id 1.
		db.execSQL("update sqlite_sequence set seq=0 where name='" + ChannelDbHelper.TABLE_NAME + "'");
	}

	@Override
	public boolean deleteChannels(String selection, String[] selectionArgs) {
		SQLiteDatabase db = null;
		try {
			db = database.getWritableDatabase();
			int deleteRow = db.delete(ChannelDbHelper.TABLE_NAME, selection, selectionArgs);
			// True only when at least one row was deleted; a selection that matches nothing
			// returns false, just as an exception does.
			if (deleteRow > 0) {
				return true;
			}
		} catch (Exception e) {

		} finally {
			if (db != null) {
				db.close();
			}
		}
		return false;
	}

	@Override
	public List<Map<String, String>> queryChannels(String selection, String[] selectionArgs) {
		List<Map<String, String>> list = new ArrayList<>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = database.getReadableDatabase();
			// Passing null for the columns selects every column, including _id.
			cursor = db.query(false, ChannelDbHelper.TABLE_NAME, null, selection, selectionArgs, null, null, null, null);
			int count = cursor.getColumnCount();
			while (cursor.moveToNext()) {
				Map<String, String> map = new HashMap<String, String>();
				for (int i = 0; i < count; i++) {
					String key = cursor.getColumnName(i);
					// The cursor is not closed here; it is closed with the database in finally.
					String value = cursor.getString(cursor.getColumnIndex(key));
					// A NULL column is stored as "", so a caller cannot tell NULL from an empty
					// string.
					if (value == null) value = "";
					map.put(key, value);
				}
				list.add(map);
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return list;
	}


	@Override
	public boolean insertChannel(ChannelItem item) {
		SQLiteDatabase db = null;
		try {
			db = database.getWritableDatabase();
			// Any exception while building the values or inserting is caught and reported as
			// false.
			ContentValues cv = new ContentValues();
			cv.put(ChannelDbHelper.COLUMN_NAME, item.getName());
			cv.put(ChannelDbHelper.COLUMN_ID, Integer.valueOf(item.getId()));
			cv.put(ChannelDbHelper.COLUMN_ORDER_ID, Integer.valueOf(item.getOrderId()));
			cv.put(ChannelDbHelper.COLUMN_SELECTED, item.getSelected());
			cv.put(ChannelDbHelper.COLUMN_TYPE, item.getType());
			long rowId = db.insert(ChannelDbHelper.TABLE_NAME, null, cv);
			// SQLiteDatabase.insert returns -1 when the row could not be inserted.
			if (rowId != -1) {
				return true;
			}
		} catch (Exception e) {

		} finally {
			if (db != null) {
				db.close();
			}
		}
		return false;
	}

	@Override
	public boolean updateChannels(ContentValues values, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = null;
		try {
			db = database.getWritableDatabase();
			int updateRow = db.update(ChannelDbHelper.TABLE_NAME, values, whereClause, whereArgs);
			// Zero affected rows gives false, the same result as a failure.
			if (updateRow > 0) {
				return true;
			}
		} catch (Exception e) {

		} finally {
			if (db != null) {
				db.close();
			}
		}
		return false;
	}

	@Override
	public void clearChannels() {
		SQLiteDatabase db = database.getWritableDatabase();
		// Deleting all rows leaves the AUTOINCREMENT counter in place, which is why resetSequence
		// follows.
		db.execSQL("DELETE FROM "+ChannelDbHelper.TABLE_NAME+";");
		resetSequence();
	}

	@Override
	public Map<String, String> queryFirstChannel(String selection, String[] selectionArgs) {
		Map<String, String> map = new HashMap<String, String>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = database.getReadableDatabase();
			// This query is distinct and each row writes the same keys, so the map ends with the
			// values of the last row returned; with no match it stays empty.
			cursor = db.query(true, ChannelDbHelper.TABLE_NAME, null, selection, selectionArgs, null, null, null, null);
			int count = cursor.getColumnCount();
			while (cursor.moveToNext()) {
				for (int i = 0; i < count; i++) {
					String key = cursor.getColumnName(i);
					String value = cursor.getString(cursor.getColumnIndex(key));
					if (value == null) value = "";
					map.put(key, value);
				}
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return map;
	}


}
