/*
 * Fetches the lesson list of every module of one course in parallel, then flattens the replies
 * into one ordered list of rows. loadModules sends one request per module, using the module's
 * index as the request code. onResponseJson turns each reply into Items tagged with that index,
 * appends them to the shared items list, and posts message 1. onMessageReceived copies and sorts
 * that list for ScheduleAdapter, and onItemClick acts according to the host activity. The
 * commodity's module list must not change between request and reply, because each reply finds its
 * module by that index.
 */
package com.prisavan.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.PlayCourseScheduleActivity;
import com.prisavan.activities.PlayCourseScheduleActivityNew;
import com.prisavan.bean.ChaptersAndLessons;
import com.prisavan.bean.CommodityData;
import com.prisavan.utils.IpUtils;
import com.prisavan.view.CustomToast;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 课表 of a course (argument "commodityData", in the players also "kpid" and "isClass"): the
 * lessons of each of the course's modules, the playing one marked. In a player a tap plays the
 * lesson there; in the course page it opens the course player, or says the course must be bought.
 * Endpoint: the lesson list of a module is what the chapter player reloads, /video/getvideolist
 * (courseid, type = module); "list" → chapters → sections → lessons.
 */
public class ClassScheduleCardFragment extends BaseFragmentNew implements AdapterView.OnItemClickListener {

    /**
     * Public, and setCurrentKpid is public too, so code outside this class can move the playing
     * mark after the card is built.
     */
    public ScheduleAdapter adapter;
    private CommodityData commodity;
    /**
     * 1 makes a tap in a player load the lecture or knowledge-point detail instead of the video
     * code; it is 0 when the argument is absent.
     */
    private int isClass;
    /**
     * Filled in the order replies arrive, across all modules. It is never sorted in place; only a
     * copy is sorted for display.
     */
    private final List<Item> items = new ArrayList<>();
    private int loadedModules;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.voide_catalog_fragment_layout, container, false);
        view.findViewById(R.id.catalog_list_elv).setVisibility(View.GONE);
        ListView listView = view.findViewById(R.id.freelistvideo_lv);
        adapter = new ScheduleAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        Bundle args = getArguments();
        if (args != null) {
            commodity = (CommodityData) args.getSerializable("commodityData");
            isClass = args.getInt("isClass", 0);
            // A null kpid marks no row as playing, because getView needs a non-null vid to match.
            adapter.setCurrentKpid(args.getString("kpid"));
        }
        // Sets a flag on whichever player hosts the card; the two players name the flag
        // differently.
        if (getActivity() instanceof PlayCourseScheduleActivityNew) {
            ((PlayCourseScheduleActivityNew) getActivity()).classCardShown = true;
        } else if (getActivity() instanceof PlayCourseScheduleActivity) {
            ((PlayCourseScheduleActivity) getActivity()).refreshCardOnLoad = true;
        }
        loadModules();
        return view;
    }

    private void loadModules() {
        // Clearing first means a second call starts from an empty list.
        items.clear();
        loadedModules = 0;
        // With no commodity or no module list, no request is sent and the list stays empty.
        if (commodity == null || commodity.getModuleList() == null) {
            return;
        }
        for (int i = 0; i < commodity.getModuleList().size(); i++) {
            HashMap<String, String> params = new HashMap<>();
            params.put("courseid", commodity.getCourseid());
            params.put("type", commodity.getModuleList().get(i).getType());
            params.put("uid", App.getAccount(context).getUid());
            params.put("sessionid", App.getAccount(context).getSessionid());
            params.put("ip", IpUtils.getIpAddress());
            params.put("from", "androidapp");
            // The loop index is the request code and comes back as what in onResponseJson, which
            // is how a reply finds its module and sort key. Example: modules [A, B] are requested
            // with what 0 and what 1.
            request(App.apiBaseUrl + "/video/getvideolist", params, i);
        }
    }

    @Override
    protected void onResponseJson(JSONObject json, int what) throws Exception {
        ChaptersAndLessons lessons = new Gson().fromJson(json.toString(), ChaptersAndLessons.class);
        // what indexes the same module list that loadModules walked.
        String module = commodity.getModuleList().get(what).getType();
        if (lessons != null && lessons.getList() != null) {
            for (ChaptersAndLessons.ListBean chapter : lessons.getList()) {
                if (chapter.getOnelist() == null) continue;
                for (ChaptersAndLessons.ListBean.OnelistBean section : chapter.getOnelist()) {
                    // A section with no lessons becomes a row of its own, titled by getTwo.
                    // Otherwise each lesson is a row and the section gets no row. Example: section
                    // S with lessons L1 and L2 gives rows L1 and L2; section T with an empty
                    // lesson list gives row T.
                    if (section.getTwolist() == null || section.getTwolist().isEmpty()) {
                        items.add(new Item(what, module, section.getTwo(), section.getVid(), section.getIsbuy(), section.getIsfree()));
                    } else {
                        for (ChaptersAndLessons.ListBean.OnelistBean.TwolistBean lesson : section.getTwolist()) {
                            items.add(new Item(what, module, lesson.getTitle(), lesson.getVid(), lesson.getIsbuy(), lesson.getIsfree()));
                        }
                    }
                }
            }
        }
        // Posted even when the reply had no list, so the display refreshes after every reply.
        handler.sendEmptyMessage(1);
    }

    @Override
    protected void onMessageReceived(Message msg) {
        if (msg.what == 1) {
            // Replies may come in any order; modules keep their course order.
            List<Item> sorted = new ArrayList<>(items);
            // The indices are small list positions, so the subtraction cannot overflow.
            // Collections.sort is stable, so rows within a module keep their reply order. Example:
            // items tagged 1, 1, 0 become 0, 1, 1, with the two module-1 rows in their original
            // order.
            java.util.Collections.sort(sorted, (a, b) -> a.moduleIndex - b.moduleIndex);
            // The adapter gets its own copy, so later appends to items do not show until the next
            // sort.
            adapter.setItems(sorted);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position refers to the sorted list held by the adapter, not to items.
        Item item = (Item) adapter.getItem(position);
        // Inside a player every row is handed over, whatever its isbuy and isfree; the purchase
        // check only applies outside a player.
        if (getActivity() instanceof PlayCourseScheduleActivityNew) {
            PlayCourseScheduleActivityNew player = (PlayCourseScheduleActivityNew) getActivity();
            if (isClass == 1) {
                player.loadLecture(commodity.getCourseid(), item.module, item.vid);
            } else {
                player.loadVideoCode(commodity.getCourseid(), item.module, item.vid);
            }
        } else if (getActivity() instanceof PlayCourseScheduleActivity) {
            PlayCourseScheduleActivity player = (PlayCourseScheduleActivity) getActivity();
            if (isClass == 1) {
                player.requestKnowPointDetail(commodity.getCourseid(), item.module, item.vid);
            } else {
                player.requestVideoCode(commodity.getCourseid(), item.module, item.vid);
            }
        } else if ("1".equals(item.isbuy) || "1".equals(item.isfree)) {
            Intent intent = PlayCourseScheduleActivityNew.createIntent(context);
            // The extra key here is "model", not "module".
            intent.putExtra("model", item.module);
            intent.putExtra("courseid", commodity.getCourseid());
            intent.putExtra("isClass", 0);
            intent.putExtra("kpid", item.vid);
            intent.putExtra("commodityData", commodity);
            startActivity(intent);
        } else {
            CustomToast toast = CustomToast.makeText(context, "该课程报名后才可学习~~", Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
        }
    }

    /**
     * One display row. moduleIndex is the request code the row came from and drives the ordering;
     * module is the type string passed on to the players.
     */
    static class Item {
        final int moduleIndex;
        final String module, title, vid, isbuy, isfree;

        Item(int moduleIndex, String module, String title, String vid, String isbuy, String isfree) {
            this.moduleIndex = moduleIndex;
            this.module = module;
            this.title = title;
            this.vid = vid;
            this.isbuy = isbuy;
            this.isfree = isfree;
        }
    }

    /**
     * Lesson rows; the one whose id is the current kpid is shown selected.
     */
    public static class ScheduleAdapter extends BaseAdapter {
        private final Context context;
        private List<Item> items = new ArrayList<>();
        private String currentKpid;

        ScheduleAdapter(Context context) {
            this.context = context;
        }

        /**
         * Keeps the list it is given rather than copying it; onMessageReceived always passes a
         * fresh list.
         */
        void setItems(List<Item> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public void setCurrentKpid(String kpid) {
            this.currentKpid = kpid;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled, so every field is set on each call; otherwise a reused row
            // would keep the previous row's colour or state.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_class_lesson, parent, false);
            }
            Item item = items.get(position);
            TextView title = convertView.findViewById(R.id.tv_title);
            title.setText(item.title);
            boolean playing = item.vid != null && item.vid.equals(currentKpid);
            // The state text follows a fixed precedence: playing, then bought ("学习"), then free
            // ("免费试听"), else "购买". Example: a bought lesson that is playing shows "播放中" in the
            // theme colour.
            title.setTextColor(context.getResources().getColor(playing ? R.color.theme_bar_title : R.color.g333333));
            ((TextView) convertView.findViewById(R.id.tv_state)).setText(playing ? "播放中"
                    : "1".equals(item.isbuy) ? "学习" : "1".equals(item.isfree) ? "免费试听" : "购买");
            return convertView;
        }
    }
}
