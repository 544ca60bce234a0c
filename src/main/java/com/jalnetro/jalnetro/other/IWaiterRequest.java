/*
 * Sends one form-encoded POST to the server and delivers the parsed answer to a fragment.
 * makeRequest builds the URL and body on the calling thread, then runs the network call and
 * parsing on a new thread and posts the result back to the main looper. The type indexes
 * REQUEST_NAMES for the path and picks the ServerResponse subclass in createResponse, so the two
 * tables must agree. An IOException shows the no-connection dialog instead, and the dialog is
 * given this request.
 */
package com.jalnetro.jalnetro.other;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.listeners.OnFragmentReceivedResponseListener;
import com.jalnetro.jalnetro.response.AddCreditCardResponse;
import com.jalnetro.jalnetro.response.CreateOrderResponse;
import com.jalnetro.jalnetro.response.GetAllRestaurantsResponse;
import com.jalnetro.jalnetro.response.GetFavoritesResponse;
import com.jalnetro.jalnetro.response.GetMenuResponse;
import com.jalnetro.jalnetro.response.GetVisitorOrdersResponse;
import com.jalnetro.jalnetro.response.LoginResponse;
import com.jalnetro.jalnetro.response.UpdateUserInfoResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One server call. The type picks the request name and the response class; the params go as a
 * form POST, with the guest's token when one is stored. The call runs off the main thread, and the
 * parsed answer is handed to the fragment on the main thread while the fragment is added.
 */
public class IWaiterRequest {

	private static final String TAG = "IWaiterRequest";
	/**
	 * Request names by type. Types 6 and 7 are not used.
	 */
	private static final String[] REQUEST_NAMES = {"getAllRestaurants", "getMenu", "getVisitorOrders",
			"login", "createOrder", "addCreditCard", null, null, "updateUserInfo", "getFavorites"};
	private static final boolean LIVE = false;

	private final int mType;
	private final Map<String, Object> mParams;
	private final Fragment mFragment;
	private final Context mContext;

	public IWaiterRequest(int type, Map<String, Object> params, Fragment fragment, Context context) {
		mType = type;
		// A null params map becomes an empty one, so getFormBody can always copy it. A caller's
		// map is kept by reference, so changes made to it before makeRequest still reach the body.
		mParams = params != null ? params : new LinkedHashMap<String, Object>();
		mFragment = fragment;
		mContext = context;
	}

	public static boolean isLive() {
		return LIVE;
	}

	public void makeRequest() {
		final String url = mContext.getString(R.string.server_url) + "/" + REQUEST_NAMES[mType];
		final String body = getFormBody();
		// The handler is bound to the main looper, so both callbacks below run on the UI thread
		// whatever thread called makeRequest.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final ServerResponse response = createResponse();
					// post returns the body for error statuses too, so a server error JSON still
					// reaches parseReply; only transport failures fall to the catch.
					response.parseReply(post(url, body));
					handler.post(new Runnable() {
						@Override
						public void run() {
							// A fragment detached while the call ran gets nothing. The cast
							// requires the fragment to implement
							// OnFragmentReceivedResponseListener.
							if (mFragment.isAdded()) {
								((OnFragmentReceivedResponseListener) mFragment).OnFragmentReceivedResponse(response);
							}
						}
					});
				} catch (IOException e) {
					IWLogs.e(TAG, "Request " + url + " failed", e);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (mFragment.isAdded()) {
								Util.showNoInternetConnectionDialog(mContext, mFragment, IWaiterRequest.this);
							}
						}
					});
				}
			}
		}).start();
	}

	private String getFormBody() {
		// Copying keeps the token out of the caller's map. Example: params {restaurantId=5} with
		// stored token abc give restaurantId=5&token=abc, with the params in their map's iteration
		// order and the token last.
		Map<String, Object> params = new LinkedHashMap<String, Object>(mParams);
		String token = ProfileUtils.getProfileIWaiterToken(mContext);
		// ProfileUtils returns the text "null" when no token is stored, so a guest who has not
		// logged in sends no token field.
		if (!token.equals("null")) {
			params.put("token", token);
		}
		StringBuilder body = new StringBuilder();
		try {
			for (Map.Entry<String, Object> param : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
			}
		} catch (IOException e) {
			// UTF-8 is always supported, so this only converts the checked exception.
			throw new IllegalStateException(e);
		}
		return body.toString();
	}

	private static String post(String url, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// getInputStream throws for statuses of 400 and above, so the error stream is read for
			// those instead.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} finally {
			// Runs even when writing or reading throws, releasing the connection.
			connection.disconnect();
		}
	}

	private ServerResponse createResponse() {
		switch (mType) {
			case 0:
				return new GetAllRestaurantsResponse(mContext.getResources());
			case 1:
				return new GetMenuResponse();
			case 2:
				return new GetVisitorOrdersResponse();
			case 3:
				return new LoginResponse();
			case 4:
				return new CreateOrderResponse();
			case 5:
				return new AddCreditCardResponse();
			case 8:
				return new UpdateUserInfoResponse();
			case 9:
				return new GetFavoritesResponse();
			// Any type without a response class ends here; the cases must line up with the names
			// in REQUEST_NAMES.
			default:
				throw new IllegalArgumentException("Unknown request type " + mType);
		}
	}
}
