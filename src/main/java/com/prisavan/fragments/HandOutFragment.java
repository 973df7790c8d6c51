/*
 * Shows the PDF handout of a video in a PDFView, or a notice when there is none. onCreateView
 * reads the MotionVideoData and kpid from the arguments and calls loadPdf, which either shows the
 * notice or hands the courseware URL to downloadAndShowPdf. That method reuses a file already
 * saved under the app's files directory. Otherwise it downloads the file with FileDownloadTask,
 * shows it on success and toasts the error text on failure.
 */
package com.prisavan.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.R;
import com.prisavan.bean.MotionVideoData;
import com.github.barteksc.pdfviewer.PDFView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.io.File;

import download.DownloadCallback;
import download.FileDownloadTask;

/**
 * 描述：PDF讲义，用于展示PDF讲义
 */
@SuppressLint("ValidFragment")
public class HandOutFragment extends BaseFragmentNew {

    private String kpid;
    private PDFView pdfView;
    private TextView emptyText;
    private MotionVideoData motionVideo;
    private int tagValue;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.voide_handout_activity_layout, container, false);
        // Arguments are required: without them getArguments returns null and this line throws.
        motionVideo = (MotionVideoData) getArguments().getSerializable("motionVideoData");
        kpid = (String) getArguments().get("kpid");
        tagValue = getArguments().getInt("tag");
        pdfView = (PDFView) view.findViewById(R.id.id_pdf);
        emptyText = (TextView) view.findViewById(R.id.no_content_tv);

        loadPdf();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void loadPdf() {
        // A null video or an empty courseware URL shows the notice and returns before
        // setSwipeVertical is reached.
        if (motionVideo == null || TextUtils.isEmpty(motionVideo.getKejianurl())) {
            emptyText.setText("暂无讲义~");
            emptyText.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(emptyText, View.VISIBLE);
            return;
        } else {
            try {
                // The file name joins kpid and the title, so the same pair always maps to the same
                // file and later opens skip the download. Exceptions thrown while starting are
                // printed and leave the views as they are.
                downloadAndShowPdf(motionVideo.getKejianurl(), kpid + motionVideo.getTitle() + ".pdf");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        pdfView.setSwipeVertical(true);
    }


    private void downloadAndShowPdf(String url, String fileName) {
        String saveDir = context.getFilesDir() + "/ytks/pdf/";
        File dirFile = new File(saveDir, fileName);
        // A file found at this path is shown directly, with no check of its contents or age.
        if (dirFile.exists()) {
            showPdf(dirFile);
        } else {
            // mkdirs creates the whole ytks/pdf path under the files directory before the download
            // writes into it.
            new File(saveDir).mkdirs();
            new FileDownloadTask(url,
                    dirFile,
                    new DownloadCallback() {
                        @Override
                        public void onProgress(int progress) {
                        }

                        @Override
                        public void onSuccess(File file) {
                            showPdf(file);
                        }

                        @Override
                        public void onFailure(String exception) {
                            // The toast shows the failure text exactly as the callback gives it.
                            Toast t = Toast.makeText(context, exception, Toast.LENGTH_SHORT);
                            t.show();
                            VdsAgent.showToast(t);
                        }
                    })
                    .start();
        }
    }

    private void showPdf(File f) {
        // The notice is hidden and the PDF view made visible before the file is passed into the
        // view's builder chain.
        emptyText.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(emptyText, View.GONE);
        pdfView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(pdfView, View.VISIBLE);
        pdfView.a(f)
                .a(true)
                .d(false)
                .b(true)
                .a(0)
                .c(false)
                .a((String) null)
                .a((af.a_2) null)
                .e(true)
                .b(0)
                .a();
    }
}
