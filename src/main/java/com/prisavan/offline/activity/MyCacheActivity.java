/*
 * Shows one row per group title, each with counts of videos and handouts. onResume takes copies of
 * both managers' lists, files every record under its title and adds up file lengths for the size
 * line. It then replaces the adapter's data in one step. Tapping a row sends that group's two
 * lists to MyCacheInActivity as Parcelable extras.
 */
package com.prisavan.offline.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.bean.PdfAndMovieData;
import com.prisavan.offline.DownloadInfo;
import com.prisavan.offline.DownloadPDFInfo;
import com.prisavan.offline.DownloadVideoInfo;
import com.prisavan.offline.PdfDownloadManager;
import com.prisavan.offline.StorageUtils;
import com.prisavan.offline.VideoDownloadManager;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的缓存: the cached videos and handouts grouped by the course/term they were downloaded from
 * (PdfAndMovieData per group), with the space used and left. A group opens MyCacheInActivity with
 * its "video" and "pdf" lists. Rebuilt on every resume, so deletions show at once.
 */
public class MyCacheActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Backing list for GroupAdapter. onResume always replaces it as a whole.
     */
    private final List<PdfAndMovieData> groups = new ArrayList<>();
    private GroupAdapter adapter;
    private TextView sizeText;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_cache_layout);
        sizeText = findViewById(R.id.text_cache_size);
        emptyView = findViewById(R.id.no_data);
        ListView listView = findViewById(R.id.id_list_view);
        adapter = new GroupAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // LinkedHashMap keeps titles in first-seen order, with videos read before handouts, so
        // rows keep a stable order across resumes.
        Map<String, PdfAndMovieData> byGroup = new LinkedHashMap<>();
        long used = 0;
        for (DownloadVideoInfo info : VideoDownloadManager.getInstance().getCachedList()) {
            group(byGroup, info).getVideoList().add(info);
            // Unfinished records are counted too. Their fileLength stays 0, because the manager
            // sets it only on success.
            used += info.getFileLength();
        }
        for (DownloadPDFInfo info : PdfDownloadManager.getInstance().getCachedList()) {
            group(byGroup, info).getPdfList().add(info);
            used += info.getFileLength();
        }
        groups.clear();
        groups.addAll(byGroup.values());
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
        // Both sizes are formatted without a space, for example "1.5G" and "320.0M".
        sizeText.setText("已缓存" + StorageUtils.formatSize(used, false) + "，剩余" + StorageUtils.formatSize(StorageUtils.getAvailableSize(), false));
    }

    private static PdfAndMovieData group(Map<String, PdfAndMovieData> byGroup, DownloadInfo info) {
        // A null group falls under the empty title, so all such records share one row.
        String title = info.getGroup() == null ? "" : info.getGroup();
        PdfAndMovieData group = byGroup.get(title);
        if (group == null) {
            group = new PdfAndMovieData(title);
            byGroup.put(title, group);
        }
        return group;
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        PdfAndMovieData group = groups.get(position);
        Intent intent = new Intent(this, MyCacheInActivity.class);
        // The lists are copied into ArrayLists, the type this extra needs. The receiver reads them
        // back through each subclass's CREATOR.
        intent.putParcelableArrayListExtra("video", new ArrayList<>(group.getVideoList()));
        intent.putParcelableArrayListExtra("pdf", new ArrayList<>(group.getPdfList()));
        startActivity(intent);
    }

    private class GroupAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when none is recycled. After that, only its two texts are
            // reset.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_my_cache, parent, false);
            }
            PdfAndMovieData group = groups.get(position);
            ((TextView) convertView.findViewById(R.id.tv_title)).setText(group.getTitle());
            ((TextView) convertView.findViewById(R.id.tv_content)).setText(
                    "视频" + group.getVideoList().size() + "个  讲义" + group.getPdfList().size() + "个");
            return convertView;
        }
    }
}
