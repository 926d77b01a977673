/*
 * Shows the result screen of a deep virus scan, driven by the shared VirusScanHelper singleton.
 * initData registers a ScanStateCallback and reads the current state and recommendation list, and
 * initViews uses that helper to bind the views, start the scan and paint a gradient background
 * that follows ShadingAnimator colour callbacks. State changes arrive on ScanStateCallback and are
 * moved onto the UI thread to switch between danger and safe shading; the first one also triggers
 * result reporting. ResultHandler messages 100 and 101 reveal the safe result view and the secure
 * summary view. Exit details are collected in statsParams and sent, along with how long
 * recommendations were shown, in onDestroy.
 */
package com.ralsadex.security.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalvilor.netsecurity.base.handler.WeakActivityHandler;
import com.zalvilor.security.R;
import com.ralsadex.security.ui.AutoBackgroundLayout;
import com.ralsadex.security.ui.DeepBottomLayout;
import com.ralsadex.security.ui.DeepResultAnimationLayout;
import com.ralsadex.security.ui.DeepScanResultListView;
import com.ralsadex.security.ui.DeepSecureView;
import com.ralsadex.security.ui.ResultViewSafe;
import com.ralsadex.security.ui.ShadingAnimator;
import com.ralsadex.security.ui.ScanEventListener;
import com.ralsadex.security.utils.LogUtils;
import com.ralsadex.security.utils.VirusScanHelper;
import com.ralsadex.security.utils.EventTracker;
import bean.ScanItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives button clicks, the list's finish request (finishParent) and scan events from the result
 * views (onScanComplete, onReportDelayed).
 */
public class VirusDeepScanResultActivity extends
		BaseActivity implements  
		View.OnClickListener,
		DeepScanResultListView.FinishCallback, ScanEventListener {

	/**
	 * Singleton helper shared with the animation and bottom layouts; set to null in onDestroy, so
	 * later callbacks test it for null.
	 */
	private VirusScanHelper scanManager;

	private int fileCount;

	/**
	 * Becomes true only when reportRunnable reports a danger result; onDestroy sends exit
	 * statistics only when it is set.
	 */
	private boolean hasReported = false;

	/**
	 * Filled by reportExit or by the done button; onDestroy adds the file count and sends it.
	 */
	private HashMap<String, String> statsParams;

	private Toolbar toolbar;

	private AutoBackgroundLayout mainParent;

	private View dangerDetailsView;

	/**
	 * 扫描完成态
	 */
	private Button bottomButton;

	private View bottomTopLine;

	private DeepBottomLayout bottomLayout;

	/**
	 * 当前扫描状态
	 */
	private int scanState;
	/**
	 * 推荐列表
	 */
	private ArrayList<ScanItem> recommendList;

	private DeepResultAnimationLayout animationLayout;

	/**
	 * 状态动画
	 */
	private ShadingAnimator shadingAnimator;

	private ImageView backgroundImage;

	/**
	 * Result page view.
	 */
	private View stateTitleView;

	private View stateView;

	private View bottomButtonLayout;

	private RelativeLayout backgroundLayout;

	private ResultViewSafe safeResultView;

	private DeepSecureView secureView;

	private ImageView stateIcon;

	private boolean isPaused = false;

	private boolean isReady = false;

	private ScanStateCallback scanStateCallback;

	/**
	 * The handler reaches the activity through getReference().get(), which can return null, so
	 * each message case checks it first.
	 */
	private Handler handler = new ResultHandler(this);

	private RelativeLayout rootLayout;

	private static class ResultHandler extends WeakActivityHandler<Activity> {

		public ResultHandler(Activity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			VirusDeepScanResultActivity theActivity = (VirusDeepScanResultActivity) getReference().get();
			switch (msg.what) {
				// Sent 50 ms after initViews when the state is safe; stamps recommendShowTime only
				// if recommendations exist, for the close-time event in onDestroy.
				case 100:
					if (theActivity != null) {
						if (theActivity.recommendList != null && theActivity.recommendList.size() > 0) {
							theActivity.recommendShowTime = System.currentTimeMillis();
						}
						theActivity.safeResultView.setVisibility(View.VISIBLE);
						theActivity.safeResultView.show();
					}
					break;
				case 101:
					// Sent by onScanComplete; the label is plural only above one, so a count of 0
					// or 1 uses the singular string, while 3 shows "3" with the plural string.
					if (theActivity != null && !theActivity.isFinishing() && null != theActivity.scanManager) {
						theActivity.secureView.setVisibility(View.VISIBLE);
						theActivity.secureView.setTipsText(theActivity.getString(R.string.bravo));
						int count  = theActivity.scanManager.getExaminedCount();
						if (count > 1) {
							theActivity.secureView.setCountText(count + "", theActivity.getString(R.string.tv_files_examined));
						} else {
							theActivity.secureView.setCountText(count + "", theActivity.getString(R.string.tv_file_examined));
						}
						theActivity.animationLayout.fadeOutView(theActivity.secureView);
					}
					break;
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.deep_sacn_result_activity;
	}

	@Override
	protected void initData() {
		// Add scan state listener.
		scanManager = VirusScanHelper.getInstance();
		scanStateCallback = new ScanStateCallback();
		scanManager.addListener(scanStateCallback);
		// Get the scan state.
		scanState = scanManager.getState();
		recommendList = scanManager.getRecommendList();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Window window = getWindow();
		// The translucent status bar flag exists from API 19 and is set before super.onCreate.
		if (Build.VERSION.SDK_INT >= 19) {
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
		// Reset so the first state callback of this instance takes the one-time branch in
		// ScanStateCallback.
		firstRun = true;
	}

	@SuppressLint("InflateParams")
	@Override
	protected void initViews() {

		toolbar = findView(R.id.toolbar);
		mainParent = findViewById(R.id.main_parent);
		animationLayout = findViewById(R.id.main_scan_result);

		LayoutInflater dangerInflater = LayoutInflater.from(this);
		dangerDetailsView = dangerInflater
				.inflate(R.layout.danger_details_layout, null);

		rootLayout = findViewById(R.id.deep_scan_result_parent);

		safeResultView = findViewById(R.id.deep_rv_result_safe);
		secureView = findViewById(R.id.deep_bottom_secureview);
		bottomButton = findView(R.id.deep_bottom_btn);
		bottomTopLine = findView(R.id.deep_bottom_btn_top_line);
		bottomLayout = findView(R.id.deep_result_parent);

		stateTitleView = findView(R.id.deep_state_title);
		stateView = findView(R.id.deep_iv_state);
		stateIcon = findViewById(R.id.deep_iv_state_icon);
		bottomButtonLayout = findView(R.id.deep_bottom_layout_buton);
		backgroundLayout = findView(R.id.deep_rl_background);
		safeResultView.setListener(this);
		bottomButton.setOnClickListener(this);

		// The helper is handed over before bindViews, since binding may read scan data from it.
		bottomLayout.setHelper(scanManager);
		bottomLayout.bindViews();
		bottomLayout.setVisibility(View.INVISIBLE);
		stateIcon.setVisibility(View.INVISIBLE);
		fileCount = scanManager.getFileCount();

		toolbar.setTitle(getText(R.string.scan_results));
		setSupportActionBar(toolbar);

		animationLayout.setHelper(scanManager);
		animationLayout.setFinishParent(this);
		scanManager.startScan();

		// Must run before the switch below, which adds backgroundImage and sets the shading state.
		setupShadingAnimator();

		// Danger uses shading state 3 and safe uses 1, matching showDangerAnimation and
		// showSafeAnimation; any other state adds no background.
		switch (scanState) {
			case VirusScanHelper.STATE_DANGER:
				backgroundLayout.addView(backgroundImage);
				shadingAnimator.setState(3);
				safeResultView.setVisibility(View.GONE);
				break;
			case VirusScanHelper.STATE_SAFE:
				backgroundLayout.addView(backgroundImage);
				shadingAnimator.setState(1);
				handler.sendEmptyMessageDelayed(100, 50);
				break;
		}
	}

	/**
	 * Creates the animator and a full-size image whose gradient background gets each colour triple
	 * the animator reports.
	 */
	private void setupShadingAnimator() {
		shadingAnimator = new ShadingAnimator(getApplicationContext());
		backgroundImage = new ImageView(getApplicationContext());
		Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT,
				Toolbar.LayoutParams.MATCH_PARENT);
		backgroundImage.setLayoutParams(layoutParams);
		backgroundImage.setBackgroundResource(R.drawable.main_background_shading_deep);
		shadingAnimator.setListener(new ShadingAnimator.ShadingColorListener() {
			@Override
			public void onColorChanged(final int endColor, final int centerColor, final int startColor) {

				// The colour callback may come from a non-UI thread, so the drawable is changed
				// through runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The callback passes end, center, start; the array reverses that into
						// start, center, end order.
						int[] color = new int[]{startColor, centerColor, endColor};
						// From Jelly Bean the existing background is mutated so the new colours do
						// not change other users of the same drawable resource; older versions get
						// a new bottom-to-top GradientDrawable.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							final GradientDrawable gradientView = (GradientDrawable) backgroundImage.getBackground();
							gradientView.mutate();
							gradientView.setColors(color);
						} else {
							GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, color);
							gradientDrawable.mutate();
							backgroundImage.setBackgroundDrawable(gradientDrawable);
						}
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.deep_bottom_btn:
				// Both branches finish; after a danger report the exit type "0" is stored first so
				// onDestroy can send it.
				if (hasReported) {
					statsParams = new HashMap<>();
					statsParams.put(EventTracker.EXIT_TYPE, "0");
					finish();
				} else {
					finish();
				}
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				LogUtils.d("devtag", "====back");
				LogUtils.i("VirusDeepScanActivity", "android.R.id.home...");
				// Records a home exit; the back key records EXIT_TYPE_BACK instead.
				reportExit(false);
				finish();
				break;
			case R.id.action_sd_scan:
				LogUtils.d("VirusDeepScanActivity", "action_sd_scan test");
				// Opens a new instance of this same result screen.
				Intent intent = new Intent(VirusDeepScanResultActivity.this, VirusDeepScanResultActivity.class);
				startActivity(intent);
				break;
			case R.id.action_settings:
				LogUtils.d("VirusDeepScanActivity", "action_settings test");
				LogUtils.w("VirusDeepScanActivity", "Test XZ.");
				Intent intent1 = new Intent(VirusDeepScanResultActivity.this, VirusSettingActivity.class);
				startActivity(intent1);

				break;
			case R.id.action_feedback:
				LogUtils.d("VirusDeepScanActivity", "action_feedback test");
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without a danger report, any exit type that was built is dropped unsent.
		if (hasReported && statsParams != null) {
			statsParams.put(EventTracker.RESULT_EXIT_COUNT, "" + scanManager.getFileCount());
			EventTracker.trackWithParams(
					EventTracker.RESULT_EXIT, statsParams);
		}

		// Duration is rounded to whole seconds: 2600 ms gives 2.6, sent as "3".
		if (recommendShowTime > 0) {
			Map<String, String> label = new HashMap<>();
			label.put("sdcard_recommend_close_time",
					Math.round((System.currentTimeMillis() - recommendShowTime) / 1000f) + "");
			EventTracker.trackWithParams("sdcard_recommend_close", label);
		}
		// The listener is removed and the helper is set to null, so a state callback that is
		// already queued finds null and skips the state refresh.
		scanManager.removeListener(scanStateCallback);
		animationLayout.setFinishParent(null);
		scanManager = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPaused = true;
	}

	private void showDangerAnimation() {
		shadingAnimator.setState(3);
	}


	private void showSafeAnimation() {
		shadingAnimator.setState(1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Records a back-key exit, finishes, then still passes the key to super.
				reportExit(true);
				finish();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Cleared after the first state callback so its one-time branch runs once per instance.
	 */
	private boolean firstRun = true;

	private class ScanStateCallback implements VirusScanHelper.ScanListener {

		@Override
		public void onScanStateChanged(final int previousState) {
			// In this screen, only choose Secure and Danger state.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Null once onDestroy has run; scanState then keeps its last value.
					if (scanManager != null) {
						scanState = scanManager.getState();
						switch (scanState) {
							case VirusScanHelper.STATE_DANGER:
								showDangerAnimation();
								break;
							case VirusScanHelper.STATE_SAFE:
								showSafeAnimation();
								break;
						}
					}
					// The first callback acts on the state the scan has just reached.
					if (firstRun) {
						firstRun = false;
						switch (scanState) {
							case VirusScanHelper.STATE_DANGER:
								handler.postDelayed(reportRunnable, 0);
								break;
							case VirusScanHelper.STATE_SAFE:
								shadingAnimator.setState(1);
								break;
						}
					}
				}

			});
		}

		@Override
		public void onScanReset() {

		}

	}

	@Override
	public void onScanComplete() {
		if (recommendList != null && recommendList.size() > 0) {
			handler.sendEmptyMessage(101);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					safeResultView.playAnimation();
				}
			}, 800);
		} else {
			handler.sendEmptyMessage(101);
			showDoneButton();
		}
	}

	@Override
	public void onReportDelayed() {
		// Posted with zero delay so the report runs on a later pass of the UI message loop, not
		// inside this callback.
		handler.postDelayed(reportRunnable, 0);
	}

	private Runnable reportRunnable = new Runnable() {

		@Override
		public void run() {
			// Danger: sends RESULT_SHOW with the file count, sets hasReported and shows the scan
			// result. Safe with recommendations: shows the recommendation page. The options menu
			// is rebuilt in both cases, unless the activity is finishing.
			if (!isFinishing()) {
				switch (scanState) {
					case VirusScanHelper.STATE_DANGER:
						Map<String, String> labels = new HashMap<String, String>();
						labels.put(EventTracker.RESULT_SHOW_COUNT, "" + scanManager.getFileCount());
						EventTracker.trackWithParams(
								EventTracker.RESULT_SHOW, labels);
						hasReported = true;
						animationLayout.showScanResult(0);
						break;

					case VirusScanHelper.STATE_SAFE:
						if (recommendList.size() > 0) {
							reportRecommendShow();
							animationLayout.setRecommendListSize(recommendList.size());
						}
						break;
				}

				invalidateOptionsMenu();
			}
		}

	};

	private long recommendShowTime;

	@Override
	public void finishParent() {
		finish();
	}

	/**
	 * Shows the recommendation page when the layout exists, then sends a plain show event and a
	 * count event; the count is "0" if the helper or its list is null.
	 */
	private void reportRecommendShow() {
		if (animationLayout != null) {
			animationLayout.showRecommendPage();
		}
		Map<String, String> label = new HashMap<>();
		EventTracker.track("sdcard_recommend_show");
		label.put("sdcard_recommend_show_num_numb", (null == scanManager || null == scanManager.getRecommendList())? "0" : scanManager.getRecommendList().size() + "");
		EventTracker.trackWithParams("sdcard_recommend_show_num", label);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * One loaded slide-in animation is started on both the button and its top line.
	 */
	private void showDoneButton() {
		bottomButton.setVisibility(View.VISIBLE);
		bottomTopLine.setVisibility(View.VISIBLE);
		bottomButton.setText(R.string.done);
		Animation bottomAnimation = AnimationUtils.loadAnimation(VirusDeepScanResultActivity.this,
				R.anim.push_bottom_in);
		bottomButton.startAnimation(bottomAnimation);
		bottomTopLine.startAnimation(bottomAnimation);
	}

	/**
	 * Replaces any earlier statsParams; true marks a back-key exit, false a home exit.
	 */
	private void reportExit(boolean isClicked) {
		statsParams = new HashMap<String, String>();
		if (isClicked) {
			statsParams.put(EventTracker.EXIT_TYPE, EventTracker.EXIT_TYPE_BACK);
		} else {
			statsParams.put(EventTracker.EXIT_TYPE, EventTracker.EXIT_TYPE_HOME);
		}
	}


}
