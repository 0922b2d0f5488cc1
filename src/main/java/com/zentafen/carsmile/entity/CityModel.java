/*
 * Plain holder with public fields for a city's name, numeric location id and sort name.
 */
package com.zentafen.carsmile.entity;

/**
 * 城市实体类
 */
public class CityModel{

	public String CityName;
	public int LocationID;
	public String NameSort;
	

}
