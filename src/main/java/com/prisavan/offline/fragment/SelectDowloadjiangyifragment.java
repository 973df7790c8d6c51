/*
 * Reuses the video tab's row list, tap handling and reply parsing for handouts by overriding only
 * the hooks. These are the cached list that decides row status and the 100-item limit, the limit
 * message, the endpoint, the extra request parameters, the reply field that holds the address, and
 * the launcher.
 */
package com.prisavan.offline.fragment;

import com.prisavan.offline.DownloadInfo;
import com.prisavan.offline.PdfDownloadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import download.LectureDownloadLauncher;

import org.json.JSONObject;

/**
 * 讲义 tab of ChapterClassDowloadActivity: as the video tab, for handouts; endpoint as the host's
 * handout download, /knowPoint/getKejianList → "list"[0].kejian, then LectureDownloadLauncher.
 */
public class SelectDowloadjiangyifragment extends SelectDowloadshipingfragment {

    @Override
    protected List<? extends DownloadInfo> cached() {
        return PdfDownloadManager.getInstance().getCachedList();
    }

    @Override
    protected String limitText() {
        return "您最多只能缓存100个讲义,\n如果还需要下载讲义，\n请先到离线缓存管理界面删除已经看过的讲义！";
    }

    @Override
    protected String path() {
        return "/knowPoint/getKejianList";
    }

    /**
     * Left empty, so handout requests carry no definition parameter; the video tab adds one.
     */
    @Override
    protected void putParams(HashMap<String, String> map) {
    }

    @Override
    protected String urlOf(JSONObject entry) {
        return entry.optString("kejian");
    }

    @Override
    protected void launch(boolean wifi, ArrayList<String> urls, ArrayList<String> names, ArrayList<String> ids) {
        LectureDownloadLauncher.start(host, wifi, urls, names, ids, host.classTrem.getModule(), host.classTrem.getTitle(), true);
    }
}
