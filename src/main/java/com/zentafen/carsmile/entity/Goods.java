/*
 * Holds one goods item, parsed with Gson from a single JSON object by getInfo or from an array by
 * getInfoList; JSON keys must match the field names. Other goods from the same shop arrive as a
 * nested list of this same type. The transient extend part is skipped by both Gson and Java
 * serialization, so it is null after either until setExtend is called. Only name, faved and extend
 * can be changed after parsing.
 */
package com.zentafen.carsmile.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品(团购套餐)
 */
public class Goods implements Serializable {

	/**
	 * Fixing the UID keeps serialized instances readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String title;
	private String img_url;
	private String sell_price;
	private String market_price;
	private String sell_count;
	/** 评分(数字) */
	private String score;
	private String comment_count;
	private String area_name;
	private String address;
	private String distance;
	private String district;
	private String anytime_refund;
	private String expire_refund;
	private String appointment;
	/** 限购标识: 空或False可购买 */
	private String limited;
	private String limited_icon;
	private String service;
	private String mobile;
	private String phone;
	/** 是否已收藏: True/False */
	private String faved;
	private String longitude;
	private String latitude;
	private String recommend_times;
	/** 同店的其他套餐 */
	private List<Goods> goods = new ArrayList<Goods>();
	/** 详情的扩展部分,由调用方设置(不参与解析和序列化) */
	private transient GoodsExtend extend;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getTitle() {
		return title;
	}
	public String getImg_url() {
		return img_url;
	}
	public String getSell_price() {
		return sell_price;
	}
	public String getMarket_price() {
		return market_price;
	}
	public String getSell_count() {
		return sell_count;
	}
	public String getScore() {
		return score;
	}
	public String getComment_count() {
		return comment_count;
	}
	public String getArea_name() {
		return area_name;
	}
	public String getAddress() {
		return address;
	}
	public String getDistance() {
		return distance;
	}
	public String getDistrict() {
		return district;
	}
	public String getAnytime_refund() {
		return anytime_refund;
	}
	public String getExpire_refund() {
		return expire_refund;
	}
	public String getAppointment() {
		return appointment;
	}
	public String getLimited() {
		return limited;
	}
	public String getLimited_icon() {
		return limited_icon;
	}
	public String getService() {
		return service;
	}
	public String getMobile() {
		return mobile;
	}
	public String getPhone() {
		return phone;
	}
	public String getFaved() {
		return faved;
	}
	public String getLongitude() {
		return longitude;
	}
	public String getLatitude() {
		return latitude;
	}
	public String getRecommend_times() {
		return recommend_times;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setFaved(String faved) {
		this.faved = faved;
	}
	public List<Goods> getGoods() {
		// Replacing null with an empty list lets callers iterate without checking. The list
		// returned is the field itself, so changes made through it change this Goods.
		if (goods == null) {
			goods = new ArrayList<Goods>();
		}
		return goods;
	}
	public GoodsExtend getExtend() {
		return extend;
	}
	public void setExtend(GoodsExtend extend) {
		this.extend = extend;
	}

	/**
	 * 解析单个实例(JSON键名与字段名一致)
	 */
	public static Goods getInfo(JSONObject jsonObject) {
		// Gson writes JSON numbers and booleans into String fields as their text; for example, a
		// score of 4.5 becomes "4.5".
		return new Gson().fromJson(jsonObject.toString(), Goods.class);
	}

	/**
	 * 通过JSONArray解析多个同级实例
	 */
	public static List<Goods> getInfoList(JSONArray jsonArray) {
		// Each array element becomes one Goods, including its nested goods list; an empty array
		// gives an empty list.
		return new Gson().fromJson(jsonArray.toString(), new TypeToken<List<Goods>>() {}.getType());
	}
}
