/*
 * Holds one account's profile and counters, filled from server JSON by Gson. getInfo turns a
 * JSONObject into text and lets Gson copy each key into the field whose name matches it exactly,
 * including the nested task object and the levels array; getInfoList applies getInfo to each
 * element of a JSONArray. Getters and setters only read and write the fields and share no other
 * state.
 */
package com.zentafen.carsmile.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Java serialization of a User also writes task and levels, so their types must be serializable as
 * well or writing the object fails.
 */
public class User implements Serializable {

	/**
	 * Changing this value makes previously serialized User data fail to load with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -9037211278686900001L;
	/**
	 * Field names double as JSON keys for Gson, so renaming one stops it being filled, and a key
	 * missing from the JSON leaves its field null. Counts, amounts and points are kept as strings;
	 * Gson stores a JSON number here as its text, so callers must parse them before doing
	 * arithmetic.
	 */
	private String nick_name;
	private String img_url;
	private String amount;
	private String point;
	private String exp;
	private String grade;
	private String smile_fund;
	private String hb_count;
	private String wait_refund_count;
	private String wait_comment_count;
	private String wait_use_count;
	private String wait_pay_count;
	private String comment_count;
	private String fav_count;
	private String ticket_count;
	private String fav_goods_count;
	private String fav_shop_count;
	private String invite_code;

	public final String getInvite_code() {
		return invite_code;
	}

	public final void setInvite_code(String invite_code) {
		this.invite_code = invite_code;
	}

	public String getFav_goods_count() {
		return fav_goods_count;
	}

	public void setFav_goods_count(String fav_goods_count) {
		this.fav_goods_count = fav_goods_count;
	}

	public String getFav_shop_count() {
		return fav_shop_count;
	}

	public void setFav_shop_count(String fav_shop_count) {
		this.fav_shop_count = fav_shop_count;
	}

	private String car_price;

	public String getCar_price() {
		return car_price;
	}

	public void setCar_price(String car_price) {
		this.car_price = car_price;
	}

	/**
	 * Filled from a nested JSON object under the key task, converted into UserTask by Gson; stays
	 * null when that key is absent.
	 */
	private UserTask task;

	public UserTask getTask() {
		return task;
	}

	public void setTask(UserTask task) {
		this.task = task;
	}

	private String unread_msg_count;
	private String birthday;
	private String car_owner;
	private String car_brand;
	private String email;
	private String phone;
	/**
	 * Filled from a JSON array under the key levels, each element becoming a UserLevel; stays null
	 * when the key is absent, so callers should check before iterating.
	 */
	private List<UserLevel> levels;
	private String sex;
	private String mobile;
	private String address;
	private String pca;

	public String getPca() {
		return pca;
	}

	public void setPca(String pca) {
		this.pca = pca;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public List<UserLevel> getLevels() {
		return levels;
	}

	public void setLevels(List<UserLevel> levels) {
		this.levels = levels;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCar_brand() {
		return car_brand;
	}

	public void setCar_brand(String car_brand) {
		this.car_brand = car_brand;
	}

	public String getCar_owner() {
		return car_owner;
	}

	public void setCar_owner(String car_owner) {
		this.car_owner = car_owner;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getUnread_msg_count() {
		return unread_msg_count;
	}

	public void setUnread_msg_count(String unread_msg_count) {
		this.unread_msg_count = unread_msg_count;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTicket_count() {
		return ticket_count;
	}

	public void setTicket_count(String ticket_count) {
		this.ticket_count = ticket_count;
	}

	public String getFav_count() {
		return fav_count;
	}

	public void setFav_count(String fav_count) {
		this.fav_count = fav_count;
	}

	public String getComment_count() {
		return comment_count;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	public String getWait_pay_count() {
		return wait_pay_count;
	}

	public void setWait_pay_count(String wait_pay_count) {
		this.wait_pay_count = wait_pay_count;
	}

	public String getWait_use_count() {
		return wait_use_count;
	}

	public void setWait_use_count(String wait_use_count) {
		this.wait_use_count = wait_use_count;
	}

	public String getWait_comment_count() {
		return wait_comment_count;
	}

	public void setWait_comment_count(String wait_comment_count) {
		this.wait_comment_count = wait_comment_count;
	}

	public String getWait_refund_count() {
		return wait_refund_count;
	}

	public void setWait_refund_count(String wait_refund_count) {
		this.wait_refund_count = wait_refund_count;
	}

	public String getHb_count() {
		return hb_count;
	}

	public void setHb_count(String hb_count) {
		this.hb_count = hb_count;
	}

	public String getSmile_fund() {
		return smile_fund;
	}

	public void setSmile_fund(String smile_fund) {
		this.smile_fund = smile_fund;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getExp() {
		return exp;
	}

	public void setExp(String exp) {
		this.exp = exp;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	/**
	 * Serializes the object back to text and parses that with a new Gson instance; jsonObject must
	 * not be null. Unknown keys are ignored, and a value whose type cannot fit its field makes
	 * Gson throw an unchecked JsonSyntaxException, which is not caught here.
	 */
	public static User getInfo(JSONObject jsonObject) {
		return new Gson().fromJson(jsonObject.toString(), User.class);
	}

	/**
	 * Builds a new list in array order. An element that is not a JSON object makes getJSONObject
	 * throw JSONException, which is printed and that element skipped, so a 3-element array with
	 * one string in it yields a 2-element list. An empty array yields an empty list.
	 */
	public static ArrayList<User> getInfoList(JSONArray jsonArray) {
		ArrayList<User> infoList = new ArrayList<User>();
		int count = jsonArray.length();
		for (int i = 0; i < count; i++) {
			User info = new User();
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
