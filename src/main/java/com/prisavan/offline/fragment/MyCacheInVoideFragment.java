/*
 * Lists the host activity's cached videos and lets the user either toggle rows into the host's
 * selection or play a finished download. The list, the edit flag and the selection set all live on
 * MyCacheInActivity. This fragment only reads them, except that a tap in edit mode adds or removes
 * a position and then asks the host to update its selection controls. refresh() is the single
 * redraw path: it re-runs the adapter against items() and shows the empty text when the list has
 * no rows.
 */
package com.prisavan.offline.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.R;
import com.prisavan.offline.DownloadInfo;
import com.prisavan.offline.StorageUtils;
import com.prisavan.offline.activity.MyCacheInActivity;
import com.prisavan.view.CustomToast;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;
import java.util.List;

/**
 * Video tab of MyCacheInActivity: the host's videoList. In edit mode a tap selects the row (the
 * host keeps selectedPositions); otherwise a finished video opens in the device's player.
 */
public class MyCacheInVoideFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Set in onCreateView from getActivity(); every later read of the list, edit mode and
     * selection goes through it.
     */
    protected MyCacheInActivity host;
    private RowAdapter adapter;
    private TextView emptyText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        host = (MyCacheInActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_my_cache_in, container, false);
        ListView listView = view.findViewById(R.id.id_list_view);
        emptyText = view.findViewById(R.id.no_content_tv);
        adapter = new RowAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        refresh();
        return view;
    }

    /**
     * Row source for both the adapter and click handling, so a subclass overriding it changes both
     * what is shown and what a tap opens.
     */
    protected List<? extends DownloadInfo> items() {
        return host.videoList;
    }

    /**
     * Does nothing until onCreateView has built the adapter, so the host may call it before the
     * view exists; after that it redraws the rows and toggles the empty text.
     */
    public void refresh() {
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(items().isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reports the click to the GrowingIO agent before any handling.
        VdsAgent.onItemClick(this, parent, view, position, id);
        if (host.editMode) {
            // Boxed so that remove(Object) is chosen; on a List, remove(int) would drop the
            // element at that index instead of this position value.
            Integer row = position;
            if (host.selectedPositions.contains(row)) {
                host.selectedPositions.remove(row);
            } else {
                host.selectedPositions.add(row);
            }
            refresh();
            // The rows are redrawn first so the checkboxes match the new selection, then the host
            // updates its own controls.
            host.updateSelectionUi();
        } else if (items().get(position).getState() == DownloadInfo.STATE_FINISHED) {
            // Outside edit mode, rows that are waiting, loading or failed ignore taps; only
            // STATE_FINISHED opens.
            open(items().get(position));
        }
    }

    /**
     * Plays the file through the app's file provider.
     */
    protected void open(DownloadInfo info) {
        // The file path becomes a content URI, and FLAG_GRANT_READ_URI_PERMISSION below lets the
        // receiving player read it.
        Uri uri = FileProvider.getUriForFile(host, "com.prisavan_bankrecruit.fileProvider", new File(info.getFileSavePath()));
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CustomToast toast = CustomToast.makeText(host, "没有可以播放视频的应用", Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
        }
    }

    /**
     * Builds the second line of a row: the size for finished files, a percentage for loading ones
     * (progress 42 gives 下载中 42%), fixed text for failed ones, and waiting text for any other
     * state.
     */
    private static String stateText(DownloadInfo info) {
        switch (info.getState()) {
            case DownloadInfo.STATE_FINISHED:
                return StorageUtils.formatSize(info.getFileLength(), false);
            case DownloadInfo.STATE_LOADING:
                return "下载中 " + info.getProgress() + "%";
            case DownloadInfo.STATE_FAILED:
                return "下载失败";
            default:
                return "等待下载";
        }
    }

    private class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items().size();
        }

        @Override
        public Object getItem(int position) {
            return items().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their old views, so every field below is set again on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(host).inflate(R.layout.item_my_cache_in, parent, false);
            }
            DownloadInfo info = items().get(position);
            CheckBox check = convertView.findViewById(R.id.id_check);
            check.setVisibility(host.editMode ? View.VISIBLE : View.GONE);
            // The checked state is reset from the host on every bind, even while the box is
            // hidden.
            check.setChecked(host.isSelected(position));
            ((TextView) convertView.findViewById(R.id.tv_title)).setText(info.getFileName());
            ((TextView) convertView.findViewById(R.id.tv_content)).setText(stateText(info));
            return convertView;
        }
    }
}
