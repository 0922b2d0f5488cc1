/*
 * Shows a two-level category picker. It fetches categories over HTTP and flattens the JSON into a
 * list of parent rows plus a map of child lists keyed by row index. Each parent row is drawn with
 * a grid of its children, built by a fresh inner adapter that trims long child lists to eight
 * cells until the row's expand flag is set. Tapping an enabled child opens the shop list screen
 * with its id, a display name and the selected area. Both adapters read the activity's two shared
 * collections, which must stay index-aligned.
 */
package com.zentafen.carsmile.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.common.BaseActivity;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.LocSession;
import com.zentafen.carsmile.util.ImageLoaderUtil;
import com.yobn.baselib.entity.HttpRequest;
import com.yobn.baselib.entity.HttpResponse;
import com.yobn.baselib.service.HttpCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreTypeActivity extends BaseActivity implements OnClickListener{
	private TextView tvNavBack;
	private ListView lvAllType;
	private Myadapter mAdapter;
	private HttpCache httpCache = new HttpCache(AppConfig.context);
	/**
	 * Parent rows in display order; each map holds name, img_url and isExpand as strings, and
	 * server rows also hold id and is_enable.
	 */
	private List<Map<String, String>> parCategorys;
	/**
	 * Child lists keyed by the parent's index in parCategorys; both collections are rebuilt
	 * together on each successful load, and getView expects an entry for every parent index.
	 */
	private Map<Integer, List<Map<String, String>>> chlCategorys;
	//加载组件
	private LinearLayout mLoadlingLinearLayout;
	private ProgressBar mLoadlingProgressBar;
	private TextView mLoadingTextView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_type);
		findViewById(R.id.ilayNav).setBackgroundResource(R.color.white);
		tvNavBack = (TextView) findViewById(R.id.tvNavBack);
		tvNavBack.setText("更多分类");
		tvNavBack.setTextColor(getResources().getColor(R.color.titleFont4White));
		Drawable leftDrawable = getResources().getDrawable(R.drawable.iv_back_black);
		if (leftDrawable != null)
		{
			// setCompoundDrawables draws nothing until bounds are set, so the drawable's minimum
			// size is used as its bounds.
			leftDrawable.setBounds(0, 0,leftDrawable.getMinimumWidth(),leftDrawable.getMinimumHeight());
			tvNavBack.setCompoundDrawables(leftDrawable,null,null,null);
		}
		tvNavBack.setOnClickListener(this);
		findViewById(R.id.vNavDivider).setVisibility(View.VISIBLE);
		lvAllType = (ListView) findViewById(R.id.lvAllType);
		//加载组件初始化
		mLoadlingLinearLayout = (LinearLayout) findViewById(R.id.app_loading);
		mLoadlingProgressBar = (ProgressBar) findViewById(R.id.app_loading_pbar);
		mLoadingTextView = (TextView) findViewById(R.id.app_loading_tip);
		//加载分类列表并设置Adapter
		loadData();

	}
	/**
	 * The listener callbacks touch the loading views, so onCreate binds them before calling this.
	 */
	private void loadData(){
		//加载分类数据
		HttpRequest httpRequest = new HttpRequest("http://api.backend.example/user/v1_1/service.asmx/categorys");
		httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {

			@Override
			protected void onPreGet() {
				// The loading panel is shown before the request and stays visible on failure so
				// its tip text can carry the error.
				mLoadlingLinearLayout.setVisibility(View.VISIBLE);
				mLoadlingProgressBar.setVisibility(View.VISIBLE);
				mLoadingTextView.setText(R.string.app_loading);	
			}

			@Override
			protected void onPostGet(HttpResponse result, boolean isInCache) {
				// Hidden on every outcome; only the success path also hides the whole panel.
				mLoadlingProgressBar.setVisibility(View.GONE);
				if (result != null) {
					String text = result.getResponseBody();
					try {
						JSONObject actObj = new JSONObject(text);
						// getBoolean throws JSONException when the key is missing, which lands in
						// the same catch as a parse error.
						boolean success = actObj.getBoolean("success");
						if (success) {
							JSONObject obj = actObj.getJSONObject("result");
							// 大类集合
							parCategorys = new ArrayList<Map<String,String>>();
							// 分类集合，key为对应大类在parCategorys中的下标
							chlCategorys = new HashMap<Integer, List<Map<String,String>>>();
						
							// 处理大类数据(热门)
							Map<String, String> topCategory = new HashMap<String, String>();
							topCategory.put("name", "热门");
							topCategory.put("img_url", "");
							// The map holds only strings, so the expand flag is stored as
							// "false"/"true" and compared as text in getView.
							topCategory.put("isExpand", "false");	
							//"热门"集合
							JSONArray hotJSONArray = obj.getJSONArray("hot");
							List<Map<String, String>> hotChildren = new ArrayList<Map<String,String>>();
							//处理子数据(热门下的分类)
							for(int i=0;i<hotJSONArray.length();i++)
							{
								JSONObject item = hotJSONArray.getJSONObject(i);
								Map<String, String> childMap = new HashMap<String, String>();
								childMap.put("id", item.getString("id"));
								childMap.put("is_enable", item.getString("is_enable"));
								childMap.put("title", item.getString("title"));
								hotChildren.add(childMap);
							}
							// The hot row is added only when it has children, so it takes index 0
							// only then; otherwise the first entry of "all" takes index 0.
							if(hotJSONArray.length() > 0)
							{
								parCategorys.add(topCategory);
								chlCategorys.put(0, hotChildren);
							}
								
							//处理所有业务
							JSONArray jsonArray = obj.getJSONArray("all");
							for(int ii=0;ii<jsonArray.length();ii++)
							{
								JSONObject scobj = jsonArray.getJSONObject(ii);
								Map<String, String> sMap = new HashMap<String, String>();
								sMap.put("id", scobj.getString("id"));
								sMap.put("name", scobj.getString("name"));
								sMap.put("img_url", scobj.getString("img_url"));
								sMap.put("is_enable", scobj.getString("is_enable"));
								sMap.put("isExpand", "false");
								//大类中所有子分类集合
								JSONArray typenameArray = scobj.getJSONArray("children");
								List<Map<String, String>> children = new ArrayList<Map<String,String>>();
								for(int j=0;j<typenameArray.length();j++)
								{
									JSONObject tyobj = typenameArray.getJSONObject(j);
									Map<String, String> tempMap = new HashMap<String, String>();
									tempMap.put("id", tyobj.getString("id"));
									tempMap.put("is_enable", tyobj.getString("is_enable"));
									tempMap.put("title", tyobj.getString("name"));
									children.add(tempMap);
								}
								parCategorys.add(sMap);
								// Keying by the index just filled keeps both collections aligned
								// whether or not the hot row was added; with the hot row present,
								// the first "all" entry gets key 1.
								chlCategorys.put(parCategorys.size()-1, children);
							}
							// The adapter is created only after both collections are complete,
							// since getCount reads parCategorys directly.
							mAdapter = new Myadapter();
							lvAllType.setAdapter(mAdapter);
							
							mLoadlingLinearLayout.setVisibility(View.GONE);
							
						} else {
							// Shows the server's msg in the tip; a missing msg throws and falls to
							// the generic failure text.
							mLoadingTextView.setText(actObj.getString("msg"));
						}
					}
					catch (JSONException ex) {
						mLoadingTextView.setText(R.string.app_loading_fail);
					}
				} else {
					mLoadingTextView.setText(R.string.app_loading_fail);
				}
				
			}
			
		});
		
	}
	
	 /**
	  * Outer list adapter: one row per parent category, each carrying its own grid of children.
	  */
	 class Myadapter extends BaseAdapter{

		@Override
		public int getCount() {
			return parCategorys.size();
		}

		@Override
		public Object getItem(int position) {
			return parCategorys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder = null;
			if(convertView == null)
			{
				viewholder = new ViewHolder();
				convertView = LayoutInflater.from(MoreTypeActivity.this).inflate(R.layout.activity_more_type_item, null);
				viewholder.tvTitle = (TextView) convertView.findViewById(R.id.tvTypeName);
				viewholder.ivPic = (ImageView) convertView.findViewById(R.id.ivIcon);
				viewholder.gvtypeName = (GridView) convertView.findViewById(R.id.gvtypeName);
				convertView.setTag(viewholder);
			}else{
				viewholder = (ViewHolder) convertView.getTag();

			}
			Map<String, String>  currentTyInfo = parCategorys.get(position);
			viewholder.tvTitle.setText(currentTyInfo.get("name"));
			// Rows with an empty img_url get the local hot icon; the hot row always has an empty
			// url.
			if(TextUtils.isEmpty(currentTyInfo.get("img_url")))
			{
				viewholder.ivPic.setImageResource(R.drawable.iconfont_hot);
			}
			else
			{
				ImageLoaderUtil.getInstance().displayImage(currentTyInfo.get("img_url"), viewholder.ivPic, false);
			}
			
			// Must not be null: loadData puts a child list for every parent index.
			List<Map<String, String>> tyInfo = chlCategorys.get(position);
			List<Map<String, String>> cur_tyinfo = new ArrayList<Map<String,String>>();
			int showCount = 8;
			// Collapsed rows with more than eight children show the first eight; for example 10
			// children collapsed gives 8 cells. Otherwise all children are shown and padded with
			// nulls to a multiple of four: 10 expanded gives 12 cells, and 5 children give 8.
			if(tyInfo.size() > showCount && currentTyInfo.get("isExpand").equals("false"))
			{
				for(int j=0;j<showCount;j++)
				{
					cur_tyinfo.add(tyInfo.get(j));
				}
			}else
			{
				cur_tyinfo.addAll(tyInfo);
				if(cur_tyinfo.size() % 4 != 0)
				{
					int addCount = 4 - cur_tyinfo.size() % 4;
					//补充空项，使总数为4的倍数
					for(int i =0;i<addCount;i++)
					{
						cur_tyinfo.add(null);
					}
				}
			}
			//实例化适配器
			MyAdapter2 myAdapter2 = new MyAdapter2(cur_tyinfo,position);
			//将适配器添加到gridview中
			viewholder.gvtypeName.setAdapter(myAdapter2);
			
			return convertView;
		}

		
		 // 缓存item中的控件
		 class ViewHolder {
		 
		  private TextView tvTitle;
		  private ImageView ivPic;
		  private GridView gvtypeName;
		  
		 }

		 
	}
	/**
	 * Grid adapter for one parent's children; entries may be null padding cells.
	 */
	class MyAdapter2 extends BaseAdapter
	{
		private List<Map<String, String>> itemList;
		/**
		 * Index into parCategorys and chlCategorys, set by the constructor.
		 */
		private int cur_parent_posion = -1;
		
		public MyAdapter2(List<Map<String, String>> cur_tyinfo,int position)
		{
			itemList = cur_tyinfo;
			cur_parent_posion = position;
		}
		@Override
		public int getCount() {
			return itemList.size();
		}
		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MoreTypeActivity.this).inflate(R.layout.activity_more_type_item_item, null);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTypeName);
				holder.ivMore = (ImageView) convertView.findViewById(R.id.ivMore);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			final Map<String, String> info = itemList.get(position);
			// The last cell becomes a "more" cell only when the list was trimmed, that is shorter
			// than the full child list. With 10 children collapsed, 8 < 10 and position 7 turns
			// into it. Padded lists can be longer than the full list (5 children give 8 cells), so
			// they never do.
			if(itemList.size() < chlCategorys.get(cur_parent_posion).size() && position == itemList.size()-1)
			{
				holder.ivMore.setVisibility(View.VISIBLE);
				convertView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The flag lives in the parent map, so later rebinds of that row take the
						// show-all branch; invalidating the outer adapter rebuilds every row and
						// grid.
						parCategorys.get(cur_parent_posion).put("isExpand", "true");
						mAdapter.notifyDataSetInvalidated();
					}
				});
			}else
			{
				// Padded null cells are cleared of a reused cell's title, more icon and click listener,
				// so they stay blank.
				if(info != null)
				{
					holder.tvTitle.setText(info.get("title"));
					holder.ivMore.setVisibility(View.GONE);
					convertView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(info != null)
							{
								// is_enable is compared as the text "true"; other values show a
								// coming-soon alert instead of navigating.
								if(info.get("is_enable").equals("true"))
								{
									Intent shopListIntent = new Intent(MoreTypeActivity.this,
											ShopWithGoodsActivity.class);
									shopListIntent.putExtra("typeId",info.get("id"));
									// A child titled "全部" passes its parent's name as typeName
									// instead of its own title.
									if(info.get("title").equals("全部"))
									{
										shopListIntent.putExtra("typeName",parCategorys.get(cur_parent_posion).get("name"));
									}else
									{
										shopListIntent.putExtra("typeName", info.get("title"));
									}
									// LocSession.AreaSelect is a shared static; when it is empty,
									// the default area label "全城" is sent.
									if(TextUtils.isEmpty(LocSession.AreaSelect))
									{
										shopListIntent.putExtra("selCity","全城");	
									}
									else
									{
										shopListIntent.putExtra("selCity",LocSession.AreaSelect);	
									}
									startActivity(shopListIntent);
								}else
								{
									AppConfig.alert("敬请期待");
								}
								
							}
							
						}
					});
				}else
				{
					holder.tvTitle.setText("");
					holder.ivMore.setVisibility(View.GONE);
					convertView.setOnClickListener(null);
				}
				
			}
		
			
			return convertView;
		}
		
		 // 缓存item中的控件
		 class ViewHolder {
		 
		  private TextView tvTitle;
		  private ImageView ivMore;
		  
		}

		
	}
	@Override
	public void onClick(View v) {
		// Only the back label registers this listener, so other ids fall to the empty default.
		switch (v.getId()) {
		case R.id.tvNavBack:
			onBackPressed();
			break;

		default:
			break;
		}
	}
	
	 

}
