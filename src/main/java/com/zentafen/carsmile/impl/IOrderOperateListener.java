package com.zentafen.carsmile.impl;

/**
 * 订单操作(付款、退款、评价等)回调
 */
public interface IOrderOperateListener {

	/**
	 * @param action 操作类型, OrderListActivity.ORDER_OP_*
	 * @param position 订单在列表中的位置
	 */
	void operateOrder(int action, int position);
}
