/*
 * Holds one process-wide SQLiteDatabase for the channel table and offers thin insert, delete,
 * update and query wrappers over it. getInstance builds the instance on first use and opens the
 * database writable at once. close releases the helper and the database and clears the instance,
 * so the next getInstance opens a new connection. Calls made on an old instance after close fail
 * because its database field is null.
 */
package app.channel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseManager
{
	private static DatabaseManager instance = null;
	private SQLiteDatabase database;
	private ChannelDbHelper helper;
	private Context context;
	
	private DatabaseManager(Context context)
	{
		this.context = context;
		helper = new ChannelDbHelper(this.context);  ///得到一个可写的SQLiteDatabase对象
		database = helper.getWritableDatabase();
	}
	
	public static DatabaseManager getInstance(Context context)  ///单例模式,获得DatabaseManager实例
	{
		// While an instance exists, the context passed on later calls is ignored.
		if(DatabaseManager.instance==null)
			DatabaseManager.instance = new DatabaseManager(context);
		
		return DatabaseManager.instance;
	}
	
	public void close()  ///关闭数据库
	{
		helper.close();
		database.close();
		
		helper = null;
		database = null;
		
		DatabaseManager.instance = null;
	}
	
	public void deleteRows(String selection, String[] selectionArgs)  ///删除数据的方法
	{
		this.database.delete(ChannelDbHelper.TABLE_NAME, selection, selectionArgs);  
	}
	
	public void insertRow(ContentValues values)  ///插入数据的方法
	{
		this.database.insert(ChannelDbHelper.TABLE_NAME, null, values); 
	}
	
	public Cursor queryRows(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy)  ///查询数据的方法
	{
		return this.database.query(ChannelDbHelper.TABLE_NAME, columns, selection, selectionArgs, groupBy, having, orderBy);
	}
	
	public void updateRows(ContentValues values, String whereClause, String[] whereArgs)  ///更新(修改)数据的方法
	{
		this.database.update(ChannelDbHelper.TABLE_NAME, values, whereClause, whereArgs);
	}

}
