/*
 * Shows the signed-in user's account details, read from the shared LocSession.userInfo, and lets
 * the user change them. onResume refills every field from the session each time the screen
 * returns, so edits made in ModifyNickActivity or ModifyPWDActivity show up on return. Birthday,
 * region and sex are picked in place through dialogs and a popup, then sent to the server by
 * editUserInfo, which writes the new value back into LocSession.userInfo only when the server
 * reports success. Logout posts the session token and, on success, clears the token, user info,
 * push registration and unread-message count before leaving the screen.
 */
package com.zentafen.carsmile.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.common.BaseActivity;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.LocSession;
import com.zentafen.carsmile.dialog.SingleChoicePopWindow;
import com.zentafen.carsmile.whellpick.dialog.ChangeAddressDialog;
import com.zentafen.carsmile.whellpick.dialog.ChangeAddressDialog.OnAddressCListener;
import com.zentafen.carsmile.whellpick.dialog.ChangeBirthDialog;
import com.zentafen.carsmile.whellpick.dialog.ChangeBirthDialog.OnBirthListener;
import com.tencent.android.tpush.XGPushManager;
import com.yobn.baselib.entity.HttpRequest;
import com.yobn.baselib.entity.HttpResponse;
import com.yobn.baselib.service.HttpCache;
import com.yobn.baselib.service.HttpCache.HttpCacheListener;
import com.yobn.baselib.util.PreferencesUtils;
import com.yobn.baselib.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles every clickable row and the nav back text, dispatching on the view id.
 */
public class MyAccountActivity extends BaseActivity implements OnClickListener{

	private TextView tvNavBack;
	
	private RelativeLayout layPwd, layUserName, layPhone, layEmail, layBirthday, layCity, layAddress;
	private RelativeLayout layCarOwner, layCarType, layCarPrice, laySafeLevel, laySex;
	private Button btnLogout;
	
	private TextView tvPhone, tvCarOwner,tvCarType,tvCarPrice,tvEmail,tvUserName,tvBirthday,tvCity,tvSafeLevel,tvSex;
	

	/**
	 * Shared by logout and editUserInfo for their POST requests; it is built from
	 * AppConfig.context rather than from this activity.
	 */
	private HttpCache httpCache = new HttpCache(AppConfig.context);
	/**
	 * Filled by initVariable with two maps, each holding an "id" ("1" or "2") and a "name". tvSex
	 * keeps the id as its tag, while the name is what is displayed and sent to the server.
	 */
	private List<Map<String, String>> sexData = new ArrayList<Map<String,String>>();
	/**
	 * Anchor view for the sex choice popup.
	 */
	private View mRootView;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() only schedules the activity to close, so the rest of onCreate still runs after
        // it.
        if (LocSession.userInfo==null){
	        finish();	
        }

        // initView must run before onResume uses the text views, and initVariable must fill
        // sexData before onResume matches the stored sex against it; onCreate finishes before
        // onResume is called.
        setContentView(R.layout.activity_my_account);
        initView();
        initVariable();
	}

	private void initVariable() {
		// List order matters: the popup selection is an index into sexData, so index 0 is id "1"
		// and index 1 is id "2".
		Map<String, String> manSex = new HashMap<String, String>();
		manSex.put("id", "1");
		manSex.put("name", "男");
		sexData.add(manSex);
		
		Map<String, String> womenSex = new HashMap<String, String>();
		womenSex.put("id", "2");
		womenSex.put("name", "女");
		sexData.add(womenSex);
	}

	private void initView() {
		/** 导航栏的事件响应实现 */
		findViewById(R.id.ilayNav).setBackgroundResource(R.color.white);
		tvNavBack = (TextView) findViewById(R.id.tvNavBack);
		tvNavBack.setText("我的账号");
		tvNavBack.setOnClickListener(this);
		tvNavBack.setTextColor(getResources().getColor(R.color.titleFont4White));
		Drawable drawable= getResources().getDrawable(R.drawable.iv_back_black);
		if(drawable!=null){
			// setCompoundDrawables draws using the drawable's own bounds, so they must be set
			// first or the back icon has no size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),  drawable.getMinimumHeight()); 
			tvNavBack.setCompoundDrawables(drawable, null, null, null);
		}
		findViewById(R.id.vNavDivider).setVisibility(View.VISIBLE);
		
		/** 密码的响应事件 */
		layPwd = (RelativeLayout) findViewById(R.id.layPwd);
		layPwd.setOnClickListener(this);
		
		/** 用户名的响应事件 */
		layUserName = (RelativeLayout) findViewById(R.id.layUserName);
		layUserName.setOnClickListener(this);
		
		/** 联系电话的响应事件 */
		layPhone = (RelativeLayout) findViewById(R.id.layPhone);
		layPhone.setOnClickListener(this);
		
		/** 送货地址的响应事件 */
		layAddress = (RelativeLayout) findViewById(R.id.layAddress);
		layAddress.setOnClickListener(this);
		
		/** 退出的响应事件 */
		btnLogout = (Button) findViewById(R.id.btnLogout);
		btnLogout.setOnClickListener(this);
		
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		tvBirthday = (TextView) findViewById(R.id.tvBirthday);
		tvCity = (TextView) findViewById(R.id.tvCity);
		tvCarOwner = (TextView) findViewById(R.id.tvCarOwner);
		tvCarType = (TextView) findViewById(R.id.tvCarType);
		
		/** 邮箱的响应事件 */
		layEmail = (RelativeLayout) findViewById(R.id.layEmail);
		layEmail.setOnClickListener(this);
		
		/** 车主的响应事件 */
		layCarOwner = (RelativeLayout) findViewById(R.id.layCarOwner);
		layCarOwner.setOnClickListener(this);
		
		/** 车型车款的响应事件 */
		layCarType = (RelativeLayout) findViewById(R.id.layCarType);
		layCarType.setOnClickListener(this);
		
		tvEmail = (TextView) findViewById(R.id.tvEmail);
		
		/** 生日的响应事件 */
		layBirthday = (RelativeLayout) findViewById(R.id.layBirthday);
		layBirthday.setOnClickListener(this);
		
		/** 地区的响应事件 */
		layCity = (RelativeLayout) findViewById(R.id.layCity);
		layCity.setOnClickListener(this);
		
		/** 车价的响应事件 */
		layCarPrice = (RelativeLayout) findViewById(R.id.layCarPrice);
		layCarPrice.setOnClickListener(this);
		tvCarPrice = (TextView) findViewById(R.id.tvCarPrice);
		
		// The safe-level row has no click listener; it only displays a level and is hidden when
		// the level is highest.
		laySafeLevel = (RelativeLayout) findViewById(R.id.laySafeLevel);
		tvSafeLevel = (TextView) findViewById(R.id.tvSafeLevel);
		
		/** 性别的响应事件 */
		laySex = (RelativeLayout) findViewById(R.id.laySex);
		laySex.setOnClickListener(this);
		tvSex = (TextView) findViewById(R.id.tvSex);
		
		mRootView = findViewById(R.id.rootView);
	}


	@Override
	protected void onResume() {
		// Reads directly from LocSession.userInfo with no null check. Every value is reloaded on
		// each resume, which overwrites any text set by the pickers with the session copy.
		super.onResume();
		tvUserName.setText(LocSession.userInfo.getNick_name());
		

		tvBirthday.setText(LocSession.userInfo.getBirthday());
		
		tvCity.setText(LocSession.userInfo.getPca());
		
		tvCarOwner.setText(LocSession.userInfo.getCar_owner());
		
		tvCarType.setText(LocSession.userInfo.getCar_brand());

		// The stored price has no unit, so the suffix is appended only when a value exists: "25"
		// becomes "25万", while an empty or null price is shown as is.
		String carPrice = LocSession.userInfo.getCar_price();
		if(!TextUtils.isEmpty(carPrice)){
			carPrice += "万";
		}
		tvCarPrice.setText(carPrice);
		
		tvEmail.setText(LocSession.userInfo.getEmail());

		// The view shows the masked number from getEncryptPhone, and the raw mobile number is kept
		// in the tag.
		tvPhone.setText(StringUtils.getEncryptPhone(LocSession.userInfo.getMobile()));
		tvPhone.setTag(LocSession.userInfo.getMobile());
		
		// A non-empty sex is shown only if it equals one of the sexData names, and that entry's id
		// becomes the tag. An empty sex leaves the text unchanged and sets the tag to "1", so the
		// popup preselects the first entry.
		if(!TextUtils.isEmpty(LocSession.userInfo.getSex())){
			for(int i=0; i<sexData.size(); i++){
				Map<String, String> map = sexData.get(i);
				if(map.get("name").equals(LocSession.userInfo.getSex())){
					tvSex.setText(LocSession.userInfo.getSex());
					tvSex.setTag(map.get("id"));
					break;
				}
			}
		}else{
			tvSex.setTag("1");
		}
		
		// Counts how many of four task flags equal "true", ignoring case. A count of 0–1 shows the
		// first label and 2–3 the second. A count of 4 shows the third and hides the row. For
		// example, car_owner and password true gives 2, which is the middle label.
		int safeLevel = 0;
		if(LocSession.userInfo.getTask().getCar_owner().equalsIgnoreCase("true")){
			safeLevel++;
		}
		if(LocSession.userInfo.getTask().getCar_brand().equalsIgnoreCase("true")){
			safeLevel++;
		}
		if(LocSession.userInfo.getTask().getCar_price().equalsIgnoreCase("true")){
			safeLevel++;
		}
		if(LocSession.userInfo.getTask().getPassword().equalsIgnoreCase("true")){
			safeLevel++;
		}
		
		if(safeLevel<2){
			tvSafeLevel.setText("低");
		}else if(safeLevel<4){
			tvSafeLevel.setText("中");
		}else{
			tvSafeLevel.setText("高");
			laySafeLevel.setVisibility(View.GONE);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvNavBack:
			onBackPressed();
			break;
		
		// These six rows share ModifyNickActivity; the "action" extra names which user field it
		// edits, such as "email" for layEmail.
		case R.id.layCarOwner:
		case R.id.layCarType:
		case R.id.layCarPrice:
		case R.id.layUserName:
		case R.id.layAddress:
		case R.id.layEmail:
			Intent intentModifyName = new Intent(MyAccountActivity.this, ModifyNickActivity.class);
			if(v.getId() == R.id.layUserName){
				intentModifyName.putExtra("action", "nick_name");
			}else if(v.getId() == R.id.layEmail){
				intentModifyName.putExtra("action", "email");
			}else if(v.getId() == R.id.layCarOwner){
				intentModifyName.putExtra("action", "car_owner");
			}else if(v.getId() == R.id.layCarType){
				intentModifyName.putExtra("action", "car_brand");
			}else if(v.getId() == R.id.layAddress){
				intentModifyName.putExtra("action", "address");
			}else if(v.getId() == R.id.layCarPrice){
				intentModifyName.putExtra("action", "car_price");
			}
			startActivity(intentModifyName);
			break;
			
		case R.id.layBirthday:
			// Defaults to today. If the current birthday text parses as yyyy-MM-dd, it is used
			// instead; a parse failure leaves today's values in place.
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			if(!TextUtils.isEmpty(tvBirthday.getText().toString())){
				@SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date date;
				try {
					date = sdf.parse(tvBirthday.getText().toString());
					c = Calendar.getInstance();
					c.setTime(date);
					year = c.get(Calendar.YEAR);
					month = c.get(Calendar.MONTH);
					day = c.get(Calendar.DAY_OF_MONTH);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			
			ChangeBirthDialog mChangeBirthDialog = new ChangeBirthDialog(MyAccountActivity.this);
			// Calendar months are 0-based, so one is added before they go to the dialog; March
			// arrives as 2 and is passed as 3.
			mChangeBirthDialog.setDate(year, month+1, day);
			mChangeBirthDialog.show();
			
			// Pads single-digit month and day to two digits, so "3" and "7" become "03" and "07",
			// matching the yyyy-MM-dd pattern parsed above. The text view changes at once, before
			// the server answers; the session copy changes only on success.
			mChangeBirthDialog.setBirthdayListener(new OnBirthListener() {
				@Override
				public void onClick(String year, String month, String day) {
					int monthInt = Integer.valueOf(month);
					month=monthInt<10 ? "0"+month : month;
					
					int dayInt = Integer.valueOf(day);
					day=dayInt<10 ? "0"+day : day;
					
					String dateTimeStr = year + "-" + month + "-" + day;
					tvBirthday.setText(dateTimeStr);
					editUserInfo("birthday", dateTimeStr);
				}
			});
			break;
			
		case R.id.laySex:
			// Uses tvSex's tag, set in onResume or by an earlier pick, to decide which entry
			// starts selected.
			showSingleChoiceWindow(tvSex, sexData);
			break;
			
		case R.id.layCity:
			// The region is stored as comma-separated province, city and area names.
			String pca = LocSession.userInfo.getPca();
			if(TextUtils.isEmpty(pca)){
				pca = "";
			}
			
			ChangeAddressDialog mChangeAddressDialog = new ChangeAddressDialog(MyAccountActivity.this);
			// Splitting an empty string yields one empty element, so with no stored region the
			// third branch runs with three empty names. "A,B" fills only the first two.
			String[] pcaNameList = pca.split(",");
			if(pcaNameList.length>2){
				mChangeAddressDialog.setAddressByName(pcaNameList[0], pcaNameList[1], pcaNameList[2]);
			}else if(pcaNameList.length>1){
				mChangeAddressDialog.setAddressByName(pcaNameList[0], pcaNameList[1], "");
			}else if(pcaNameList.length>0){
				mChangeAddressDialog.setAddressByName(pcaNameList[0], "", "");
			}
			mChangeAddressDialog.show();
			
			mChangeAddressDialog.setAddresskListener(new OnAddressCListener() {
				@Override
				public void onClick(String province, String city, String area,
						String provinceId, String cityId, String areaId) {
					// Joins the picked names in the same comma format used above. tvCity is
					// updated only after editUserInfo gets a successful response.
					String pcaStr = province+","+city+","+area;
					editUserInfo("pca", pcaStr);
				}
			});
			
			
			break;

			case R.id.layPwd:
				Intent intentModifyPwd = new Intent(MyAccountActivity.this, ModifyPWDActivity.class);
				startActivity(intentModifyPwd);
				break;
			
		case R.id.btnLogout:
			logout();
			
			break;
		
		}
	}
	
	public void showSingleChoiceWindow(final TextView tv, final List<Map<String, String>> mSingleDataList){
		// The OK listener writes the chosen name as text and its id as tag, then sends the name as
		// the new sex value.
		final SingleChoicePopWindow mSingleChoicePopWindow = new SingleChoicePopWindow(this, mRootView, mSingleDataList);
		mSingleChoicePopWindow.setTitle("请选择");
		mSingleChoicePopWindow.setOnOKButtonListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int selItem = mSingleChoicePopWindow.getSelectItem();
				tv.setText(mSingleDataList.get(selItem).get("name"));
				tv.setTag(mSingleDataList.get(selItem).get("id"));
				editUserInfo("sex", mSingleDataList.get(selItem).get("name"));
			}
		});
		
		// Preselects the entry whose id equals the view's tag, defaulting to 0; a tag of "2"
		// selects position 1.
		int position = 0;
		for(int i =0; i<mSingleDataList.size(); i++){
			String id = (String) tv.getTag();
			if(id.equals(mSingleDataList.get(i).get("id"))){
				position = i;
				break;
			}
		}
		mSingleChoicePopWindow.setSelectItem(position);
		mSingleChoicePopWindow.show(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static province list held by the address dialog class when this screen is
		// destroyed, so it is not kept after the screen is gone.
		ChangeAddressDialog.provinceList = null;
	}

	private void logout() {
		Map<String, String> paraMap = new HashMap<String, String>();
		// The session token identifies which login the server ends.
		paraMap.put("token", LocSession.userToken);
		
		HttpRequest httpRequest = new HttpRequest("https://api.carservice.example/user/v1_1/service.asmx/user_logout", paraMap);
		httpCache.httpPost(httpRequest, new HttpCacheListener() {
			
			@Override
			protected void onPreGet() {
			}
			
			@SuppressLint("UseSparseArrays")
			@Override
			protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {
				// A null response or a body that is not valid JSON shows the generic
				// loading-failure alert. Otherwise the server's "msg" is shown whether or not
				// logout succeeded.
				if(httpResponse!=null){
					String content = httpResponse.getResponseBody();
					try {
						JSONObject jsonObject = new JSONObject(content);
						boolean success = jsonObject.getBoolean("success");
						if(success){ //退出成功
							// Local logout order: clear the in-memory token and user, then persist
							// the empty token. Next, unregister push and clear and persist its
							// token. Finally, zero the unread count and broadcast so listeners
							// refresh before leaving the screen.
							LocSession.userToken = "";
							LocSession.userInfo= null;
							PreferencesUtils.putString(MyAccountActivity.this, getString(R.string.uCredentials), LocSession.userToken);
							XGPushManager.unregisterPush(AppConfig.context);
							
							AppConfig.xgToken = "";
							PreferencesUtils.putString(MyAccountActivity.this, getString(R.string.xgToken),AppConfig.xgToken);
							
							LocSession.unMsgCount = 0;
							sendBroadcast(new Intent("intent_broadcast_unmsg_read"));
							
							onBackPressed();
						}
						// Runs for both outcomes. If "msg" is absent, getString throws, and the
						// failure alert appears even after a successful local logout.
						String msg = jsonObject.getString("msg");
						AppConfig.alert(msg);
					} catch (JSONException e) {
						AppConfig.alert(R.string.app_loading_fail);
					}
				}else{
					AppConfig.alert(R.string.app_loading_fail);
				}
			}
		});
	}

	@SuppressLint("InflateParams")
	private void setDateTimePick(){
		View view = View.inflate(getApplicationContext(), R.layout.date_time_picker, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.new_act_date_picker);
		
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		if(!TextUtils.isEmpty(tvBirthday.getText().toString())){
			@SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date;
			try {
				date = sdf.parse(tvBirthday.getText().toString());
				c = Calendar.getInstance();
				c.setTime(date);
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
		}
		
		datePicker.init(year, month, day, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		builder.setTitle("时间选器");
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() { 
			@Override	
			public void onClick(DialogInterface dialog, int which) {
				int arrive_year = datePicker.getYear();
				int arrive_month = datePicker.getMonth()+1;
				int arrive_day = datePicker.getDayOfMonth();
				String dateTimeStr = arrive_year + "-" + arrive_month + "-" + arrive_day;
				tvBirthday.setText(dateTimeStr);
				editUserInfo("birthday", dateTimeStr);
			}
		});
		builder.show();
	}

	private void editUserInfo(final String curAction, final String fieldValue) {
		// Posts token, field_value and field_name. field_name is set only for "birthday", "pca"
		// and "sex"; any other action sends no field_name.
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("token", LocSession.userToken);
		paraMap.put("field_value", fieldValue);
		if(curAction.equals("birthday")){
			paraMap.put("field_name", "birthday");
		}else if(curAction.equals("pca")){
			paraMap.put("field_name", "pca");
		}else if(curAction.equals("sex")){
			paraMap.put("field_name", "sex");
		}
		
		HttpRequest httpRequest = new HttpRequest("https://api.carservice.example/user/v1_1/service.asmx/user_edit", paraMap);
		httpCache.httpPost(httpRequest, new HttpCacheListener() {
			
			@Override
			protected void onPreGet() {
			}
			
			@SuppressLint("UseSparseArrays")
			@Override
			protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {
				if(httpResponse!=null){
					String content = httpResponse.getResponseBody();
					try {
						JSONObject jsonObject = new JSONObject(content);
						boolean success = jsonObject.getBoolean("success");
						// On success, only the matching session field is updated. tvCity is also
						// set here because the region picker does not touch it, while the birthday
						// and sex views were already set before the request. On failure, the
						// server's "msg" is shown.
						if(success){ //修改成功
							AppConfig.alert("修改成功");
							if(curAction.equals("birthday")){
								LocSession.userInfo.setBirthday(fieldValue);
							}else if(curAction.equals("pca")){
								LocSession.userInfo.setPca(fieldValue);
								tvCity.setText(fieldValue);
							}else if(curAction.equals("sex")){
								LocSession.userInfo.setSex(fieldValue);
							}
						}else{
							String msg = jsonObject.getString("msg");
							AppConfig.alert(msg);
						}
					} catch (JSONException e) {
						AppConfig.alert(R.string.app_loading_fail);
					}
				}else{
					AppConfig.alert(R.string.app_loading_fail);
				}
			}
		});
	}
}
