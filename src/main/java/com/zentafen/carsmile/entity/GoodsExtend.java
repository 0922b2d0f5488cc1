/*
 * Holds a goods item's extended detail: albums, notes_to_buy, notice, combo, detail_url, comments
 * and nearby_goods, filled by Gson from JSON whose keys match these field names. getInfo parses
 * one JSONObject by handing its text to Gson, and getInfoList applies getInfo to each element of a
 * JSONArray. The getters and setters only expose the fields.
 */
package com.zentafen.carsmile.entity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情-扩展项目
 */
public class GoodsExtend {
	
	private List<StoreAlbums> albums;
	/**
	 * Gson fills this nested object by GoodsNotes' own field names.
	 */
	private GoodsNotes notes_to_buy;
	private String notice;
	private String combo;
	private String detail_url;
	private List<Comment> comments;
	private List<Goods> nearby_goods;
	
	public List<StoreAlbums> getAlbums() {
		return albums;
	}
	public void setAlbums(List<StoreAlbums> albums) {
		this.albums = albums;
	}
	
	public GoodsNotes getNotes_to_buy() {
		return notes_to_buy;
	}
	public void setNotes_to_buy(GoodsNotes notes_to_buy) {
		this.notes_to_buy = notes_to_buy;
	}
	public String getNotice() {
		return notice;
	}
	public void setNotice(String notice) {
		this.notice = notice;
	}
	public String getCombo() {
		return combo;
	}
	public void setCombo(String combo) {
		this.combo = combo;
	}
	public String getDetail_url() {
		return detail_url;
	}
	public void setDetail_url(String detail_url) {
		this.detail_url = detail_url;
	}
	public List<Comment> getComments() {
		return comments;
	}
	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}
	public List<Goods> getNearby_goods() {
		return nearby_goods;
	}
	public void setNearby_goods(List<Goods> nearby_goods) {
		this.nearby_goods = nearby_goods;
	}
	
	
	
	
	public static GoodsExtend getInfo(JSONObject jsonObject) {
		// The JSONObject is turned back into text for Gson; keys missing from the JSON leave their
		// fields null, and Gson parse errors are not caught here.
		return new Gson().fromJson(jsonObject.toString(), GoodsExtend.class);
	}
	/**
	 * 通过JSONArray解析多个同级实例
	 * @param jsonArray
	 */
	public static ArrayList<GoodsExtend> getInfoList(JSONArray jsonArray) {
		ArrayList<GoodsExtend> infoList = new ArrayList<GoodsExtend>();
		int count = jsonArray.length();
		for (int i= 0; i < count; ++i) {
			// This new instance is replaced by getInfo's result. An element that is not a JSON
			// object throws JSONException, which is printed, and that element is skipped, so the
			// result can be shorter than the array.
			GoodsExtend info = new GoodsExtend();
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
