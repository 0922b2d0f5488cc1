/*
 * Holds one store album image as three strings, with a fixed serialVersionUID for Java
 * serialization. The fields are private and have no setters, so they can only be filled by
 * reflection, as Gson or deserialization does.
 */
package com.zentafen.carsmile.entity;

import java.io.Serializable;

/**
 * 门店相册图片
 */
public class StoreAlbums implements Serializable {

	private static final long serialVersionUID = 1L;
	/** 1 = 环境, 2 = 其他 */
	private String type;
	private String original_path;
	private String remark;

	public String getType() {
		return type;
	}
	public String getOriginal_path() {
		return original_path;
	}
	public String getRemark() {
		return remark;
	}
}
