package com.yobn.baselib.view.pullrefresh;

/**
 * 下拉/上拉时显示的加载提示
 */
public interface ILoadingLayout {
	/** 设置"最后更新"文字 */
	void setLastUpdatedLabel(CharSequence label);
}
