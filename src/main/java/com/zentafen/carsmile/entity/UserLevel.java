/*
 * Holds one level entry, a grade string and an upgrade_exp string, filled from JSON by Gson
 * through getInfo, with getInfoList mapping each element of a JSONArray the same way.
 */
package com.zentafen.carsmile.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLevel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String grade;

	private String upgrade_exp;

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getUpgrade_exp() {
		return upgrade_exp;
	}

	public void setUpgrade_exp(String upgrade_exp) {
		this.upgrade_exp = upgrade_exp;
	}

	/**
	 * Gson fills grade and upgrade_exp from the keys of the same names; a missing key leaves its
	 * field null, and jsonObject must not be null.
	 */
	public static UserLevel getInfo(JSONObject jsonObject) {
		return new Gson().fromJson(jsonObject.toString(), UserLevel.class);
	}

	/**
	 * Elements that are not JSON objects are printed and skipped, so the list can be shorter than
	 * the array.
	 */
	public static ArrayList<UserLevel> getInfoList(JSONArray jsonArray) {
		ArrayList<UserLevel> infoList = new ArrayList<UserLevel>();
		int count = jsonArray.length();
		for (int i = 0; i < count; i++) {
			UserLevel info = new UserLevel();
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				info = getInfo(jsonObject);
				infoList.add(info);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return infoList;
	}
}
