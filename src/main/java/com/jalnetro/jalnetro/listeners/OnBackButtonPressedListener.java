package com.jalnetro.jalnetro.listeners;

/**
 * Implemented by fragments that handle the Back button themselves. MainActivity hands Back to the
 * shown fragment when it implements this.
 */
public interface OnBackButtonPressedListener {

	void onBackButtonPressed();
}
