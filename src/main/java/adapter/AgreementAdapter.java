/*
 * Backs a ListView of agreements. updateAgreements copies the given list into the adapter's own
 * list and redraws, and getView fills each row with the agreement's course name followed by its
 * course type. A tap on the row's layout opens AgreementDetailsActivity, passing that agreement as
 * the "myAgreement" extra. Rows are recycled through a view holder kept as the view's tag.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.activities.AgreementDetailsActivity;
import com.prisavan.bean.MyAgreement;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class AgreementAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The adapter owns this list and updateAgreements copies into it, so changes to the caller's
	 * list do not show until the next update.
	 */
	private List<MyAgreement> agreements = new ArrayList<>();

	public AgreementAdapter(Context context) {
		this.context = context;
	}

	public void updateAgreements(List<MyAgreement> agreements) {
		this.agreements.clear();
		this.agreements.addAll(agreements);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return agreements.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AgreementViewHolder holder = null;
		if (convertView == null) {
			holder = new AgreementViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.not_signe_fragment_adapter_item, parent, false);
			convertView.setTag(holder);
		} else {
			holder = (AgreementViewHolder) convertView.getTag();
		}

		holder.titleView = convertView.findViewById(R.id.agreement_title_tv);
		holder.notSignedLayout = convertView.findViewById(R.id.not_signe_rl);

		// The two fields are joined with no separator, so course name "Math" and type "VIP" show
		// as "MathVIP".
		holder.titleView.setText(agreements.get(position).getCoursename() + agreements.get(position).getCoursetype());
		// A new listener is set on every bind, replacing the one from the recycled view's earlier
		// position, so the row opens its current item. position is final so the anonymous class
		// can capture it.
		holder.notSignedLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				MyAgreement myAgreement = new MyAgreement();
				myAgreement = agreements.get(position);
				Intent intent = new Intent(context, AgreementDetailsActivity.class);
				intent.putExtra("myAgreement", myAgreement);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class AgreementViewHolder {

		private TextView titleView;
		private RelativeLayout notSignedLayout;
	}
}
