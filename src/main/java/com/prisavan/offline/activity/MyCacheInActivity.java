/*
 * Shows the locally cached videos and handouts passed in through the intent as two pager pages,
 * and lets the user select and delete them. Tab clicks and page changes recolor the tabs, set
 * showingHandout and leave edit mode. Edit mode shows the bottom bar, and selectedPositions holds
 * indices into the current page's list (videoList or pdfList). Each selection change is followed
 * by a refresh of that page's fragment and by updateSelectionUi, which keeps the select-all label
 * and the count in step. Deleting removes the database record through the matching download
 * manager, then the list entry and the local file, and closes the screen once both lists are
 * empty.
 */
package com.prisavan.offline.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.offline.DownloadPDFInfo;
import com.prisavan.offline.DownloadVideoInfo;
import com.prisavan.offline.PdfDownloadManager;
import com.prisavan.offline.VideoDownloadManager;
import com.prisavan.offline.fragment.MyCacheInHandoutFragment;
import com.prisavan.offline.fragment.MyCacheInVoideFragment;
import com.prisavan.view.CommonDialog;
import com.prisavan.view.NoScrollViewPager;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import util.FileSizeFormatter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

/**
 * 描述： 我的缓存
 */

public class MyCacheInActivity extends BaseActivity implements View.OnClickListener {

    private VideoDownloadManager videoDownloadManager;
    private PdfDownloadManager pdfDownloadManager;
    /**
     * Both lists are read from the intent extras and shrunk in place by the delete methods; the
     * selection indices are positions in whichever of them belongs to the current page.
     */
    public ArrayList<DownloadVideoInfo> videoList;
    public ArrayList<DownloadPDFInfo> pdfList;

    private LinearLayout voideLayout;               //视频布局
    private TextView voideTab;                      //视频tab
    private LinearLayout handoutLayout;             //讲义布局
    private TextView handoutTab;                    //讲义tab
    private View voideIndicator;                    //视频指示标记
    private View handoutIndicator;                  //讲义指示标记

    private TextView editText;                      //编辑
    public LinearLayout editLayout;                 //选择和删除按钮布局
    private LinearLayout deleteLayout;              //删除按钮
    private TextView selectedNumText;               //选中的数量
    private TextView selectAllText;                 //全选按钮

    /**
     * True while the handout page is shown. It decides which list updateSelectionUi measures and
     * which delete method the confirmation dialog runs, and the tab and page handlers keep it
     * matched to the pager's current item.
     */
    private boolean showingHandout = false;
    private Fragment videoFragment;
    private Fragment handoutFragment;
    /**
     * Index 0 holds the video fragment and index 1 the handout fragment. The adapter and the
     * page-number checks in the selection methods rely on this order.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private NoScrollViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    public boolean editMode = false;  //编辑状态标记

    /**
     * Cleared whenever edit mode is entered or left, so the indices always refer to the list of
     * the page that was current when they were added.
     */
    public ArrayList<Integer> selectedPositions = new ArrayList<>();//选中的条目


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_cache_in_layout);
        videoDownloadManager = VideoDownloadManager.getInstance();
        pdfDownloadManager = PdfDownloadManager.getInstance();
        videoList = getIntent().getParcelableArrayListExtra("video");
        pdfList = getIntent().getParcelableArrayListExtra("pdf");
        // Views are bound first because the tab handlers and the page listener write to them.
        // Fragments are collected before initViewPager because the adapter reads the fragments
        // list.
        initViews();
        initFragments();
        initViewPager();
    }

    private void initFragments() {
        // After recreation the fragment manager has already restored the pager's fragments under
        // the adapter's tags; reuse them so the fields point at the attached instances.
        videoFragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
        if (videoFragment == null) {
            videoFragment = new MyCacheInVoideFragment();
        }
        fragments.add(videoFragment);
        handoutFragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
        if (handoutFragment == null) {
            handoutFragment = new MyCacheInHandoutFragment();
        }
        fragments.add(handoutFragment);
    }

    private void initViewPager() {
        viewPager = (NoScrollViewPager) this.findViewById(R.id.viewpager);
        // FragmentPagerAdapter calls getItem only when no fragment is already attached under the
        // position's tag. That is why initFragments looks up those tags before creating new
        // instances.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int arg0) {
                return fragments.get(arg0);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // This runs for swipes and also for setCurrentItem calls that change the page, so
                // a tab click applies these updates twice. On the second pass editMode is already
                // false, and the exit is skipped.
                switch (position) {
                    case 0: //视频
                        voideIndicator.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                        voideTab.setTextColor(getResources().getColor(R.color.theme_bar_title));
                        handoutTab.setTextColor(getResources().getColor(R.color.g333333));
                        handoutIndicator.setBackgroundColor(getResources().getColor(R.color.white));
                        showingHandout = false;
                        if (editMode) {
                            //退出编辑
                            exitEditMode();
                            updateSelectionUi();
                        }
                        break;
                    case 1:   //讲义
                        voideIndicator.setBackgroundColor(getResources().getColor(R.color.white));
                        handoutTab.setTextColor(getResources().getColor(R.color.theme_bar_title));
                        voideTab.setTextColor(getResources().getColor(R.color.g333333));
                        handoutIndicator.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                        showingHandout = true;
                        if (editMode) {
                            //退出编辑
                            exitEditMode();
                            updateSelectionUi();
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setNoScroll(true);
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();

    }

    //初始化控件
    private void initViews() {
        //分类标题布局
        voideLayout = (LinearLayout) findViewById(R.id.voide_ll);
        handoutLayout = (LinearLayout) findViewById(R.id.handout_ll);
        voideLayout.setOnClickListener(this);
        handoutLayout.setOnClickListener(this);
        //tab
        voideTab = (TextView) findViewById(R.id.voide_tv);
        handoutTab = (TextView) findViewById(R.id.handout_Tv);
        //指示符
        voideIndicator = findViewById(R.id.lineforbuypre1);
        handoutIndicator = findViewById(R.id.lineforbuypre2);
        //编辑
        editText = (TextView) findViewById(R.id.edit_tv);
        editText.setOnClickListener(this);
        editLayout = (LinearLayout) findViewById(R.id.edit_ll);
        deleteLayout = (LinearLayout) findViewById(R.id.delete_ll);
        //选中数量
        selectedNumText = (TextView) findViewById(R.id.selected_num);
        //全选
        selectAllText = (TextView) findViewById(R.id.all_selecte_tv);

        deleteLayout.setOnClickListener(this);
        selectAllText.setOnClickListener(this);
    }

    /**
     * True means the next tap on the select-all button selects every item; false means it clears
     * the selection. Only updateSelectionUi changes it, from the selection count.
     */
    private boolean allSelected = true;

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.voide_ll: //视频
                voideIndicator.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                voideTab.setTextColor(getResources().getColor(R.color.theme_bar_title));
                handoutTab.setTextColor(getResources().getColor(R.color.g333333));
                handoutIndicator.setBackgroundColor(getResources().getColor(R.color.white));
                showingHandout = false;
                if (editMode) {
                    //退出编辑
                    exitEditMode();
                    updateSelectionUi();
                }
                if (viewPager != null) {
                    viewPager.setCurrentItem(0);
                }
                break;
            case R.id.handout_ll: //讲义
                voideIndicator.setBackgroundColor(getResources().getColor(R.color.white));
                handoutTab.setTextColor(getResources().getColor(R.color.theme_bar_title));
                voideTab.setTextColor(getResources().getColor(R.color.g333333));
                handoutIndicator.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                showingHandout = true;
                if (editMode) {
                    //退出编辑
                    exitEditMode();
                    updateSelectionUi();
                }
                if (viewPager != null) {
                    viewPager.setCurrentItem(1);
                }
                break;

            case R.id.edit_tv:
                // With nothing selected the button toggles edit mode. With a selection it only
                // clears it. For example, in edit mode with two items selected, the first tap
                // clears them and the second tap leaves edit mode.
                if (selectedPositions.size() == 0) {
                    onEditClicked();
                } else {
                    //清空选择
                    clearSelection();
                }
                break;
            case R.id.all_selecte_tv: //全选
                if (allSelected == true) {
                    //全选
                    selectAll();
                } else {
                    //清空选择
                    clearSelection();
                }
                break;
            case R.id.delete_ll: //删除
                // Nothing happens on an empty selection. Otherwise the confirm button deletes from
                // the page recorded in showingHandout.
                if (selectedPositions.size() > 0) {
                    showTwoButtonDialog("确认删除所选内容么？", null, "确认", new CommonDialog.DialogClickListener() {
                        @Override
                        public void onClick(int flag, View view) {
                            if (showingHandout) {
                                //删除讲义
                                deleteSelectedPdfs();
                            } else {
                                //删除视频
                                deleteSelectedVideos();
                            }
                        }
                    }, "取消", null);
                }
                break;
        }
    }

    //删除所有选中的视频
    private void deleteSelectedVideos() {
        //遍历选中项，删除列表中的视频
        ArrayList<DownloadVideoInfo> deletedToast = new ArrayList<DownloadVideoInfo>();
        // The items are copied out by position before any removal. Removing while walking the
        // indices would shift later positions: with [0, 2] selected from three videos, removing
        // index 0 first would make index 2 out of range.
        for (Integer integer : selectedPositions) {
            DownloadVideoInfo toastBean = videoList.get(integer);
            deletedToast.add(toastBean);
        }
        for (DownloadVideoInfo info : deletedToast) {
            try {
                // The database record is deleted first. On a DbException the list entry and the
                // file are kept for that item, and the loop goes on with the rest. remove(info)
                // drops the first element equal to info.
                videoDownloadManager.deleteDownload(info);
                //数据删除成功后删除列表
                videoList.remove(info);
                //与DbManager操作无关，删除本地文件
                FileSizeFormatter.deleteFile(info.getFileSavePath());
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        //刷新ui
        clearSelection();
        //都为0，关闭整个界面
        if (pdfList.size() == 0 && videoList.size() == 0) {
            // The screen closes only when both lists are empty. Otherwise it stays in edit mode on
            // the same page, with an empty selection.
            finish();
        }
    }

    //删除所有选中讲义
    private void deleteSelectedPdfs() {
        //遍历选中项，删除列表中讲义
        ArrayList<DownloadPDFInfo> deletedToast = new ArrayList<DownloadPDFInfo>();
        // This is the same snapshot-then-delete sequence as deleteSelectedVideos, applied to
        // pdfList through pdfDownloadManager.
        for (Integer integer : selectedPositions) {
            DownloadPDFInfo toastBean = pdfList.get(integer);
            deletedToast.add(toastBean);
        }
        for (DownloadPDFInfo info : deletedToast) {
            try {
                pdfDownloadManager.deleteDownload(info);
                //数据删除成功后删除列表
                pdfList.remove(info);
                //与DbManager操作无关，删除本地文件
                FileSizeFormatter.deleteFile(info.getFileSavePath());
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        //刷新ui
        clearSelection();
        //都为0，关闭整个界面
        if (pdfList.size() == 0 && videoList.size() == 0) {
            finish();
        }
    }

    //全选 视频/讲义
    private void selectAll() {
        // The selection is rebuilt as every index of the current page's list; with three handouts
        // it becomes [0, 1, 2]. updateSelectionUi then shows "取消全选" and sets allSelected to false.
        selectedPositions.clear();
        if (viewPager.getCurrentItem() == 1) {
            //讲义列表
            for (int i = 0; i < pdfList.size(); i++) {
                selectedPositions.add(new Integer(i));
            }
            ((MyCacheInHandoutFragment) handoutFragment).refresh();
        } else {
            //视频列表
            MyCacheInVoideFragment fragment = (MyCacheInVoideFragment) videoFragment;
            for (int i = 0; i < videoList.size(); i++) {
                selectedPositions.add(new Integer(i));
            }
            fragment.refresh();
        }
        updateSelectionUi();
    }

    //编辑点击监听
    private void onEditClicked() {
        // Edit mode is entered only when the current page's list has items. Leaving edit mode is
        // always allowed.
        if (!editMode) {
            boolean empty = false;
            if (viewPager.getCurrentItem() == 1) {
                //讲义列表
                empty = pdfList.size() <= 0;
            } else {
                MyCacheInVoideFragment fragment = (MyCacheInVoideFragment) videoFragment;
                //视频列表
                empty = videoList.size() <= 0;
            }
            if (empty) {
                return;
            }
        }
        if (!editMode) {
            initFields();
        } else {
            exitEditMode();
        }
    }

    //初始化界面编辑需要的字段
    public void initFields() {
        // The flag and the bottom bar are set before the fragment refresh. The selection is
        // cleared after the refresh, and updateSelectionUi is not called here.
        editMode = true;
        viewPager.setNoScroll(true);
        editText.setText("取消");
        editLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(editLayout, View.VISIBLE);
        if (viewPager.getCurrentItem() == 1) {
            ((MyCacheInHandoutFragment) handoutFragment).refresh();
        } else {
            ((MyCacheInVoideFragment) videoFragment).refresh();
        }
        selectedPositions.clear();
    }

    //编辑界面退出编辑模式
    public void exitEditMode() {
        // This undoes initFields in the same order. Page-switch callers follow it with
        // updateSelectionUi to reset the label and the count.
        editMode = false;
        editText.setText("编辑");
        editLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(editLayout, View.GONE);
        if (viewPager.getCurrentItem() == 1) {
            ((MyCacheInHandoutFragment) handoutFragment).refresh();
        } else {
            ((MyCacheInVoideFragment) videoFragment).refresh();
        }
        selectedPositions.clear();
    }

    //清空选择记录
    private void clearSelection() {
        // This is used after deletions and by the edit and select-all buttons. The fragment is
        // refreshed before the label and count are recomputed, and the user stays in edit mode.
        selectedPositions.clear();
        if (viewPager.getCurrentItem() == 1) {
            ((MyCacheInHandoutFragment) handoutFragment).refresh();
        } else {
            ((MyCacheInVoideFragment) videoFragment).refresh();
        }
        updateSelectionUi();
    }


    public boolean isSelected(int position) {
        // List.contains compares with equals, so a newly boxed Integer matches a stored index of
        // the same value. The lookup scans the whole selection.
        return selectedPositions.contains(new Integer(position));
    }

    //更新状态
    public void updateSelectionUi() {
        //全选
        if (!showingHandout) {
            // The label becomes "取消全选" only when every item is selected and at least one exists.
            // With four videos, four selected gives "取消全选" and three selected gives "全选". An empty
            // list with an empty selection also shows "全选".
            if (selectedPositions.size() > 0 && videoList.size() == selectedPositions.size()) {
                selectAllText.setText("取消全选");
                allSelected = false;
            } else {
                selectAllText.setText("全选");
                allSelected = true;
            }
        } else {
            if (selectedPositions.size() > 0 && pdfList.size() == selectedPositions.size()) {
                selectAllText.setText("取消全选");
                allSelected = false;
            } else {
                selectAllText.setText("全选");
                allSelected = true;
            }
        }
        //已选总体
        if (selectedPositions.size() > 0) {
            // For example, three selected items give "（3）". With no selection the text is emptied.
            selectedNumText.setText("（" + selectedPositions.size() + "）");
        } else {
            selectedNumText.setText("");
        }
    }


}
