/*
 * Handout tab that keeps the video tab's list behaviour. It changes only which records are shown
 * and how a tapped record opens.
 */
package com.prisavan.offline.fragment;

import android.content.Intent;

import com.prisavan.offline.DownloadInfo;
import com.prisavan.offline.activity.PDFLookActivity;

import java.util.List;

/**
 * Handout tab of MyCacheInActivity: the host's pdfList, rows and selection as on the video tab; a
 * finished handout opens in PDFLookActivity.
 */
public class MyCacheInHandoutFragment extends MyCacheInVoideFragment {

    @Override
    protected List<? extends DownloadInfo> items() {
        // Reads pdfList from the inherited host, in place of the video list.
        return host.pdfList;
    }

    @Override
    protected void open(DownloadInfo info) {
        // Passes the viewer the local path, the source URL and the display name under pdfPath,
        // pdfUrl and pdfName.
        startActivity(new Intent(host, PDFLookActivity.class)
                .putExtra("pdfPath", info.getFileSavePath())
                .putExtra("pdfUrl", info.getUrl())
                .putExtra("pdfName", info.getFileName()));
    }
}
