/*
 * Groups downloaded items under one title, with a video list and a PDF list. Each constructor sets
 * the title and at most one of the lists, and the other keeps the empty list it starts with.
 */
package com.prisavan.bean;

import com.prisavan.offline.DownloadPDFInfo;
import com.prisavan.offline.DownloadVideoInfo;

import java.util.ArrayList;
import java.util.List;

public class PdfAndMovieData {
    private String title;
    private ArrayList<DownloadVideoInfo> videoList = new ArrayList<DownloadVideoInfo>();
    private ArrayList<DownloadPDFInfo> pdfList = new ArrayList<DownloadPDFInfo>();

    public PdfAndMovieData(String key) {
        this.title = key;
    }
    public PdfAndMovieData(String key, String key1, ArrayList<DownloadPDFInfo> pdfList) {
        this.title = key;
        this.pdfList=pdfList;
    }

    public PdfAndMovieData(String key, ArrayList<DownloadVideoInfo> videoList) {
        this.title = key;
        this.videoList = videoList;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The getters return the stored lists themselves, so a caller's edits change this object, and
     * a list passed to a constructor or setter is shared, not copied.
     */
    public List<DownloadVideoInfo> getVideoList() {
        return videoList;
    }

    public void setVideoList(ArrayList<DownloadVideoInfo> videoList) {
        this.videoList = videoList;
    }

    public List<DownloadPDFInfo> getPdfList() {
        return pdfList;
    }

    public void setPdfList(ArrayList<DownloadPDFInfo> pdfList) {
        this.pdfList = pdfList;
    }


}
