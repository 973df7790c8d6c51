/*
 * Lists the user's agreements with state "2" in a pull-to-refresh XListView, 10 per page.
 * loadAgreements sends the page, account and category to /setting/myAgreement. onResponseJson
 * reads total, pagecount and data from the reply's "val" object, fills the shared agreements list
 * and posts message 1. onMessageReceived then hands that list to the adapter and shows or hides
 * the empty text. onRefresh and onLoadMore set page before each load, and both failure callbacks
 * step it back.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.bean.MyAgreement;
import com.prisavan.utils.DateUtils;
import com.prisavan.utils.LogUtil;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import adapter.AgreementAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

//未签署
public class NotSigneFragment extends BaseFragmentNew implements XListView.XListViewListener {

    private XListView listView;
    private TextView emptyText,allAgreementText;
    private AgreementAdapter adapter;
    private List<MyAgreement> agreements = new ArrayList<MyAgreement>();
    /**
     * Filled from val.total on each reply and returned by getTotal; optInt leaves it 0 when the
     * key is absent.
     */
    private int total;//协议总数
    /**
     * 页码
     */
    private int page = 1;
    /**
     * 每页记录数
     */
    private int pageSize = 10;
    private String state = "2";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.not_signe_fragment_layout,container,false);
        initViews(rootView);

        return rootView;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public void onStart() {
        // A load is made on every onStart without resetting page, so returning to this fragment
        // asks again for the current page.
        loadAgreements();
        super.onStart();
    }

    private void initViews(View rootView) {
        listView=rootView.findViewById(R.id.not_signed_lv);
        emptyText=rootView.findViewById(R.id.no_content_tv);
        allAgreementText=rootView.findViewById(R.id.all_myagreement);
        adapter = new AgreementAdapter(context);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        allAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAllSigneClick(v);
            }
        });
    }

    //打开全部签署页面
    final void onAllSigneClick(View v) {
        Intent intent =new Intent(getActivity(),SignAnAgreementActivity.class);
        intent.putExtra("allSigne",true);
        startActivity(intent);
    }



    /**
     * Session id and uid are read from the stored account on each call; 65539 tags the request so
     * onResponseJson can match its reply.
     */
    private void loadAgreements() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getAccount(getActivity()).getSessionid());
        params.put("uid", App.getAccount(getActivity()).getUid());
        params.put("pageCurrent", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("categoryId", App.getInstance().courseList.getCategoryId() + "");
        params.put("state", state);
        params.put("market", App.channel);
        request(App.apiBaseUrl + "/setting/myAgreement", params, 65539);
    }

    @Override
    public void onRefresh() {
        LogUtil.debug(simpleName, "我的协议-未签署--下拉刷新开始！");
        // Pull-down always restarts at page 1, which makes onResponseJson replace the list instead
        // of appending to it.
        page = 1;
        loadAgreements();
    }

    @Override
    public void onLoadMore() {
        LogUtil.debug(simpleName, "我的协议-未签署--上拉加载更多开始！");
        // page moves forward before the request is sent. For example, a load-more on page 2 asks
        // for 3; if it fails, page goes back to 2, so the next pull asks for 3 again.
        page += 1;
        loadAgreements();
    }

    /**
     * Stops both indicators because either a refresh or a load-more may be running; the
     * last-refresh time changes only after a successful reply.
     */
    private void stopLoading(boolean isSuccess) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (isSuccess){
            listView.setRefreshTime(DateUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        }
    }

    @Override
    protected void onRequestError(int what) {
        super.onRequestError(what);
        // The guard keeps page at 1 or above: a failed refresh on page 1 is left alone, while a
        // failed load-more is rolled back.
        if (page >1){
            page--;
        }
        stopLoading(false);
    }

    @Override
    protected void onRequestEnd(int what) {
        super.onRequestEnd(what);
        // Runs only after a server error (sendErrorMessage); a transport failure goes to onRequestError instead.
        if (page >1){
            page--;
        }
        stopLoading(false);
    }

    @Override
    protected void onResponseJson(JSONObject json, int what) throws  Exception{
        super.onResponseJson(json, what);
        stopLoading(true);
        if (what == 65539){
            // getJSONObject throws when "val" is missing, so such a reply leaves this method with
            // an exception and the list is not touched.
            total = json.getJSONObject("val").optInt("total");
            int pageCount = json.getJSONObject("val").optInt("pagecount");
            // With pagecount 3, page 2 keeps load-more on and page 3 turns it off; a missing
            // pagecount reads as 0 and also turns it off.
            if (page >= 1 && page < pageCount){
                listView.setPullLoadEnable(true);
            }else{
                listView.setPullLoadEnable(false);
            }
            JSONArray data = json.getJSONObject("val").optJSONArray("data");
            if (data != null && data.length() > 0) {
                int length = data.length();
                if (1 == page) {
                    agreements.clear();
                }
                for (int i = 0; i < length; i++) {
                    // Each element is written back to a string and parsed by Gson into a
                    // MyAgreement.
                    MyAgreement agreement = new Gson().fromJson(data.optJSONObject(i).toString(), MyAgreement.class);
                    agreements.add(agreement);
                }
            }else {
                // A missing or empty data array empties the list on any page, so the empty text is
                // shown.
                agreements.clear();
            }
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 1:
                // Both branches give the adapter the same list and hide the all-agreements link;
                // only the empty text differs.
                if (agreements.size() > 0) {
                    adapter.updateAgreements(agreements);
                    emptyText.setVisibility(View.GONE);
                    allAgreementText.setVisibility(View.GONE);
                } else {
                    adapter.updateAgreements(agreements);
                    emptyText.setVisibility(View.VISIBLE);
                    allAgreementText.setVisibility(View.GONE);
                }
            break;
        }

    }

}
