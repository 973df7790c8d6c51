/*
 * Displays one handout PDF. The title comes from the intent, and a file already at pdfPath is
 * shown directly. Otherwise the file is downloaded from pdfUrl into ytks/pdf/ under the app's
 * files directory, saved as pdfName, and shown once the download succeeds. A failed download shows
 * the error text in a toast, and showPdf is not called.
 */
package com.prisavan.offline.activity;

import ad.c_2;

import android.graphics.Canvas;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.view.CustomToast;
import com.github.barteksc.pdfviewer.PDFView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import download.DownloadCallback;
import download.FileDownloadTask;

import java.io.File;

/**
 * 描述：展示讲义界面
 */

public class PDFLookActivity extends BaseActivity {
    private String pdfPath;//pdf本地路径
    private String pdfUrl;//pdf网络链接
    private String pdfName;//pdf文件名
    private PDFView pdfView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_look);
        if (getIntent() != null) {
            // A missing extra is replaced with "", so the title view, the File constructors and
            // the download task receive non-null strings.
            pdfPath = getIntent().getStringExtra("pdfPath") == null ? "" : getIntent().getStringExtra("pdfPath");
            pdfUrl = getIntent().getStringExtra("pdfUrl") == null ? "" : getIntent().getStringExtra("pdfUrl");
            pdfName = getIntent().getStringExtra("pdfName") == null ? "" : getIntent().getStringExtra("pdfName");
        }
        initFields();

    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();

    }

    //初始化界面字段
    private void initFields() {
        ((TextView) findViewById(R.id.tetle_tv)).setText(pdfName);
        pdfView = (PDFView) findViewById(R.id.id_pdfs);
        if (fileExists(pdfPath)) {
            //设置pdf文件地址
            showPdf(new File(pdfPath));
        } else {
            // The directory is created before the task starts, so the target file has a parent
            // directory to be written into.
            String dir = context.getFilesDir() + "/" + "ytks/pdf/";
            File file = new File(dir, pdfName);
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            // onSuccess hands the downloaded file to showPdf, and onProgress ignores progress
            // updates.
            FileDownloadTask downloader = new FileDownloadTask(pdfUrl, file, new DownloadCallback() {
                @Override
                public void onFailure(String errorInfo) {
                    CustomToast toast = CustomToast.makeText(context, errorInfo, Toast.LENGTH_SHORT);
                    toast.show();
                    VdsAgent.showToast(toast);
                }

                @Override
                public void onSuccess(File file) {
                    showPdf(file);
                }

                @Override
                public void onProgress(int progress) {

                }
            });
            // 启动下载
            downloader.start();
        }

    }

    private void showPdf(File file) {
        // Both anonymous listeners passed in this chain have empty bodies, so their callbacks do
        // nothing.
        pdfView.a(file)
                .a(true)
                .d(false)
                .b(true)
                .a(0)
                .a(new ad.a_2() {
                    @Override
                    public void a(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

                    }
                })
                .a(new c_2() {
                    @Override
                    public void a(int page) {

                    }
                })
                .c(false)
                .a((String) null)
                .a((af.a_2) null)
                .e(true)
                .b(0)
                .a();
    }

    /**
     * 判断缓存的文件是否存在
     */
    public boolean fileExists(String strFile) {
        // Any exception while building or checking the File, such as the NullPointerException from
        // a null path, counts as missing. The caller then falls back to downloading.
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
