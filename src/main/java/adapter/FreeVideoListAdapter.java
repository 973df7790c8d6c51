/*
 * Lists videos without chapters and highlights the one whose id equals playingId, which is fixed
 * at construction. The static bindVideo draws each row and is also used by
 * FreeVideoExpandableAdapter, so both lists colour titles the same way.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.FreeVideo;

import java.util.List;

/**
 * 体验课程的视频列表（不分章节），正在播放的视频高亮。Taps are handled by the list's item click
 * listener.
 */
public class FreeVideoListAdapter extends BaseAdapter {

    private List<FreeVideo.ListBean.Video> videos;
    private String playingId;

    /**
     * A null list shows no rows; playingId is the id of the video playing now.
     */
    public FreeVideoListAdapter(List<FreeVideo.ListBean.Video> videos, String playingId) {
        this.videos = videos;
        this.playingId = playingId;
    }

    @Override
    public int getCount() {
        return videos == null ? 0 : videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_free_video, parent, false);
        }
        // Title and colour are reset on every bind, so a recycled row never keeps an earlier row's
        // highlight.
        bindVideo(convertView, videos.get(position), playingId);
        return convertView;
    }

    /**
     * Title in the theme colour for the playing video, dark grey for the others.
     */
    static void bindVideo(View row, FreeVideo.ListBean.Video video, String playingId) {
        TextView titleView = row.findViewById(R.id.tv_title);
        titleView.setText(video.getTitle());
        // A video with a null id never counts as playing, even when playingId is null too.
        boolean playing = video.getId() != null && video.getId().equals(playingId);
        titleView.setTextColor(row.getResources().getColor(playing ? R.color.theme_bar_title : R.color.g333333));
    }
}
