/*
 * Shows notices in a ListView with a title, the add time and an unread marker that is visible only
 * while the notice is unread. updateNotices keeps the given list itself and redraws. Each getView
 * inflates a fresh row and sets the marker's visibility, mirroring that value to the GrowingIO
 * SDK's VdsAgent.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.NoticeList;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.List;

public class NoticeAdapter extends BaseAdapter {

	private List<NoticeList.NoticeListBean> notices = new ArrayList<>();
	private Context context;

	public NoticeAdapter(Context context) {
		this.context = context;
	}

	public void updateNotices(List<NoticeList.NoticeListBean> notices) {
		this.notices = notices;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return notices.size();
	}

	@Override
	public NoticeList.NoticeListBean getItem(int i) {
		return notices.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The notice's id string becomes the row id, so it must parse as an integer; for example,
		// "42" gives 42.
		return Integer.valueOf(notices.get(i).getId());
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		NoticeViewHolder holder = new NoticeViewHolder();
		view = LayoutInflater.from(context).inflate(R.layout.adapter_notice_item, null);

		holder.readFlagView = view.findViewById(R.id.notice_isread_tv);
		holder.noticeTitleView = view.findViewById(R.id.notice_title_tv);
		holder.noticeTimeView = view.findViewById(R.id.notice_time_tv);

		view.setTag(holder);
		holder.noticeTitleView.setText(notices.get(i).getTitle());
		holder.noticeTimeView.setText(notices.get(i).getAddTime());

		// Both branches set the visibility explicitly and report the same value to VdsAgent, so
		// the marker's state always follows isRead.
		if (notices.get(i).isRead()) {
			holder.readFlagView.setVisibility(View.GONE);
			VdsAgent.onSetViewVisibility(holder.readFlagView, View.GONE);
		} else {
			holder.readFlagView.setVisibility(View.VISIBLE);
			VdsAgent.onSetViewVisibility(holder.readFlagView, View.VISIBLE);
		}

		return view;
	}

	public class NoticeViewHolder {

		private TextView readFlagView;
		private TextView noticeTitleView;
		private TextView noticeTimeView;
	}
}
