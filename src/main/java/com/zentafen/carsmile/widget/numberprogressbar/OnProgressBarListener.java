/*
 * Callback reporting a progress value together with its maximum.
 */
package com.zentafen.carsmile.widget.numberprogressbar;

public interface OnProgressBarListener {

    void onProgressChange(int current, int max);

}
