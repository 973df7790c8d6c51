/*
 * Shows one cell per Model with its title and passes taps and long presses to a single listener.
 * The listener gets only the tapped view, so it has to map that view back to a position itself.
 * The list is held by reference, and callers that change it must notify the adapter.
 */
package adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.Model;

import java.util.List;

/**
 * 首页功能模块格子：一格一个模块名。The listener gets the tapped cell and finds the module from its
 * layout position.
 */
public class ModelAdapter extends RecyclerView.Adapter<ModelAdapter.ModelViewHolder> {

    private List<Model> models;
    private ModelClickListener listener;

    /**
     * Keeps the caller's list itself.
     */
    public ModelAdapter(List<Model> models) {
        this.models = models;
    }

    public void setModelClickListener(ModelClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ModelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ModelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_model, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ModelViewHolder holder, int position) {
        holder.titleView.setText(models.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    class ModelViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        ModelViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            // The listener is read on each tap, so one set after the cells were created still gets
            // events; with none set, taps do nothing.
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(v);
                }
            });
            itemView.setOnLongClickListener(v -> {
                if (listener != null) {
                    listener.onItemLongClick(v);
                }
                // Returns true even without a listener, so a long press is consumed and never also
                // fires the click listener.
                return true;
            });
        }
    }

    public interface ModelClickListener {
        void onItemClick(View view);

        void onItemLongClick(View view);
    }
}
