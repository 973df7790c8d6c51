/*
 * Shows the titles of freeVideoList's terms in a RecyclerView and reports clicks with the holder's
 * current layout position. The term list is read from freeVideoList on every call, so changes show
 * once the owner notifies the adapter. OnChildClickListener is a separate callback type whose long
 * click does nothing by default.
 */
package adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.FreeVideoList;

/**
 * 首页免费试听：一格一个试听班期，点击报告位置（即 freeVideoList.getList() 的下标）。
 */
public class FreeAuditionAdapter extends RecyclerView.Adapter<FreeAuditionAdapter.TermViewHolder> {

    private FreeVideoList freeVideoList;
    private OnItemClickListener listener;

    public FreeAuditionAdapter(FreeVideoList freeVideoList) {
        this.freeVideoList = freeVideoList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public TermViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_free_audition, parent, false);
        return new TermViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TermViewHolder holder, int position) {
        holder.titleView.setText(freeVideoList.getList().get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        // A null term list shows no cells; freeVideoList itself must be non-null.
        return freeVideoList.getList() == null ? 0 : freeVideoList.getList().size();
    }

    class TermViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        TermViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            // Wired once per holder. The position is read at click time, so a recycled holder
            // reports the term it shows now.
            itemView.setOnClickListener(v -> {
                int position = getLayoutPosition();
                // NO_POSITION occurs while a holder is being removed or laid out anew; such clicks
                // are dropped.
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(v, position);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Click and long-click of a term; a long click does nothing unless overridden.
     */
    public interface OnChildClickListener {
        void onChildClick(View view, int position);

        default void onChildLongClick(View view, int position) {
        }
    }
}
