/*
 * Holds one store and its goods, parsed by Gson from a JSON object or array whose keys match the
 * field names. Each goods entry is parsed into a full Goods. The goods list is reachable both as a
 * public field and through getGoods. expand and extend are transient, so Gson ignores them: expand
 * starts false and extend stays null until setExtend is called.
 */
package com.zentafen.carsmile.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 门店
 */
public class Store {

	private String id;
	private String name;
	private String img_url;
	private String address;
	private String area_name;
	private String district;
	private String district_name;
	private String distance;
	private String score;
	private String comment_count;
	private String mobile;
	private String phone;
	private String service;
	/** 是否已收藏: True/False */
	private String faved;
	private String longitude;
	private String latitude;
	/** 门店的商品,适配器直接读取 */
	public List<Goods> goods = new ArrayList<Goods>();
	/** 列表中是否展开全部商品 */
	private transient boolean expand;
	/** 详情的扩展部分,由调用方设置 */
	private transient StoreExtend extend;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getImg_url() {
		return img_url;
	}
	public String getAddress() {
		return address;
	}
	public String getArea_name() {
		return area_name;
	}
	public String getDistrict() {
		return district;
	}
	public String getDistrict_name() {
		return district_name;
	}
	public String getDistance() {
		return distance;
	}
	public String getScore() {
		return score;
	}
	public String getComment_count() {
		return comment_count;
	}
	public String getMobile() {
		return mobile;
	}
	public String getPhone() {
		return phone;
	}
	public String getService() {
		return service;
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
	public List<Goods> getGoods() {
		// A JSON "goods": null leaves the field null. This call replaces it once with an empty
		// list, and later direct reads of the public field then see that list too.
		if (goods == null) {
			goods = new ArrayList<Goods>();
		}
		return goods;
	}
	public boolean isExpand() {
		return expand;
	}
	public void setExpand(boolean expand) {
		this.expand = expand;
	}
	public StoreExtend getExtend() {
		return extend;
	}
	public void setExtend(StoreExtend extend) {
		this.extend = extend;
	}

	/**
	 * 解析单个实例(JSON键名与字段名一致)
	 */
	public static Store getInfo(JSONObject jsonObject) {
		// Numeric values such as distance or score arrive in the string fields as their text.
		return new Gson().fromJson(jsonObject.toString(), Store.class);
	}

	/**
	 * 通过JSONArray解析多个同级实例
	 */
	public static List<Store> getInfoList(JSONArray jsonArray) {
		// Each array element becomes one Store, with its goods parsed into nested Goods objects.
		return new Gson().fromJson(jsonArray.toString(), new TypeToken<List<Store>>() {}.getType());
	}
}
