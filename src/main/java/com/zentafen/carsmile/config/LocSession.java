/*
 * Process-wide mutable session state held in public static fields: location, selected area, the
 * logged-in user and token, unread message count, and cached city and filter lists.
 */
package com.zentafen.carsmile.config;

import com.zentafen.carsmile.entity.CityModel;
import com.zentafen.carsmile.entity.Filter;
import com.zentafen.carsmile.entity.User;

import java.util.ArrayList;
import java.util.List;

public class LocSession {
	/**
	 * These lists are created once at class load and are read and written without synchronization.
	 */
	public static List<String> CHD_AREA = new ArrayList<String>();
	
	public static double Latitude;
	public static double Longitude;
	public static String Province;
	public static String City;
	public static String Area;
	public static String AreaSelect;
	
	public static User userInfo;
	public static String userToken = "";
	
	public static int unMsgCount = 0;
	
	public static List<CityModel> HOTCITYDATA = new ArrayList<CityModel>();
	public static List<Filter> CAGEGORY_FILTER = new ArrayList<Filter>();
	public static List<Filter> AREA_FILTER = new ArrayList<Filter>();
	public static List<Filter> SORT_FILTER = new ArrayList<Filter>();
	
}
