/*
 * Binds a list of Order entries to rows of adapter_order_list_item, reusing each row's child views
 * through a ViewHolder stored as the row's tag. Each bind first fills the texts and picture, then
 * sets listeners from two inputs. The order's edit flag shows a delete strip that reports back to
 * the hosting context. Its status string decides whether an action button appears and which screen
 * that button opens. Because rows are recycled, each branch resets the visibility and listeners
 * that the other branch sets, and the hosting Context must implement IOrderOperateListener.
 */
package com.zentafen.carsmile.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.activity.MyTicketDetailActivity;
import com.zentafen.carsmile.activity.OrderConfirmActivity;
import com.zentafen.carsmile.activity.OrderDetailActivity;
import com.zentafen.carsmile.activity.OrderEvaluateActivity;
import com.zentafen.carsmile.activity.OrderListActivity;
import com.zentafen.carsmile.activity.RefundDetailActivity;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.Constant;
import com.zentafen.carsmile.entity.Order;
import com.zentafen.carsmile.impl.IOrderOperateListener;
import com.zentafen.carsmile.util.ImageLoaderUtil;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

/**
 * 订单列表适配器
 */
public class OrderListAdapter extends BaseAdapter {
    private Context mContext = null;
    /**
     * Kept by reference, not copied; getCount, getItem and getView all index into it, so every
     * position passed in must be below its size.
     */
    private LinkedList<Order> mDataList = null;

	public OrderListAdapter(Context context, LinkedList<Order> orders) {
        mContext = context;
        mDataList = orders;
	}
	
	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Order getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids do not follow an order when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are inflated and looked up only for a new row; a recycled row brings its
        // holder back through getTag, and the code below overwrites every field it shows.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_order_list_item, null);
            holder.ivOrderType = (ImageView) convertView.findViewById(R.id.ivOrderType);
            holder.ivGoodsPic = (ImageView) convertView.findViewById(R.id.ivGoodsPic);
            holder.tvOrderState = (TextView) convertView.findViewById(R.id.tvOrderState);
            holder.tvGoodsName = (TextView) convertView.findViewById(R.id.tvGoodsName);
            holder.tvCount = (TextView) convertView.findViewById(R.id.tvCount);
            holder.tvTotalPrice = (TextView) convertView.findViewById(R.id.tvTotalPrice);
            holder.layDelOrder = (LinearLayout) convertView.findViewById(R.id.layDelOrder);
            holder.layOrderOP = (RelativeLayout) convertView.findViewById(R.id.layOrderOP);
            holder.btnOrderOP = (Button) convertView.findViewById(R.id.btnOrderOP);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Order order=mDataList.get(position);
        // The status drives the button text, the listener choice and which screen opens; equals is
        // called on it throughout, so it must be non-null.
        final String orderState=order.getStatus();
        
        //订单状态
        holder.tvOrderState.setText(order.getStatus_title());

        //商品名称
        holder.tvGoodsName.setText(order.getName());

        //商品数量
        holder.tvCount.setText("数量:"+ order.getCount());
        
        //商品总价
        holder.tvTotalPrice.setText("￥"+order.getGoods_amount());
        
        //操作按钮文本
        String btnText=order.getStatus_title();
        // The action button normally repeats the status title; only the awaiting-evaluation state
        // swaps in the review-for-red-packet prompt.
        if(orderState.equals(Constant.ORDER_STATE_EVALUTE_WAIT))
        	btnText="评价领红包"; 
        holder.btnOrderOP.setText(btnText);
        
        //商品图片
        ImageLoaderUtil.getInstance().displayImage(order.getImg_url(), 
                holder.ivGoodsPic, false);

        //编辑状态
        if (order.isEditState()) {
            //显示删除按钮
            holder.layDelOrder.setVisibility(View.VISIBLE);
            holder.layDelOrder.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
					// Orders awaiting use, refunding or returning are refused with an alert; any
					// other status asks the host to delete the row at this position, which
					// requires the context to implement IOrderOperateListener or the cast throws.
					if (orderState.equals(Constant.ORDER_STATE_USE_WAIT) || orderState.equals(Constant.ORDER_STATE_REFUNDING) || orderState.equals(Constant.ORDER_STATE_RETURNING))
						AppConfig.alert("该订单不能被删除");
					else
						((IOrderOperateListener) mContext).operateOrder(OrderListActivity.ORDER_OP_DELETE, position);
				}
			});
            //隐藏操作按钮，清理监听
            holder.layOrderOP.setVisibility(View.GONE);
            // In edit mode the row itself and the action button are made inert, clearing listeners
            // a recycled row may still carry from a non-edit bind.
            convertView.setOnClickListener(null);
            holder.btnOrderOP.setOnClickListener(null);
        }
        else {
            //隐藏删除按钮，清理监听
            holder.layDelOrder.setVisibility(View.GONE);
            // Cleared so that a recycled row last bound in edit mode can no longer trigger a
            // delete.
            holder.layDelOrder.setOnClickListener(null);
            //以下状态显示订单操作按钮
			if (orderState.equals(Constant.ORDER_STATE_PAY_WAIT) || orderState.equals(Constant.ORDER_STATE_USE_WAIT) || orderState.equals(Constant.ORDER_STATE_EVALUTE_WAIT) || orderState.equals(Constant.ORDER_STATE_REFUNDING) || orderState.equals(Constant.ORDER_STATE_RETURNING)) {
                // The button appears only for awaiting payment, awaiting use, awaiting evaluation,
                // refunding and returning; every other state takes the else branch that hides it
                // and drops its listener.
                holder.layOrderOP.setVisibility(View.VISIBLE);
                holder.btnOrderOP.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						//待付款
						if (orderState.equals(Constant.ORDER_STATE_PAY_WAIT)) {
							Intent intentOrderConfirm=new Intent(mContext, OrderConfirmActivity.class);
							intentOrderConfirm.putExtra("goodsName", order.getTitle());
	                        // The unit price is the total divided by the count, both parsed from
	                        // strings: amount "100" and count "3" give 33.333..., sent as "33.33".
	                        // Non-numeric strings make Float.valueOf throw.
	                        float unitPrice = Float.valueOf(order.getGoods_amount())/Float.valueOf(order.getCount());
	                        // Locale.US symbols keep the decimal separator a dot whatever the
	                        // device locale, so the receiving screen gets a consistent format.
	                        DecimalFormat df = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
	                        intentOrderConfirm.putExtra("sellPrice", df.format(unitPrice));
	        				intentOrderConfirm.putExtra("orderCount", order.getCount());
	        				intentOrderConfirm.putExtra("orderNo", order.getOrder_no());
	        				mContext.startActivity(intentOrderConfirm);
						}
						//待消费
						else if (orderState.equals(Constant.ORDER_STATE_USE_WAIT)) {
							Intent intentTicketDetail=new Intent(mContext, MyTicketDetailActivity.class);
							// The ticket fields travel as one HashMap, which is Serializable,
							// under the single extra orderInfo.
							Map<String, String> orderInfo=new HashMap<String, String>();
							orderInfo.put("validate_time", "");
							orderInfo.put("goods_title", order.getTitle());
							orderInfo.put("count", order.getCount());
							orderInfo.put("order_no", order.getOrder_no());
							intentTicketDetail.putExtra("orderInfo", (Serializable)orderInfo);
							mContext.startActivity(intentTicketDetail);
						}
						//待评价
						else if (orderState.equals(Constant.ORDER_STATE_EVALUTE_WAIT)) {
							Intent intentComment=new Intent(mContext, OrderEvaluateActivity.class);
							intentComment.putExtra("orderNo", order.getOrder_no());
							mContext.startActivity(intentComment);
						}
						//退款相关状态
						else if (orderState.equals(Constant.ORDER_STATE_REFUNDING)||orderState.equals(Constant.ORDER_STATE_REFUNDED)||orderState.equals(Constant.ORDER_STATE_RETURNING)||orderState.equals(Constant.ORDER_STATE_RETURNED)) {
							Intent intentRefundDetail=new Intent(mContext, RefundDetailActivity.class);
                            intentRefundDetail.putExtra("orderNo", order.getOrder_no());
							mContext.startActivity(intentRefundDetail);
						}
						
					}
				});
            }
            else {
                holder.layOrderOP.setVisibility(View.GONE);
                holder.btnOrderOP.setOnClickListener(null);
            }
            //订单项点击跳转到订单详情页
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
					// Outside edit mode a tap anywhere on the row opens the order detail screen
					// with the order number and the status captured at bind time.
					Intent intent = new Intent(mContext, OrderDetailActivity.class);
                    intent.putExtra("orderNo", order.getOrder_no());
                    intent.putExtra("orderState", orderState);
                    mContext.startActivity(intent);
                }
            });
        }
		return convertView;
	}
	
	/**
	 * 订单
	 */
	class ViewHolder {
		private ImageView ivOrderType;
        private ImageView ivGoodsPic;
        private TextView tvOrderState;
		private TextView tvGoodsName;
		private TextView tvCount;
		private TextView tvTotalPrice;
        private LinearLayout layDelOrder;
        private RelativeLayout layOrderOP;
        private Button btnOrderOP;
	}
}
