/*
 * Holds one order, parsed by Gson from a JSON array whose keys match the field names. Every parsed
 * field is a read-only string. editState is screen state only: Gson skips it because it is
 * transient, so each parsed order starts out of edit mode until setEditState changes it.
 */
package com.zentafen.carsmile.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;

/**
 * 订单
 */
public class Order {

	private String order_no;
	private String status;
	private String status_title;
	private String name;
	private String title;
	/** 数量(数字字符串) */
	private String count;
	/** 总价(数字字符串) */
	private String goods_amount;
	private String img_url;
	/** 列表是否处于编辑(删除)状态 */
	private transient boolean editState;

	public String getOrder_no() {
		return order_no;
	}
	public String getStatus() {
		return status;
	}
	public String getStatus_title() {
		return status_title;
	}
	public String getName() {
		return name;
	}
	public String getTitle() {
		return title;
	}
	public String getCount() {
		return count;
	}
	public String getGoods_amount() {
		return goods_amount;
	}
	public String getImg_url() {
		return img_url;
	}
	public boolean isEditState() {
		return editState;
	}
	public void setEditState(boolean editState) {
		this.editState = editState;
	}

	/**
	 * 通过JSONArray解析多个同级实例
	 */
	public static List<Order> getInfoList(JSONArray jsonArray) {
		// A numeric JSON value arrives as its text in the string fields; for example, a count of 3
		// becomes "3".
		return new Gson().fromJson(jsonArray.toString(), new TypeToken<List<Order>>() {}.getType());
	}
}
