/*
 * Loads and lists a learning report for the courses held in App.getInstance().courseList. onCreate
 * sets the layout and calls initFields, which posts the session id, user id, category id and
 * course ids to the report endpoint. A successful reply is parsed with Gson into an InterestExam,
 * kept in the interestExam field and handed to setupList. setupList binds the ListView, and a
 * tapped row opens DetailsOfTheReportActivity for the course at that position.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import adapter.LearningReportAdapter;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.InterestExam;
import com.prisavan.utils.ActivityUtils;
import com.prisavan.utils.VolleyHttpUtil;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the learning-report list for the course selection held in
 * App.getInstance().courseList; the list is built only after the report request succeeds.
 */
public class LearningReportActivity extends BaseActivity {

	private ListView reportListView;
	private InterestExam interestExam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.learning_report_activity_layout);

		this.initFields();
	}

	/**
	 * Row positions index interestExam.getCourseList(), so the adapter's rows must match that list
	 * one to one and in the same order. The no_data view is shown while the adapter has no rows.
	 */
	private void setupList(InterestExam interestExam) {

		reportListView = (ListView) this.findViewById(R.id.learning_report_lv);
		reportListView.setEmptyView(this.findViewById(R.id.no_data));
		LearningReportAdapter learningReportAdapter = new LearningReportAdapter(context, interestExam);
		reportListView.setAdapter(learningReportAdapter);
		reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);

				Intent intent = new Intent(LearningReportActivity.this, DetailsOfTheReportActivity.class);
				// The extras "courseid" and "coursetitle" are the keys the details screen
				// receives.
				intent.putExtra("courseid", interestExam.getCourseList().get(position).getId());
				intent.putExtra("coursetitle", interestExam.getCourseList().get(position).getTitle());

				startActivity(intent);
			}
		});
	}

	private void initFields(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("uid", App.getAccount(context).getUid());
		// Appending "" turns the numeric category id into the string form the form map needs.
		params.put("categoryId", App.getInstance().courseList.getCategoryId() + "");
		params.put("courseIds", App.getInstance().courseList.getCourseIds());
		// Both listeners dismiss the progress shown here, whether the request succeeds or fails.
		showProgress(false);
		VolleyHttpUtil.postForm(App.apiBaseUrl + "/myStudyCenter/findLearningReportList", params, new Response.Listener() {
			@Override
			public void onResponse(Object response) {
				handleResponse((String) response);
			}

			public void handleResponse(String response){
				dismissProgress();

				try {
					JSONObject jsonObject = new JSONObject(response);

					// optInt gives 0 when "errcode" is absent, so a reply with no errcode counts
					// as success.
					if (jsonObject.optInt("errcode") == 0) {

						JSONObject interestExamObj = jsonObject.optJSONObject("interestExam");

						interestExam = new Gson().fromJson(interestExamObj.toString(), InterestExam.class);

						setupList(interestExam);
					}
				} catch (JSONException e) {
					// A malformed body is only logged; the progress is already dismissed and the
					// list is never built.
					e.printStackTrace();
				}
			}
		},
				new Response.ErrorListener(){
					@Override
					public void onErrorResponse(VolleyError e) {
						dismissProgress();
						showToast2(R.string.network_error);
					}
				});
	}

	@Override
	public void initStatusBar() {
		super.initStatusBar();

		// If light status-bar mode cannot be set, a fixed status-bar colour is applied instead.
		if (!ActivityUtils.setStatusBarLightMode(this, true)) {
			ActivityUtils.setStatusBarColor(this, 1426063360);
		}
	}
}
