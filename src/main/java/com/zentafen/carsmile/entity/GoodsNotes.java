/*
 * Holds a goods item's purchase notes as six string fields named like the JSON keys, such as
 * use_rule and expiry_date. getInfo lets Gson fill one instance from a JSONObject's text, and
 * getInfoList does the same for each element of a JSONArray. Missing keys leave their fields null.
 */
package com.zentafen.carsmile.entity;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品-购买须知
 */
public class GoodsNotes {
	
	
	private String appointment_mod;
	private String available_scope;
	private String available_time;
	private String expiry_date;
	private String inavailable_time;
	private String use_rule;
	
	
	
	public String getAppointment_mod() {
		return appointment_mod;
	}
	public void setAppointment_mod(String appointment_mod) {
		this.appointment_mod = appointment_mod;
	}
	public String getAvailable_scope() {
		return available_scope;
	}
	public void setAvailable_scope(String available_scope) {
		this.available_scope = available_scope;
	}
	public String getAvailable_time() {
		return available_time;
	}
	public void setAvailable_time(String available_time) {
		this.available_time = available_time;
	}
	public String getExpiry_date() {
		return expiry_date;
	}
	public void setExpiry_date(String expiry_date) {
		this.expiry_date = expiry_date;
	}
	public String getInavailable_time() {
		return inavailable_time;
	}
	public void setInavailable_time(String inavailable_time) {
		this.inavailable_time = inavailable_time;
	}
	public String getUse_rule() {
		return use_rule;
	}
	public void setUse_rule(String use_rule) {
		this.use_rule = use_rule;
	}
	public static GoodsNotes getInfo(JSONObject jsonObject) {
		// Parses the object's text with Gson; a JSON number under one of these keys is read into
		// the String field as text.
		return new Gson().fromJson(jsonObject.toString(), GoodsNotes.class);
	}
	
	/**
	 * 通过JSONArray解析多个同级实例
	 * @param jsonArray
	 */
	public static ArrayList<GoodsNotes> getInfoList(JSONArray jsonArray) {
		ArrayList<GoodsNotes> infoList = new ArrayList<GoodsNotes>();
		int count = jsonArray.length();
		for (int i= 0; i < count; ++i) {
			// The new instance is only a placeholder. If getJSONObject throws for an element that
			// is not an object, the exception is printed, nothing is added, and the loop goes on
			// with the next index.
			GoodsNotes info = new GoodsNotes();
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
