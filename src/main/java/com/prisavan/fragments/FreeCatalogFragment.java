/*
 * Lists the free videos of a course as a catalogue inside the player screen and starts playback
 * when one is chosen. newInstance packs into the arguments either the whole FreeVideo, for grouped
 * chapters, or only its first chapter, plus the id of the first video. onCreateView picks the mode
 * from which argument is present: a FreeVideoExpandableAdapter that keeps one chapter open at a
 * time, or a flat FreeVideoListAdapter. Either click path sets hasUserClicked and forwards the
 * video id to the hosting activity, which must be PlayFreeVideoActivityNew when App.useNewPlayer
 * is set and PlayFreeVideoActivity otherwise.
 */
package com.prisavan.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.PlayFreeVideoActivity;
import com.prisavan.activities.PlayFreeVideoActivityNew;
import com.prisavan.bean.FreeVideo;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

import adapter.ClassListAdapter;
import adapter.FreeVideoExpandableAdapter;
import adapter.FreeVideoListAdapter;

/**
 * 描述：体验课程的章节列表
 */
@SuppressLint("ValidFragment")
public class FreeCatalogFragment extends BaseFragmentNew implements ExpandableListView.OnGroupExpandListener, ClassListAdapter.OnChildClickListener {

    private Context activityContext;
    /**
     * Videos for the flat mode only. It stays null in grouped mode, where videos are looked up
     * through expandableAdapter.
     */
    private List<FreeVideo.ListBean.Video> videos;
    /**
     * The id passed as "kpid"; it is handed to whichever adapter is built, together with its
     * videos.
     */
    private String knowledgePointId;
    private ListView listView;
    private ExpandableListView expandableList;
    private FreeVideoExpandableAdapter expandableAdapter;
    private PlayFreeVideoActivity playActivity;// 体验课程公用PlayFreeVideoActivity
    private PlayFreeVideoActivityNew playActivityNew; //体验课程PlayFreeVideoActivityNew
    private int expandIndex = -1;//默认给-1，表示不expand
    /**
     * Non-null only in grouped mode, and its presence is what selects the expandable list in
     * onCreateView.
     */
    private FreeVideo video;
    /**
     * Set to true on any video click in either mode; nothing here resets it.
     */
    public boolean hasUserClicked = false;

    /**
     * The catalogue of a term's free videos, opened at the first one ("kpid"): grouped by chapter for
     * grad "3", otherwise the first chapter's flat list. Null when there is no video.
     */
    public static FreeCatalogFragment newInstance(FreeVideo video, String grad) {
        // Returns null rather than an empty fragment when there is no chapter, or when the first
        // chapter has no video, because "kpid" needs that first video's id.
        if (video == null || video.getList() == null || video.getList().isEmpty()
                || video.getList().get(0).getVideoList() == null || video.getList().get(0).getVideoList().isEmpty()) {
            return null;
        }
        Bundle args = new Bundle();
        if ("3".equals(grad)) {
            args.putSerializable("freeVideo", video);
            args.putInt("expandIndex", 0);
        } else {
            args.putSerializable("videoList", video.getList().get(0));
        }
        args.putString("kpid", video.getList().get(0).getVideoList().get(0).getId());
        FreeCatalogFragment catalog = new FreeCatalogFragment();
        catalog.setArguments(args);
        return catalog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.voide_catalog_fragment_layout, container, false);
        this.activityContext = getActivity();
        // The cast throws ClassCastException if the host is not the player type that
        // App.useNewPlayer selects. Only the matching field is set, and the other stays null.
        if (App.useNewPlayer){
            this.playActivityNew = (PlayFreeVideoActivityNew)getActivity();
        }else{
            this.playActivity = (PlayFreeVideoActivity) getActivity();
        }

        // A fragment built without newInstance has no arguments, so it shows the bare layout with
        // neither list set up.
        if (getArguments() == null) {
            return view;
        }

        FreeVideo.ListBean listBean = (FreeVideo.ListBean) getArguments().getSerializable("videoList");
        if (listBean != null && listBean.getVideoList() != null) {
            videos = listBean.getVideoList();
        }

        video = (FreeVideo) getArguments().getSerializable("freeVideo");
        knowledgePointId = getArguments().getString("kpid");
        // Only the grouped arguments carry "expandIndex" (0). The flat mode therefore gets the
        // default -1, and nothing is expanded.
        expandIndex = getArguments().getInt("expandIndex", -1);

        expandableList = (ExpandableListView) view.findViewById(R.id.catalog_list_elv);
        listView = (ListView) view.findViewById(R.id.freelistvideo_lv);


        // For grad "3", video is set and the first chapter opens; for any other grad, only the
        // first chapter's videos are listed flat.
        if (video != null) {
            listView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(listView, View.GONE);
            expandableList.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(expandableList, View.VISIBLE);
            expandableList.setOnGroupExpandListener(this);
            expandableAdapter = new FreeVideoExpandableAdapter(activityContext, video.getList(), knowledgePointId);
            expandableAdapter.setOnChildClickListener(this);
            expandableList.setAdapter(expandableAdapter);

            if (expandIndex != -1) {
                // expandGroup also notifies the listener set above, so onGroupExpand runs and
                // collapses the other chapters.
                if (!expandableList.isGroupExpanded(expandIndex)) {
                    expandableList.expandGroup(expandIndex);
                }
            }

        } else {
            expandableList.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(expandableList, View.GONE);
            listView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(listView, View.VISIBLE);
            listView.setAdapter(new FreeVideoListAdapter(videos, knowledgePointId));
            listView.setOnItemClickListener(new VideoItemClickListener(this));
        }

        return view;
    }

    /**
     * position indexes videos directly, the same list the flat adapter was built on. The item
     * listener is registered only in flat mode.
     */
    final void onVideoItemClick(AdapterView parent, View view, int position, long id) {
        hasUserClicked = true;
        if (App.useNewPlayer){
            playActivityNew.playVideo(videos.get(position).getId());
        }else{
            playActivity.playVideo(videos.get(position).getId());
        }
    }

    /**
     * Registered only in grouped mode, so video is non-null here. For example, expanding group 2
     * of 4 collapses groups 0, 1 and 3.
     */
    @Override
    public void onGroupExpand(int groupPosition) {
        // 一个章节展开时，其他的都折叠起来
        for (int i = 0; i < video.getList().size(); i++) {
            if (i != groupPosition) {
                expandableList.collapseGroup(i);
            }
        }
    }

    @Override
    public void onChildVideoClick(int groupPosition, int childPosition) {
        // Grouped mode looks the video up through the adapter because videos is null in this mode.
        // The group position is passed on along with the id.
        FreeVideo.ListBean.Video videoBean = expandableAdapter.getChildVideo(groupPosition, childPosition);
        hasUserClicked = true;
        if (App.useNewPlayer){
            playActivityNew.playChildVideo(videoBean.getId(), groupPosition);
        }else{
            playActivity.playChildVideo(videoBean.getId(), groupPosition);
        }
    }

    @Override
    public void onChildEmptyClick(int groupPosition, int childPosition, int id) {

    }
}
