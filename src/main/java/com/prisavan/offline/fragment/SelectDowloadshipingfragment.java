/*
 * Builds a flat list of {vid, title} pairs from the host's chapter tree and shows each one with a
 * status taken from the download manager's cached list. A tap on an uncached item stores it in
 * requested and sends one request. The first entry of the reply's list supplies the address, which
 * is decoded and handed to the launcher together with the stored title and vid. Half a second
 * later a handler message redraws the rows and the host's pending badge. Subclasses swap the
 * manager, endpoint, parameters, reply field and launcher through the protected hooks.
 */
package com.prisavan.offline.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.AgreementDetailsActivity;
import com.prisavan.activities.SelectServicesActivity;
import com.prisavan.bean.ChaptersAndLessons;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.offline.DownloadInfo;
import com.prisavan.offline.VideoDownloadManager;
import com.prisavan.offline.activity.ChapterClassDowloadActivity;
import com.prisavan.view.CustomToast;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.prefs.PreferenceStore;
import download.VideoDownloadLauncher;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频 tab of ChapterClassDowloadActivity: the free or bought items of the term (lessons for
 * grade 3, sections for grade 2), each marked cached / downloading; a tap downloads that one item.
 * Endpoint as the host's "cache all": /knowPoint/getVideocodeBatch (channelnumber = the vid,
 * definition from the download setting) → "list"[0].url, then VideoDownloadLauncher. 10004 offers
 * the upgrade, 10003 the agreement, as the host does.
 */
public class SelectDowloadshipingfragment extends BaseFragmentNew implements AdapterView.OnItemClickListener {

    protected ChapterClassDowloadActivity host;
    /**
     * Each element is {vid, title}: index 0 is matched against DownloadInfo.getUrlid(), and index
     * 1 becomes the download name.
     */
    private final List<String[]> items = new ArrayList<>();
    private RowAdapter adapter;
    /**
     * Holds the item whose address request is in flight and is read by onResponseJson; a second
     * tap before the reply replaces it, and the reply then goes with the later item.
     */
    private String[] requested;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        host = (ChapterClassDowloadActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_my_cache_in, container, false);
        ListView listView = view.findViewById(R.id.id_list_view);
        adapter = new RowAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Rows are collected before the empty text is set, so the text reflects the finished list.
        collectItems();
        ((TextView) view.findViewById(R.id.no_content_tv)).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * {vid, title} of every item the host kept (only free or bought ones).
     */
    private void collectItems() {
        ChaptersAndLessons lessons = host.chaptersAndLessons;
        if (lessons == null || lessons.getList() == null) return;
        // Grade "3" lists the lessons under each section; any other grade, null included, lists
        // the sections themselves.
        boolean byLesson = "3".equals(host.classTrem.getGrade());
        for (ChaptersAndLessons.ListBean chapter : lessons.getList()) {
            // Chapters without sections are skipped instead of being iterated.
            if (chapter.getOnelist() == null) continue;
            for (ChaptersAndLessons.ListBean.OnelistBean section : chapter.getOnelist()) {
                if (!byLesson) {
                    items.add(new String[]{section.getVid(), section.getTitle()});
                } else if (section.getTwolist() != null) {
                    for (ChaptersAndLessons.ListBean.OnelistBean.TwolistBean lesson : section.getTwolist()) {
                        items.add(new String[]{lesson.getVid(), lesson.getTitle()});
                    }
                }
            }
        }
    }

    /**
     * Hook that chooses which manager's cached list decides row status and the 100-item limit.
     */
    protected List<? extends DownloadInfo> cached() {
        return VideoDownloadManager.getInstance().getCachedList();
    }

    /**
     * Searches the cached list linearly by vid and returns null when nothing is cached for the
     * item in any state; a null vid never matches.
     */
    private DownloadInfo cachedFor(String vid) {
        for (DownloadInfo info : cached()) {
            if (vid != null && vid.equals(info.getUrlid())) return info;
        }
        return null;
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        String[] item = items.get(position);
        // Any cached entry, even a failed or loading one, makes the tap do nothing.
        if (cachedFor(item[0]) != null) {
            return;
        }
        // The limit counts every cached entry whatever its state, so once there are 100 entries no
        // new download starts until some are deleted.
        if (cached().size() >= 100) {
            CustomToast toast = CustomToast.makeText(context, limitText(), Toast.LENGTH_LONG);
            toast.show();
            VdsAgent.showToast(toast);
            return;
        }
        // Saved before the request so that the reply can be paired with a title and a vid.
        requested = item;
        HashMap<String, String> map = new HashMap<>();
        map.put("courseid", host.course.getId());
        map.put("uid", App.getAccount(context).getUid());
        map.put("sessionid", App.getAccount(context).getSessionid());
        map.put("channelnumber", item[0]);
        map.put("type", host.classTrem.getModule());
        // The subclass hook runs last, so it may add parameters or replace ones set above.
        putParams(map);
        requestFull(App.apiBaseUrl + path(), map, 1, true, true);
    }

    protected String limitText() {
        return "您最多只能缓存100个视频,\n如果还需要下载视频，\n请先到离线缓存管理界面删除已经看过的视频！";
    }

    protected String path() {
        return "/knowPoint/getVideocodeBatch";
    }

    /**
     * Adds the quality chosen in the download setting; the handout subclass replaces this with
     * nothing.
     */
    protected void putParams(HashMap<String, String> map) {
        map.put("definition", PreferenceStore.getInstance().getDownloadDefinition(context));
    }

    /**
     * The reply's first "list" entry carries the file address (URL-encoded).
     */
    protected String urlOf(JSONObject entry) {
        return entry.optString("url");
    }

    protected void launch(boolean wifi, ArrayList<String> urls, ArrayList<String> names, ArrayList<String> ids) {
        VideoDownloadLauncher.start(host, wifi, urls, names, ids, host.classTrem.getModule(), host.classTrem.getTitle(), true);
    }

    @Override
    protected void onResponseJson(JSONObject json, int what) throws Exception {
        // A missing or empty list, or no pending item, ends the reply without starting a download.
        JSONArray list = json.optJSONArray("list");
        if (list == null || list.length() == 0 || requested == null) {
            return;
        }
        ArrayList<String> urls = new ArrayList<>();
        // Only the first entry is used, and its address is URL-decoded as UTF-8; for example,
        // a%2Fb becomes a/b.
        urls.add(URLDecoder.decode(urlOf(list.getJSONObject(0)), "utf-8"));
        ArrayList<String> names = new ArrayList<>();
        names.add(requested[1]);
        ArrayList<String> ids = new ArrayList<>();
        ids.add(requested[0]);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm.getActiveNetworkInfo();
        // The Wi-Fi flag is true only when an active network exists and its type is TYPE_WIFI;
        // having no connection counts as not Wi-Fi.
        launch(active != null && active.getType() == ConnectivityManager.TYPE_WIFI, urls, names, ids);
        // Message 1, the only one onMessageReceived handles, redraws the rows and the badge 500 ms
        // after the launch.
        handler.sendEmptyMessageDelayed(1, 500);
    }

    @Override
    protected void sendErrorMessage(int what, int errcode, String errmsg) {
        // Error 10004 opens the upgrade page with upcoursetag 1 and fromid 2, error 10003 opens
        // the agreement for this course, and every other code falls through to the base handling.
        if (errcode == 10004) {
            host.showCancelableTwoButtonDialog("升级题库", errmsg, "升级题库", (type, v) -> startActivity(
                    new Intent(context, SelectServicesActivity.class).putExtra("upcoursetag", 1).putExtra("fromid", 2)),
                    "放弃", null, true);
        } else if (errcode == 10003) {
            host.showCancelableTwoButtonDialog(null, "您还未签署相关协议，\n请签署后再来学习。", "立即签署", (type, v) -> startActivity(
                    new Intent(context, AgreementDetailsActivity.class).putExtra("courseid", host.course.getId()).putExtra("from", false)),
                    "返 回", null, true);
        } else {
            super.sendErrorMessage(what, errcode, errmsg);
        }
    }

    /**
     * Rows and the host's pending count follow the download list.
     */
    @Override
    protected void onMessageReceived(Message msg) {
        if (msg.what == 1) {
            adapter.notifyDataSetChanged();
            // A positive pending count sets the badge; zero clears it.
            int pending = VideoDownloadManager.getInstance().getPendingList().size();
            if (pending > 0) {
                host.bottomBar.setDownloadCount(pending);
            } else {
                host.bottomBar.clearDownloadCount();
            }
        }
    }

    private class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_my_cache_in, parent, false);
            }
            String[] item = items.get(position);
            // With no cached entry the row shows the download prompt; finished and failed entries
            // get their own labels, and any other state reads as downloading.
            DownloadInfo info = cachedFor(item[0]);
            // These rows have no selection, so the checkbox of the shared row layout stays hidden.
            convertView.findViewById(R.id.id_check).setVisibility(View.GONE);
            ((TextView) convertView.findViewById(R.id.tv_title)).setText(item[1]);
            ((TextView) convertView.findViewById(R.id.tv_content)).setText(info == null ? "下载"
                    : info.getState() == DownloadInfo.STATE_FINISHED ? "已缓存"
                    : info.getState() == DownloadInfo.STATE_FAILED ? "下载失败" : "下载中");
            return convertView;
        }
    }
}
