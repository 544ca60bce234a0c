package com.jalnetro.jalnetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.Settings;
import com.jalnetro.jalnetro.other.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's only activity. It shows one fragment of the FragmentOptions list at a time, with the
 * top bar above it and the progress and help views over it.
 */
public class MainActivity extends AppCompatActivity {

	private static final String TAG = "MainActivity";
	private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * How long the thank-you screen stays before the main menu comes back.
	 */
	private static final int COUNT_DOWN_MILLIS = 5000;

	private final List<Fragment> mFragments = new ArrayList<Fragment>();
	/**
	 * The ids of the screens that led to the shown one, the last on top.
	 */
	private final List<Integer> mFragmentIdsBefore = new ArrayList<Integer>();
	private int mCurrentFragmentId;
	private View mProgressBar;
	private TextView mRestaurantNameTv;
	private final Handler mHandler = new Handler();
	private final Runnable mCountDown = new Runnable() {
		@Override
		public void run() {
			if (mCurrentFragmentId == FragmentOptions.ID_THANK_YOU_FOR_ORDER_FRAGMENT) {
				showFragment(FragmentOptions.ID_RESTAURANT_MAIN_MENU_FRAGMENT);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mProgressBar = findViewById(R.id.main_progress_bar_layout);
		mRestaurantNameTv = (TextView) findViewById(R.id.main_restaurant_name_tv);
		mRestaurantNameTv.setTypeface(IWaiterFonts.get(this).getDaxCompactMedium());
		mRestaurantNameTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getIWaiterApplication().getRestaurantBean() != null) {
					showFragment(FragmentOptions.ID_REST_INFO);
				}
			}
		});
		keepDelayedBundle(getIntent());
		registerForPushNotices();
		FragmentOptions.initFragmentsList(mFragments);
		showFragment(FragmentOptions.ID_SELECT_RESTAURANT_FRAGMENT);
	}

	/**
	 * A push notice's intent reaches a running activity here; the restaurant list is loaded again
	 * and chooses the notice's restaurant.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (keepDelayedBundle(intent)) {
			showFragment(FragmentOptions.ID_SELECT_RESTAURANT_FRAGMENT);
		}
	}

	private boolean keepDelayedBundle(Intent intent) {
		boolean delayed = Util.isDelayedBundle(intent.getExtras());
		if (delayed) {
			getIWaiterApplication().setOrderDelayedBundle(intent.getExtras());
		}
		return delayed;
	}

	private void registerForPushNotices() {
		final Settings settings = new Settings(this);
		if (TextUtils.isEmpty(settings.getGCMRegistrationID())) {
			final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						settings.setGCMRegistrationID(gcm.register(GCM_SENDER_ID));
					} catch (IOException e) {
						IWLogs.e(TAG, "Could not register for push notices", e);
					}
				}
			}).start();
		}
	}

	private IWaiterApplication getIWaiterApplication() {
		return (IWaiterApplication) getApplication();
	}

	/**
	 * Shows the fragment with this id over the shown one, which becomes the previous id; the way
	 * that once led to this id is dropped, so no screen is kept twice.
	 */
	public void showFragment(int id) {
		int index = mFragmentIdsBefore.indexOf(id);
		if (index >= 0) {
			mFragmentIdsBefore.subList(index, mFragmentIdsBefore.size()).clear();
		}
		if (id != mCurrentFragmentId) {
			mFragmentIdsBefore.add(mCurrentFragmentId);
		}
		show(id);
	}

	/**
	 * Goes back to the screen that led to the shown one.
	 */
	public void showPreviousFragment() {
		show(mFragmentIdsBefore.isEmpty() ? 0 : mFragmentIdsBefore.remove(mFragmentIdsBefore.size() - 1));
	}

	/**
	 * Leaving the thank-you screen cancels its countdown, and a screen's progress bar goes with it.
	 */
	private void show(int id) {
		IWLogs.d(TAG, "showFragment " + id);
		getIWaiterApplication().setPreviousFragmentId(mFragmentIdsBefore.isEmpty() ? 0
				: mFragmentIdsBefore.get(mFragmentIdsBefore.size() - 1));
		mCurrentFragmentId = id;
		hideProgressBar();
		if (id != FragmentOptions.ID_THANK_YOU_FOR_ORDER_FRAGMENT) {
			setCountDownEnabled(false);
		}
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_fragment_container, mFragments.get(id))
				.commitAllowingStateLoss();
	}

	@Override
	public void onBackPressed() {
		Fragment fragment = mFragments.get(mCurrentFragmentId);
		if (fragment instanceof OnBackButtonPressedListener) {
			((OnBackButtonPressedListener) fragment).onBackButtonPressed();
		} else {
			super.onBackPressed();
		}
	}

	public void showProgressBar() {
		mProgressBar.setVisibility(View.VISIBLE);
	}

	public void hideProgressBar() {
		mProgressBar.setVisibility(View.GONE);
	}

	public void showIWaiterBar() {
		findViewById(R.id.main_iwaiter_bar).setVisibility(View.VISIBLE);
	}

	public void setRestaurantNameOnLogo(String name) {
		mRestaurantNameTv.setText(name);
	}

	/**
	 * Shows the help over the screen until the guest taps it.
	 */
	public void showHelp() {
		final View help = findViewById(R.id.main_help_tv);
		help.setVisibility(View.VISIBLE);
		help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				help.setVisibility(View.GONE);
			}
		});
	}

	public void setCountDownEnabled(boolean enabled) {
		mHandler.removeCallbacks(mCountDown);
		if (enabled) {
			mHandler.postDelayed(mCountDown, COUNT_DOWN_MILLIS);
		}
	}
}
