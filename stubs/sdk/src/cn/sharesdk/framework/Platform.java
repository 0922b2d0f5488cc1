/*
 * Only a platform name and share parameters are kept here; unlike ShareSDK's Platform, nothing can
 * share or take a listener, and ShareParams has no getters, only toString.
 */
package cn.sharesdk.framework;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for ShareSDK's Platform: a share target known by its name, with the parameters to
 * share on it.
 */
public abstract class Platform {
	/** 图文(网页)分享 */
	public static final int SHARE_WEBPAGE = 4;

	public abstract String getName();

	/** 分享参数:按名称保存设置的值 */
	public static class ShareParams {
		private final Map<String, Object> values = new LinkedHashMap<String, Object>();

		public void setTitle(String title) {
			values.put("title", title);
		}

		public void setText(String text) {
			values.put("text", text);
		}

		public void setTitleUrl(String titleUrl) {
			values.put("titleUrl", titleUrl);
		}

		public void setUrl(String url) {
			values.put("url", url);
		}

		public void setSite(String site) {
			values.put("site", site);
		}

		public void setSiteUrl(String siteUrl) {
			values.put("siteUrl", siteUrl);
		}

		public void setImageUrl(String imageUrl) {
			values.put("imageUrl", imageUrl);
		}

		public void setImagePath(String imagePath) {
			values.put("imagePath", imagePath);
		}

		public void setShareType(int shareType) {
			values.put("shareType", shareType);
		}

		@Override
		public String toString() {
			return values.toString();
		}
	}
}
