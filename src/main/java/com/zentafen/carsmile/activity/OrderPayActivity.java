/*
 * Shows an order's pay screen and sends the chosen mix of smile fund, account balance and one
 * online channel to the order_pay endpoint, then hands any returned payload to the matching
 * payment SDK. onCreate reads the order from the launching intent, builds the channel list with
 * dynamicLayOnlinePay and preselects a deduction. Each checkbox change runs changeViewshow, which
 * recomputes the amount due and keeps at most one channel marked. The selection lives in
 * mOnlinePayList as "isCheck" strings shared by the adapter, orderPay and withPayType, so list
 * positions double as channel identity. A server reply with an empty result, Alipay success, a
 * UnionPay result of success and the broadcast receiver each open OrderPaySucActivity.
 */
package com.zentafen.carsmile.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.zentafen.carsmile.R;
import com.zentafen.carsmile.common.BaseActivity;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.LocSession;
import com.zentafen.carsmile.util.alipay.Result;
import com.zentafen.carsmile.widget.NoScrollListView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.yobn.baselib.entity.HttpRequest;
import com.yobn.baselib.entity.HttpResponse;
import com.yobn.baselib.service.HttpCache;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPayActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView
			tvNavBack,  
			tvTotalPay,
			tvGoodsName,
			tvRequirePay,
			tvBalance,
			tvSmileFund;

	private LinearLayout 
			layBalance, 
			laySmileFund;

	private CheckBox
			cbBalance,
			cbSmileFund;

	private Button 
			btnOrderPay;

	private NoScrollListView
			lvOnlinePay;

	private String
			orderNo,
			goodsName;

	/**
	 * totalPrice is the full order amount from the intent; requirePay is what remains after
	 * checked deductions, recomputed by changeViewshow on every checkbox change.
	 */
	private float 
			totalPrice,
			requirePay;

	/**
	 * Amounts deducted only while the matching checkbox is checked; both default to 0 when the
	 * intent lacks the extra.
	 */
	private float
			balance,
			smileFund;	
	
	/**
	 * When false, the list holds only two rows, so position 2 and online_payment_id 5 never occur.
	 */
	private boolean
			unionPayEnable;

	private OnlinePayAdapter mOnlinePayAdapter;

	/**
	 * Each row map holds "name", "title" and "isCheck", where "isCheck" is the string "true" or
	 * "false" compared with equals; row order fixes the payment id, the icon and the SDK used.
	 */
	private List<Map<String, String>> mOnlinePayList;
	
	private MyBrocastReceive mBrocastReceive;

	private HttpCache httpCache = new HttpCache(AppConfig.context);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		orderNo = getIntent().getStringExtra("orderNo");
		if (TextUtils.isEmpty(orderNo)) {
			finish();
		}

		totalPrice = getIntent().getFloatExtra("totalPrice", 0);
		goodsName = getIntent().getStringExtra("goodsName");
		if (TextUtils.isEmpty(goodsName)) {
			finish();
		}
		// The "amount" extra is the account balance shown and deducted by cbBalance.
		balance = getIntent().getFloatExtra("amount", 0);
		smileFund = getIntent().getFloatExtra("smileFund", 0);
		unionPayEnable = getIntent().getBooleanExtra("unionPayEnable", false);

		setContentView(R.layout.activity_order_pay);

		initView();

		tvTotalPay.setText("￥" + totalPrice);
		tvGoodsName.setText(goodsName);
		tvBalance.setText("账户余额:￥" + balance);
		tvSmileFund.setText("笑基金:本单可抵扣￥" + smileFund);

		// Starts with no deduction; checking a box below fires changeViewshow, which overwrites
		// requirePay and both labels with two-decimal text.
		requirePay = totalPrice;

		tvRequirePay.setText(getString(R.string.favouPrice,
				requirePay + ""));
		btnOrderPay.setText("确认支付￥" + requirePay);

		// Must run before the preselection below, because checking a box calls changeViewshow,
		// which reads mOnlinePayList and mOnlinePayAdapter.
		dynamicLayOnlinePay();
		
		// Smile fund wins over balance; if neither is positive, the first channel is marked
		// directly, since no checkbox change fires changeViewshow in that case.
		if (smileFund > 0) {
			cbSmileFund.setChecked(true);
		}else if(balance>0){
			cbBalance.setChecked(true);
		} else {
			mOnlinePayList.get(0).put("isCheck", "true");
			mOnlinePayAdapter.notifyDataSetChanged();
		}
		
		// Registered here and unregistered in onDestroy; a broadcast with this action while the
		// screen exists opens the success screen.
		mBrocastReceive = new MyBrocastReceive();
		registerReceiver(mBrocastReceive, new IntentFilter(
				"intent_action_order_pay_success"));

	}

	private void initView() {
		findViewById(R.id.ilayNav).setBackgroundResource(R.color.white);
		tvNavBack = (TextView) findViewById(R.id.tvNavBack);
		tvNavBack.setText("订单支付");
		tvNavBack.setOnClickListener(this);
		tvNavBack.setTextColor(getResources().getColor(R.color.titleFont4White));
		Drawable backDraw = getResources().getDrawable(R.drawable.iv_back_black);
		if (backDraw != null) {
			backDraw.setBounds(0, 0, backDraw.getMinimumWidth(), backDraw.getMinimumHeight());
			tvNavBack.setCompoundDrawables(backDraw, null, null, null);
		}

		findViewById(R.id.vNavDivider).setVisibility(View.VISIBLE);

		layBalance = (LinearLayout) findViewById(R.id.layBalance);
		layBalance.setOnClickListener(this);
		cbBalance = (CheckBox)findViewById(R.id.cbBalance);
		// Both listeners route to changeViewshow, so setChecked calls from onCreate and onClick
		// also recompute the totals.
		cbBalance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				changeViewshow();
			}
		});

		laySmileFund = (LinearLayout)findViewById(R.id.laySmileFund);
		laySmileFund.setOnClickListener(this);
		cbSmileFund = (CheckBox)findViewById(R.id.cbSmileFund);
		cbSmileFund.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				changeViewshow();
			}
		});

		btnOrderPay = (Button)findViewById(R.id.btnOrderPay);
		btnOrderPay.setOnClickListener(this);

		tvTotalPay = (TextView)findViewById(R.id.tvTotalPay);
		tvGoodsName = (TextView)findViewById(R.id.tvGoodsName);
		tvRequirePay = (TextView)findViewById(R.id.tvRequirePay);
		tvBalance = (TextView)findViewById(R.id.tvBalance);
		tvSmileFund = (TextView)findViewById(R.id.tvSmileFund);

		lvOnlinePay = (NoScrollListView)findViewById(R.id.lvOnlinePay);
	}

	/**
	 * Sums the checked deductions and compares them with totalPrice. Example: total 100, smile
	 * fund 20 and balance 30 both checked gives requirePay 50 with online payment on; balance 90
	 * instead gives 20 + 90 >= 100, so requirePay is 0 and every channel is unmarked.
	 */
	private void changeViewshow() {
		float fSmileFund = 0;
		float fBalance = 0;

		if (cbSmileFund.isChecked()) {
			fSmileFund = smileFund;
		} else {
			fSmileFund = 0;
		}

		if (cbBalance.isChecked()) {
			fBalance = balance;
		} else {
			fBalance = 0;
		}

		boolean canOnlinePay = true;
		// Deductions exactly equal to the total also land in the else branch, so requirePay
		// becomes 0 rather than a negative amount.
		if (totalPrice > fSmileFund + fBalance) {
			requirePay = totalPrice - (fSmileFund + fBalance);
		} else {
			canOnlinePay = false;
			requirePay = 0;
		}
		
		// With every row unmarked, orderPay later finds no marked row and sends the id for
		// position 0.
		if(!canOnlinePay){
			//不允许在线支付
			lvOnlinePay.setEnabled(false);
			for(int i = 0; i < mOnlinePayList.size(); i++){
				mOnlinePayList.get(i).put("isCheck", "false");
			}
			mOnlinePayAdapter.notifyDataSetChanged();
		}else{
			lvOnlinePay.setEnabled(true);
			//允许在线支付
			boolean isReSet = true;
			for(int i = 0; i < mOnlinePayList.size(); i++){
				if(mOnlinePayList.get(i).get("isCheck").equals("true")){
					isReSet = false;
				}else{
					mOnlinePayList.get(i).put("isCheck", "false");
				}
			}
			if(isReSet){
				mOnlinePayList.get(0).put("isCheck", "true");
			}
			mOnlinePayAdapter.notifyDataSetChanged();
		}

		// "#0.00" renders 50.5 as "50.50" and 0 as "0.00"; onCreate's first text uses plain float
		// concatenation instead.
		DecimalFormat mDecimalFormat = new DecimalFormat("#0.00");

		tvRequirePay.setText(getString(R.string.favouPrice, mDecimalFormat.format(requirePay)));

		btnOrderPay.setText("确认支付￥" + mDecimalFormat.format(requirePay));
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tvNavBack:
			onBackPressed();
			break;

		// Clicking the whole row toggles its checkbox, which in turn fires the change listener and
		// changeViewshow.
		case R.id.laySmileFund:
			if (cbSmileFund.isChecked()) {
				cbSmileFund.setChecked(false);
			} else {
				cbSmileFund.setChecked(true);
			}
			
			break;

		case R.id.btnOrderPay:
			orderPay();
			break;

		case R.id.layBalance:
			if (cbBalance.isChecked()) {
				cbBalance.setChecked(false);
			} else {
				cbBalance.setChecked(true);
			}
			break;
		}
	}

	/**
	 * Sends token, order number, the two deduction flags as "true"/"false" strings and an online
	 * payment id taken from the first marked row. In a successful reply, an empty "result" opens
	 * the success screen directly; any other result string is a payment payload passed to
	 * withPayType.
	 */
	private void orderPay() {
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("token", LocSession.userToken);
		paraMap.put("order_no", orderNo);
		paraMap.put("use_smile_fund", cbSmileFund.isChecked() + "");
		paraMap.put("use_account_amount", cbBalance.isChecked() + "");
		
		int available_online_payment_id = 0;
		
		// If no row is marked, for example after changeViewshow cleared them, the index stays 0.
		for(int i = 0; i < mOnlinePayList.size(); i++){
			if(mOnlinePayList.get(i).get("isCheck").equals("true")){
				available_online_payment_id = i;
				break;
			}
		}
		
		int online_payment_id = 0;
		
		// list position -> server payment id (alipay, wechat, unionpay)
		if(available_online_payment_id == 0){
			online_payment_id = 3;
		}else if(available_online_payment_id == 1){
			online_payment_id = 6;
		}else if(available_online_payment_id == 2){
			online_payment_id = 5;
		}
		
		paraMap.put("online_payment_id", online_payment_id + "");
		
		HttpRequest httpRequest = new HttpRequest(
				"https://api.payshop.example/user/v1_1/service.asmx/order_pay", paraMap);
		httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {
			@Override
			protected void onPreGet() {
				// The dialog is non-cancellable and is hidden at the end of onPostGet on every
				// path, including a null response and a JSON error.
				setEnableCancel(false);
				showProgressDialog();
			}

			@SuppressLint("UseSparseArrays")
			@Override
			protected void onPostGet(HttpResponse httpResponse,
                                     boolean isInCache) {
				if (httpResponse != null) {
					String content = httpResponse.getResponseBody();
					try {
						JSONObject jsonObject = new JSONObject(content);
						boolean success = jsonObject.getBoolean("success");
						if (success) {
							String resultStr = jsonObject.getString("result");
							if(TextUtils.isEmpty(resultStr)){
								Intent intent = new Intent(OrderPayActivity.this, OrderPaySucActivity.class);
								intent.putExtra("orderNo", orderNo);
								intent.putExtra("goodsName", goodsName);
								startActivity(intent);
							}else{
								// withPayType searches for the marked row again when the reply
								// arrives, so it follows the list state at that moment.
								withPayType(resultStr);
							}
						} else {
							AppConfig.alert(jsonObject.getString("msg"));
						}
					} catch (JSONException e) {
						AppConfig.alert(R.string.app_loading_fail);
					}
				} else {
					AppConfig.alert(R.string.app_loading_fail);
				}
				hideProgressDialog();
			}
		});

	}

	/**
	 * Dispatches by marked position: 0 to Alipay, 1 to WeChat, 2 to UnionPay. With no marked row
	 * the index stays 0, so the Alipay path runs.
	 */
	private void withPayType(String resultStr){
		int available_online_payment_id = 0;
		for(int i = 0; i < mOnlinePayList.size(); i++){
			if(mOnlinePayList.get(i).get("isCheck").equals("true")){
				available_online_payment_id = i;
				break;
			}
		}
		
		if(available_online_payment_id == 0){
			orderOnlinePay(resultStr);
		}else if(available_online_payment_id == 1){
			onlinePayWx(resultStr);
		}else if(available_online_payment_id == 2){
			onlinePayChinaUnion(resultStr);
		}else{
			AppConfig.alert("请先选择支付方式");
		}
	}
	
	/**
	 * Copies appid, partnerid, prepayid, package, noncestr, timestamp and sign from the server
	 * JSON into a PayReq and sends it through the WeChat API. A missing key throws JSONException,
	 * which is only logged, so nothing is sent and no alert appears. This method reads no payment
	 * outcome; the broadcast receiver opens the success screen when its action arrives.
	 */
	private void onlinePayWx(String resultStr){
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        
		try {
			JSONObject resultObject = new JSONObject(resultStr);
			String appid = resultObject.getString("appid");
			
			
			String partnerid = resultObject.getString("partnerid");
			String prepayid = resultObject.getString("prepayid");
			String packageStr = resultObject.getString("package");
			String noncestr = resultObject.getString("noncestr");
			String timestamp = resultObject.getString("timestamp");
			String sign = resultObject.getString("sign");
			
	        PayReq request = new PayReq();
	        request.appId = appid;
	        request.partnerId = partnerid;
	        request.prepayId= prepayid;
	        request.packageValue = packageStr;
	        request.nonceStr= noncestr;
	        request.timeStamp= timestamp;
	        request.sign= sign;
	        msgApi.sendReq(request);
	        
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * PayTask.pay blocks, so it runs on a worker thread. The result string comes back through a
	 * Handler built on the calling thread, where Result parses it; only a resultStatus equal to
	 * "支付成功" opens the success screen, and any other status is only shown as an alert.
	 */
	private void orderOnlinePay(final String payInfo) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Result result = new Result((String) msg.obj);
					result.parseResult();
					
					if(result.resultStatus.equals("支付成功")){
						AppConfig.alert(result.resultStatus);
						Intent intent = new Intent(OrderPayActivity.this,
								OrderPaySucActivity.class);
						intent.putExtra("orderNo", orderNo);
						intent.putExtra("goodsName", goodsName);
						startActivity(intent);
					}else{
						AppConfig.alert(result.resultStatus);
					}
					
					break;
				default:
					break;
				}
			};
		};

		new Thread(new Runnable() {
			public void run() {
				PayTask alipay = new PayTask(OrderPayActivity.this);
				// payInfo is the server's result string, passed unchanged.
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Starts UnionPay only when its app is installed, with the server's result string as the
	 * payment payload; onActivityResult below reads a "pay_result" extra from returned data.
	 */
	private void onlinePayChinaUnion(String resultStr){
		Log.d("gyb", resultStr);
		if(UPPayAssistEx.checkInstalled(this)){
			String serverMode = "01";
			UPPayAssistEx.startPay(this, null, null, resultStr, serverMode);
		}else{
			AppConfig.alert("没有安装银联应用");
		}
	}
	
	/**
	 * A null data intent returns early. Otherwise "pay_result" is compared case-insensitively with
	 * success, fail and cancel; any other value shows nothing, and only success opens the success
	 * screen.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    if (data == null) {  	
	        return;  	
	    }  
	    String payResult = data.getExtras().getString("pay_result");
	    if(payResult.equalsIgnoreCase("success")){
	    	AppConfig.alert("支付成功");
	    	Intent intent = new Intent(
        			OrderPayActivity.this,
        			OrderPaySucActivity.class);
			intent.putExtra("orderNo", orderNo);
			intent.putExtra("goodsName", goodsName);
			startActivity(intent);
	    }else if(payResult.equalsIgnoreCase("fail")){
	    	AppConfig.alert("支付失败");
	    }else if(payResult.equalsIgnoreCase("cancel")){
	    	AppConfig.alert("你已取消了本次订单的支付");
	    }
	}
	
	private void toWitchActivity(){
		
	}


	/**
	 * Builds the rows in a fixed order: Alipay, then WeChat, then UnionPay only when
	 * unionPayEnable, all unmarked. The item click listener clears every row and marks the tapped
	 * one, so at most one row is marked after a tap.
	 */
	private void dynamicLayOnlinePay() {
		mOnlinePayList = new ArrayList<Map<String, String>>();
		
		Map<String, String> mapItem1 = new HashMap<String, String>();
		mapItem1.put("name", "支付宝");
		mapItem1.put("title", "推荐有支付宝账号的用户使用");
		mapItem1.put("isCheck", "false");
		mOnlinePayList.add(mapItem1);
		
		Map<String, String> mapItem2 = new HashMap<String, String>();
		mapItem2.put("name", "微信");
		mapItem2.put("title", "推荐安装维修5.0及以上版本的使用");
		mapItem2.put("isCheck", "false");
		mOnlinePayList.add(mapItem2);
		
		if(unionPayEnable){
			Map<String, String> mapItem3 = new HashMap<String, String>();
			mapItem3.put("name", "银联");
			mapItem3.put("title", "支持储蓄卡、信用卡、无需开通网银");
			mapItem3.put("isCheck", "false");
			mOnlinePayList.add(mapItem3);
		}

		mOnlinePayAdapter = new OnlinePayAdapter(
				mOnlinePayList);
		lvOnlinePay.setAdapter(mOnlinePayAdapter);

		lvOnlinePay.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				for(int i = 0; i < mOnlinePayList.size(); i++){
					mOnlinePayList.get(i).put("isCheck", "false");
				}
				
				mOnlinePayList.get(position).put("isCheck", "true");

				mOnlinePayAdapter.notifyDataSetChanged();
			}

		});
	}

	@Override
	protected void onDestroy() {
		// Guards against unregistering when onCreate did not reach the registration.
		if(mBrocastReceive!=null){
			unregisterReceiver(mBrocastReceive);
		}
		super.onDestroy();
	}

	/**
	 * Ignores null intents and other actions; otherwise opens the success screen with this
	 * activity's order number and goods name.
	 */
	class MyBrocastReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(null == intent||!intent.getAction().equals("intent_action_order_pay_success")){
				return ;
			}
			Intent orderPaySucIntent = new Intent(OrderPayActivity.this, OrderPaySucActivity.class);
			orderPaySucIntent.putExtra("orderNo", orderNo);
			orderPaySucIntent.putExtra("goodsName", goodsName);
			startActivity(orderPaySucIntent);
		}
	}
	
	/**
	 * Caches one row's views in the row's tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		public TextView tvPayName, tvPayTitle;
		private ImageView ivPayType, ivIsCheck;
	}

	/**
	 * Holds the same list instance as the activity, so in-place edits to "isCheck" followed by
	 * notifyDataSetChanged redraw the marks.
	 */
	class OnlinePayAdapter extends BaseAdapter {
		List<Map<String, String>> mList;

		public OnlinePayAdapter(List<Map<String, String>> list) {
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A null convertView means a new row must be inflated; otherwise the holder stored in
			// its tag is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(OrderPayActivity.this)
						.inflate(R.layout.order_online_paytype_item, null);

				holder.ivPayType = (ImageView) convertView
						.findViewById(R.id.ivPayType);
				holder.tvPayName = (TextView) convertView
						.findViewById(R.id.tvPayName);
				holder.tvPayTitle = (TextView) convertView
						.findViewById(R.id.tvPayTitle);
				holder.ivIsCheck = (ImageView) convertView
						.findViewById(R.id.ivIsCheck);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String, String> payType = mList.get(position);
			
			holder.tvPayName.setText(payType.get("name"));
			holder.tvPayTitle.setText(payType.get("title"));
			
			// The icon follows position, not the row's name; any position from 2 up gets the
			// UnionPay icon.
			if(position == 0){
				holder.ivPayType.setImageResource(R.drawable.img_order_pay_type_ali);
			}else if(position == 1){
				holder.ivPayType.setImageResource(R.drawable.img_order_pay_type_wx);
			}else{
				holder.ivPayType.setImageResource(R.drawable.img_order_pay_type_yl);
			}
			
			// Every row built in dynamicLayOnlinePay sets "isCheck", so this lookup is never null
			// for those rows.
			if(payType.get("isCheck").equals("true")){
				holder.ivIsCheck.setImageResource(R.drawable.img_group_selected);
			}else{
				holder.ivIsCheck.setImageResource(R.drawable.img_group_unselected);
			}

			return convertView;
		}

	}

}
