/*
 * Builds the cells of one page of a keyword grid. The constructor copies only the part of the full
 * keyword list that belongs to the given page, and getCount, getItem and getView then work on that
 * copy alone. Each cell is a TextView styled in code, with a white rounded background and a grey
 * border. A recycled cell keeps its styling and only receives new text. The page index is stored
 * so it can be read back with getPage.
 */
package com.zentafen.carsmile.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentafen.carsmile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter showing one page of hot keywords, APP_PAGE_SIZE words per page. The cells are
 * bordered TextViews built in code.
 */
public class HotSearchAdapter extends BaseAdapter {
	private static final int APP_PAGE_SIZE = 9;
	private Context mContext;
	private List<String> mList;
	private int page;

	public HotSearchAdapter(Context context, List<String> keywords, int page) {
		mContext = context;
		this.page = page;
		// Copies the slice [page*9, page*9+9) clipped to the list size.
		mList = new ArrayList<String>();
		// Worked example: page 2 starts at index 18 and stops before 27. With a 20-word list only
		// indices 18 and 19 are copied, so getCount returns 2. A page past the end of the list
		// yields an empty copy.
		int i = page * APP_PAGE_SIZE;
		int iEnd = i + APP_PAGE_SIZE;
		while ((i < keywords.size()) && (i < iEnd)) {
			mList.add(keywords.get(i));
			i++;
		}
	}

	public int getPage() {
		return page;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The recycled view is cast straight to TextView, relying on every convertView having been
		// created by this method.
		TextView tvKeyword = (TextView) convertView;
		if (tvKeyword == null) {
			// Sizes are converted from dp by multiplying by density, and the +0.5f rounds to the
			// nearest pixel. For example, 8dp at density 1.33 is 10.64, which becomes 11.
			float density = mContext.getResources().getDisplayMetrics().density;
			tvKeyword = new TextView(mContext);
			tvKeyword.setGravity(Gravity.CENTER);
			tvKeyword.setSingleLine(true);
			tvKeyword.setEllipsize(TextUtils.TruncateAt.END);
			tvKeyword.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tvKeyword.setTextColor(mContext.getResources().getColor(R.color.black));
			int padding = (int) (8 * density + 0.5f);
			tvKeyword.setPadding(padding, padding, padding, padding);
			GradientDrawable border = new GradientDrawable();
			border.setColor(mContext.getResources().getColor(R.color.white));
			// The stroke width is the density truncated to an int, so the border is about 1dp and
			// is never rounded up.
			border.setStroke((int) density, mContext.getResources().getColor(R.color.searchGrey));
			border.setCornerRadius(4 * density);
			tvKeyword.setBackgroundDrawable(border);
		}
		// Text is set outside the null check so that new and recycled cells both show the word for
		// this position.
		tvKeyword.setText(mList.get(position));
		return tvKeyword;
	}
}
