/*
 * Holds a store's extended detail: albums, recommended goods and their names, past goods with a
 * count, comments and nearby goods, filled by Gson from JSON keys that match the field names.
 * getInfo parses one JSONObject by passing its text to Gson, and getInfoList applies getInfo to
 * each array element. The getters and setters only expose the fields.
 */
package com.zentafen.carsmile.entity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 门店详情-扩展项目
 */
public class StoreExtend {
	
	private List<StoreAlbums> albums;
	private String recommend_goods_names;
	private List<Goods> recommends;
	/**
	 * Kept as a String; Gson reads a JSON number under this key as its text, e.g. 12 becomes "12".
	 */
	private String  past_goods_count;
	private List<Goods> past_goods;
	private List<Comment> comments;
	/**
	 * Gson matches the JSON key nearby_goods to this field name, not to the getNearbyGoods
	 * accessor names.
	 */
	private List<Goods> nearby_goods;
	
	
	
	public List<StoreAlbums> getAlbums() {
		return albums;
	}
	public void setAlbums(List<StoreAlbums> albums) {
		this.albums = albums;
	}
	public String getRecommend_goods_names() {
		return recommend_goods_names;
	}
	public void setRecommend_goods_names(String recommend_goods_names) {
		this.recommend_goods_names = recommend_goods_names;
	}
	public List<Goods> getRecommends() {
		return recommends;
	}
	public void setRecommends(List<Goods> recommends) {
		this.recommends = recommends;
	}
	public String getPast_goods_count() {
		return past_goods_count;
	}
	public void setPast_goods_count(String past_goods_count) {
		this.past_goods_count = past_goods_count;
	}
	public List<Goods> getPast_goods() {
		return past_goods;
	}
	public void setPast_goods(List<Goods> past_goods) {
		this.past_goods = past_goods;
	}
	public List<Comment> getComments() {
		return comments;
	}
	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}
	public List<Goods> getNearbyGoods() {
		return nearby_goods;
	}
	public void setNearbyGoods(List<Goods> nearby_goods) {
		this.nearby_goods = nearby_goods;
	}
	public static StoreExtend getInfo(JSONObject jsonObject) {
		// The JSONObject's text goes through Gson; absent keys stay null, and Gson parse errors
		// propagate to the caller.
		return new Gson().fromJson(jsonObject.toString(), StoreExtend.class);
	}
	/**
	 * 通过JSONArray解析多个同级实例
	 * @param jsonArray
	 */
	public static ArrayList<StoreExtend> getInfoList(JSONArray jsonArray) {
		ArrayList<StoreExtend> infoList = new ArrayList<StoreExtend>();
		int count = jsonArray.length();
		for (int i= 0; i < count; ++i) {
			// This placeholder is replaced by getInfo's result. An element that is not a JSON
			// object raises JSONException, which is printed, and the element is skipped, so the
			// list may be shorter than the array.
			StoreExtend info = new StoreExtend();
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				info= getInfo(jsonObject);
				infoList.add(info);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return infoList;
	}
	
	
	
}
