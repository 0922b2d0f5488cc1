package com.zentafen.carsmile.impl;

/**
 * 订单页面与订单列表Fragment之间互通编辑状态和数据条数
 */
public interface IFragmentDataListener {

	/**
	 * 切换编辑状态
	 */
	void changeEditState(boolean isEdit);

	/**
	 * 通知列表数据条数
	 */
	void getDataSize(int size);
}
