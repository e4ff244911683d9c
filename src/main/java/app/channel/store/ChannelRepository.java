/*
 * Declares channel table access where deletes, inserts and updates report success as a boolean and
 * queries return rows as maps from column name to string value.
 */
package app.channel.store;

import android.content.ContentValues;

import com.beldevo.client.bean.ChannelItem;

import java.util.List;
import java.util.Map;

public interface ChannelRepository {
	boolean deleteChannels(String selection, String[] selectionArgs);

	void clearChannels();

	List<Map<String, String>> queryChannels(String selection, String[] selectionArgs);

	Map<String, String> queryFirstChannel(String selection, String[] selectionArgs);

	boolean insertChannel(ChannelItem item);

	boolean updateChannels(ContentValues values, String whereClause, String[] whereArgs);
}
