package com.jalnetro.jalnetro.listeners;

import com.jalnetro.jalnetro.other.ServerResponse;

/**
 * Implemented by fragments that send IWaiterRequests. The parsed answer arrives on the main thread.
 */
public interface OnFragmentReceivedResponseListener {

	void OnFragmentReceivedResponse(ServerResponse serverResponse);
}
