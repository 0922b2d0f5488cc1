package com.zentafen.carsmile.widget.seekbar;

import android.graphics.drawable.StateListDrawable;

/**
 * Very similar to android.widget.Adapter but not an extension of it.
 * This shows the difference between this lib and android.widget.SeekBar.  It
 * implements and uses an Adapter for getting the drawables to display per
 * position in the SeekBar.  This means that AdapterView.setAdapter() is not
 * used to link a data provider to the SeekBar.
 */
public interface PhasedAdapter {
	/**
	 * Get the drawable to display at this position in the seek bar.
	 * 
	 * @param position position to display.
	 * @return drawable to display at the position <code>position</code>.
	 */
    StateListDrawable getItem(int position);
	
	/**
	 * @return The total number of positions available.
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
    int getCount();
}
