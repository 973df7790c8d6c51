/*
 * Draws one dot per entry in pages, giving the dot at selectedPage the theme colour and the others
 * light grey. Only the size of pages is used. selectedPage is set only by the constructor, so
 * marking another page needs a new adapter.
 */
package adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisavan.R;

import java.util.List;

/**
 * 首页功能模块分页的指示点：一页一个点，当前页的点用主题色。
 */
public class IconGridAdapter extends RecyclerView.Adapter<IconGridAdapter.DotViewHolder> {

    private List<Fragment> pages;
    /**
     * A position in pages; a value outside 0 to size-1 leaves every dot grey.
     */
    private int selectedPage;
    private Context context;

    public IconGridAdapter(List<Fragment> pages, int selectedPage, Context context) {
        this.pages = pages;
        this.selectedPage = selectedPage;
        this.context = context;
    }

    @NonNull
    @Override
    public DotViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DotViewHolder(LayoutInflater.from(context).inflate(R.layout.item_page_dot, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DotViewHolder holder, int position) {
        // The colour is set on every bind, so a recycled dot never keeps its old colour.
        holder.dotView.setBackgroundColor(context.getResources().getColor(position == selectedPage ? R.color.theme_bar_title : R.color.gcccccc));
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    class DotViewHolder extends RecyclerView.ViewHolder {

        private View dotView;

        DotViewHolder(View itemView) {
            super(itemView);
            dotView = itemView.findViewById(R.id.dot_v);
        }
    }
}
