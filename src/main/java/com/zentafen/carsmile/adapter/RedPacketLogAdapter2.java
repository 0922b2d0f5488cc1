/*
 * Supplies rows for a red-packet receipt list shown in a SlideMenuListView, where each row has a
 * drag handle that acts as its delete control. Tapping the handle slides the open menu back, then
 * passes the row's position to the TopListener set through setTopListener. Each row shows the
 * date, name and picture, and either the amount or an unopened prompt depending on status.
 */
package com.zentafen.carsmile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.entity.RedPacket;
import com.zentafen.carsmile.util.ImageLoaderUtil;
import com.yobn.baselib.util.DensityUtil;
import com.yobn.baselib.view.pullrefresh.SlideMenuListView;

import java.util.List;

/**
 * 领取记录
 */
public class RedPacketLogAdapter2 extends ArrayAdapter<RedPacket>{

	private Context mContext = null;
	private List<RedPacket> mDataList = null;
	private TopListener mListener = null;

	public RedPacketLogAdapter2(Context context, List<RedPacket> redPackets) {
		// getView is overridden below, so the layout and text-view id given to ArrayAdapter are
		// not used for drawing rows; getCount and getItem also read mDataList, the same list
		// passed here.
		super(context, R.layout.red_packet_list_item, R.id.artist_name_textview,
				redPackets);
		this.mContext = context;
		this.mDataList = redPackets;
	}

	public void setTopListener(TopListener listener){
		mListener = listener;
	}
	
	@Override
	public int getCount() {
		// A null list yields zero rows, and getItem then returns null instead of throwing.
		if (mDataList != null) {
			return mDataList.size();
		} else {
			return 0;
		}
	}

	@Override
	public RedPacket getItem(int position) {
		if (mDataList != null) {
			return mDataList.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.red_packet_list_item, null);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			holder.tvGoodsName = (TextView) convertView
					.findViewById(R.id.tvGoodsName);
			holder.tvGoodsPrice = (TextView) convertView
					.findViewById(R.id.tvGoodsPrice);
			holder.ivGoodsPic = (ImageView) convertView
					.findViewById(R.id.ivGoodsPic);
			holder.mDragView = convertView.findViewById(R.id.drag_handle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A negative right padding of 100 dp extends the row content past its right edge, out of
		// view, and is set on each bind so recycled rows keep it.
		convertView.setPadding(0, 0, -DensityUtil.dip2px(mContext, 100), 0);

		//供删除按钮点击时收回滑动菜单
		final ViewGroup parentView = parent;
		// The position is stored on the handle at every bind, so a recycled row reports its
		// current index, not the one it had when first created.
		holder.mDragView.setTag(position);
		holder.mDragView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Only a SlideMenuListView parent is asked to slide back; the delete callback
				// still fires for other parents, and is skipped when no listener has been set.
				if (parentView != null && parentView instanceof SlideMenuListView) {
					((SlideMenuListView)parentView).slideBack();
				}
				int index = (Integer)v.getTag();									
				if(mListener != null){
					mListener.del(index);
				}
			}
			
		});
		
		RedPacket redPacket = mDataList.get(position);
		holder.tvDate.setText(redPacket.getAdd_time());
		holder.tvGoodsName.setText(redPacket.getName());
		// Status "1" hides the amount behind a prompt to open the packet; any other status shows
		// the price with 元 appended. getStatus must be non-null here.
		if (redPacket.getStatus().equals("1") )// 未拆
			holder.tvGoodsPrice.setText("快拆红包吧!");
		else
			holder.tvGoodsPrice.setText(redPacket.getPrice() + "元");

		// 商品图片
		ImageLoaderUtil.getInstance().displayImage(redPacket.getImg_url(),
				holder.ivGoodsPic, true);
		return convertView;
	}

	class ViewHolder {
		TextView tvGoodsName;
		TextView tvDate;
		TextView tvGoodsPrice;
		ImageView ivGoodsPic;
		View mDragView;
	}
	
	public interface TopListener{
		public void del(int index);
	}
}
