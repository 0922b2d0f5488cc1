/*
 * Callback for a touch interaction, carrying from, to and selected positions.
 */
package com.zentafen.carsmile.widget.seekbar;

import android.view.MotionEvent;

public interface PhasedInteractionListener {
	void onInteracted(int fromPosition, int toPosition, int selectedPosition, MotionEvent event);
}
