package com.zentafen.carsmile.whellpick.dialog;

import android.content.Context;

import com.zentafen.carsmile.whellpick.view.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区选择: province/city/district wheels at the bottom of the screen, built in code. Turning a
 * wheel refills the wheels to its right; 确定 reports the three names with their division codes
 * and closes the dialog.
 */
public class ChangeAddressDialog extends WheelDialog {

	/**
	 * Built-in divisions, one province per entry: "code+name|code+name:code+name,..." with a
	 * six-digit administrative division code before each name.
	 */
	private static final String[] ADDRESS_DATA = {
		"110000北京市|110100北京市:110101东城区,110102西城区,110105朝阳区,110106丰台区,110107石景山区,110108海淀区,"
				+ "110109门头沟区,110111房山区,110112通州区,110113顺义区,110114昌平区,110115大兴区,110116怀柔区,"
				+ "110117平谷区,110118密云区,110119延庆区",
		"310000上海市|310100上海市:310101黄浦区,310104徐汇区,310105长宁区,310106静安区,310107普陀区,310109虹口区,"
				+ "310110杨浦区,310112闵行区,310113宝山区,310114嘉定区,310115浦东新区,310116金山区,310117松江区,"
				+ "310118青浦区,310120奉贤区,310151崇明区",
		"410000河南省|410100郑州市:410102中原区,410103二七区,410104管城回族区,410105金水区,410106上街区,410108惠济区,"
				+ "410122中牟县,410181巩义市,410182荥阳市,410183新密市,410184新郑市,410185登封市"
				+ "|410200开封市:410202龙亭区,410203顺河回族区,410204鼓楼区,410205禹王台区,410212祥符区,410221杞县,"
				+ "410222通许县,410223尉氏县,410225兰考县"
				+ "|410300洛阳市:410302老城区,410303西工区,410304瀍河回族区,410305涧西区,410307偃师区,410308孟津区,"
				+ "410311洛龙区,410323新安县,410324栾川县,410325嵩县,410326汝阳县,410327宜阳县,410328洛宁县,410329伊川县",
		"440000广东省|440100广州市:440103荔湾区,440104越秀区,440105海珠区,440106天河区,440111白云区,440112黄埔区,"
				+ "440113番禺区,440114花都区,440115南沙区,440117从化区,440118增城区"
				+ "|440300深圳市:440303罗湖区,440304福田区,440305南山区,440306宝安区,440307龙岗区,440308盐田区,"
				+ "440309龙华区,440310坪山区,440311光明区"
	};

	/** 省市区数据, parsed once from ADDRESS_DATA; screens drop it in onDestroy. */
	public static List<Area> provinceList;

	private WheelView wvProvince, wvCity, wvArea;
	private String mProvince = "", mCity = "", mArea = "";
	private OnAddressCListener mListener;

	public ChangeAddressDialog(Context context) {
		super(context, "选择地区");
	}

	@Override
	protected void onWheelsCreated(WheelView first, WheelView second, WheelView third) {
		// Parsed lazily and kept in a static field, so every dialog shares one tree until a screen
		// sets it back to null.
		if (provinceList == null) {
			provinceList = parseAddressData();
		}
		wvProvince = first;
		wvCity = second;
		wvArea = third;
		fillWheels();
	}

	@Override
	protected void onConfirm() {
		if (mListener != null) {
			// Wheel indices map straight into the tree because the wheels are always filled from
			// these same lists. Every province needs at least one city, and every city at least
			// one district.
			Area province = provinceList.get(wvProvince.getCurrentItem());
			Area city = province.children.get(wvCity.getCurrentItem());
			Area area = city.children.get(wvArea.getCurrentItem());
			mListener.onClick(province.name, city.name, area.name, province.id, city.id, area.id);
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// A province change resets the city to 0 before the district wheel reads it. An index left
		// over from the old province could fall outside the new city list. A district change
		// refills nothing.
		List<Area> cities = provinceList.get(wvProvince.getCurrentItem()).children;
		if (wheel == wvProvince) {
			wvCity.setItems(names(cities), 0);
		}
		if (wheel != wvArea) {
			wvArea.setItems(names(cities.get(wvCity.getCurrentItem()).children), 0);
		}
	}

	/** Preselects by name; "" (or a name not in the list) selects the first entry. */
	public void setAddressByName(String province, String city, String area) {
		// Values can be set before the wheels exist; onWheelsCreated applies them later.
		mProvince = province;
		mCity = city;
		mArea = area;
		if (wvProvince != null) {
			fillWheels();
		}
	}

	public void setAddresskListener(OnAddressCListener listener) {
		mListener = listener;
	}

	private void fillWheels() {
		// Each level is searched only inside the entry chosen above it. An unknown city falls back
		// to the first city of the chosen province.
		int p = indexOf(provinceList, mProvince);
		wvProvince.setItems(names(provinceList), p);
		List<Area> cities = provinceList.get(p).children;
		int c = indexOf(cities, mCity);
		wvCity.setItems(names(cities), c);
		wvArea.setItems(names(cities.get(c).children), indexOf(cities.get(c).children, mArea));
	}

	private static int indexOf(List<Area> list, String name) {
		// A null or empty name gives 0. The first prefix match wins, so "北京" picks the first name
		// that starts with it.
		for (int i = 0; name != null && name.length() > 0 && i < list.size(); i++) {
			// "洛阳" matches "洛阳市" as well.
			if (list.get(i).name.startsWith(name)) {
				return i;
			}
		}
		return 0;
	}

	private static String[] names(List<Area> list) {
		String[] names = new String[list.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = list.get(i).name;
		}
		return names;
	}

	private static List<Area> parseAddressData() {
		List<Area> provinces = new ArrayList<Area>();
		for (String provinceData : ADDRESS_DATA) {
			// "|" separates the province head from its city entries. Each city entry is
			// "head:district,district,...". A province with no "|" has no cities.
			String[] parts = provinceData.split("\\|");
			Area province = new Area(parts[0]);
			for (int i = 1; i < parts.length; i++) {
				String[] cityParts = parts[i].split(":");
				Area city = new Area(cityParts[0]);
				for (String areaData : cityParts[1].split(",")) {
					city.children.add(new Area(areaData));
				}
				province.children.add(city);
			}
			provinces.add(province);
		}
		return provinces;
	}

	/** 一个行政区: code, name and the divisions under it. */
	private static class Area {
		String id;
		String name;
		List<Area> children = new ArrayList<Area>();

		Area(String codeAndName) {
			// The first six characters are the code and the rest is the name: "410102中原区" gives
			// "410102" and "中原区".
			id = codeAndName.substring(0, 6);
			name = codeAndName.substring(6);
		}
	}

	/**
	 * 地区选择回调: names and division codes of the chosen province, city and district.
	 */
	public interface OnAddressCListener {
		void onClick(String province, String city, String area, String provinceId, String cityId, String areaId);
	}
}
