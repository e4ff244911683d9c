package app.prefs;

import android.content.SharedPreferences;

import com.beldevo.client.LinkApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * Records entry ids per user in the preferences file named by the username; open must be called
 * first or every call does nothing.
 */
public class GoodSetStore {
	private static class InstanceHolder {
		private static GoodSetStore instance = new GoodSetStore();

		public static GoodSetStore getInstance() {
			return instance;
		}
	}

	public static GoodSetStore getInstance() {
		return InstanceHolder.getInstance();
	}

	private GoodSetStore() {
	}

	private SharedPreferences preferences;

	public GoodSetStore open(String username){
		preferences = LinkApplication.getApp().getSharedPreferences(username,0);
		return this;
	}

	/**
	 * Returns false when open was never called.
	 */
	public boolean contains(String entryId){
		if(preferences!=null){
			Set<String> set = preferences.getStringSet("good_set", new HashSet<String>());
			if(set.contains(entryId)){
				return true;
			}
		}
		return false;
	}

	public void add(String entryId){
		if(preferences!=null){
			SharedPreferences.Editor editor = preferences.edit();
			// The set from getStringSet must not be modified in place, so a copy is updated and
			// only the good_set key of this user's preferences file is replaced.
			Set<String> set = new HashSet<String>(preferences.getStringSet("good_set", new HashSet<String>()));
			set.add(entryId);
			editor.remove("good_set");
			editor.putStringSet("good_set",set);
			editor.commit();
		}
	}
}
