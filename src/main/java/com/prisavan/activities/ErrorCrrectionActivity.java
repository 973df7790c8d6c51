/*
 * Reports a problem with a question. onCreate sends one form request with no fields. On success
 * the handler turns the "type" and "range" JSON arrays into plain string arrays and only then
 * calls initViews, which builds two grid adapters from those arrays, so parsing must finish before
 * the views exist. Tapping a grid cell stores that cell's string as the chosen type or range and
 * flips the cell's selected state. A global layout listener sizes a spacer from the measured
 * keyboard height, and a text watcher shows the detail length out of 140.
 */
package com.prisavan.activities;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.utils.VolleyHttpUtil;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;

import adapter.FeedbackTypeAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Error-report screen. Its option lists come from the server, and the views are built when that
 * request answers.
 */
public class ErrorCrrectionActivity extends BaseActivity {

    private RecyclerView feedbackTypeList,rangeList;
    /**
     * Starts as an empty array rather than null, so the error paths that build the views anyway
     * give the adapter zero items.
     */
    private String[] feedbackTypes = new String[0];
    private String[] ranges = new String[0];
    /**
     * Set on every tap from the tapped cell's string, whether that tap selects or deselects the
     * cell.
     */
    private String selectedType;
    private String selectedRange;
    private TextView fontCountView;
    private boolean overLimit;
    private ImageView closeView;
    private LinearLayout errorBodyLayout;
    private EditText detailEditor;
    /**
     * Spacer whose height the layout listener switches between 600 and 900.
     */
    private View dingqiView;
    private ScrollView errorScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_error_crrection_layout);
        init();

    }

    /**
     * 页面初始化
     */
    private void init () {
        // Only starts the request. The views are built from its answer; after an error or a
        // nonzero errcode they are built with empty option lists, beside the message.
        initFields();

    }

    /**
     * 初始化视图组件
     */
    private void initViews () {
        closeView = (ImageView) findViewById(R.id.close_tv);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Closing only finishes the activity; nothing typed or chosen is sent.
                finish();
            }
        });

        errorBodyLayout = (LinearLayout) findViewById(R.id.error_body_ll);
        errorScrollView = (ScrollView) findViewById(R.id.error_sv);
        dingqiView = findViewById(R.id.dingqi_v);
        fontCountView = (TextView) findViewById(R.id.id_editor_detail_font_count);
        detailEditor = (EditText) findViewById(R.id.id_editor_detail);
        feedbackTypeList = (RecyclerView) findViewById(R.id.feedback_type_rv);
        rangeList = (RecyclerView) findViewById(R.id.range_rv);
        // 禁止RecyclerView滑动
        GridLayoutManager type = new GridLayoutManager(context, 2);
        // Two columns, so four options fill two rows and five options fill three.
        feedbackTypeList.setLayoutManager(type);
        feedbackTypeList.setNestedScrollingEnabled(false);
        // Built from the current feedbackTypes array, which is why initViews runs only after the
        // response has been parsed.
        FeedbackTypeAdapter typeAdapter = new FeedbackTypeAdapter(feedbackTypes);
        typeAdapter.setOnItemClickListener(new FeedbackTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // getChildLayoutPosition gives the tapped cell's adapter position, which indexes
                // the same array the adapter was built from; the third cell yields index 2.
                selectedType = feedbackTypes[feedbackTypeList.getChildLayoutPosition(view)];
                // The state toggles per cell; tapping one cell leaves the other cells' state
                // unchanged.
                if (view.isSelected()) {
                    view.setSelected(false);
                } else {
                    view.setSelected(true);
                }
            }

            @Override
            public void onItemLongClick(View view) {

            }
        });
        feedbackTypeList.setAdapter(typeAdapter);

        GridLayoutManager range = new GridLayoutManager(context, 2);
        rangeList.setLayoutManager(range);
        rangeList.setNestedScrollingEnabled(false);
        FeedbackTypeAdapter rangeAdapter = new FeedbackTypeAdapter(ranges);
        rangeList.setAdapter(rangeAdapter);
        rangeAdapter.setOnItemClickListener(new FeedbackTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // Same lookup for ranges, using the position within the range grid.
                selectedRange = ranges[rangeList.getChildLayoutPosition(view)];
                if (view.isSelected()) {
                    view.setSelected(false);
                } else {
                    view.setSelected(true);
                }
            }

            @Override
            public void onItemLongClick(View view) {

            }
        });

        // The layout listener is registered when the views are built and follows the keyboard
        // state from then on.
            // 当键盘弹起后，监听键盘高度
            errorBodyLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                // Runs after every layout pass of the view tree, so it fires when the keyboard
                // shows or hides and on any other relayout.
                @Override
                public void onGlobalLayout() {
                    // 用于记录主布局显示范围
                    Rect r = new Rect();
                    // Fresh params on each call, with width WRAP_CONTENT and a height filled in
                    // below.
                    LinearLayout.LayoutParams idea = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // 获取主布局显示范围
                    errorBodyLayout.getWindowVisibleDisplayFrame(r);
                    // The root view height stands in for the full screen height in the formula
                    // below.
                    int screenHeight = errorBodyLayout.getRootView().getHeight();
                    // 输入法的高度 = 整个屏幕高度 - 主布局顶部到底部的距离
                    int keyboardHeight = screenHeight - (r.bottom - r.top);

                    // Example: a root height of 1920 with a visible frame from 72 to 1200 gives
                    // 1920 minus 1128 = 792, above 150, so 900. With the frame reaching 1920 the
                    // gap is 72, below 150, so 600.
                    if (keyboardHeight > 150) {
                        // 键盘弹起时占位高度设为900
                        idea.height = 900;
                    }else {
                        // 键盘收起时占位高度设为600
                        idea.height = 600;
                    }
                    // Set only on a change: each set lays the screen out again, which calls this again.
                    if (dingqiView.getLayoutParams().height != idea.height) {
                        // The new params replace the spacer's old ones, width included.
                        dingqiView.setLayoutParams(idea);
                    }
                }
            });

        detailEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts UTF-16 chars, so 12 typed characters show "12/140".
                int length = s.length();
                fontCountView.setText(length+"/140");
                if (length == 139) {
                    overLimit = true;
                }

            }
        });

    }

    /**
     * 初始化data
     */
    public void initFields() {
        // The map stays empty, so the form is posted with no fields.
        HashMap<String, String> map = new HashMap<String, String>();
        VolleyHttpUtil.postForm(App.apiBaseUrl + "/question/getcorrectiontypeandrange", map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseResponse(response);
                    }

                    public void parseResponse(String response) {
                        try {
                            // Only this constructor can throw here because the opt calls return
                            // defaults instead; a body that is not valid JSON ends in the catch
                            // below, which logs and builds no views.
                            JSONObject json = new JSONObject(response);
                            // optInt gives 0 when errcode is absent, so a body without it takes
                            // the success branch.
                            int errcode = json.optInt("errcode");
                            if (0 == errcode) {
                                // Turns the array back into its JSON text, then strips the outer
                                // brackets and each item's quotes. Example: ["A","B"] becomes
                                // "A","B", which splits at the comma into "A" and "B" and ends as
                                // A and B. An empty array gives "" and so a zero-length array.
                                String type = String.valueOf(json.optJSONArray("type"));
                                type = type.substring(1, type.length() - 1);
                                feedbackTypes = type.isEmpty() ? new String[0] : type.split(",");
                                for (int i = 0; i < feedbackTypes.length; i++) {
                                    feedbackTypes[i] = feedbackTypes[i].substring(1,feedbackTypes[i].length() - 1);
                                }
                                // Same decoding for the range array.
                                String range = String.valueOf(json.optJSONArray("range"));
                                range = range.substring(1, range.length() - 1);
                                ranges = range.isEmpty() ? new String[0] : range.split(",");
                                for (int i = 0; i < ranges.length; i++) {
                                    ranges[i] = ranges[i].substring(1,ranges[i].length() - 1);
                                }
                                // Called only after both arrays are assigned, because initViews
                                // builds the adapters from them.
                                initViews();
                            } else {
                                // A nonzero errcode shows the server's errmsg, then builds the
                                // views with both arrays as initialised, empty.
                                showAlert(json.optString("errmsg"));
                                initViews();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error a toast is shown and the views are built with empty
                        // lists, so the close button still works.
                        showNetworkErrorToast();
                        initViews();
                    }
                });

    }

}
