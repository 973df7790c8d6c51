/*
 * Builds an expandable chapter, section and lesson tree from the ChaptersAndLessons in its
 * arguments, and routes each tap by the item's purchase state. onCreateView reads the arguments,
 * gives the tree to ClassListAdapter with this fragment as its click listener, and can expand
 * every chapter that contains kpid. Both click callbacks find the tapped section or lesson by
 * index and pass it to open. open either tells the host player to load the vid, shows the notice
 * dialog, or starts SelectServicesActivity for the section. Clicks can only arrive once the
 * adapter exists, and the adapter is only made after chaptersAndLessons is set.
 */
package com.prisavan.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;

import com.prisavan.R;
import com.prisavan.activities.PlayChaptersAndLessonsActivity;
import com.prisavan.activities.PlayChaptersAndLessonsActivityNew;
import com.prisavan.activities.SelectServicesActivity;
import com.prisavan.bean.ChaptersAndLessons;

import adapter.ClassListAdapter;

/**
 * 目录 page of the chapter-lesson players: the term's chapters (arguments "chaptersAndLessons",
 * "kpid", "module", "isExpand"). A bought or free item plays in the host player; a "温馨提示" item
 * shows the notice popup; anything else opens the package purchase for its section, as
 * ClassFragment does.
 */
public class CatalogFragment extends BaseFragmentNew implements ClassListAdapter.OnItemClickListener {

    /**
     * Stays null when the arguments carry no tree; the click callbacks rely on it being set.
     */
    private ChaptersAndLessons chaptersAndLessons;
    private String kpid;
    private String module;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.voide_catalog_fragment_layout, container, false);
        // The layout is shared with ClassScheduleCardFragment, which hides the expandable list and
        // uses this flat one instead.
        view.findViewById(R.id.freelistvideo_lv).setVisibility(View.GONE);
        ExpandableListView listView = view.findViewById(R.id.catalog_list_elv);
        Bundle args = getArguments();
        // Without a tree no adapter is attached, so the list stays empty and neither click
        // callback can run.
        if (args == null || args.getSerializable("chaptersAndLessons") == null) {
            return view;
        }
        chaptersAndLessons = (ChaptersAndLessons) args.getSerializable("chaptersAndLessons");
        kpid = args.getString("kpid");
        module = args.getString("module");
        ClassListAdapter adapter = new ClassListAdapter(context, chaptersAndLessons, null, module);
        adapter.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        // Every chapter that holds kpid is expanded, not just the first one. A null kpid expands
        // nothing, because holdsVideo returns false.
        if (args.getBoolean("isExpand") && chaptersAndLessons.getList() != null) {
            // Opens the chapter that holds the playing item.
            for (int i = 0; i < chaptersAndLessons.getList().size(); i++) {
                if (holdsVideo(chaptersAndLessons.getList().get(i), kpid)) {
                    listView.expandGroup(i);
                }
            }
        }
        return view;
    }

    /**
     * Checks both levels under one chapter: each section's own vid, then every lesson in it, and
     * returns at the first match. A null vid or a chapter with no sections gives false. A null
     * lesson list is skipped.
     */
    private static boolean holdsVideo(ChaptersAndLessons.ListBean chapter, String vid) {
        if (vid == null || chapter.getOnelist() == null) {
            return false;
        }
        for (ChaptersAndLessons.ListBean.OnelistBean section : chapter.getOnelist()) {
            if (vid.equals(section.getVid())) {
                return true;
            }
            if (section.getTwolist() != null) {
                for (ChaptersAndLessons.ListBean.OnelistBean.TwolistBean lesson : section.getTwolist()) {
                    if (vid.equals(lesson.getVid())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onChildClick(int groupPosition, int childPosition, int listPosition) {
        // The three indices come from ClassListAdapter: the chapter, the section within it and the
        // lesson within that section. The lesson's own isbuy and isfree decide what happens, but a
        // purchase goes through the parent section's vid.
        ChaptersAndLessons.ListBean.OnelistBean section = chaptersAndLessons.getList().get(groupPosition).getOnelist().get(childPosition);
        ChaptersAndLessons.ListBean.OnelistBean.TwolistBean lesson = section.getTwolist().get(listPosition);
        open(lesson.getVid(), lesson.getIsbuy(), lesson.getIsfree(), section.getVid());
    }

    @Override
    public void onGroupClick(int groupPosition, int listPosition) {
        // A tap on a section row uses the section both as the item to play and as the node to buy.
        ChaptersAndLessons.ListBean.OnelistBean section = chaptersAndLessons.getList().get(groupPosition).getOnelist().get(listPosition);
        open(section.getVid(), section.getIsbuy(), section.getIsfree(), section.getVid());
    }

    /**
     * isbuy or isfree equal to "1" plays the item. isfree "2" shows the notice. Any other value,
     * null included, goes to purchase. Example: isbuy "0" and isfree "1" plays; isbuy "0" and
     * isfree "0" opens SelectServicesActivity.
     */
    private void open(String vid, String isbuy, String isfree, String sectionVid) {
        if ("1".equals(isbuy) || "1".equals(isfree)) {
            // Only a played item updates kpid; notice and purchase taps leave the current item
            // unchanged.
            kpid = vid;
            // Either player may host this fragment. Under any other host the vid is recorded but
            // nothing plays.
            if (getActivity() instanceof PlayChaptersAndLessonsActivityNew) {
                ((PlayChaptersAndLessonsActivityNew) getActivity()).loadVideo(vid);
            } else if (getActivity() instanceof PlayChaptersAndLessonsActivity) {
                ((PlayChaptersAndLessonsActivity) getActivity()).loadVideo(vid);
            }
        } else if ("2".equals(isfree)) {
            showNoticeDialog();
        } else {
            Intent intent = new Intent(getActivity(), SelectServicesActivity.class);
            // nodeid is always the section vid, even when the tap was on a lesson.
            intent.putExtra("nodeid", sectionVid);
            intent.putExtra("upcoursetag", 0);
            intent.putExtra("module", module);
            intent.putExtra("fromid", 4);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * The "温馨提示" popup ClassFragment shows for such items.
     */
    private void showNoticeDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the dialog do not close it; the two buttons wired below do.
        dialog.setCanceledOnTouchOutside(false);
        // Inflated with no parent, because the dialog supplies its own container when
        // setContentView runs.
        View view = LayoutInflater.from(context).inflate(R.layout.com_brush_problem_popw, null);
        Window window = dialog.getWindow();
        // getWindow can return null; the gravity and the transparent background are applied only
        // when a window exists.
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        }
        view.findViewById(R.id.popw_btn).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.close_iv).setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(view);
        dialog.show();
    }
}
