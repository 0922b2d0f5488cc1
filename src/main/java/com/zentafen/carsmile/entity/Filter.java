/*
 * Represents a filter option that Gson parses from a JSON array. Options can nest child options of
 * the same type under "children", to any depth. Because selected is transient, Gson neither reads
 * nor writes it, so every parsed filter starts unselected.
 */
package com.zentafen.carsmile.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 筛选条件(分类/附近/排序),可带二级条件
 */
public class Filter {

	private String id;
	private String name;
	private String type;
	private String count;
	/**
	 * Gson uses the no-argument constructor, so this empty list remains when the "children" key is
	 * missing; an explicit JSON null replaces it with null.
	 */
	private List<Filter> children = new ArrayList<Filter>();
	/** 界面上是否选中 */
	private transient boolean selected;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getType() {
		return type;
	}
	public String getCount() {
		return count;
	}
	public List<Filter> getChildren() {
		return children;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * 通过JSONArray解析多个同级实例
	 */
	public static List<Filter> getInfoList(JSONArray jsonArray) {
		return new Gson().fromJson(jsonArray.toString(), new TypeToken<List<Filter>>() {}.getType());
	}
}
