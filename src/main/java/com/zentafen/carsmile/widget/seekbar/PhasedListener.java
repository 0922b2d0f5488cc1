package com.zentafen.carsmile.widget.seekbar;

/**
 * Send a notification of phase change
 */
public interface PhasedListener {
	/**
	 * Called with the position the phase changed to.
	 */
	void onPositionSelected(int position);
}
