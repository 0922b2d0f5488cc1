/*
 * Carries one message, either parsed by Gson from a JSON array whose keys equal the field names,
 * or filled field by field through the setters without JSON. Every field, including the type, the
 * read flag and the time, is held as a string, so codes such as type "1" are plain text.
 */
package com.zentafen.carsmile.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;

/**
 * 消息
 */
public class Message {

	private String id;
	/** 类型: 1余额 2红包 3订单 100网页 101系统 */
	private String type;
	/** 跳转参数(订单号/网址) */
	private String value;
	private String title;
	private String content;
	/** 是否已读: true/false */
	private String is_read;
	private String post_time;

	public String getId() {
		return id;
	}
	public String getType() {
		return type;
	}
	public String getValue() {
		return value;
	}
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public String getIs_read() {
		return is_read;
	}
	public String getPost_time() {
		return post_time;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setIs_read(String is_read) {
		this.is_read = is_read;
	}
	public void setPost_time(String post_time) {
		this.post_time = post_time;
	}

	/**
	 * 通过JSONArray解析多个同级实例
	 */
	public static List<Message> getInfoList(JSONArray jsonArray) {
		// Each array element becomes one Message; an empty array gives an empty list.
		return new Gson().fromJson(jsonArray.toString(), new TypeToken<List<Message>>() {}.getType());
	}
}
