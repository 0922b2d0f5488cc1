/*
 * Records, one string per task, which growth tasks a user has completed, with a plain getter and
 * setter for each. No field has a default, so a new instance reports null for every task until a
 * setter or deserialization fills it in. The class is Serializable with a fixed UID, so an
 * instance can be written out and read back whole.
 */
package com.zentafen.carsmile.entity;

import java.io.Serializable;

/**
 * 成长任务完成情况,每项为 "true"/"false"
 */
public class UserTask implements Serializable {

	/**
	 * Changing this number makes instances serialized before the change fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String password;
	private String car_owner;
	private String car_brand;
	private String car_price;
	private String nick_name;
	private String img_url;
	private String sex;
	private String pca;
	private String birthday;

	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getCar_owner() {
		return car_owner;
	}
	public void setCar_owner(String car_owner) {
		this.car_owner = car_owner;
	}
	public String getCar_brand() {
		return car_brand;
	}
	public void setCar_brand(String car_brand) {
		this.car_brand = car_brand;
	}
	public String getCar_price() {
		return car_price;
	}
	public void setCar_price(String car_price) {
		this.car_price = car_price;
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
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getPca() {
		return pca;
	}
	public void setPca(String pca) {
		this.pca = pca;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
}
