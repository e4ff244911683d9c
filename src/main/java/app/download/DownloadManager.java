/*
 * Starts background downloads into subfolders of the app's external files directory and reports
 * each outcome to every registered callback. One instance, created lazily through the holder
 * class, keeps the shared callback list, so a callback added once receives results from both
 * download methods. Each result gives success as the absence of an error, plus the file name
 * reported by the library.
 */
package app.download;

import android.net.Uri;
import android.util.Log;

import com.download.library.DownloadImpl;
import com.download.library.DownloadListenerAdapter;

import com.download.library.Extra;
import com.beldevo.client.LinkApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager {
	private static class InstanceHolder {
		private static DownloadManager instance = new DownloadManager();

		public static DownloadManager getInstance() {
			return instance;
		}
	}

	public static DownloadManager getInstance() {
		return InstanceHolder.getInstance();
	}

	private DownloadManager() {
	}

	/**
	 * The list allows duplicates, so a callback added twice is notified twice per result, and it
	 * keeps each one until removeCallback.
	 */
	private List<DownloadCallback> callbacks = new ArrayList<>();

	public void addCallback(DownloadCallback callback) {
		this.callbacks.add(callback);
	}

	public void removeCallback(DownloadCallback callback) {
		this.callbacks.remove(callback);
	}

    public void downloadActivityFile(String url){
		String[] strings = url.split("/");
		// The target file name is the last path segment; because split drops trailing empty
		// strings, "a/b/file.pdf" gives "file.pdf" and "a/b/" gives "b".
		String urlExtra = strings[strings.length-1];
        String cache_dir = "activity";
        DownloadImpl.getInstance().with(LinkApplication.getApp())
                .target(new File(LinkApplication.getApp().getExternalFilesDir(cache_dir), urlExtra))
                .setUniquePath(false)
                .setForceDownload(true)
                .url(url)
                .enqueue(new DownloadListenerAdapter(){
                    @Override
                    public boolean onResult(Throwable e, Uri path, String name, Extra extra) {
                        Log.i("info2","onResult:"+(e == null)+","+name);

                        for (DownloadCallback callback : callbacks) {
                            callback.onDownloadResult(e==null,name);
                        }
                        // Returning the adapter's own result keeps the library's default handling
                        // after the callbacks run.
                        return super.onResult(e, path, name, extra);
                    }
                });
    }

	public void downloadPdf(String url){
		String[] strings = url.split("/");
		String urlExtra = strings[strings.length-1];
		// Same flow as downloadActivityFile, saving under the pdf folder instead of activity.
		String cache_dir = "pdf";
		DownloadImpl.getInstance().with(LinkApplication.getApp()).target(new File(LinkApplication.getApp().getExternalFilesDir(cache_dir), urlExtra)).setUniquePath(false).setForceDownload(true).url(url).enqueue(new DownloadListenerAdapter(){
			@Override
			public boolean onResult(Throwable e, Uri path, String name, Extra extra) {
				Log.i("info2","onResult:"+(e == null)+","+name);

				for (DownloadCallback callback : callbacks) {
					callback.onDownloadResult(e==null,name);
				}
				return super.onResult(e, path, name, extra);
			}
		});
	}

	public interface DownloadCallback {
		void onDownloadResult(boolean success, String name);
	}
}
