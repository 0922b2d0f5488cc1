/*
 * Holds one comment as read from a JSON array. getInfoList passes the array's text to Gson, which
 * fills one Comment per element by matching JSON keys to the field names exactly as spelled. Every
 * field is a string with only a getter. A key missing from the JSON leaves its field null.
 */
package com.zentafen.carsmile.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;

/**
 * 评论
 */
public class Comment {

	private String u_img_url;
	private String nick_name;
	private String name;
	/** 用户等级 1..10 */
	private String grade;
	private String remark;
	private String add_time;
	/** 评分,可能为空 */
	private String score;
	private String reply;
	/** 缩略图地址,逗号分隔 */
	private String cmt_thumb_url;
	/** 原图地址,逗号分隔 */
	private String cmt_img_url;
	private String is_anonymous;
	private String shop_id;

	public String getU_img_url() {
		return u_img_url;
	}
	public String getNick_name() {
		return nick_name;
	}
	public String getName() {
		return name;
	}
	public String getGrade() {
		return grade;
	}
	public String getRemark() {
		return remark;
	}
	public String getAdd_time() {
		return add_time;
	}
	public String getScore() {
		return score;
	}
	public String getReply() {
		return reply;
	}
	public String getCmt_thumb_url() {
		return cmt_thumb_url;
	}
	public String getCmt_img_url() {
		return cmt_img_url;
	}
	public String getIs_anonymous() {
		return is_anonymous;
	}
	public String getShop_id() {
		return shop_id;
	}

	/**
	 * 通过JSONArray解析多个同级实例
	 */
	public static List<Comment> getInfoList(JSONArray jsonArray) {
		// The anonymous TypeToken keeps the generic List<Comment> type available at runtime, so
		// Gson builds Comment objects rather than generic maps. The array is converted to text to
		// pass it from org.json to Gson.
		return new Gson().fromJson(jsonArray.toString(), new TypeToken<List<Comment>>() {}.getType());
	}
}
