/*
 * Drives an expandable list of chapters and their videos, highlighting the video whose id equals
 * playingId. Video rows are drawn by FreeVideoListAdapter.bindVideo, which the flat video list
 * also uses. A tap on a video with an id updates playingId and redraws before telling the
 * listener, so the highlight moves even with no listener set. A tap on a video without an id
 * leaves playingId unchanged and reports an empty click. Callbacks use
 * ClassListAdapter.OnChildClickListener.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.FreeVideo;

import java.util.List;

/**
 * 体验课程目录：组为章节，子项为视频，正在播放的视频高亮。A tap on a video makes it the playing
 * one and reports it; a video without an id is reported as an empty click.
 */
public class FreeVideoExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<FreeVideo.ListBean> chapters;
    /**
     * Compared with each video's id in bindVideo; while it is null, no video is highlighted.
     */
    private String playingId;
    private ClassListAdapter.OnChildClickListener listener;

    /**
     * playingId is the id of the video playing now.
     */
    public FreeVideoExpandableAdapter(Context context, List<FreeVideo.ListBean> chapters, String playingId) {
        this.context = context;
        this.chapters = chapters;
        this.playingId = playingId;
    }

    public void setOnChildClickListener(ClassListAdapter.OnChildClickListener listener) {
        this.listener = listener;
    }

    public FreeVideo.ListBean.Video getChildVideo(int groupPosition, int childPosition) {
        // Only valid for positions below getChildrenCount, which counts a null video list as
        // empty.
        return chapters.get(groupPosition).getVideoList().get(childPosition);
    }

    @Override
    public int getGroupCount() {
        return chapters == null ? 0 : chapters.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<FreeVideo.ListBean.Video> videos = chapters.get(groupPosition).getVideoList();
        // A chapter with a null video list shows no children rather than failing.
        return videos == null ? 0 : videos.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return chapters.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildVideo(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions, unique only within a group; hasStableIds returns false, so the
        // list does not rely on them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_class_chapter, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(chapters.get(groupPosition).getTitle());
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_free_video, parent, false);
        }
        final FreeVideo.ListBean.Video video = getChildVideo(groupPosition, childPosition);
        FreeVideoListAdapter.bindVideo(convertView, video, playingId);
        convertView.setOnClickListener(v -> {
            // TextUtils.isEmpty covers both a null and an empty id. Either way the highlight stays
            // on the current video.
            if (TextUtils.isEmpty(video.getId())) {
                if (listener != null) {
                    // v.getId() is the row view's resource id, not the video's id.
                    listener.onChildEmptyClick(groupPosition, childPosition, v.getId());
                }
                return;
            }
            // Updated before the redraw, so the tapped video is highlighted and the previous one
            // is cleared.
            playingId = video.getId();
            notifyDataSetChanged();
            if (listener != null) {
                listener.onChildVideoClick(groupPosition, childPosition);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
