/*
 * Single, lazily created manager for handouts. It stores its list under the preference key "pdf"
 * and saves each file as ytks/pdf/<urlid>.pdf.
 */
package com.prisavan.offline;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The cached PDF handouts (files/ytks/pdf/<channel number>.pdf, the folder the handout viewer
 * uses).
 */
public class PdfDownloadManager extends BaseDownloadManager<DownloadPDFInfo> {

    private static PdfDownloadManager instance;

    private PdfDownloadManager() {
        // The TypeToken keeps the element type, so Gson builds DownloadPDFInfo objects rather than
        // the abstract base type.
        super("pdf", "pdf", ".pdf", new TypeToken<ArrayList<DownloadPDFInfo>>() {
        }.getType());
    }

    /**
     * Synchronized, so two threads cannot create two managers that would each load the list and
     * start downloads.
     */
    public static synchronized PdfDownloadManager getInstance() {
        if (instance == null) {
            instance = new PdfDownloadManager();
        }
        return instance;
    }

    @Override
    protected DownloadPDFInfo newInfo() {
        return new DownloadPDFInfo();
    }
}
