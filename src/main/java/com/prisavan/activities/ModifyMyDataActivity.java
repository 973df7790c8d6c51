/*
 * Shows the signed-in account's nickname, avatar, sex and username, lets the user change sex and
 * avatar here, and hands nickname edits to ModifyNicknameActivity. One bottom dialog is reused in
 * two modes. In sex mode it posts an update under key 1808. In picture mode it starts the gallery
 * (request 7) or the camera (request 8), and both feed cropImage. The crop result (request 9) is
 * read back from uriClipUri, re-encoded as JPEG and uploaded on a worker thread. Replies reach the
 * UI through handler messages 1808, 290 and 500, while pendingSex and uriClipUri carry state from
 * each request to its result.
 */
package com.prisavan.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.Account;
import com.prisavan.utils.DateUtils;
import com.prisavan.utils.IpUtils;
import com.prisavan.utils.LogUtil;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan.view.CommonDialog;
import com.prisavan.view.CustomToast;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ModifyMyDataActivity extends BaseActivity implements
		OnClickListener {
	private RelativeLayout headIconLayout, sexLayout, nicknameLayout;
	private TextView sexView, nicknameView, usernameView;
	private CircleNetworkImage headIconView;

	/**
	 * Loaded once in onCreate and changed in place when an update succeeds (sex, icon); onDestroy
	 * writes it back through App.saveAccount.
	 */
	private Account account;
	/**
	 * Value sent in the latest sex request, applied to the account and the label only after the
	 * server answers errcode 0.
	 */
	private String pendingSex;

	/**
	 * Shared by launchCamera, cropImage and the request 9 result; it is saved and restored with
	 * the instance state so the crop output can still be found if the activity is recreated while
	 * another app is in front.
	 */
	private Uri uriClipUri;// 声明拍摄裁剪后的图片
	/**
	 * 1 means camera, 0 means gallery; set just before launching and read by cropImage on Android
	 * N and later to choose the crop output location. Being static, it outlives any single
	 * instance.
	 */
	private static int pickPhotoSource = 1;// 已选取的图片来源

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored before any result arrives, so request 9 can still open the cropped file after
		// recreation.
		if (savedInstanceState != null) {
			uriClipUri = savedInstanceState.getParcelable("uriClipUri");
		}
		App.addActivity(this);
		setContentView(R.layout.com_my_personal_data_layout);
		account = App.getAccount(this);

		// Also called from onResume, so a nickname changed in ModifyNicknameActivity shows up on
		// return.
		initFields();
	}

	private void initFields() {
		/* 设置头像所在的RelativeLayout */
		headIconLayout = (RelativeLayout) findViewById(R.id.modify_head_icon_rl);
		headIconLayout.setOnClickListener(this);

		/* 设置性别所在RelativeLayout */
		sexLayout = (RelativeLayout) findViewById(R.id.sexx_rl);
		sexLayout.setOnClickListener(this);

		/* 设置昵称所在RelativeLayout */
		nicknameLayout = (RelativeLayout) findViewById(R.id.nickname_rl);
		nicknameLayout.setOnClickListener(this);

		/* 初始化页面的基础显示数据 */
		nicknameView = (TextView) findViewById(R.id.nickname_modify_tv);
		// An 11-character nickname is passed through DateUtils.formatPhone with a null second
		// argument before display; any other length is shown unchanged.
		if (account.getNickname().length() == 11) {
			String nicknamee = DateUtils.formatPhone(account.getNickname(),
					(Integer) null);
			nicknameView.setText(nicknamee);
		} else
			nicknameView.setText(account.getNickname());

		headIconView = (CircleNetworkImage) findViewById(R.id.head_icon_cni);
		headIconView.setImageUrl(account.getIcon(), App.imageLoader);

		sexView = (TextView) findViewById(R.id.sex_modfiy_tv);
		// The label is only set when a session id exists; "1" shows 男, and any other value,
		// including null, shows 女.
		if (account.getSessionid() != null) {
			if ("1".equals(account.getSex()))
				sexView.setText("男");
			else
				sexView.setText("女");
		}

		usernameView = (TextView) findViewById(R.id.username_modfiy_tv);
		usernameView.setText(account.getUsername());

	}

	/**
	 * 弹出selectType对话框
	 * 
	 * @param selectType
	 *            ---------男/女|从图库选取/拍照留念
	 */
	private void showSelectDialog(final boolean selectType) {
		// A new dialog is built on every call, so the listeners below capture this call's
		// selectType and dialog.
		final Dialog dialog = new Dialog(this);

		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.com_select_sex_popw_layout, null);
		Window window = dialog.getWindow();
		// Anchors the dialog to the bottom, full width, with a transparent background and no
		// padding.
		window.setGravity(Gravity.BOTTOM);
		// Window features must be requested before setContentView, which runs at the end of this
		// method.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		window.getDecorView().setBackgroundColor(0);
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		// Sets the two option labels (and colors in picture mode) before the listeners are
		// attached.
		updatePickerLabels(dialogView, selectType);

		/* 为两个button设置点击事件 */
		dialogView.findViewById(R.id.sex_woman_tv).setOnClickListener(
				new OnClickListener() {

					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						// In sex mode this button means "0"; if the account already has "0", the
						// dialog just closes and no request is sent.
						if (selectType) {// 更新性别信息
							if ("0".equals(account.getSex())) {
								dialog.dismiss();
								return;
							}
							updateSex("0");
						} else {// 从图库选取
							if (!IpUtils.isNetworkAvailable(ModifyMyDataActivity.this)) {
								showToast2(R.string.network_error);
							} else {
								// Marks the gallery as the source so cropImage writes to its own
								// file instead of back into the picked URI.
								pickPhotoSource = 0;
								Intent intent = new Intent(Intent.ACTION_PICK);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								// Request 7 is handled in onActivityResult, which passes the
								// returned URI to cropImage.
								startActivityForResult(intent, 7);
							}
						}
						// Reached on both branches, so the dialog also closes after the
						// network-error toast.
						dialog.dismiss();
					}
				});
		dialogView.findViewById(R.id.sex_man_tv).setOnClickListener(
				new OnClickListener() {

					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						if (selectType) {// 更新性别信息
							// In sex mode this button means "1"; a choice equal to the stored
							// value only closes the dialog.
							if ("1".equals(account.getSex())) {
								dialog.dismiss();
								return;
							}
							updateSex("1");
						} else {// 拍照留念
							if (!IpUtils.isNetworkAvailable(ModifyMyDataActivity.this)) {
								showToast2(R.string.network_error);
							} else {
								// Must be set before launchCamera so cropImage later reuses the
								// camera URI on Android N and later.
								pickPhotoSource = 1;
								launchCamera();
							}
						}
						dialog.dismiss();
					}
				});
		dialogView.findViewById(R.id.cancel_tv).setOnClickListener(
				new OnClickListener() {

					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						dialog.dismiss();
					}
				});

		/* 在Dialog中加载View及其按钮 */
		dialog.setContentView(dialogView);
		dialog.show();
		VdsAgent.showDialog(dialog);
	}

	/**
	 * 应用标签信息
	 * 
	 * @param mV
	 *            ---------显示标签的view
	 * @param selectType
	 *            ---------男/女|从图库选取/拍照留念
	 */
	private void updatePickerLabels(View mV, boolean selectType) {
		TextView manTv = (TextView) mV.findViewById(R.id.sex_man_tv);
		TextView womanTv = (TextView) mV.findViewById(R.id.sex_woman_tv);
		// In picture mode the woman label copies the man label's original colors before the man
		// label is recolored, so the order of the last two lines matters.
		if (selectType) {
			manTv.setText("男");
			womanTv.setText("女");
		} else {
			manTv.setText("拍摄照片");
			womanTv.setText("从图库中选取");
			womanTv.setTextColor(manTv.getTextColors());
			manTv.setTextColor(getResources().getColor(R.color.gf49622));
		}
	}

	/**
	 * 更新用户的性别
	 * 
	 * @param sex
	 *            ----0代表女，1代表男
	 */
	private void updateSex(String sex) {
		if (TextUtils.isEmpty(sex)) {
			LogUtil.error(className, "数据错误：sex为空---------");
			showAlert("选择性别后重试~~");
			return;
		}

		// Kept so the reply for key 1808 knows which value to store.
		pendingSex = sex;

		/* 向服务器发送修改性别的请求 */
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionid", account.getSessionid());
		params.put("uid", account.getUid());
		params.put("sex", sex);
		// Key 1808 routes the server reply to the matching case in handleJsonResponse.
		requestData(App.apiBaseUrl + "/userInfo/updateSex", params, 1808);
	}

	@Override
	protected void handleJsonResponse(JSONObject jsonObject, int handlerKey) {
		switch (handlerKey) {
		case 1808:
			// The server's errmsg is toasted whether or not errcode is 0.
			String toastMsg = jsonObject.optString("errmsg");
			if (jsonObject.optInt("errcode") == 0) {
				account.setSex(pendingSex);
				// The label update is posted to the handler, and onMessageReceived reads it from
				// pendingSex.
				handler.obtainMessage(1808)
						.sendToTarget();
			}
			CustomToast mToast = CustomToast.makeText(context, toastMsg, Toast.LENGTH_LONG);
			mToast.show();
			VdsAgent.showToast(mToast);
			break;

		default:
			super.handleJsonResponse(jsonObject, handlerKey);
			break;
		}
	}

	@Override
	protected void onMessageReceived(Message msg) {
		switch (msg.what) {
		case 1808:
			if ("1".equals(pendingSex))
				sexView.setText("男");
			else
				sexView.setText("女");
			break;
		// Sent by the upload thread after account.setIcon, so the view reloads from the new image
		// URL.
		case 290:
			CustomToast mToast = CustomToast.makeText(context, "头像修改成功！", Toast.LENGTH_LONG);
			mToast.show();
			VdsAgent.showToast(mToast);
			headIconView.setImageUrl(account.getIcon(), App.imageLoader);
			break;
		// Posted only for a non-zero errcode; msg.obj holds the server's errmsg.
		case 500:
			CustomToast mToast2 = CustomToast.makeText(context, "头像更新失败，"
					+ msg.obj, Toast.LENGTH_LONG);
			mToast2.show();
			VdsAgent.showToast(mToast2);
			break;

		default:
			super.onMessageReceived(msg);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		initFields();
	}

	@Override
	public void initStatusBar() {
		super.initStatusBar();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("uriClipUri", uriClipUri);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sex and icon changes made on this screen are persisted only here.
		App.saveAccount(context, account);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		// Request 9 comes from onClick; index 2 matches CAMERA, the third permission in that
		// request array.
		if (requestCode == 9) {
			if (grantResults.length > 0
					&& grantResults[2] == PackageManager.PERMISSION_GRANTED) {
				//权限获取成功
				showSelectDialog(false);
			} else {
				//权限被拒绝
				showPermissionDeniedDialog();
			}
		} else
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
	};

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.modify_head_icon_rl:// 调用相机对头像进行更换并上传
			// Only CAMERA is checked; if a rationale is due, the user is sent to the settings
			// dialog, otherwise all three storage and camera permissions are requested together.
			if (ActivityCompat.checkSelfPermission(ModifyMyDataActivity.this,
					Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

				//申请授权
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.CAMERA)) {
					showPermissionDeniedDialog();
				} else {
					ActivityCompat.requestPermissions(this,
							new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA },
							9);
				}
			} else {
				showSelectDialog(false);
			}
			break;
		case R.id.sexx_rl:// 更改用户性别
			showSelectDialog(true);
			break;
		case R.id.nickname_rl:// 更改用户昵称
			/* 打开编辑新昵称页面 */
			startActivity(new Intent(this, com.prisavan.activities.ModifyNicknameActivity.class));
			break;
		default:
			break;
		}
	}

	//调用相机对头像进行更换上传相关方法
	/**
	 * 打开相机，等待拍摄照片
	 */
	private void launchCamera() {
		// Starts the camera with EXTRA_OUTPUT so the photo is written to uriClipUri rather than
		// returned in the result intent.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可用，存储照片文件
		if (isSdCardMounted()) {
			// From Android N, file URIs cannot be shared with other apps, so a content URI for
			// icontemp.jpg in the external cache dir is built through FileProvider with this
			// authority.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				uriClipUri = FileProvider.getUriForFile(context,
						"com.prisavan_bankrecruit.fileProvider",
						new File(context.getExternalCacheDir(), "icontemp.jpg"));//通过FileProvider创建一个content类型的Uri
			} else {
				// Before Android N, a plain file URI in the external storage root is passed to the
				// camera.
				uriClipUri = Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), "icontemp.jpg"));
			}
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uriClipUri);
		// Request 8 resumes in onActivityResult, which crops the file at uriClipUri.
		startActivityForResult(intent, 8);
	}

//权限未被允许
	private void showPermissionDeniedDialog(){
		// The confirm button opens this app's system details page through a package: URI so the
		// user can grant the camera permission.
		showTwoButtonDialog("温馨提示", "获取拍摄权限失败,\n请前往设置！", "去设置", new CommonDialog.DialogClickListener() {
			@Override
			public void onClick(int index, View view) {
				Intent intent=new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.setData(Uri.parse("package:" + getPackageName()));
				startActivity(intent);
			}
		}, "取 消", new CommonDialog.DialogClickListener() {
			@Override
			public void onClick(int index, View view) {
				dismissProgress();
			}
		});
	}

	// 判断存储卡是否可用
	private boolean isSdCardMounted() {
		String SdCardVoiceStatus = Environment.getExternalStorageState();
		if (SdCardVoiceStatus.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancelled pick, camera or crop, are ignored.
		if (Activity.RESULT_OK == resultCode) {
			Uri uri = null;
			switch (requestCode) {
			case 7:// 从图库选取图片
				uri = data.getData();
				cropImage(uri);// 裁剪图片
				break;
			case 8:// 调用相机照相
				// The camera returns no data URI; the photo is at uriClipUri, set in launchCamera.
				if (isSdCardMounted()) {
					uri = this.uriClipUri;
					cropImage(uri);// 裁剪图片
				} else {
					// 无法保存照片，显示提示信息
					showAlert("未找到存储卡，无法存储照片！");
				}
				break;
			// Because cropImage sets return-data false and points EXTRA_OUTPUT at uriClipUri, the
			// cropped image is read from that URI, re-compressed as JPEG at quality 100 and
			// uploaded.
			case 9:
				try {
					Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uriClipUri));
					if (bitmap != null) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						// 上传头像
						uploadHeadImage(baos.toByteArray());
					} else {
						LogUtil.error(className, "Bitmap headicon 为空！-------------");
						showAlert("请先选取图片后重试~~");
					}
				} catch (FileNotFoundException e) {
					LogUtil.error(className, "文件 uriClipUri：" + uriClipUri + "未找到！-------");
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 裁剪图片方法实现
	 * @param uri
	 */
	public void cropImage(Uri uri) {
		// A gallery result with no data URI stops here with an alert.
		if (uri == null) {
			LogUtil.error(className, "选择图片Uri不能为空------------");
			showAlert("请先选择您想设置的头像后重试~~");
			return;
		}

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Asks the crop app for a 1:1 box and a 150×150 output.
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);// 输出图片大小
		intent.putExtra("outputY", 150);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			// For a camera photo on Android N and later, the crop writes back into the same
			// content URI; the read/write grants and ClipData let the crop app access it. A
			// gallery image instead goes to clipq.jpg in the external storage root, as on older
			// versions.
			if(pickPhotoSource==1){
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				intent.setClipData(ClipData.newRawUri("output", uri));
				this.uriClipUri=uri;
			}else{
				uriClipUri = Uri.parse("file:///"
						+ Environment.getExternalStorageDirectory().getPath() + "/clipq.jpg");
			}
		} else
			uriClipUri = Uri.parse("file:///"
					+ Environment.getExternalStorageDirectory().getPath() + "/clipq.jpg");
		LogUtil.debug(className, "uriClipUri:" + uriClipUri.getPath());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uriClipUri);
		// With return-data false the result comes back only through the output file, which is why
		// request 9 decodes uriClipUri.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, 9);
	}

	/**
	 * 上传头像方法实现
	 * @param imageByte
	 */
	private void uploadHeadImage(final byte[] imageByte) {
		// Guards the upload against a missing byte array.
		if (imageByte == null) {
			LogUtil.error(className, "数据错误：imageByte 为空---------");
			showAlert("照片读取失败~");
			return;
		}

		// OkHttp's execute blocks, so the upload runs on a new thread; UI updates go back through
		// the handler or runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					/* 向服务器发送更改头像的请求 */
					String url = App.apiBaseUrl + "/userInfo/uploadHeadImg";
					OkHttpClient client = new OkHttpClient();
					RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpeg") ,imageByte);
					// Multipart form with sessionid, uid, and the JPEG bytes in a part named
					// "file" with filename "uploadFile".
					RequestBody body = new MultipartBody.Builder()
							.setType(MultipartBody.FORM)
							.addFormDataPart("sessionid", account.getSessionid())
							.addFormDataPart("uid", account.getUid())
							.addFormDataPart("file", "uploadFile", fileBody)
							.build();
					LogUtil.info(className, "Request URL:" + url + "  params:{"
							+ "uid:" + account.getUid()
							+ "}");
					Request request = new Request.Builder()
							.url(url)
							.post(body)
							.build();
					Response response = client.newCall(request).execute();
					//判断请求是否成功
					if (response.isSuccessful()) {
						//打印服务器返回结果
						String res = response.body().string();
						LogUtil.info(className, "Response：" + res);

						// An empty body is ignored; otherwise it is parsed as JSON with errcode,
						// errmsg and headImg.
						if (res.length() > 0) {
							JSONObject jsonObject = new JSONObject(res);
							String toastMsg = jsonObject
									.optString("errmsg");
							// 在jsonObject中提取并缓存用户头像信息
							if (jsonObject.optInt("errcode") == 0) {
								String tempPath = jsonObject.optString("headImg");
								// A success reply with an empty headImg sends no message, so the
								// user sees nothing.
								if (!TextUtils.isEmpty(tempPath)) {
									account.setIcon(tempPath);
									handler.obtainMessage(290)
											.sendToTarget();
								}
							}else {
								LogUtil.error(className, "头像更新失败：" + toastMsg);
								handler.obtainMessage(500, toastMsg)
										.sendToTarget();
							}
						}
					} else {
						LogUtil.error(className, "post返回码 code<200 ||code>=300 --------------");
					}

				} catch (Exception e) {
					// Toast只能在主线程显示
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							CustomToast mToast = CustomToast.makeText(context,"上传头像失败~",Toast.LENGTH_SHORT);
							mToast.show();
							VdsAgent.showToast(mToast);
						}
					});
					e.printStackTrace();
				}
			}
		}).start();
	}
}
