/*
 * Shows the signed-in user's profile screen: avatar, grade badge, growth value and points, a star
 * bar and a progress bar that place the user among at most six levels, and a list of one-time
 * growth tasks. Everything is read from the shared LocSession.userInfo, so onCreate closes the
 * screen when it is null. initView binds the views and the pull-to-zoom header, initVariable fills
 * them, and onResume rebuilds the task list. Tapping the avatar or the avatar task picks a camera
 * or gallery image, which is saved as a JPEG in Constant.cachePath and uploaded on a worker
 * thread; the returned thumbnail URL is then saved through editUserInfo. The sex, city and
 * birthday tasks open pickers that also end in editUserInfo, which on success updates
 * LocSession.userInfo and redraws the task list.
 */
package com.zentafen.carsmile.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.adapter.GrowthTaskAdapter;
import com.zentafen.carsmile.common.BaseActivity;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.Constant;
import com.zentafen.carsmile.config.LocSession;
import com.zentafen.carsmile.dialog.SingleChoicePopWindow;
import com.zentafen.carsmile.entity.User;
import com.zentafen.carsmile.entity.UserLevel;
import com.zentafen.carsmile.util.ImageLoaderUtil;
import com.zentafen.carsmile.whellpick.dialog.ChangeAddressDialog;
import com.zentafen.carsmile.whellpick.dialog.ChangeBirthDialog;
import com.zentafen.carsmile.widget.NoScrollListView;
import com.zentafen.carsmile.widget.numberprogressbar.OnProgressBarListener;
import com.zentafen.carsmile.widget.roundcornerprogressbar.RoundCornerProgressBar;
import com.zentafen.carsmile.widget.seekbar.PhasedSeekBar;
import com.zentafen.carsmile.widget.seekbar.SimplePhasedAdapter;
import com.yobn.baselib.entity.HttpRequest;
import com.yobn.baselib.entity.HttpResponse;
import com.yobn.baselib.service.HttpCache;
import com.yobn.baselib.updatefile.UpdateFileUtil;
import com.yobn.baselib.util.BitmapUtils;
import com.yobn.baselib.view.pulltozoom.PullToZoomScrollViewEx;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as click listener for the views wired in initView, and as OnProgressBarListener through
 * onProgressChange.
 */
public class MineDetailActivity extends BaseActivity implements View.OnClickListener, OnProgressBarListener {
	/* 渐变透明度起始值 */
	public static final int ALPHA_START = 0;
	/* 渐变透明度终值 */
	public static final int ALPHA_END = 255;

	/* 从相册选择 */
	private final static int CONSULT_DOC_PICTURE = 1000;
	/* 拍照 */
	private final static int CONSULT_DOC_CAMERA = 1001;
	/* 剪切 */
	private final static int CONSULT_DOC_CROP = 1002;

	/**
	 * Built when the activity instance is constructed, with the application context from AppConfig
	 * rather than this activity; editUserInfo is its only user here.
	 */
	private HttpCache httpCache = new HttpCache(AppConfig.context);

	private RelativeLayout layNavMain;
	private TextView tvNavBack;
	private Drawable drawableNavBack;
	/**
	 * Title bar background whose alpha the scroll listener changes; it starts at ALPHA_START,
	 * fully transparent, so the header image shows through.
	 */
	private ColorDrawable bgDrawable;

	private PullToZoomScrollViewEx scrollView;

	private ImageView ivShopPic;
	private ImageView ivUserPic;
	private ImageView ivUserGrade;
	private TextView tvGrowth;
	/** 积分 */
	private TextView tvPoint;

	private TextView tvUserName;
	private TextView tvRequeryExp;
	private LinearLayout layMyVip;
	private LinearLayout layGrowthTask;
	private NoScrollListView lvGrowthTask;
	protected PhasedSeekBar psbStar;
	private RoundCornerProgressBar progress_two;
	private TextView tvMaxProgress;
	private TextView tvCurProgress;

	/** 成长值任务数据集合 */
	private List<Map<String, String>> mGrowthTaskList;
	/** 成长值任务适配器 */
	private GrowthTaskAdapter mGrowthTaskAdapter;

	/** 图片来源选择对话框 */
	private AlertDialog mAlertDialog;

	/**
	 * The two sex picker options, ids 1 and 2, added once in initVariable; the picker sends the
	 * chosen entry's name, not its id, to the server.
	 */
	private List<Map<String, String>> sexData = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every view is filled from this shared user object, so without a signed-in user the
		// screen closes before any layout is set.
		if (LocSession.userInfo == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_shop_detail);
		// initView must run first, because initVariable writes into the views it looks up.
		initView();
		initVariable();
	}

	/**
	 * Fills the views from LocSession.userInfo and works out where the user stands among the
	 * levels: the badge, the labels, the star bar position, the overall progress value and the
	 * still-empty task list that onResume fills.
	 */
	private void initVariable() {
		Map<String, String> manSex = new HashMap<String, String>();
		manSex.put("id", "1");
		manSex.put("name", "男");
		sexData.add(manSex);

		Map<String, String> womenSex = new HashMap<String, String>();
		womenSex.put("id", "2");
		womenSex.put("name", "女");
		sexData.add(womenSex);

		ivShopPic.setImageResource(R.drawable.img_user_detail_top);
		User userInfo = LocSession.userInfo;
		if (!TextUtils.isEmpty(userInfo.getImg_url())) {
			ImageLoaderUtil.getInstance().displayImage(userInfo.getImg_url(), ivUserPic, true);
		} else {
			ivUserPic.setImageResource(R.drawable.img_user_pic_default);
		}
		// Grades 1 to 10 each pick a badge drawable; any other value leaves whatever image the
		// layout set.
		if (userInfo.getGrade().equals("1")) {
			ivUserGrade.setImageResource(R.drawable.img_user_grade1);
		}
		if (userInfo.getGrade().equals("2")) {
			ivUserGrade.setImageResource(R.drawable.img_user_grade2);
		}
		if (userInfo.getGrade().equals("3")) {
			ivUserGrade.setImageResource(R.drawable.img_user_grade3);
		}
		if (userInfo.getGrade().equals("4")) {
			ivUserGrade.setImageResource(R.drawable.img_user_grade4);
		}
		if (userInfo.getGrade().equals("5")) {
			ivUserGrade.setImageResource(R.drawable.img_user_grade5);
		}
		if (userInfo.getGrade().equals("6")) {
			ivUserGrade.setImageResource(R.drawable.img_user_grade6);
		}
		if (userInfo.getGrade().equals("7")) {
			ivUserGrade.setImageResource(R.drawable.img_user_grade7);
		}
		if (userInfo.getGrade().equals("8")) {
			ivUserGrade.setImageResource(R.drawable.img_user_grade8);
		}
		if (userInfo.getGrade().equals("9")) {
			ivUserGrade.setImageResource(R.drawable.img_user_grade9);
		}
		if (userInfo.getGrade().equals("10")) {
			ivUserGrade.setImageResource(R.drawable.img_user_grade10);
		}

		tvGrowth.setText("我的成长值:" + userInfo.getExp());
		tvPoint.setText("我的积分:" + userInfo.getPoint());
		tvUserName.setText(userInfo.getNick_name());

		// At most six levels are shown on the star bar and the progress bar, even when the server
		// returns more.
		int levelCount = userInfo.getLevels().size();
		if (levelCount > 6) {
			levelCount = 6;
		}
		// Exp, grade, and each level's grade and upgrade_exp arrive as strings and are parsed
		// here; a non-numeric value makes Integer.valueOf throw NumberFormatException.
		int curExp = Integer.valueOf(userInfo.getExp());
		int curGrade = Integer.valueOf(userInfo.getGrade());
		int curGradeMaxExp = 0;
		int nextGradeMaxExp = 0;
		int requeryExp = 0;
		int aboveExp = 0;
		// If the current grade is not among the first levelCount entries, curGradeMaxExp and
		// aboveExp stay 0 and the star bar stays at position 0.
		int curPosition = 0;
		// 每个等级对应的星级图标资源
		int[] resouceDrawable = new int[levelCount];
		for (int i = 0; i < levelCount; i++) {
			UserLevel userLevel = userInfo.getLevels().get(i);
			int gradeValue = Integer.valueOf(userLevel.getGrade());
			// The matching level's upgrade_exp is the threshold of the current grade, and aboveExp
			// is how far past it the user is; exp 250 at a threshold of 100 gives 150.
			if (curGrade == gradeValue) {
				curGradeMaxExp = Integer.valueOf(userLevel.getUpgrade_exp());
				aboveExp = curExp - curGradeMaxExp;
				curPosition = i;
			}
			// Index 5 is the sixth and last shown slot, so the next grade is searched from there
			// through the full level list and can be found even when it lies beyond the six shown.
			if (i >= 5) {
				// 最后一个显示的等级，在全部等级中查找下一等级
				for (int j = i; j < userInfo.getLevels().size(); j++) {
					UserLevel userLevel2 = userInfo.getLevels().get(j);
					int gradeValue2 = Integer.valueOf(userLevel2.getGrade());
					if (curGrade + 1 == gradeValue2) {
						nextGradeMaxExp = Integer.valueOf(userLevel2.getUpgrade_exp());
						requeryExp = nextGradeMaxExp - curExp;
						break;
					}
				}
			} else {
				// For earlier slots the next grade can only be this entry itself; a user at the
				// top grade never matches, so nextGradeMaxExp and requeryExp stay 0.
				if (curGrade + 1 == gradeValue) {
					nextGradeMaxExp = Integer.valueOf(userLevel.getUpgrade_exp());
					requeryExp = nextGradeMaxExp - curExp;
				}
			}
			// Looks up btn_star1_selector, btn_star2_selector and so on by name, one per slot;
			// getIdentifier returns 0 when no drawable has that name.
			int id = getResources().getIdentifier("btn_star" + (i + 1) + "_selector", "drawable", getPackageName());
			resouceDrawable[i] = id;
		}
		tvRequeryExp.setText("距离下个等级还需" + requeryExp + "成长值");
		// With no next grade the maximum shown is the user's own exp, so a top-grade user with 900
		// sees /900.
		tvMaxProgress.setText("/" + (nextGradeMaxExp > 0 ? nextGradeMaxExp : curExp));// 最高等级没有下一等级

		Resources resources = getResources();
		psbStar.setAdapter(new SimplePhasedAdapter(resources, resouceDrawable));
		psbStar.setPosition(curPosition);

		// aboveExp is an int but progressQuJian is a float, so this is a float fraction of the
		// span between the two thresholds; at the top grade the fraction is forced to 0.
		float progressQuJian = nextGradeMaxExp - curGradeMaxExp;
		float curUntilPrecent = nextGradeMaxExp > 0 ? aboveExp / progressQuJian : 0;

		float maxProgress = 10000;
		// The bar is split into levelCount-1 equal segments, and the user sits curGrade-1 segments
		// in plus a fraction of the next. With six levels each segment is 2000, so grade 2 with
		// thresholds 100 and 300 and exp 200 gives a fraction of 0.5 and progress 2000*1 +
		// 2000*0.5 = 3000 out of 10000.
		float untilProgress = maxProgress / (levelCount - 1);
		float curProgress = untilProgress * (curGrade - 1) + untilProgress * curUntilPrecent;
		
		progress_two.setMax(maxProgress);
		progress_two.setProgress(curProgress);
		
		tvCurProgress.setText(curExp + "");

		// The list starts empty. dynamicGrowthTask fills it in onResume, which Android calls after
		// onCreate, so the adapter exists before the first fill.
		mGrowthTaskList = new ArrayList<Map<String, String>>();
		mGrowthTaskAdapter = new GrowthTaskAdapter(this, mGrowthTaskList);
		lvGrowthTask.setAdapter(mGrowthTaskAdapter);

		layGrowthTask.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt every time the screen comes back to the front, so task flags changed in
		// LocSession.userInfo while another screen was on top are shown.
		dynamicGrowthTask(LocSession.userInfo);
	}

	/**
	 * Binds the title bar, the pull-to-zoom scroll view with its inflated header and content, and
	 * the views inside them. loadViewForCode must run before any scrollView call, because it is
	 * what assigns scrollView.
	 */
	private void initView() {
		layNavMain = (RelativeLayout) findViewById(R.id.layNavMain);
		layNavMain.setBackgroundResource(R.color.transparent);

		tvNavBack = (TextView) findViewById(R.id.tvNavBack);
		drawableNavBack = getResources().getDrawable(R.drawable.iv_back);
		if (drawableNavBack != null) {
			drawableNavBack.setBounds(0, 0, drawableNavBack.getMinimumWidth(), drawableNavBack.getMinimumHeight());
			tvNavBack.setCompoundDrawables(drawableNavBack, null, null, null);//只放左边
		}

		tvNavBack.setText("我的信息");// 标题
		tvNavBack.setOnClickListener(this);

		bgDrawable = new ColorDrawable(getResources().getColor(R.color.titleBack));
		bgDrawable.setAlpha(ALPHA_START);
		layNavMain.setBackgroundDrawable(bgDrawable);

		loadViewForCode();

		// 根据屏幕宽度动态设置HeaderView大小
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int mScreenHeight = metrics.heightPixels;
		int mScreenWidth = metrics.widthPixels;
		// The header height is half the screen width (width / 16 * 8), so a 1080 px wide screen
		// gives 540 px.
		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(mScreenWidth, (int) (mScreenWidth / 16.0f * 8));
		/**
		 * 设置头部View参数
		 */
		scrollView.setHeaderLayoutParams(headerParams);

		// 设置视差
		scrollView.setParallax(false);
		// 不隐藏头部
		scrollView.setHideHeader(false);
		// 允许缩放
		scrollView.setZoomEnabled(true);
		scrollView.setOnChangeTitleListener(new PullToZoomScrollViewEx.OnChangeTitleListener() {
			@Override
			public void onScroll(int distance, float scrollY, boolean isUp, int parentY, FrameLayout mHeaderContainer) {
				// 处理滚动时标题栏透明度渐变
				int upOffset = distance - layNavMain.getBottom();
				float downOffset = scrollY - layNavMain.getBottom();
				if (downOffset > 0) {
					setViewAttr(false);
					/* 向上滑动 */
					if (downOffset >= upOffset) {
						// 滑动距离超过可滑动距离，完全透明
						setActionBarAlpha(ALPHA_START);
					} else {
						// 否则随着滑动距离改变透明度
						int newAlpha = (upOffset - (int) downOffset) * ALPHA_END / upOffset;
						setActionBarAlpha(ALPHA_START + newAlpha);
					}
				} else if (downOffset < 0) {
					setViewAttr(true);
					setActionBarAlpha(ALPHA_END);
				}
			}

			private void setViewAttr(boolean isUp) {
			}

			public void setActionBarAlpha(int alpha) {
				// bgDrawable is shared with initView, so every alpha change lands on that one
				// drawable before it is set again as the background.
				bgDrawable.setAlpha(alpha);
				layNavMain.setBackgroundDrawable(bgDrawable);
			}
		});
		scrollView.setOnScrollRefresh(new PullToZoomScrollViewEx.OnScrollRefresh() {
			@Override
			public void OnPullToRefresh() {
				// A pull only shows an alert; after a fixed 3-second sleep on a new thread it
				// tells the scroll view the refresh is complete, and no data is reloaded.
				AppConfig.alert("刷新");
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(3000);
							scrollView.setOnCompleteRefresh();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();

			}
		});

		ivShopPic = (ImageView) findViewById(R.id.ivShopPic);
		ivUserPic = (ImageView) findViewById(R.id.ivUserPic);
		ivUserPic.setOnClickListener(this);
		ivUserGrade = (ImageView) findViewById(R.id.ivUserGrade);
		tvGrowth = (TextView) findViewById(R.id.tvGrowth);
		tvGrowth.setOnClickListener(this);
		tvPoint = (TextView) findViewById(R.id.tvPoint);
		tvPoint.setOnClickListener(this);
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		tvRequeryExp = (TextView) findViewById(R.id.tvRequeryExp);
		layMyVip = (LinearLayout) findViewById(R.id.layMyVip);
		layMyVip.setOnClickListener(this);

		layGrowthTask = (LinearLayout) findViewById(R.id.layGrowthTask);

		lvGrowthTask = (NoScrollListView) findViewById(R.id.lvGrowthTask);
		progress_two = (RoundCornerProgressBar) findViewById(R.id.progress_two);
		psbStar = (PhasedSeekBar) findViewById(R.id.psb_star);

		tvMaxProgress = (TextView) findViewById(R.id.tvMaxProgress);
		tvCurProgress = (TextView) findViewById(R.id.tvCurProgress);
	}

	/**
	 * Rebuilds the nine task rows from the user's task flags, each with a title, a fixed reward
	 * label and an isSeted value taken from the task object. The row order is the index scheme
	 * setGrowthTask uses: 0 password, 1 car owner, 2 car brand, 3 car price, 4 nickname, 5 avatar,
	 * 6 sex, 7 city, 8 birthday. Reordering one requires changing the other.
	 */
	private void dynamicGrowthTask(User userInfo) {
		// Cleared first, so repeated calls from onResume and editUserInfo replace the rows instead
		// of appending to them.
		mGrowthTaskList.clear();
		Map<String, String> mapPwd = new HashMap<String, String>();
		mapPwd.put("title", "初次设置登录密码安全等级达到\"强\"");
		mapPwd.put("value", "+10成长值");
		mapPwd.put("isSeted", userInfo.getTask().getPassword());
		mGrowthTaskList.add(mapPwd);

		Map<String, String> mapCarOwner = new HashMap<String, String>();
		mapCarOwner.put("title", "初次设置车辆所有人姓名");
		mapCarOwner.put("value", "+10成长值");
		mapCarOwner.put("isSeted", userInfo.getTask().getCar_owner());
		mGrowthTaskList.add(mapCarOwner);

		Map<String, String> mapCarBrand = new HashMap<String, String>();
		mapCarBrand.put("title", "初次设置车辆品牌型号");
		mapCarBrand.put("value", "+10成长值");
		mapCarBrand.put("isSeted", userInfo.getTask().getCar_brand());
		mGrowthTaskList.add(mapCarBrand);

		Map<String, String> mapCarPrice = new HashMap<String, String>();
		mapCarPrice.put("title", "初次设置车辆价格");
		mapCarPrice.put("value", "+10成长值");
		mapCarPrice.put("isSeted", userInfo.getTask().getCar_price());
		mGrowthTaskList.add(mapCarPrice);

		Map<String, String> mapUserNick = new HashMap<String, String>();
		mapUserNick.put("title", "初次设置昵称");
		mapUserNick.put("value", "+10成长值");
		mapUserNick.put("isSeted", userInfo.getTask().getNick_name());
		mGrowthTaskList.add(mapUserNick);

		Map<String, String> mapUserImg = new HashMap<String, String>();
		mapUserImg.put("title", "初次上传头像");
		mapUserImg.put("value", "+10成长值");
		mapUserImg.put("isSeted", userInfo.getTask().getImg_url());
		mGrowthTaskList.add(mapUserImg);

		Map<String, String> mapUserSex = new HashMap<String, String>();
		mapUserSex.put("title", "初次设置性别");
		mapUserSex.put("value", "+10成长值");
		mapUserSex.put("isSeted", userInfo.getTask().getSex());
		mGrowthTaskList.add(mapUserSex);

		Map<String, String> mapUserCity = new HashMap<String, String>();
		mapUserCity.put("title", "初次设置常驻城市");
		mapUserCity.put("value", "+10成长值");
		mapUserCity.put("isSeted", userInfo.getTask().getPca());
		mGrowthTaskList.add(mapUserCity);

		Map<String, String> mapBirthday = new HashMap<String, String>();
		mapBirthday.put("title", "初次设置生日");
		mapBirthday.put("value", "+10成长值");
		mapBirthday.put("isSeted", userInfo.getTask().getBirthday());
		mGrowthTaskList.add(mapBirthday);

		mGrowthTaskAdapter.notifyDataSetChanged();
		// Half a second after each rebuild, the scroll view is returned to the top.
		scrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, 0);
			}
		}, 500);
	}

	/**
	 * The header and the zoom view are two separate inflations of the same layout, so each has its
	 * own view instances.
	 */
	private void loadViewForCode() {
		scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
		View headView = LayoutInflater.from(this).inflate(R.layout.activity_mine_detail_header_zoom, null, false);
		View zoomView = LayoutInflater.from(this).inflate(R.layout.activity_mine_detail_header_zoom, null, false);
		View contentView = LayoutInflater.from(this).inflate(R.layout.activity_mine_detail_content, null, false);
		scrollView.setHeaderView(headView);
		scrollView.setZoomView(zoomView);
		scrollView.setScrollContentView(contentView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvNavBack:
			onBackPressed();
			break;
		case R.id.ivUserPic:
			// The cache directory is created here because the camera writes head.jpg into it and
			// setPicToView saves the JPEG there; showCheckPicDialog checks the storage state
			// again.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File dir = new File(Constant.cachePath);

				if (!dir.exists())
					dir.mkdirs();

				showCheckPicDialog();
			} else {
				AppConfig.alert("SD卡不可用");
			}

			break;
		case R.id.layMyVip:
		// The VIP row and the growth label open the same screen.
		case R.id.tvGrowth:
			Intent intentMyVip = new Intent(this, MyVipActivity.class);
			startActivity(intentMyVip);
			break;
		case R.id.tvPoint:
			Intent intentBalanceLog = new Intent(this, BalanceLogActivity.class);
			intentBalanceLog.putExtra("action", BalanceLogActivity.ACTION_POINT);
			startActivity(intentBalanceLog);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onProgressChange(int current, int max) {
		tvCurProgress.setText(current + "");
		int levelCount = LocSession.userInfo.getLevels().size();
		if (levelCount > 6) {
			levelCount = 6;
		}
		for (int i = 0; i < levelCount; i++) {
			UserLevel userLevel = LocSession.userInfo.getLevels().get(i);
			int expValue = Integer.valueOf(userLevel.getUpgrade_exp());
			if (current >= expValue) {
				psbStar.setPosition(i);
			}
		}
	}
	
	/** 选择头像图片来源 */
	private void showCheckPicDialog() {
		// Item 0 starts the camera with EXTRA_OUTPUT pointing at cachePath/head.jpg, so the photo
		// lands in the file onActivityResult later scales. Item 1 opens a gallery picker over
		// external images. Without mounted storage no dialog is shown.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			CharSequence[] items = { "相机", "相册" };
			mAlertDialog = new AlertDialog.Builder(this).setTitle("选择图片来源").setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent;
					if (which == 0) {
						// 0，照相
						intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Constant.cachePath, "head.jpg")));
						startActivityForResult(intent, CONSULT_DOC_CAMERA);
					} else {
						// 1，相册
						intent = new Intent(Intent.ACTION_PICK);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(intent, CONSULT_DOC_PICTURE);
					}
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					System.out.println("cancel");
				}
			}).create();
			mAlertDialog.show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 用户没有进行有效的设置操作，返回
		if (resultCode != RESULT_OK) {
			// A cancelled or failed camera, gallery or crop result only dismisses the source
			// dialog, if one was created.
			if (mAlertDialog != null) {
				mAlertDialog.cancel();
			}
		} else {
			if (requestCode == CONSULT_DOC_CAMERA) {
				// The photo is read back from head.jpg, the file passed as EXTRA_OUTPUT in
				// showCheckPicDialog.
				scaleImage("head.jpg", Constant.cachePath);
			} else if (requestCode == CONSULT_DOC_PICTURE) {
				if (data.getData() != null) {
					String filePath = getRealFilePath(this, data.getData());
					if (filePath == null) {
						AppConfig.alert("选择图片失败");
						return;
					}
					// Splits the resolved path at its last slash, so /sdcard/DCIM/a.jpg becomes
					// the directory /sdcard/DCIM and the name a.jpg, the pair scaleImage takes.
					int index = filePath.lastIndexOf("/");
					String fileDir = filePath.substring(0, index);
					String fileName = filePath.substring(index + 1);
					scaleImage(fileName, fileDir);
				}
			} else if (requestCode == CONSULT_DOC_CROP) {
				try {
					// Crop results come from startPhotoZoom, which asks for the bitmap in the
					// returned extras.
					setPicToView(data);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 系统返回真实路径 */
	public static String getRealFilePath(Context context, Uri uri) {
		// Resolves a picked image URI to a file path. File URIs and URIs without a scheme give
		// their path, and content URIs give the DATA column of the first row of a MediaStore
		// query. Any other scheme, an empty cursor or a missing column gives null.
		if (null == uri) {
			return null;
		}
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null)
			data = uri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null,
					null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				// Closed whether or not a row was found.
				cursor.close();
			}
		}
		return data;
	}

	public void scaleImage(String fileName, String savePath) {
		// Loads savePath/fileName as a compressed bitmap through the library helper; a null result
		// shows the failure alert instead of uploading.
		BitmapDrawable bitmapDrawable = BitmapUtils.getCompressBitmapFromSDcard(MineDetailActivity.this,
				fileName,
				savePath);

		try {
			if (bitmapDrawable != null) {
				setPicToView(bitmapDrawable.getBitmap());
			} else {
				AppConfig.alert("选择图片失败");
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/** 保存头像图片并上传 */
	@SuppressLint("NewApi")
	private void setPicToView(Bitmap bitmap) throws FileNotFoundException {
		// Re-encodes the bitmap as a JPEG at quality 100 into cachePath/head.jpg, which for a
		// camera shot overwrites the file it was read from, then uploads it with a request for a
		// 150 by 150 thumbnail.
		if (null != bitmap) {

			//Save the image
			String url = Constant.cachePath + "/head" + ".jpg";//路径	        
			File temp = new File(url);
			try {
				FileOutputStream fout = new FileOutputStream(temp);
				if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout)) {
					fout.flush();
					fout.close();
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (temp != null) {
				Map<String, String> params = new HashMap<String, String>();
				// Thumbnail size sent with the upload; the thumb URL in the reply is what
				// updateFile saves as the profile image.
				params.put("thumbWidth", "150");
				params.put("thumbHeight", "150");

				Map<String, File> upfiles = new HashMap<String, File>();
				// The file's own name, here head.jpg, is used as the key of the upload entry.
				upfiles.put(temp.getName(), temp);
				updateFile(params, upfiles);
			}
		}
	}

	/** 剪切图片 */
	public void startPhotoZoom(Uri uri) {
		// Asks a crop activity for a 1:1 crop scaled to 300 by 300. Because return-data is true,
		// the bitmap comes back in the result extras under data, and the result arrives as
		// CONSULT_DOC_CROP.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CONSULT_DOC_CROP);
	}

	/** 保存剪切后的图片并上传 */
	@SuppressLint("NewApi")
	private void setPicToView(Intent data) throws FileNotFoundException {
		// Reads the cropped bitmap from the data extra, writes it to cachePath/headCrop.jpg and
		// uploads it without thumbnail parameters; a result with no extras does nothing.
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");

			//Save the image
			String url = Constant.cachePath + "/headCrop" + ".jpg";//路径	        
			File temp = new File(url);
			try {
				FileOutputStream fout = new FileOutputStream(temp);
				if (photo.compress(Bitmap.CompressFormat.JPEG, 100, fout)) {
					fout.flush();
					fout.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (temp != null) {
				Map<String, String> params = new HashMap<String, String>();
				Map<String, File> upfiles = new HashMap<String, File>();
				upfiles.put(temp.getName(), temp);
				updateFile(params, upfiles);
			}
		}
	}

	/** 上传图片 */
	private void updateFile(final Map<String, String> params, final Map<String, File> upfiles) {
		// Created on the calling thread, so its messages are handled on that thread's Looper; when
		// the upload starts from the UI thread, editUserInfo and the alerts run there. A what of 1
		// means success with the parsed fields, 2 means a status other than 1, and 3 means an I/O
		// or JSON error.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Map<String, String> mapData = (Map<String, String>) msg.obj;
					editUserInfo("img_url", mapData.get("thumb"));
					break;
				case 2:
					AppConfig.alert("上传失败");
					break;
				case 3:
					AppConfig.alert("出现异常");
					break;
				default:
					break;
				}

			}
		};
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The blocking upload runs off the calling thread; each handled outcome sends back
				// exactly one message.
				Message msg = new Message();
				try {
					String sRet = UpdateFileUtil.post("http://api.backend.example/tools/upload_ajax.ashx?action=image", params,
							upfiles);
					JSONObject jsonObject = new JSONObject(sRet);
					if (jsonObject.getString("status").equals("1")) {
						msg.what = 1;

						Map<String, String> mapData = new HashMap<String, String>();
						mapData.put("msg", jsonObject.getString("msg"));
						mapData.put("name", jsonObject.getString("name"));
						mapData.put("path", jsonObject.getString("path"));
						mapData.put("size", jsonObject.getString("size"));
						// The handler uses only thumb, which becomes the new img_url.
						mapData.put("thumb", jsonObject.getString("thumb"));
						msg.obj = mapData;
					} else {
						msg.what = 2;

					}

				} catch (IOException e) {
					msg.what = 3;
				} catch (JSONException e) {
					msg.what = 3;
				}

				handler.sendMessage(msg);

			}
		}).start();
	}

	/**
	 * Posts one profile field change with the session token. curAction picks field_name among
	 * img_url, birthday, pca and sex, and fieldValue is sent as field_value; any other action
	 * sends no field_name. On a success reply the matching LocSession.userInfo field is updated
	 * and its task flag set to "true", then dynamicGrowthTask redraws the list so the task shows
	 * as done.
	 */
	private void editUserInfo(final String curAction, final String fieldValue) {
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("token", LocSession.userToken);

		paraMap.put("field_value", fieldValue);

		if (curAction.equals("img_url")) {
			paraMap.put("field_name", "img_url");
		} else if (curAction.equals("birthday")) {
			paraMap.put("field_name", "birthday");
		} else if (curAction.equals("pca")) {
			paraMap.put("field_name", "pca");
		} else if (curAction.equals("sex")) {
			paraMap.put("field_name", "sex");
		}

		HttpRequest httpRequest = new HttpRequest("http://api.backend.example/user/v1_1/service.asmx/user_edit", paraMap);
		httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {
			@Override
			protected void onPreGet() {
			}

			@SuppressLint("UseSparseArrays")
			@Override
			protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {
				// A null response and an unparseable body both show the generic load-failure
				// string; a reply with success false shows the server's msg.
				if (httpResponse != null) {
					String content = httpResponse.getResponseBody();
					try {
						JSONObject jsonObject = new JSONObject(content);
						if (jsonObject.getBoolean("success")) {
							AppConfig.alert("修改成功");
							if (curAction.equals("img_url")) {
								LocSession.userInfo.getTask().setImg_url("true");
								LocSession.userInfo.setImg_url(fieldValue);
								// The avatar is redrawn from the new URL straight away; otherwise
								// this image view is only loaded in initVariable.
								ImageLoaderUtil.getInstance().displayImage(fieldValue, ivUserPic, true);
							} else if (curAction.equals("pca")) {
								LocSession.userInfo.setPca(fieldValue);
								LocSession.userInfo.getTask().setPca("true");
							} else if (curAction.equals("sex")) {
								LocSession.userInfo.setSex(fieldValue);
								LocSession.userInfo.getTask().setSex("true");
							} else if (curAction.equals("birthday")) {
								LocSession.userInfo.setBirthday(fieldValue);
								LocSession.userInfo.getTask().setBirthday("true");
							}
							dynamicGrowthTask(LocSession.userInfo);
						} else {
							AppConfig.alert(jsonObject.getString("msg"));
						}

					} catch (JSONException e) {
						AppConfig.alert(R.string.app_loading_fail);
					}
				} else {
					AppConfig.alert(R.string.app_loading_fail);
				}
			}
		});
	}

	/** 处理成长值任务的点击 */
	public void setGrowthTask(int index) {
		// Opens the editor for a task row, so index must follow dynamicGrowthTask's row order. Row
		// 0 goes to ModifyPWDActivity, rows 1 to 4 share ModifyNickActivity with an action extra
		// naming the field, row 5 runs the avatar flow, and rows 6 to 8 open pickers whose choice
		// is saved through editUserInfo. An index outside 0 to 8 does nothing.
		Intent intentModifyName;
		if (index == 0) {
			Intent intentModifyPwd = new Intent(this, ModifyPWDActivity.class);
			startActivity(intentModifyPwd);
		} else {
			intentModifyName = new Intent(this, ModifyNickActivity.class);

			if (index == 1) {
				intentModifyName.putExtra("action", "car_owner");
				startActivity(intentModifyName);
			} else if (index == 2) {
				intentModifyName.putExtra("action", "car_brand");
				startActivity(intentModifyName);
			} else if (index == 3) {
				intentModifyName.putExtra("action", "car_price");
				startActivity(intentModifyName);
			} else if (index == 4) {
				intentModifyName.putExtra("action", "nick_name");
				startActivity(intentModifyName);
			} else if (index == 5) {
				// The same storage check and cache directory setup as tapping the avatar.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					File dir = new File(Constant.cachePath);

					if (!dir.exists())
						dir.mkdirs();

					showCheckPicDialog();
				} else {
					AppConfig.alert("SD卡不可用");
				}

			} else if (index == 6) {
				//单选弹窗
				showSingleChoiceWindow(null, sexData);
			} else if (index == 7) {
				// The city picker opens only when pca is non-null; an empty string still opens it,
				// just without a preset.
				if (LocSession.userInfo.getPca() != null) {
					//选择地区窗口 
					ChangeAddressDialog mChangeAddressDialog = new ChangeAddressDialog(this);
					if (!TextUtils.isEmpty(LocSession.userInfo.getPca())) {
						// A stored value such as A,B,C presets province, city and area; with fewer
						// parts, the missing ones are passed as empty strings.
						String[] pcaNameList = LocSession.userInfo.getPca().split(",");
						if (pcaNameList.length > 2) {
							mChangeAddressDialog.setAddressByName(pcaNameList[0], pcaNameList[1], pcaNameList[2]);
						} else if (pcaNameList.length > 1) {
							mChangeAddressDialog.setAddressByName(pcaNameList[0], pcaNameList[1], "");
						} else if (pcaNameList.length > 0) {
							mChangeAddressDialog.setAddressByName(pcaNameList[0], "", "");
						}
					}
					mChangeAddressDialog.show();
					mChangeAddressDialog.setAddresskListener(new ChangeAddressDialog.OnAddressCListener() {

						@Override
						public void onClick(String province, String city, String area, String provinceId, String cityId,
								String areaId) {
							// Saved in the same comma-separated order that the preset code above
							// splits.
							String pcaStr = province + "," + city + "," + area;
							editUserInfo("pca", pcaStr);
						}
					});
				}
			} else if (index == 8) {
				// The picker starts at today's date; Calendar.MONTH counts from 0, hence month +
				// 1.
				Calendar c = Calendar.getInstance();
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH);
				int day = c.get(Calendar.DAY_OF_MONTH);
				ChangeBirthDialog mChangeBirthDialog = new ChangeBirthDialog(this);
				mChangeBirthDialog.setDate(year, month + 1, day);
				mChangeBirthDialog.show();

				mChangeBirthDialog.setBirthdayListener(new ChangeBirthDialog.OnBirthListener() {
					@Override
					public void onClick(String year, String month, String day) {
						String dateTimeStr = "";
						// Pads month and day to two digits, so 1990, 3, 7 becomes 1990-03-07.
						if (Integer.valueOf(month) < 10) {
							month = "0" + month;
						}
						if (Integer.valueOf(day) < 10) {
							day = "0" + day;
						}
						dateTimeStr = year + "-" + month + "-" + day;
						editUserInfo("birthday", dateTimeStr);
					}
				});
			}
		}
	}

	/**
	 * 单选窗口
	 */
	public void showSingleChoiceWindow(final TextView tv, final List<Map<String, String>> mSingleDataList) {
		//窗口初始化时设置
		final SingleChoicePopWindow mSingleChoicePopWindow = new SingleChoicePopWindow(this, scrollView, mSingleDataList);

		//设置标题
		mSingleChoicePopWindow.setTitle("请选择");

		//设置确认键监听
		mSingleChoicePopWindow.setOnOKButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the chosen entry's name, not its id, as the new sex value.
				int selItem = mSingleChoicePopWindow.getSelectItem();
				editUserInfo("sex", mSingleDataList.get(selItem).get("name"));
			}
		});

		//设置默认选择选项
		int position = 0;
		// Position 0 is always preselected, whatever sex is already stored.
		mSingleChoicePopWindow.setSelectItem(position);

		//显示这个单选弹窗
		mSingleChoicePopWindow.show(true);

	}

}
