/*
 * An Android screen for rating an order: four star bars, a text remark, an anonymous flag and up
 * to nine photos, which are then posted together. The order number comes from the "orderNo" intent
 * extra, and the screen closes without it. Photos take this path: a grid tap opens the multi-image
 * selector, onActivityResult hands the returned paths to getSelectImg, scaleImage compresses each
 * one, setPicToView writes it to the cache file, and updateFile uploads it on a worker thread. A
 * main-thread Handler then records the result in listData, appends an empty slot and moves on to
 * the next path. Publishing checks the inputs, and addComment sends only the uploaded URLs.
 */
package com.zentafen.carsmile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.adapter.OrderEvaluateAdapter;
import com.zentafen.carsmile.common.BaseActivity;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.Constant;
import com.zentafen.carsmile.config.LocSession;
import com.zentafen.carsmile.widget.NoScrollGridView;
import com.yobn.baselib.entity.HttpRequest;
import com.yobn.baselib.entity.HttpResponse;
import com.yobn.baselib.service.HttpCache;
import com.yobn.baselib.updatefile.UpdateFileUtil;
import com.yobn.baselib.util.BitmapUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单评价
 */
public class OrderEvaluateActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{
	/**订单单号*/
	private String orderNo;
	/** 图片按钮拍照或选择图片 */
	private static final int CONSULT_DOC_PICTURE = 1000;
	/** 图片按钮相机回调 */
	private static final int CONSULT_DOC_CAMERA = 1001;
	/**裁剪头像后回调*/
	private static final int CONSULT_DOC_CROP = 1002;
	/**上传图片回调*/
	private static final int CONSULT_DOC_UPDATEPIC = 1003;
	/**
	 * Request code that showCheckPicDialog passes to the selector and that onActivityResult
	 * matches; the other codes are not matched there.
	 */
	private static final int CONSULT_DOC_REQUEST_IMAGE = 1004;

	private TextView tvNavBack ;
	private TextView tvNavFinish ;
	
	private RatingBar ratBarEvaluate; //满意度
	private RatingBar ratBarPosition;//位置
	private RatingBar ratBarService;//服务
	private RatingBar ratBarEnviron;//环境
	private EditText etEvaluate;//评论
	private CheckBox cbAnonymous; //是否匿名评论
	/**
	 * Grid of photo slots backed by listData through mAdapter; the last slot stays empty while
	 * there is room for more photos.
	 */
	private NoScrollGridView gvImage;
	/**
	 * Picking a button here sets both the star count and the rating of ratBarEvaluate in
	 * onCheckedChanged.
	 */
	private RadioGroup radgPay;
	
	/**评论输入框最大数字*/
	private int maxInputCount = 100;
	/**上传图片的最大个数*/
	private int maxUpdateImgCount = 9;
	private OrderEvaluateAdapter mAdapter;
	private TextView tvInputCount;
	private TextView tvInputCount2;
	private LinearLayout layTotalComment;
	/** 选择从图库/相机获取图片后弹出对话框 */
	private AlertDialog mAlertDialog;
	/**上传图片的集合*/
	private List<Map<String, String>> listData;
	/**上传时默认图片的名称：默认的是scalefile*/
	private String curImgName = "scalefile";
	/**
	 * Grid position last tapped. Because only the trailing empty slot opens the selector, this
	 * equals the number of photos already added.
	 */
	private int curIndex;
	private HttpCache httpCache = new HttpCache(AppConfig.context);
	/**
	 * Paths returned by the selector, consumed one index at a time. It is set to null once its
	 * last entry starts processing, which tells the upload handler to stop chaining.
	 */
	private List<String> path;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Returning before setContentView means no view or list is ever set up for a missing order
		// number.
		orderNo = getIntent().getStringExtra("orderNo");
		if(TextUtils.isEmpty(orderNo)){
			finish();
			return;
		}
		
		setContentView(R.layout.activity_order_evaluate);
		
		// initView must run first, because initVariable writes to tvInputCount, tvInputCount2 and
		// gvImage, which are looked up there.
		initView();

		initVariable();
	}

	private void initVariable() {
		tvInputCount.setText("0"+"/" + maxInputCount);
		tvInputCount2.setText("已输入0个字");
		
		listData = new ArrayList<Map<String, String>>();
		
		// The one empty slot is the "add photo" cell. An empty localUrl is what makes a tap open
		// the selector; localUrl later holds the base64 preview, url the server path and thumb_url
		// the thumbnail.
		Map<String, String> temp = new HashMap<String, String>();
		temp.put("localUrl", "");
		temp.put("url", "");
		temp.put("thumb_url", "");
		listData.add(temp);
		
		mAdapter = new OrderEvaluateAdapter(this, listData);
		gvImage.setAdapter(mAdapter);
	}

	private void initView() {
		findViewById(R.id.ilayNav).setBackgroundResource(R.color.white);
		
		tvNavBack = (TextView) this.findViewById(R.id.tvNavBack);
		tvNavBack.setText("发评价");
		tvNavBack.setOnClickListener(this);
		tvNavBack.setTextColor(getResources().getColor(R.color.titleFont4White));
		Drawable back = getResources().getDrawable(R.drawable.iv_back_black);
		if (back != null) {
			back.setBounds(0, 0, back.getMinimumWidth(), back.getMinimumHeight());
			tvNavBack.setCompoundDrawables(back, null, null, null);
		}
		
		tvNavFinish =  (TextView) findViewById(R.id.tvNavFinish);
		tvNavFinish.setText("发布");
		tvNavFinish.setTextColor(getResources().getColor(R.color.titleFont4White));
		tvNavFinish.setVisibility(View.VISIBLE);
		tvNavFinish.setOnClickListener(this);
		
		findViewById(R.id.vNavDivider).setVisibility(View.VISIBLE);
		
		ratBarEvaluate = (RatingBar) findViewById(R.id.ratBarEvaluate);
		ratBarPosition = (RatingBar) findViewById(R.id.ratBarPosition);
		ratBarService = (RatingBar) findViewById(R.id.ratBarService);
		ratBarEnviron = (RatingBar) findViewById(R.id.ratBarEnviron);
		
		etEvaluate = (EditText) findViewById(R.id.etEvaluate);
		// The counters show the raw character count, for example "abc" gives "3/100" and "已输入3个字";
		// the length is shown only and not limited here.
		etEvaluate.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				tvInputCount.setText(s.toString().length()+"/"+maxInputCount);
				tvInputCount2.setText("已输入"+s.toString().length()+"个字");
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		cbAnonymous = (CheckBox) findViewById(R.id.cbAnonymous);
		gvImage = (NoScrollGridView) findViewById(R.id.gvImage);
		gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				curIndex = position;
				// Only empty slots react. Tapping a slot that already holds a photo does nothing.
				if (TextUtils.isEmpty(listData.get(position).get("localUrl"))) {
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						File file = new File(Constant.cachePath);
						if (!file.exists()) {
							file.mkdirs();
						}
						showCheckPicDialog();
					} else {
						AppConfig.alert("SD卡不可用");
					}
				}
			}
		});
		
		radgPay = (RadioGroup) findViewById(R.id.radgPay);
		radgPay.setOnCheckedChangeListener(this);
		
		tvInputCount = (TextView) findViewById(R.id.tvInputCount);
		tvInputCount2 = (TextView) findViewById(R.id.tvInputCount2);
		layTotalComment = (LinearLayout) findViewById(R.id.layTotalComment); 
	}

	/**
	 * 打开图片选择界面
	 */
	private void showCheckPicDialog() {
		Intent intent = new Intent(this, MultiImageSelectorActivity.class);
		// 是否显示照相
		intent.putExtra("show_camera", true);
		// Remaining capacity: with three photos added, the empty slot is at position 3, so 9 - 3 =
		// 6 more may be picked.
		int maxSelectCount = maxUpdateImgCount-curIndex;
		// 最多可选图片数
		intent.putExtra("max_select_count", maxSelectCount);
		// 选择模式
		intent.putExtra("select_count_mode", 1);
		startActivityForResult(intent, CONSULT_DOC_REQUEST_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			//图片选择
			if (requestCode == CONSULT_DOC_REQUEST_IMAGE) {
				// 获取返回的图片列表
				path = data.getStringArrayListExtra("select_result");
				// An empty selection starts nothing, and listData stays as it was.
				if (path.size() > 0) {
					getSelectImg(0);
				}
			}
		}
	}
	
	private void getSelectImg(int position){
		// The path is split at the last '/', for example "/sdcard/DCIM/a.jpg" becomes directory
		// "/sdcard/DCIM" and name "a.jpg", which is the form BitmapUtils takes.
		String temp = path.get(position);
		int index = temp.lastIndexOf("/");
		String path0 = temp.substring(0,index);
		String imgName = temp.substring(index+1);
		// path is cleared before the last image is scaled, so the upload handler sees null and
		// does not ask for a further index.
		if(position == path.size()-1){
			path = null;
		}
		scaleImage(imgName, path0, position);
	}

	/**
	 * uri转化成在sdcard中的真实路径
	 */
	public static String getRealFilePath(Context context, Uri uri) {
		// Null or "file" schemes give the URI path directly, "content" URIs are resolved through
		// the MediaStore DATA column of the first row, and any other scheme or an empty cursor
		// returns null.
		String data = null;
		if (uri != null) {
			String scheme = uri.getScheme();
			if (scheme == null) data = uri.getPath();
			else if (ContentResolver.SCHEME_FILE.equals(scheme)) data = uri.getPath();
			else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
				Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
						if (index > -1) data = cursor.getString(index);
					}
					cursor.close();
				}
			}
		}
		return data;
	}

	/**
	 * 改变图片的大小
	 */
	public void scaleImage(String imgName,String path,int position) {
		BitmapDrawable bmd = BitmapUtils.getCompressBitmapFromSDcard(OrderEvaluateActivity.this, imgName, path);
		try {
			// If the bitmap cannot be loaded, only an alert is shown: no upload starts, and so
			// this chain handles no later selected path.
			if (bmd != null) {
				setPicToView(bmd.getBitmap(),position);
			} else {
				AppConfig.alert("选择图片失败");
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	// 截取照片
	public void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a 1:1 image of 300x300 pixels, returned inside the
		// result intent, under CONSULT_DOC_CROP.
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

	// 将图片保存到本地并上传
	@SuppressLint("NewApi")
	private void setPicToView(Bitmap bitmap,int position) throws FileNotFoundException {
		if (bitmap != null) {
			// Every photo is written to the same file, scalefile.jpg. This holds only because
			// uploads run one after another: the next image is written only after the previous
			// upload's handler runs.
			String url = Constant.cachePath+"/"+curImgName+".jpg";
			File temp = new File(url);
			temp.delete();// 写不出时上传失败,而不是上传上一张图片
			try {
				FileOutputStream out = new FileOutputStream(temp);
				if(bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)){
					out.flush();
				}
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (temp != null) {
				Map<String, String> params = new HashMap<String, String>();
				Map<String, File> files = new HashMap<String, File>();
				files.put(temp.getName(), temp);
				String str = null;
				if(bitmap != null){
					str = BitmapUtils.Bitmap2String(bitmap);
				}
				// The target index is the trailing empty slot. For example, with two photos plus
				// the empty cell the size is 3, so index 2 receives this image.
				updateFile(params, files, listData.size()-1,str,position);
			}
		}
	}
	
	/**
	 * 上传文件
	 * @param params 参数集合
	 * @param files 要上传的文件
	 * @param imageIndex 图片在列表中的位置
	 * @param base64Str 图片的base64字符串
	 * @param position 当前处理的已选图片序号
	 */
	private void updateFile(final Map<String, String> params,
			final Map<String, File> files, int imageIndex, final String base64Str,final int position) {
		// The local preview appears at once, before the upload result is known.
		if(!TextUtils.isEmpty(base64Str)){
			listData.get(imageIndex).put("localUrl",base64Str);
			mAdapter.notifyDataSetChanged();
		}
		final int itemIndex = imageIndex;
		// The no-argument Handler binds to the looper of the calling thread. updateFile is reached
		// from onActivityResult or from this handler itself, so handleMessage runs on the main
		// thread, where listData and the adapter are changed.
		final Handler handler = new Handler() {
			@SuppressLint("NewApi")
			@SuppressWarnings("deprecation")
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Success stores the server's "path" and "thumb" values, which addComment later
				// sends.
				case 1:
					@SuppressWarnings("unchecked")
					Map<String, String> mapData = (Map<String, String>) msg.obj;
					Map<String, String> temp = listData.get(itemIndex);
					temp.put("localUrl", base64Str);
					temp.put("url", mapData.get("path"));
					temp.put("thumb_url", mapData.get("thumb"));
					break;
				// Code 2 means the server replied with a status other than "1", and code 3 means a
				// network or JSON error. The preview is kept, but url is set to "false" so
				// addComment leaves the photo out.
				case 2:
				case 3:
					AppConfig.alert("上传失败");
					Map<String, String> temp1 = listData.get(itemIndex);
					temp1.put("localUrl", base64Str);
					temp1.put("url", "false");
					temp1.put("thumb_url", "");
					break;
				}
				// 如果已上传的图片个数小于最大上传个数，添加默认图片(上传失败的图片也留着)，再处理其余已选图片
				if (listData.size() < maxUpdateImgCount) {
					// Slot count example: the list starts at 1 and grows by one per upload up to
					// 9. After the ninth photo the size is 9, so no empty slot is added and the
					// grid is full.
					Map<String, String> data = new HashMap<String, String>();
					data.put("localUrl", "");
					data.put("url", "");
					data.put("thumb_url", "");
					listData.add(data);
				}
				mAdapter.notifyDataSetChanged();
				
				if(path != null){
					getSelectImg(position+1);
				}
			}
		};
		// Network I/O runs off the main thread, and results come back only through handler
		// messages.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String url = "https://api.orderapp.example/tools/upload_ajax.ashx?action=image";
					String result = UpdateFileUtil.post(url, params, files);
					JSONObject jsonObject = new JSONObject(result);
					// Success requires the string "1" in "status"; then all five reply fields are
					// read, and a missing field makes getString throw, which ends as code 3.
					if (jsonObject.getString("status").equals("1")) {
						msg.what = 1;
						Map<String, String> map = new HashMap<String, String>();
						map.put("msg", jsonObject.getString("msg"));
						map.put("name", jsonObject.getString("name"));
						map.put("path", jsonObject.getString("path"));
						map.put("size", jsonObject.getString("size"));
						map.put("thumb", jsonObject.getString("thumb"));
						msg.obj = map;
					}else{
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
	 * 添加订单评价
	 */
	private void addComment() {
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("token",LocSession.userToken);
		paraMap.put("order_no",orderNo);
		// Ratings are cut to whole numbers, so 3.5 stars is sent as "3". The position bar is sent
		// as "skill" and the environment bar as "attitude".
		paraMap.put("level",(int) ratBarEvaluate.getRating()+"");
		paraMap.put("skill",(int) ratBarPosition.getRating()+"");
		paraMap.put("attitude",(int) ratBarEnviron.getRating()+"");
		paraMap.put("service",(int) ratBarService.getRating()+"");
		paraMap.put("remark",etEvaluate.getText().toString().trim());
		String img_url = "";
		String thumb_url = "";
		// Collects successful uploads only, skipping empty and "false" urls. Two uploads give
		// "u1,u2," before trimming; thumb_url is built in step, so both strings have the same
		// number of entries.
		for(int i=0;i<listData.size();i++){
			if(!TextUtils.isEmpty(listData.get(i).get("url")) && !listData.get(i).get("url").equals("false") ){
				img_url += listData.get(i).get("url")+",";
				thumb_url += listData.get(i).get("thumb_url")+",";
			}
		}
		if(!TextUtils.isEmpty(img_url)){
			// Removes the trailing comma. It runs only when something was collected, because
			// substring would fail on an empty string.
			img_url = img_url.substring(0, img_url.length()-1);
			thumb_url = thumb_url.substring(0, thumb_url.length()-1);	
		}
		paraMap.put("img_url",img_url);
		paraMap.put("thumb_url",thumb_url);
		// Sent as the text "true" or "false".
		paraMap.put("is_anonymous",cbAnonymous.isChecked()+"");
		
		HttpRequest httpRequest = new HttpRequest("https://api.orderapp.example/user/v1_1/service.asmx/order_comment",paraMap);
		httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener(){
			@Override
			protected void onPreGet() {
				// The progress dialog cannot be cancelled while the post is in flight.
				setEnableCancel(false);
				OrderEvaluateActivity.this.showProgressDialog();
			}
			
			@SuppressLint("UseSparseArrays")
			@Override
			protected void onPostGet(HttpResponse response, boolean readFromCache) {
				if(response!=null){
					String content = response.getResponseBody();
					try {
						JSONObject jsonObject = new JSONObject(content);
						// On success the user is shown the server message and sent back to
						// MainActivity, and CLEAR_TOP removes the activities above it, this one
						// included.
						if(jsonObject.getBoolean("success")){	
							AppConfig.alert(jsonObject.getString("msg"));
							Intent intentMain = new Intent(OrderEvaluateActivity.this,MainActivity.class);
							intentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intentMain);
						}else{
							AppConfig.alert(jsonObject.getString("msg"));
						}
					} catch (JSONException e) {
						AppConfig.alert(R.string.app_loading_fail);
					}
				}else{
					AppConfig.alert(R.string.app_loading_fail);
				}
				// Runs on every branch, so the dialog closes after success, failure or a parse
				// error.
				OrderEvaluateActivity.this.hideProgressDialog();
			}
		});
	
	}

	public void delRomateImg(String romateUrl,boolean delLocal) {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvNavBack:
			this.onBackPressed();
			break;
		case R.id.tvNavFinish:
			// Checks run in order, and the first failing one shows its alert and stops. All four
			// ratings must be above zero and the remark must not be blank.
			if(ratBarEvaluate.getRating() <=0){
				AppConfig.alert("请为满意度评分");
				return;
			}
			if(ratBarPosition.getRating() <=0){
				AppConfig.alert("请为位置评分");
				return;
			}
			if(ratBarService.getRating() <=0){
				AppConfig.alert("请为服务评分");
				return;
			}
			if(ratBarEnviron.getRating() <=0){
				AppConfig.alert("请为环境评分");
				return;
			}
			if(TextUtils.isEmpty(etEvaluate.getText().toString().trim())){
				AppConfig.alert("请填写评价");
				return;
			}
			addComment();
			break;
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The rating section is shown from the first choice in the radio group onward.
		if(layTotalComment.getVisibility()!=View.VISIBLE){
			layTotalComment.setVisibility(View.VISIBLE);
		}
		// Star count and rating are set to the same value, for example rad3 gives 3 of 3 stars,
		// which also passes the satisfaction check in onClick.
		switch (checkedId) {
		case R.id.rad1:
			ratBarEvaluate.setNumStars(1);
			ratBarEvaluate.setRating(1);
			break;
		case R.id.rad2:
			ratBarEvaluate.setNumStars(2);
			ratBarEvaluate.setRating(2);
			break;
		case R.id.rad3:
			ratBarEvaluate.setNumStars(3);
			ratBarEvaluate.setRating(3);
			break;
		case R.id.rad4:
			ratBarEvaluate.setNumStars(4);
			ratBarEvaluate.setRating(4);
			break;
		case R.id.rad5:
			ratBarEvaluate.setNumStars(5);
			ratBarEvaluate.setRating(5);
			break;
		}
	 
	}
}
