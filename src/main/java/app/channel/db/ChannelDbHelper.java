/*
 * Defines the SQLite schema for a single channel table and opens the database file through
 * SQLiteOpenHelper, which calls onCreate on first open and onUpgrade when the stored version is
 * below DATABASE_VERSION.
 */
package app.channel.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ChannelDbHelper extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "database.db";

    public static final String TABLE_NAME = "channel";

    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ORDER_ID = "orderId";
    public static final String COLUMN_SELECTED = "selected";  //是否选中
    public static final String COLUMN_TYPE = "type";


    private Context context;

    public Context getContext() {
        return this.context;
    }

    public ChannelDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {   ///在该方法里执行创建表的sql语句
        // Besides the five public column names, the table gets an auto-increment _id key, so the
        // channel id column may repeat across rows.
        String sql = "create table if not exists " + TABLE_NAME
                + "(" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_ID + " INTEGER , "
                + COLUMN_NAME + " TEXT , "
                + COLUMN_ORDER_ID + " INTEGER , "
                + COLUMN_SELECTED + " SELECTED , "
                + COLUMN_TYPE + " INTEGER" + ")";
        db.execSQL(sql);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Because the create statement uses if not exists, an upgrade leaves an existing table and
        // its rows as they are.
        this.onCreate(db);
    }
}
