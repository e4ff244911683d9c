/*
 * Shows a PDF named by the download_url extra. It opens a cached copy from the app's external
 * "pdf" folder when that copy exists, and otherwise asks the shared DownloadManager to fetch the
 * file. The download outcome comes back through onDownloadResult, which shows the file or clears
 * localPath. share then opens the local file in an external viewer through a FileProvider uri.
 */
package com.beldevo.client.revision2020.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseActivity;
import com.beldevo.client.R;

import app.download.DownloadManager;

import java.io.File;

public class ReadPDFActivity extends BaseActivity implements DownloadManager.DownloadCallback {
    @ViewInject(R.id.pdf_view)
    private PDFView pdfView;
    @ViewInject(R.id.title)
    private TextView titleView;
    @ViewInject(R.id.vip_tag)
    private View vipTag;
    @ViewInject(R.id.vip_login)
    private View vipLogin;
    @ViewInject(R.id.total_code)
    private TextView totalCode;

    /**
     * Local cache path for the current document. It is cleared to "" after a failed download,
     * which makes share show its toast.
     */
    private String localPath;

    private void loadPdf() {
        String url = getIntent().getStringExtra("download_url");
        Log.i("info2", "download_url=" + url);
        if (url == null) {
            showToast("路径异常");
            return;
        }
        // The file name is the last path segment of the URL. For example, ".../docs/a.pdf" is
        // cached as <external files>/pdf/a.pdf.
        String[] path = url.split("/");
        String encode = path[path.length - 1];


        localPath = getExternalFilesDir("pdf").getPath() + File.separator + encode;
        Log.i("info2", "localUrl=" + localPath);
        File f = new File(localPath);
        if (f.exists()) {
            showPdf(localPath);
        } else {
            // No file is shown yet; onDownloadResult loads it when the download finishes.
            DownloadManager.getInstance().downloadPdf(url);
        }
    }

    private void showTitle(){
       String title =  getIntent().getStringExtra("title");
       if (title==null) title = "";
       titleView.setText(title);
    }

    private void showPdf(String path) {
        try {
            // Hides the loading indicator started in onCreate before rendering.
            dismissLoading();
            pdfView.fromFile(new File(path)).defaultPage(0).enableSwipe(true).swipeHorizontal(false)
                    .enableDoubletap(true)
                    .enableAnnotationRendering(true).scrollHandle(new DefaultScrollHandle(this)).spacing(10).load();
        } catch (Exception e) {
            showToast("加载失败");
            e.printStackTrace();
        }
    }

    @OnClick(R.id.back)
    public void back(View view) {
        finish();
    }

    @OnClick(R.id.back2top)
    public void back2Top(View view) {
        pdfView.jumpTo(0);
    }

    @OnClick(R.id.share)
    public void share(View view) {
        if (TextUtils.isEmpty(localPath)) {
            showToast("下载失败");
            return;
        }
        Intent target = new Intent(Intent.ACTION_VIEW);
        target.addCategory(Intent.CATEGORY_DEFAULT);
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority is the package name plus ".fileprovider". The read-uri flag added above
        // lets the receiving app open the file.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(localPath));
        target.setDataAndType(uri,"application/pdf");
        startActivity(target);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_pdf_activity);
        ViewUtils.inject(this);
        showLoading();
        showTitle();
        // Registered before loadPdf starts any download, so the result callback is in place.
        // onDestroy removes it.
        DownloadManager.getInstance().addCallback(this);

        loadPdf();
    }

    @Override
    public void onDownloadResult(boolean result, String url) {
        String[] path = url.split("/");
        String encode = path[path.length - 1];
        String desPath = getExternalFilesDir("pdf").getPath() + File.separator + encode;
        // Derives the same local path from the reported URL and ignores results for any other
        // file.
        if (!desPath.equals(localPath)) return;
        if (result) {
            showPdf(localPath);
        } else {
            localPath = "";
            dismissLoading();
            showToast("加载失败");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DownloadManager.getInstance().removeCallback(this);
    }
}
