/*
 * Hosts the quiz app's main screen: a tab bar switches between four fragments shown inside one
 * container, and one tab launches the answering screen instead. It loads the header counters, the
 * avatar and the VIP state from the server, and runs an app update check. Fragment references are
 * kept in fields so that each tab's fragment is added once and then only shown or hidden. A
 * connectivity receiver and EventBus subscriptions, registered in onCreate and removed in
 * onDestroy, refresh the tab, header and VIP state when the network returns or other screens post
 * events. The VIP and feedback icons can be dragged, and a drag suppresses their click.
 */
package en.tiantiku.com.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.allenliu.versionchecklib.core.http.HttpParams;
import com.allenliu.versionchecklib.core.http.HttpRequestMethod;
import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.NotificationBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;
import com.bumptech.glide.Glide;
import com.eltavel.library.base.ActivityCollector;
import com.eltavel.library.dialog.AlertDialog;
import com.eltavel.library.http.HttpUtils;
import com.eltavel.library.ioc.OnClick;
import com.eltavel.library.ioc.ViewById;
import com.eltavel.library.ioc.ViewUtils;
import com.eltavel.library.tool.StatusBar;
import com.eltavel.library.tool.ToastTool;
import com.eltavel.library.util.PreferencesUtil;
import com.google.gson.Gson;

import en.tiantiku.com.R;
import en.tiantiku.com.base.BaseDialog;
import en.tiantiku.com.call.HttpCallBack;
import en.tiantiku.com.entry.MineEntry;
import en.tiantiku.com.entry.VipMessageEntry;
import en.tiantiku.com.event.AnswerNoteEvent;
import en.tiantiku.com.event.CategoryInformationEvent;
import en.tiantiku.com.event.CategoryTextViewEvent;
import en.tiantiku.com.event.RefreshWrongQuestionDataEvent;
import en.tiantiku.com.request.CommonRequest;
import en.tiantiku.com.tool.AppTool;
import en.tiantiku.com.ui.answer.AnswerActivity;
import en.tiantiku.com.ui.fragment.AlreadyAnsweredFragment;
import en.tiantiku.com.ui.fragment.NotAnsweredFragment;
import en.tiantiku.com.ui.fragment.RankFragment;
import en.tiantiku.com.ui.fragment.WrongAnsweredFragment;
import en.tiantiku.com.ui.login.RegisterActivity;
import en.tiantiku.com.ui.mine.FeedbackActivity;
import en.tiantiku.com.ui.mine.MeActivity;
import en.tiantiku.com.ui.mine.MyDepositeActivity;
import en.tiantiku.com.ui.mine.VipActivity;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main tab screen; fields tagged with ViewById are filled by ViewUtils.inject in onCreate, so none
 * of them may be used before that call.
 */
public class MainActivity extends FragmentActivity {

	@ViewById(R.id.main_questions)
	private RadioButton mMainQuestions;

	@ViewById(R.id.main_already_answer)
	private RadioButton mMain_Questions_already;

	@ViewById(R.id.main_wrongTi)
	private RadioButton mMain_wrong;

	@ViewById(R.id.main_add)
	private RadioButton mMainAdd;

	@ViewById(R.id.main_me)
	private RadioButton mMainMe;

	@ViewById(R.id.ly_head)
	private LinearLayout headclick;

	// 标签
	private int flag = 0;

	private FragmentManager mFragmentManager;

	private FragmentTransaction mFragmentTransaction;

	// 顶部重要 数字
	@ViewById(R.id.total_answer_count_main)
	private TextView tv_totalnum;

	@ViewById(R.id.wrong_answer_count_main)
	private TextView tv_wrong_num;

	@ViewById(R.id.correct_answer_count_main)
	private TextView tv_correct_num;

	@ViewById(R.id.score_answer_count_main)
	private TextView tv_score_num;

	// 头像
	@ViewById(R.id.iv_head_img)
	private ImageView head_img;

	private boolean isLogin;
	private PreferencesUtil preferencesUtil;
	/**
	 * Looked up directly with findViewById rather than injected; both get the shared drag listener
	 * and their own click handlers in setVipOrUserReflectListener.
	 */
	private ImageView feedbackImg, vipImg; // 用户反馈、用户vip


	/**
	 * When fragments are re-attached, for example after the activity is recreated, this stores
	 * each one in its field so switchContent shows the existing instance instead of adding a
	 * second copy; only the first instance of each type is kept.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (notAnsweredFragment == null && fragment instanceof NotAnsweredFragment) {
			notAnsweredFragment = fragment;
		} else if (alreadyAnswerFragment == null && fragment instanceof AlreadyAnsweredFragment) {
			alreadyAnswerFragment = fragment;
		} else if (wrongTiCollectionFragment == null && fragment instanceof WrongAnsweredFragment) {
			wrongTiCollectionFragment = fragment;
		} else if (rankListFragment == null && fragment instanceof RankFragment) {
			rankListFragment = fragment;
		}

	}

	/**
	 * Setup order matters: views must be injected before switchContent(0), which touches
	 * user_wrong_delete, and before the login branch, which uses vipImg and the injected views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		StatusBar.status(this);
		EventBus.getDefault().register(this);
		ActivityCollector.addActivity(this);// 加入当前活动至活动集合,
		feedbackImg = (ImageView) findViewById(R.id.user_reflect);// 用户反馈
		vipImg = (ImageView) findViewById(R.id.iv_vip);// 用户vip
		ViewUtils.inject(this);
		preferencesUtil = PreferencesUtil.getInstance(this);
		isLogin = preferencesUtil.isLogin();
		mFragmentManager = getSupportFragmentManager();
		// 注册receiver
		intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		networkChangeReceiver = new NetworkChangeReceiver();
		registerReceiver(networkChangeReceiver, intentFilter);
		// Shows the not-answered tab first; the update check, answer notes, avatar and VIP
		// requests then run asynchronously.
		switchContent(0);
		checkUpdate();
		initData();
		// A logged-out user gets the VIP icon, its listeners, and a stored isVip of false; for a
		// logged-in user initIsVip decides this when the server replies.
		if (isLogin) { // 判断是否登录
			setHeadImg();
			initIsVip();
		} else {
			vipImg.setVisibility(View.VISIBLE);
			setVipOrUserReflectListener();
			preferencesUtil.saveParam("isVip", false);
		}
		getUserNumber();
	}

	/**
	 * Asks for the answer notes only when logged in; the reply is expected to come back as an
	 * AnswerNoteEvent, which setTopView shows.
	 */
	private void initData() {
		if (isLogin) {
			CommonRequest.getAnswerNotes(MainActivity.this);
		}
	}

	private Fragment notAnsweredFragment;

	private Fragment alreadyAnswerFragment;

	private Fragment wrongTiCollectionFragment;

	private Fragment rankListFragment;



	private NetworkChangeReceiver networkChangeReceiver;

	private IntentFilter intentFilter;

	private DownloadBuilder builder;

	/**
	 * Hides every fragment that already exists, then adds or shows the one for index; the
	 * delete-all icon is visible only on tab 3. Index 2 opens AnswerActivity and never commits
	 * this transaction, so the fragment that was visible stays on screen.
	 */
	private void switchContent(int index) {
		// 开启事务
		mFragmentTransaction = mFragmentManager.beginTransaction();
		// 隐藏所有fragment
		hideFragments(mFragmentTransaction);
		// user_wrong_delete is injected, so this line requires ViewUtils.inject to have run first.
		user_wrong_delete.setVisibility(index == 3 ? View.VISIBLE : View.INVISIBLE);
		switch (index) {
		// ********************************未做题*****************************************************************
		case 0:
			if (notAnsweredFragment == null) {
				notAnsweredFragment = new NotAnsweredFragment();
				mFragmentTransaction.add(R.id.linearLayout_main, notAnsweredFragment).show(notAnsweredFragment);
				mFragmentTransaction.commitAllowingStateLoss();
			} else {
				mFragmentTransaction.show(notAnsweredFragment).commitAllowingStateLoss();
			}
			break;
		// ********************************已做题 目录*************************************************************
		case 1:
			if (alreadyAnswerFragment == null) {
				alreadyAnswerFragment = new AlreadyAnsweredFragment();
				mFragmentTransaction.add(R.id.linearLayout_main, alreadyAnswerFragment).show(alreadyAnswerFragment);
				mFragmentTransaction.commitAllowingStateLoss();
			} else {
				mFragmentTransaction.show(alreadyAnswerFragment).commitAllowingStateLoss();
			}
			break;
		// ********************************做题 列表*************************************************************
		case 2:
			// The extra from=0 goes to AnswerActivity; flag stays at the previous tab so
			// changeColor can re-select it.
			startActivity(new Intent(this, AnswerActivity.class).putExtra("from", 0));
			changeColor();
			break;
		// 错题 ***********************************************************************************************
		case 3:
			if (wrongTiCollectionFragment == null) {
				wrongTiCollectionFragment = new WrongAnsweredFragment();
				mFragmentTransaction.add(R.id.linearLayout_main, wrongTiCollectionFragment).show(wrongTiCollectionFragment);
				mFragmentTransaction.commitAllowingStateLoss();
			} else {
				mFragmentTransaction.show(wrongTiCollectionFragment).commitAllowingStateLoss();
			}
			break;
		case 4:
			if (rankListFragment == null) {
				rankListFragment = new RankFragment();
				mFragmentTransaction.add(R.id.linearLayout_main, rankListFragment).show(rankListFragment);
				mFragmentTransaction.commitAllowingStateLoss();
			} else {
				mFragmentTransaction.show(rankListFragment).commitAllowingStateLoss();
			}
			break;

		default:
			break;
		}

	}

	private void hideFragments(FragmentTransaction transaction) {
		if (null != notAnsweredFragment)
			transaction.hide(notAnsweredFragment);
		if (null != alreadyAnswerFragment)
			transaction.hide(alreadyAnswerFragment);
		if (null != wrongTiCollectionFragment)
			transaction.hide(wrongTiCollectionFragment);
		if (null != rankListFragment)
			transaction.hide(rankListFragment);
	}

	/**
	 * Re-checks the radio button for flag; flag 4 maps to mMainMe, which is the button bound to
	 * the rank tab, and there is no case for 2.
	 */
	private void changeColor() {
		switch (flag) {
		case 0:
			mMainQuestions.setChecked(true);
			break;
		case 1:
			mMain_Questions_already.setChecked(true);
			break;
		case 3:
			mMain_wrong.setChecked(true);
			break;
		case 4:
			mMainMe.setChecked(true);
			break;

		}

	}

	@OnClick(R.id.main_questions)
	private void mainQuestionsClick(RadioButton mainQuestions) {
		flag = 0;
		switchContent(0);

	}

	/**
	 * Tabs 1, 2 and 3 read the login state again on every click, since it may have changed in
	 * another screen. Without a login they fall back to tab 0 and open RegisterActivity with from
	 * set to "0".
	 */
	@OnClick(R.id.main_already_answer)
	private void mainAlreadyClick(RadioButton mainAlready) {
		isLogin = preferencesUtil.isLogin();
		if (isLogin) {
			flag = 1;
			switchContent(1);
		} else {
			ToastTool.toastByTag(this, "请先登录");
			mMainQuestions.setChecked(true);
			switchContent(0);
			startActivity(new Intent(this, RegisterActivity.class).putExtra("from", "0"));
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}

	}

	@OnClick(R.id.main_add)
	private void mainAddClick(RadioButton mainAdd) {
		isLogin = preferencesUtil.isLogin();
		if (isLogin) {
			switchContent(2);
		} else {
			ToastTool.toastByTag(this, "请先登录");
			mMainQuestions.setChecked(true);
			switchContent(0);
			startActivity(new Intent(this, RegisterActivity.class).putExtra("from", "0"));
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	@OnClick(R.id.main_wrongTi)
	private void mainWrongClick(RadioButton mainWrong) {
		isLogin = preferencesUtil.isLogin();
		if (isLogin) {
			flag = 3;
			switchContent(3);
		} else {
			ToastTool.toastByTag(this, "请先登录");
			mMainQuestions.setChecked(true);
			switchContent(0);
			startActivity(new Intent(this, RegisterActivity.class).putExtra("from", "0"));
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	@OnClick(R.id.main_me)
	private void mainMeClick(RadioButton mainMe) {
		flag = 4;
		switchContent(4);
	}

	@OnClick(R.id.ly_head)
	private void mainhead(LinearLayout mainMe) {
		startActivity(new Intent(this, MeActivity.class));
	}

	/**
	 * Undoes the registrations made in onCreate; unregisterReceiver throws if the receiver was
	 * never registered, which cannot happen here because onCreate always registers it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
		EventBus.getDefault().unregister(this);
		unregisterReceiver(networkChangeReceiver);

	}

	/**
	 * Inner class so it can reach the activity's fields; it is registered for connectivity changes
	 * in onCreate.
	 */
	class NetworkChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectionManager = (ConnectivityManager) MainActivity.this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A null NetworkInfo means no active network and falls into the no-connection branch
			// below.
			NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
			isLogin = preferencesUtil.isLogin();
			if (networkInfo != null && networkInfo.isAvailable()) {
				// Both mobile and Wi-Fi reset to tab 0, reload the answer notes, avatar and VIP
				// state, post a CategoryInformationEvent and refresh the user number; the two
				// branches differ only in the order of steps and the event text. Any other network
				// type does nothing.
				switch (networkInfo.getType()) {
				case ConnectivityManager.TYPE_MOBILE:
					MainActivity.this.switchContent(0);
					MainActivity.this.flag = 0;
					MainActivity.this.changeColor();
					MainActivity.this.initData();
					if (isLogin) { // 判断是否登录
						setHeadImg();
						initIsVip();
					} else {
						vipImg.setVisibility(View.VISIBLE);
						setVipOrUserReflectListener();
						preferencesUtil.saveParam("isVip", false);
					}
					EventBus.getDefault().post(new CategoryInformationEvent("数据网络加载分类信息"));
					getUserNumber();
					break;
				case ConnectivityManager.TYPE_WIFI:
					MainActivity.this.initData();
					if (isLogin) { // 判断是否登录
						setHeadImg();
						initIsVip();
					} else {
						vipImg.setVisibility(View.VISIBLE);
						setVipOrUserReflectListener();
						preferencesUtil.saveParam("isVip", false);
					}
					MainActivity.this.switchContent(0);
					MainActivity.this.flag = 0;
					MainActivity.this.changeColor();
					EventBus.getDefault().post(new CategoryInformationEvent("wifi加载分类信息"));
					getUserNumber();
					break;
				}
			}
			// ** 无网络连接
			else {
				// With no network it only shows a toast and posts CategoryTextViewEvent; nothing
				// is reloaded.
				Toast.makeText(context, "当前无网络连接", Toast.LENGTH_SHORT).show();
				EventBus.getDefault().post(new CategoryTextViewEvent("分类按钮不可用"));

			}
		}

	}

	/**
	 * Time of the last back press that showed the exit toast; 0 at start, so the first press
	 * always shows the toast.
	 */
	private long firstTime = 0;

	/**
	 * Back exits only when pressed twice within 2000 ms. Example: press at 10000 ms stores
	 * firstTime=10000; a press at 11500 gives 1500 < 2000 and calls System.exit(0), while a press
	 * at 12500 gives 2500 and shows the toast again, resetting firstTime. Back is always consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		long secondTime = System.currentTimeMillis();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (secondTime - firstTime < 2000) {

				System.exit(0);
			} else {
				Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT)
						.show();
				firstTime = System.currentTimeMillis();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};

	/**
	 * Runs on the main thread for each AnswerNoteEvent and fills the four header counters; total
	 * and correct are passed to setText as returned, while wrong and score go through
	 * String.valueOf.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void setTopView(AnswerNoteEvent answerNoteEvent) {
		if (answerNoteEvent != null) {
			tv_totalnum.setText(answerNoteEvent.getTotal());
			tv_correct_num.setText(answerNoteEvent.getRtotal());
			tv_wrong_num.setText(String.valueOf(answerNoteEvent.getWtotal()));
			tv_score_num.setText(String.valueOf(answerNoteEvent.getScore()));
		}
	}

	/**
	 * Any String posted to the default EventBus reaches this method, whatever its content, and
	 * reloads the answer notes.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void hasAnswer(String event) {
		CommonRequest.getAnswerNotes(this);
	}

	/**
	 * Only the wrong-answer counter is replaced here, with the event's message converted to text.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void refreshData(RefreshWrongQuestionDataEvent refreshWrongQuestionDataEvent) {
		tv_wrong_num.setText(String.valueOf(refreshWrongQuestionDataEvent.getMessage()));
	}

	/**
	 * Posts the current version name, a fixed type value and a token built as phone + "." +
	 * deviceId to the update endpoint. Both values default to "" in preferences, so the token can
	 * be just ".".
	 */
	private void checkUpdate() {
		String mPhone = (String) PreferencesUtil.getInstance(this)
				.getParam("phone", "");
		String deviceId = (String) PreferencesUtil.getInstance(this)
				.getParam("deviceId", "");
		Log.d("MainActivity", "检测版本更新。。。。");
		HttpParams pa = new HttpParams();
		pa.put("version", AppTool.getVersionName(this));
		pa.put("type", "HL-EN");
		pa.put("token", mPhone+"."+deviceId);
		builder = AllenVersionChecker
				.getInstance()
				.requestVersion()
				.setRequestMethod(HttpRequestMethod.POST)
				.setRequestParams(pa)
				.setRequestUrl("http://api.quizbank.example/site/update")
				.request(new RequestVersionListener() {
					@Nullable
					@Override
					public UIData onRequestVersionSuccess(String result) {
						Log.d("MainActivity", "onRequestVersionSuccess: " + result);
						UIData uiData = null;
						if (TextUtils.isEmpty(result)) {
							return uiData;
						}
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.has("code") && jsonObject.getInt("code") == 300) {
								String durl = jsonObject.getJSONObject("data").getString("url");
								uiData = UIData.create();
								uiData.setTitle(getString(R.string.update_title));
								uiData.setDownloadUrl(durl);
								uiData.setContent(getString(R.string.updatecontent));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						return uiData;
					}

					@Override
					public void onRequestVersionFailure(String message) {
						Log.d("----", "onRequestVersionFailure: " + message);
						Toast.makeText(MainActivity.this, "请求失败", Toast.LENGTH_SHORT).show();

					}
				});
		// Download settings: a file already downloaded is not fetched again, no progress dialog
		// but a progress notification, a dialog on download failure, and the custom dialog below
		// for the update prompt. excuteMission starts the request.
		builder.setForceRedownload(false);
		builder.setShowDownloadingDialog(false);
		builder.setShowNotification(true);
		builder.setNotificationBuilder(createCustomNotification());
		builder.setShowDownloadFailDialog(true);
		builder.setCustomVersionDialogListener(createCustomDialogTwo());
		builder.excuteMission(MainActivity.this);
	}

	private NotificationBuilder createCustomNotification() {
		return NotificationBuilder.create().setRingtone(true)
				.setIcon(R.mipmap.app_icon)
				.setTicker("版本更新").setContentTitle("版本更新").setContentText("下载进度");
	}

	/**
	 * Builds the update prompt from custom_dialog_two_layout with the content text from UIData; it
	 * cannot be dismissed by Back or by touching outside.
	 */
	private CustomVersionDialogListener createCustomDialogTwo() {
		return new CustomVersionDialogListener() {
			@Override
			public Dialog getCustomVersionDialog(Context context, UIData versionBundle) {
				BaseDialog baseDialog = new BaseDialog(context, R.style.BaseDialog, R.layout.custom_dialog_two_layout);
				TextView textView = (TextView) baseDialog.findViewById(R.id.tv_msg);
				textView.setText(versionBundle.getContent());
				baseDialog.setCanceledOnTouchOutside(false);
				baseDialog.setCancelable(false);
				return baseDialog;
			}
		};
	}

	/**
	 * Uses the avatar path cached under headImage when present; otherwise fetches it, and
	 * getHeadImgFromNet fills that cache on success.
	 */
	private void setHeadImg() {
		String headImage = (String) preferencesUtil.getParam("headImage", "");
		if (!headImage.isEmpty()) {
			setCircleImg(headImage);
		} else {
			getHeadImgFromNet();
		}

	}

	/**
	 * 加载圆形头像
	 *
	 * @param img 头像路径地址
	 */
	private void setCircleImg(String img) {
		// Loads the image as a circle into the header view, falling back to default_head_icon when
		// loading fails.
		Glide.with(this).load(img).error(R.mipmap.default_head_icon).bitmapTransform(new CropCircleTransformation(this))
				.into(head_img);
	}

	/**
	 * Stores the user's number under user_number on code 200; errors and other codes are ignored
	 * and leave any earlier value in place.
	 */
	private void getUserNumber() {
		HttpUtils.with(this).post().url("http://api.quizbank.example/my").execute(new HttpCallBack<MineEntry>() {
			@Override
			public void onError(Exception e, String result) {

			}

			@Override
			public void onSuccess(MineEntry result) {
				if (result.getCode() == 200) { // 成功http 码
					preferencesUtil.saveParam("user_number", result.getData().getNumber());
				}

			}
		});
	}

	/**
	 * 通过网络加载头像
	 */
	private void getHeadImgFromNet() {
		// Code 200 shows and caches the avatar. Code 209 is treated as an expired login: stored
		// user data is deleted, isLogin is cleared and RegisterActivity opens with from set to
		// "1". Other codes and errors do nothing.
		HttpUtils.with(this).post().url("http://api.quizbank.example/my").execute(new HttpCallBack<MineEntry>() {
			@Override
			public void onError(Exception e, String result) {

			}

			@Override
			public void onSuccess(MineEntry result) {
				if (result.getCode() == 200) {
					setCircleImg(result.getData().getAvatar());
					preferencesUtil.saveParam("headImage", result.getData().getAvatar());
				}else if (result.getCode()==209){
					ToastTool.toastByTag(MainActivity.this,"请重新登录");
					PreferencesUtil.getInstance(getApplicationContext()).deleteUserData();
					MainActivity.this.isLogin = false;
					startActivity(new Intent(MainActivity.this,RegisterActivity.class).putExtra("from","1"));
				}
			}
		});
	}

	/**
	 * Code 200 marks the user as VIP, saving true and hiding the VIP icon; any other code saves
	 * false and shows it. Both paths re-attach the icon listeners, and request errors change
	 * nothing.
	 */
	private void initIsVip() {
		HttpUtils.with(this).post().url("http://api.quizbank.example/en/budget").execute(new HttpCallBack<VipMessageEntry>() {
			@Override
			public void onError(Exception e, String result) {
			}
			@Override
			public void onSuccess(VipMessageEntry result) {
				Log.i("vip", new Gson().toJson(result));
				if (result.getCode() == 200) {
					// 是vip
					preferencesUtil.saveParam("isVip", true);
					vipImg.setVisibility(View.GONE);
					setVipOrUserReflectListener();

				} else {

					preferencesUtil.saveParam("isVip", false);
					vipImg.setVisibility(View.VISIBLE);
					setVipOrUserReflectListener();

				}

			}
		});

	}

	/**
	 * Drag state shared by both icons through one listener: the last raw touch point, the screen
	 * bounds, and whether the current gesture has moved.
	 */
	private int lastX = 0;
	private int lastY = 0;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private boolean isDraged = false;
	private boolean isDrag = false;

	/**
	 * 触摸事件监听器
	 */
	private View.OnTouchListener mListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			// Each new gesture clears both flags, so a tap after a drag can click again.
			case MotionEvent.ACTION_DOWN:
				isDrag = false;
				isDraged = false;
				Log.i("分发事件", "触摸——底部");
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				int dx = (int) (event.getRawX() - lastX);
				int dy = (int) (event.getRawY() - lastY);
				// Once movement has started, every later move keeps isDrag true; a move event with
				// zero offset before that leaves the gesture a tap.
				if (isDraged)
					isDrag = true;
				else {
					if (dx == 0 && dy == 0) { // 没有移动
						isDraged = false;
					} else { // 开始移动
						isDraged = true;
						isDrag = true;
					}
				}
				// New edges are the current ones shifted by the finger's raw offset since the last
				// event.
				int l = v.getLeft() + dx;
				int b = v.getBottom() + dy;
				int r = v.getRight() + dx;
				int t = v.getTop() + dy;
				// 下面判断移动是否超出屏幕
				Log.i("view边距", v.getLeft() + "/" + v.getTop() + "/" + v.getRight() + "/" + v.getBottom());
				// Clamping keeps the view's size: with screenWidth 1080, width 200 and right edge
				// 1200, r becomes 1080 and l becomes 880. The bounds come from
				// getScreenHeightAndWidth, so they are 0 until that runs.
				if (l < 0) {
					l = 0;
					r = l + v.getWidth();
				}
				if (r > screenWidth) {
					r = screenWidth;
					l = r - v.getWidth();
				}
				if (t < 0) {
					t = 0;
					b = t + v.getHeight();
				}
				if (b > screenHeight) {
					b = screenHeight;
					t = b - v.getHeight();
				}
				// Positions the view directly with layout() rather than through layout params,
				// then stores the new raw point so the next move is measured from here.
				v.layout(l, t, r, b);
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				v.postInvalidate();
				Log.i("分发事件", "移动——底部");
				break;
			case MotionEvent.ACTION_UP:
				Log.i("分发事件", "离开——底部");
				break;
			}
			return isDrag;
		}

	};

	/**
	 * 监听vip和用户反馈
	 */
	private void setVipOrUserReflectListener() {
		getScreenHeightAndWidth(); // 获取屏幕高宽
		vipImg.setOnTouchListener(mListener);
		feedbackImg.setOnTouchListener(mListener);
		vipImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the stored isVip at click time, so the latest server result picks the
				// target: MyDepositeActivity for VIPs and VipActivity otherwise.
				boolean isVip = (boolean) preferencesUtil.getParam("isVip", false);
				if (isVip) {
					startActivity(new Intent(MainActivity.this, MyDepositeActivity.class));
				} else {
					startActivity(new Intent(MainActivity.this, VipActivity.class));
				}
			}
		});
		feedbackImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, FeedbackActivity.class));
			}
		});
		user_wrong_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteDiaLog();
			}
		});
	}

	@ViewById(R.id.user_wrong_delete)
	private ImageView user_wrong_delete;

	/**
	 * Confirm asks the wrong-answer fragment to delete all its questions, but only if that
	 * fragment has been created; both buttons close the dialog.
	 */
	private void showDeleteDiaLog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).setContentView(R.layout.popwindow_to_delete_question).showInCenter(true).show();
		dialog.getView(R.id.all_delete_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();

				}
		});
		dialog.getView(R.id.all_delete_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(wrongTiCollectionFragment!=null){
					((WrongAnsweredFragment)wrongTiCollectionFragment).deleteAllWrongQuestion();
				}
				dialog.cancel();
			}
		});
		((TextView)dialog.getView(R.id.all_pop_title)).setText("确定删除所有错题");

	}

	/**
	 * 获取屏幕高宽
	 */
	private void getScreenHeightAndWidth() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
	}

}
