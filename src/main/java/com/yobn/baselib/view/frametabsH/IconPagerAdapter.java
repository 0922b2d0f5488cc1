package com.yobn.baselib.view.frametabsH;

/**
 * 带图标的页面适配器，TabPageIndicator用它给每个Tab设置图标
 */
public interface IconPagerAdapter {
	/** 未选中时的图标 */
	int getIconResId(int index);

	/** 选中时的图标 */
	int getSelectIconResId(int index);
}
