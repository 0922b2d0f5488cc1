package com.zentafen.carsmile.widget.seekbar;

import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;

/**
 * PhasedAdapter over an array of selector drawable ids, loaded once; an id of 0 (a name that was
 * not found) gives no drawable at that position.
 */
public class SimplePhasedAdapter implements PhasedAdapter {

	private StateListDrawable[] mItems;

	public SimplePhasedAdapter(Resources resources, int[] drawableIds) {
		mItems = new StateListDrawable[drawableIds.length];
		for (int i = 0; i < drawableIds.length; i++) {
			if (drawableIds[i] != 0) {
				mItems[i] = (StateListDrawable) resources.getDrawable(drawableIds[i]);
			}
		}
	}

	@Override
	public StateListDrawable getItem(int position) {
		return mItems[position];
	}

	@Override
	public int getCount() {
		return mItems.length;
	}
}
