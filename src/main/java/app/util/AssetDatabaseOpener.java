/*
 * Opens a SQLite database that ships in the app's assets. On the first open it copies the asset to
 * the app's database path, and later opens use that copy. Both open methods share the same
 * copy-then-open steps and are synchronized on the instance, so two opens through one opener never
 * copy at the same time.
 */
package app.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 *  sqlite 数据库打开器
 */
public class AssetDatabaseOpener {

	private Context context;
	private String databaseName;

	public AssetDatabaseOpener(Context context, String databaseName) {
		super();
		this.context = context;
		this.databaseName = databaseName;
	}

	private void copyFromAssets(File newDbFile) throws IOException {
		InputStream is = context.getAssets().open(databaseName);
		FileUtils.writeFile(newDbFile, is);
		is.close();
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public synchronized SQLiteDatabase openReadOnly() {
		File databaseFile = context.getDatabasePath(databaseName);
		// An existing file is opened as it is, so a changed asset is not copied over it. A failed
		// copy comes out as an unchecked RuntimeException.
		if (databaseFile != null && !databaseFile.exists()) {
				try {
					copyFromAssets(databaseFile);
				} catch (IOException e) {
				throw new RuntimeException(
						"Error creating source database", e);
				}
		}
		return SQLiteDatabase.openDatabase(databaseFile.getPath(),
				null, SQLiteDatabase.OPEN_READONLY);
	}
	
	public synchronized SQLiteDatabase openReadWrite() {
		File databaseFile = context.getDatabasePath(databaseName);
		if (databaseFile != null && !databaseFile.exists()) {
				try {
					copyFromAssets(databaseFile);
				} catch (IOException e) {
				throw new RuntimeException(
						"Error creating source database", e);
				}
		}
		return SQLiteDatabase.openDatabase(databaseFile.getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
	}
}
