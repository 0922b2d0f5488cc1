/*
 * Describes one red packet, parsed by Gson either singly from a JSON object or as a list from an
 * array, with JSON keys matching the field names. Every field, including status, price, type and
 * the coordinates, stays a string, so codes such as status "1" are text. A key missing from the
 * JSON leaves its field null. No setters exist, so an instance cannot change after parsing.
 */
package com.zentafen.carsmile.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 红包
 */
public class RedPacket {

	private String id;
	/** 1 = 未拆开 */
	private String status;
	private String greetings;
	private String price;
	private String name;
	private String img_url;
	private String add_time;
	private String advert_img_url;
	/** 1 = 存入余额,其他存入笑基金 */
	private String type;
	private String address;
	private String mobile;
	private String phone;
	private String latitude;
	private String longitude;

	public String getId() {
		return id;
	}
	public String getStatus() {
		return status;
	}
	public String getGreetings() {
		return greetings;
	}
	public String getPrice() {
		return price;
	}
	public String getName() {
		return name;
	}
	public String getImg_url() {
		return img_url;
	}
	public String getAdd_time() {
		return add_time;
	}
	public String getAdvert_img_url() {
		return advert_img_url;
	}
	public String getType() {
		return type;
	}
	public String getAddress() {
		return address;
	}
	public String getMobile() {
		return mobile;
	}
	public String getPhone() {
		return phone;
	}
	public String getLatitude() {
		return latitude;
	}
	public String getLongitude() {
		return longitude;
	}

	/**
	 * 解析单个实例(JSON键名与字段名一致)
	 */
	public static RedPacket getInfo(JSONObject jsonObject) {
		// The JSONObject is converted back to text so Gson can read it. A key set to JSON null and
		// a missing key both leave the field null.
		return new Gson().fromJson(jsonObject.toString(), RedPacket.class);
	}

	/**
	 * 通过JSONArray解析多个同级实例
	 */
	public static List<RedPacket> getInfoList(JSONArray jsonArray) {
		// Each array element becomes one RedPacket; an empty array gives an empty list.
		return new Gson().fromJson(jsonArray.toString(), new TypeToken<List<RedPacket>>() {}.getType());
	}
}
