/*
 * Shows a list of Model entries as a four-column vertical grid and turns a tap on a cell into the
 * launch of a practice screen. The models and the MainActivity come in through the two-argument
 * constructor. onCreateView binds them to a ModelAdapter, and the click callback maps the tapped
 * view back to its position to pick the model whose module and title go to PracticeNavigator.
 */
package com.prisavan.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisavan.R;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.Model;
import com.prisavan.utils.PracticeNavigator;

import java.util.List;

import adapter.ModelAdapter;

@SuppressLint("ValidFragment")
public class IconPageFragment extends BaseFragmentNew {

    private List<Model> models;
    private RecyclerView iconRecyclerView;
    private ModelAdapter iconAdapter;
    private MainActivity mainActivity;


    @SuppressLint("ValidFragment")
    public IconPageFragment(List<Model> models,MainActivity mainActivity) {
        this.models = models;
        this.mainActivity=mainActivity;
    }

    /**
     * The no-argument constructor leaves models and mainActivity unset.
     */
    public IconPageFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_icon_page, null);

        iconRecyclerView = (RecyclerView) view.findViewById(R.id.icon_rv);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);//设置recyclerView列数为4
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        iconRecyclerView.setLayoutManager(gridLayoutManager);
        iconAdapter = new ModelAdapter(models);
        iconRecyclerView.setAdapter(iconAdapter);
        iconAdapter.notifyDataSetChanged();


        // 点击条目跳转到对应模块
        iconAdapter.setModelClickListener(new ModelAdapter.ModelClickListener() {
            @Override
            public void onItemClick(View v) {
                // getChildLayoutPosition maps the clicked child view back to its adapter position.
                // That position indexes models directly because the adapter was built from the
                // same list, so the sixth cell gives 5 and reads models.get(5).
                int modelPos = iconRecyclerView.getChildLayoutPosition(v);
                PracticeNavigator navigator = new PracticeNavigator(models.get(modelPos).getModule(), models.get(modelPos).getTitle(), mainActivity);
                navigator.launchActivity();

            }

            @Override
            public void onItemLongClick(View v) {

            }
        });

        return view;
    }

}
