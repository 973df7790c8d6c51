/*
 * Handles push-service broadcasts by action. Registration and connection changes are only logged,
 * and a custom message is reported to the server and re-sent within the app. A delivered
 * notification is reported when notifications are enabled. A tapped notification is reported and
 * then routed by the "isUrl" field of its EXTRA JSON. The three report methods resolve the
 * registration id the same way and post a form only when one is found. In the "2" route, onReceive
 * copies ids into fields before calling openPage, which reads them, and pageTitleToId yields the
 * same ids openPage switches on.
 */
package com.prisavan.jpush;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.jpush.android.helper.Logger;

import com.prisavan.App;
import com.prisavan.activities.AdvertisementActivity;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.activities.DailyPracticeActivity;
import com.prisavan.activities.ExaminationPointExercisesActivity;
import com.prisavan.activities.HighFrequencyQuestionBankActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.NoticeDetailActivity;
import com.prisavan.activities.PreexamQuestionsActivity;
import com.prisavan.activities.TopicOfThePastYearsActivity;
import com.prisavan.utils.EmptyUtils;
import com.prisavan.utils.VolleyHttpUtil;
import app.prefs.PreferenceStore;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {

	private static final String TAG = "JIGUANG-Example";

	/**
	 * Ids copied from a tapped notification's EXTRA JSON in the isUrl "2" branch. Each stays ""
	 * when its key is absent; openPage reads moduleId for page "6", commodityId for "11" and
	 * noticeId for "12".
	 */
	private  String noticeId ="";
	private  String commodityId="";
	private  String courseList ="";
	private  String moduleId="";
	/**
	 * 处理接收到的广播消息
	 * @param context 上下文对象
	 * @param intent 包含消息信息的意图
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Hands the broadcast to the VdsAgent hook before the try block, so it runs even when the
		// handling below throws.
		VdsAgent.onBroadcastReceiver(this, context, intent);
		// Any exception below ends handling of this broadcast with nothing further done, for
		// example a null extras bundle reaching formatExtras or an EXTRA string that is not JSON.
		// Steps already run, such as a report already posted, stay done.
		try {
			Bundle bundle = intent.getExtras();
			Logger.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + formatExtras(bundle));
			// Actions are compared with the constant first, so a null action falls through to the
			// unhandled branch instead of throwing.
			if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
				Logger.d(TAG, "[MyReceiver] 接收Registration Id : " + bundle.getString("cn.jpush.android.REGISTRATION_ID"));
			} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
				Logger.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
				// The message is reported before it is forwarded, and the forward happens whether
				// or not a registration id is found.
				reportInsideMessage(context, bundle.getString("cn.jpush.android.MSG_ID"));
				broadcastMessage(context, bundle);
			} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
				Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知");
				int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
				Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
				// A delivery report is posted only when notifications are enabled; a check that
				// throws counts as disabled.
				if(checkNotificationsEnabled(context)){
					reportNotificationReceived(context, bundle.getString("cn.jpush.android.MSG_ID"));
				}
			} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
				Logger.d(TAG, "[MyReceiver] 用户点击打开了通知");
				reportOpenedNotification(context, bundle.getString("cn.jpush.android.MSG_ID"));

				// Parsed after the open report is posted, so a missing or malformed EXTRA still
				// leaves the report sent but opens nothing, the exception going to the outer
				// catch.
				JSONObject jsonObject = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
				// optString turns the value into text, so a numeric 0, 1 or 2 matches like the
				// quoted forms. Any other value, or no isUrl key, opens nothing.
				if(jsonObject.has("isUrl")){
					if(jsonObject.optString("isUrl").equals("0")){
						String packagename = context.getPackageName();
						// The launch activity is started only when the app is not in the
						// foreground, so a tap while the app is in front leaves the current screen
						// alone.
						if(isPackageInstalled(context,packagename)){
							if (!isAppInForeground(context)) {
								Intent ii2 = context.getPackageManager().getLaunchIntentForPackage(packagename);
								context.startActivity(ii2);
							}

						}

					}else if(jsonObject.optString("isUrl").equals("1")){
						if(jsonObject.has("jumpUrl")){
							String url = jsonObject.optString("jumpUrl");
							if(!url.contains("http")){
								url= "https://"+url;
							}
							// NEW_TASK is needed because the receiver's context is not an
							// activity. Without a jumpUrl key nothing is opened.
							Intent intent_ui = new Intent(context,AdvertisementActivity.class).putExtra("link",url).putExtra("state","1")
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent_ui);
						}

					}else if(jsonObject.optString("isUrl").equals("2")){

						if(jsonObject.has("noticeId")){
							noticeId =jsonObject.optString("noticeId");
						}
						if(jsonObject.has("commodityId")){
							commodityId =jsonObject.optString("commodityId");
						}
						if (jsonObject.has("courseList")) {
							courseList = jsonObject.optString("courseList");
						}
						if (jsonObject.has("ModuleId")) {
							moduleId = jsonObject.optString("ModuleId");
						}
						// SpecifiedPageId wins over SpecifiedPageTitle when both are present, and
						// an empty value or neither key opens the launcher. A title goes through
						// pageTitleToId, so an unknown title becomes "99" and also ends at the
						// launcher.
						if(jsonObject.has("SpecifiedPageId")){
							if(!jsonObject.optString("SpecifiedPageId").isEmpty()){
								openPage(context,jsonObject.optString("SpecifiedPageId"));
							} else {
								openLauncher(context);
							}
						} else if (jsonObject.has("SpecifiedPageTitle")) {
							if(!jsonObject.optString("SpecifiedPageTitle").isEmpty()){
								openPage(context,pageTitleToId(jsonObject.optString("SpecifiedPageTitle")));
							} else {
								openLauncher(context);
							}
						} else {
							openLauncher(context);
						}




					}
				}
			} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
				Logger.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

			} else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
				boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
				Logger.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
			} else {
				Logger.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
			}
		} catch (Exception e){}

	}

	/**
	 * 格式化 intent 的所有 extra 数据
	 * @param bundle 推送消息的Bundle对象
	 * @return 格式化后的附加参数字符串
	 */
	private static String formatExtras(Bundle bundle) {
		// Builds one line per bundle key, reading the notification id as an int and the connection
		// flag as a boolean. EXTRA expands into one line per JSON field; for example EXTRA
		// {"isUrl":"1"} yields a line ending "value: [isUrl - 1]". An empty EXTRA is logged and
		// skipped, and a malformed one logs an error and adds nothing.
		StringBuilder sb = new StringBuilder();
		Set<String> keys = bundle.keySet();
		for (String key : keys) {
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals("cn.jpush.android.EXTRA")) {
				if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
					Logger.i(TAG, "This message has no Extra data");
					continue;
				}

				try {
					JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
					Iterator<String> it =  json.keys();

					while (it.hasNext()) {
						String myKey = it.next();
						sb.append("\nkey:" + key + ", value: [" +
								myKey + " - " +json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					Logger.e(TAG, "Get message extra JSON error!");
				}

			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.get(key));
			}
		}
		return sb.toString();
	}

	/**
	 * 以本地广播转发推送的自定义消息
	 * @param context 上下文对象
	 * @param bundle 包含推送消息信息的Bundle对象
	 */
	private void broadcastMessage(Context context, Bundle bundle) {
		// Forwards only while MainActivity.isResumed is true; otherwise the message goes no
		// further, though reportInsideMessage has already run. LocalBroadcastManager keeps the
		// broadcast inside the app.
		if (MainActivity.isResumed) {
			String msg = bundle.getString("cn.jpush.android.MESSAGE");
			String extras = bundle.getString("cn.jpush.android.EXTRA");
			Intent msgIntent = new Intent("com.prisavan.MESSAGE_RECEIVED_ACTION");
			msgIntent.putExtra("message", msg);
			// EXTRA is attached only when it parses as a JSON object with at least one key, so
			// "{}" or malformed text sends the message alone.
			if (!EmptyUtils.isEmpty2(extras)) {
				try {
					JSONObject jsonObject = new JSONObject(extras);
					if (jsonObject.length() > 0) {
						msgIntent.putExtra("extras", extras);
					}
				} catch (JSONException e) {
				}
			}
			LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);
		}
	}

	/**
	 * 打开通知(被点击的推送)上报
	 * @param context
	 * @param msgId
	 */
	private void reportOpenedNotification(Context context, String msgId) {
		// Posts the tapped message id with channel, registration id and user id. A reply that is
		// not JSON only prints a stack trace, and a network error is ignored.
		HashMap<String, String> params = new HashMap<>();
		String RegistrationID="";
		// The in-memory id is preferred; the stored one is the fallback.
		if (!App.pushRegistrationId.isEmpty()) {
			RegistrationID = App.pushRegistrationId;
		} else if (!PreferenceStore.getInstance().getRegistrationId(context).isEmpty()) {
			RegistrationID = PreferenceStore.getInstance().getRegistrationId(context);
		}
		// When neither the in-memory nor the stored registration id is set, nothing is posted.
		if (!RegistrationID.isEmpty()) {
			params.put("market", App.channel);
			params.put("RegistrationID", RegistrationID);
			params.put("userid", App.getAccount(context).getUid());
			params.put("msg_id", msgId);
			VolleyHttpUtil.postForm(App.apiBaseUrl + "/index/addOpenJGMsg", params, response -> {
				try {
					JSONObject js = new JSONObject(response);
					int errcode = js.getInt("errcode");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			},error -> {

			});
		}
	}

	/**
	 * msg送达上报
	 * @param context
	 * @param msgId
	 */
	private void reportNotificationReceived(Context context, String msgId) {
		// Same form and reply handling as reportOpenedNotification, posted to the delivery
		// endpoint; onReceive calls it only when notifications are enabled.
		HashMap<String, String> params = new HashMap<>();
		String RegistrationID="";
		// Same id resolution as for opened notifications.
		if (!App.pushRegistrationId.isEmpty()) {
			RegistrationID = App.pushRegistrationId;
		} else if (!PreferenceStore.getInstance().getRegistrationId(context).isEmpty()) {
			RegistrationID = PreferenceStore.getInstance().getRegistrationId(context);
		}
		if (!RegistrationID.isEmpty()) {
			params.put("market", App.channel);
			params.put("RegistrationID", RegistrationID);
			params.put("userid", App.getAccount(context).getUid());
			params.put("msg_id", msgId);
			VolleyHttpUtil.postForm(App.apiBaseUrl + "/index/addIsSendJGMsg", params, response -> {
				try {
					JSONObject js = new JSONObject(response);
					int errcode = js.getInt("errcode");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			},error -> {

			});
		}
	}

	/**
	 * 上报应用内消息到服务器
	 * @param context 上下文对象
	 * @param msgId 消息ID
	 */
	private void reportInsideMessage(Context context, String msgId) {
		// Differs from the other two reports in the extra "type" field and in its user id
		// fallback.
		HashMap<String, String> params = new HashMap<>();
		String RegistrationID="";
		if (!App.pushRegistrationId.isEmpty()) {
			RegistrationID = App.pushRegistrationId;
		} else if (!PreferenceStore.getInstance().getRegistrationId(context).isEmpty()) {
			RegistrationID = PreferenceStore.getInstance().getRegistrationId(context);
		}
		if (!RegistrationID.isEmpty()) {
			params.put("market", App.channel);
			params.put("RegistrationID", RegistrationID);
			// An empty uid is sent as "0", so a user without an id still produces a report.
			params.put("userid", App.getAccount(context).getUid().isEmpty()?"0":App.getAccount(context).getUid());
			params.put("msg_id", msgId);
			params.put("type", "1");
			VolleyHttpUtil.postForm(App.apiBaseUrl + "/index/addAppInsideMsg", params, response -> {
				try {
					JSONObject js = new JSONObject(response);
					int errcode = js.getInt("errcode");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			},error -> {

			});
		}
	}

	/**
	 * 判断指定包名的应用是否已安装
	 * @param context 上下文对象
	 * @param packagename 应用包名
	 * @return 是否已安装
	 */
	private boolean isPackageInstalled(Context context, String packagename) {
		// getPackageInfo throws NameNotFoundException for an unknown package; the catch leaves
		// packageInfo null, which yields false.
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo != null;
	}

	/**
	 * 判断应用是否在前台运行
	 * @param context 上下文对象
	 * @return 是否在前台运行
	 */
	public boolean isAppInForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
		if (runningAppProcesses == null) {
			return false;
		}
		// Only a process whose name equals the package name counts, and only with foreground
		// importance. Any other importance, or a null process list, gives false.
		for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance
					== ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) { // 100
				return true;
			}
		}
		return false;
	}
	/**
	 * 检查通知是否启用
	 * @param context 上下文对象
	 * @return 是否启用
	 */
	private boolean checkNotificationsEnabled(Context context){
		boolean notification = false;
		try {
			notification = NotificationManagerCompat.from(context).areNotificationsEnabled();
		}catch (Exception e){
			e.printStackTrace();
		}
		return notification;
	}



	/**
	 * 根据页面ID打开指定页面
	 * @param context 上下文对象
	 * @param pageId 页面ID
	 */
	private void openPage(Context context,String pageId){
		Intent launchIntent = null;
		// Cases "2" to "8" need a selected course with a non-empty id; without one they open the
		// launcher and return. Each builds an intent with courseId, a numeric type and a title.
		// Pages "2" and "7" share ExaminationPointExercisesActivity, and "4" and "8" share
		// TopicOfThePastYearsActivity, told apart only by type and title.
		switch (pageId) {
			case "1":
				openLauncher(context);
				break;
			case "2":
				if (App.getInstance().selectedCourse != null &&
						App.getInstance().selectedCourse.getId() != null &&
						!App.getInstance().selectedCourse.getId().isEmpty()) {
					launchIntent = new Intent(context, ExaminationPointExercisesActivity.class);
					launchIntent.putExtra("courseId", App.getInstance().selectedCourse.getId());
					launchIntent.putExtra("type", 17);
					launchIntent.putExtra("typeTitle", "考点练习");
				} else {
					openLauncher(context);
					return;
				}
				break;
			case "3":
				if (App.getInstance().selectedCourse != null &&
						App.getInstance().selectedCourse.getId() != null &&
						!App.getInstance().selectedCourse.getId().isEmpty()) {
					launchIntent = new Intent(context, DailyPracticeActivity.class);
					launchIntent.putExtra("courseId", App.getInstance().selectedCourse.getId());
					launchIntent.putExtra("type", 133);
					launchIntent.putExtra("typeTitle", "每日一练");
				} else {
					openLauncher(context);
					return;
				}
				break;
			case "4":
				if (App.getInstance().selectedCourse != null &&
						App.getInstance().selectedCourse.getId() != null &&
						!App.getInstance().selectedCourse.getId().isEmpty()) {
					launchIntent = new Intent(context, TopicOfThePastYearsActivity.class);
					launchIntent.putExtra("courseId", App.getInstance().selectedCourse.getId());
					launchIntent.putExtra("type", 11);
					launchIntent.putExtra("typeTitle", "历年真题");
				} else {
					openLauncher(context);
					return;
				}
				break;
			case "5":
				if (App.getInstance().selectedCourse != null &&
						App.getInstance().selectedCourse.getId() != null &&
						!App.getInstance().selectedCourse.getId().isEmpty()) {
					launchIntent = new Intent(context, HighFrequencyQuestionBankActivity.class);
					launchIntent.putExtra("courseId", App.getInstance().selectedCourse.getId());
					launchIntent.putExtra("type", 20);
					launchIntent.putExtra("typeTitle", "高频题库");
				} else {
					openLauncher(context);
					return;
				}
				break;
			case "6":
				// 293 is used when no ModuleId was given. Otherwise ModuleId is parsed, so "40"
				// gives type 40, while non-numeric text throws NumberFormatException, which
				// onReceive catches, and nothing opens.
				int type = 293;
				if (!moduleId.isEmpty()) {
					type = Integer.parseInt(moduleId);
				}
				if (App.getInstance().selectedCourse != null &&
						App.getInstance().selectedCourse.getId() != null &&
						!App.getInstance().selectedCourse.getId().isEmpty()) {
					launchIntent = new Intent(context, PreexamQuestionsActivity.class);
					launchIntent.putExtra("courseId", App.getInstance().selectedCourse.getId());
					launchIntent.putExtra("type", type);
					launchIntent.putExtra("typeTitle", "考前押题");
				} else {
					openLauncher(context);
					return;
				}
				break;
			case "7":
				if (App.getInstance().selectedCourse != null &&
						App.getInstance().selectedCourse.getId() != null &&
						!App.getInstance().selectedCourse.getId().isEmpty()) {
					launchIntent = new Intent(context, ExaminationPointExercisesActivity.class);
					launchIntent.putExtra("courseId", App.getInstance().selectedCourse.getId());
					launchIntent.putExtra("type", 31);
					launchIntent.putExtra("typeTitle", "智能刷题");
				} else {
					openLauncher(context);
					return;
				}
				break;
			case "8":
				if (App.getInstance().selectedCourse != null &&
						App.getInstance().selectedCourse.getId() != null &&
						!App.getInstance().selectedCourse.getId().isEmpty()) {
					launchIntent = new Intent(context, TopicOfThePastYearsActivity.class);
					launchIntent.putExtra("courseId", App.getInstance().selectedCourse.getId());
					launchIntent.putExtra("type", 5);
					launchIntent.putExtra("typeTitle", "模拟测试");
				} else {
					openLauncher(context);
					return;
				}
				break;
			case "9":
				// userIndex is set before the foreground check, so it changes in every branch.
				// MainActivity starts only when the app is in front and App.mainActivityShown is
				// false. When the main activity is already shown nothing starts, and in the
				// background the launcher opens.
				App.userIndex = 2;
				if (isAppInForeground(context)) {
					if (!App.mainActivityShown) {
						launchIntent = new Intent(context, MainActivity.class);
					} else {
						return;
					}
				} else {
					openLauncher(context);
					return;
				}
				break;
			case "10":
				App.userIndex = 3;
				if (isAppInForeground(context)) {
					if (!App.mainActivityShown) {
						launchIntent = new Intent(context, MainActivity.class);
					} else {
						return;
					}
				} else {
					openLauncher(context);
					return;
				}
				break;
			case "11":
				launchIntent = new Intent(context, CommodityDetailsActivity.class);
				launchIntent.putExtra("id", commodityId);
				break;
			case "12":
				launchIntent = new Intent(context, NoticeDetailActivity.class);
				launchIntent.putExtra("noticeId", noticeId);
				break;
			// Reached by "99" from pageTitleToId and by any id not listed above.
			default:
				openLauncher(context);
				return;
		}
		// Case "1" opens the launcher itself and breaks with no intent, so this check keeps it
		// from starting a second activity.
		if (launchIntent != null) {
			// started from the receiver, outside an activity: a new task, as the launch intents have
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launchIntent);
		}
	}

	/**
	 * 打开应用的启动页面
	 * @param context 上下文对象
	 */
	private void openLauncher(Context context) {
		// The fallback for every route that cannot open its page. It runs whether or not the app
		// is in front.
		Intent ii2 = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		context.startActivity(ii2);
	}

	/**
	 * 将页面标题转换为页面ID
	 * @param pageTitle 页面标题
	 * @return 对应的页面ID
	 */
	private String pageTitleToId(String pageTitle){
		// Maps each page title to the id openPage switches on; for example "每日一练" gives "3", which
		// opens DailyPracticeActivity. Any other title, even a near match, gives "99".
		switch (pageTitle) {
			case "首页":
				return "1";
			case "考点练习":
				return "2";
			case "每日一练":
				return "3";
			case "历年真题":
				return "4";
			case "高频题库":
				return "5";
			case "考前押题":
				return "6";
			case "智能刷题":
				return "7";
			case "模拟测试":
				return "8";
			case "章节课":
				return "9";
			case "精选":
				return "10";
			case "单个商品详情":
				return "11";
			case "通知详情":
				return "12";
			default:
				return "99";
		}
	}
}
