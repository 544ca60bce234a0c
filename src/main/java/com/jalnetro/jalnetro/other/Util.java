/*
 * Shared static helpers for the app's UI and formatting: hiding and showing the soft keyboard,
 * building themed alert dialogs, formatting times and amounts, and adding device details to
 * request parameters. The two-button dialogs all go through buildDialog, which records the dialog
 * on screen in ANY_DIALOG, so a new dialog replaces the old one and hideAnyDialogs can close it.
 * Amounts are held as longs counting tenths, and CENTS_SCALE and CENTS_POW fix that unit for every
 * conversion method.
 */
package com.jalnetro.jalnetro.other;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnetro.jalnetro.R;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

public final class Util{
	
	/**
	 * Last dialog produced by buildDialog, shared by every caller. It stays set after dismissal,
	 * and the connection-error dialog is never stored here, so hideAnyDialogs cannot close that
	 * one.
	 */
	public static AlertDialog ANY_DIALOG;
	/**
	 * Colour scheme codes for the eight-argument showDialog; any other value takes its default
	 * branch.
	 */
	public static final int BLUE=100, RED=101;

  /**
   * The two values must stay in step, with CENTS_POW equal to ten to the power CENTS_SCALE: with 1
   * and 10, a long of 125 means 12.5. centsToDouble relies on the scale, and the other conversions
   * rely on the power.
   */
  private static int CENTS_SCALE = 1;
  private static int CENTS_POW = 10;
	
	/**
	 * Does nothing when either argument is null; the view's window token tells the input method
	 * which window's keyboard to close.
	 */
	public static void hideKeyboard(Context context, View v) {
		
		if (v != null && context != null) {
	    	  InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    	  imm.hideSoftInputFromWindow(v.getWindowToken(), 0);	    	  
	    }	

	}
  
  /**
   * Reaches the input method service through the view's own context, so only a null view needs
   * guarding.
   */
  public static void showKeyboard(View v) {
		if (v != null) {
			  InputMethodManager imm= (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			  imm.showSoftInput(v, 0);
		}
  }
		
	
	public static void showDialog(String title, String message, Context context, DialogInterface.OnClickListener positiveBtnListener, String positiveBtnText, DialogInterface.OnClickListener negativeBtnListener,String negativeBtnText, int colorScheme){
		int color;
		// All three cases read the same colour resource, so colorScheme does not change the
		// result; buildDialog still records the dialog in ANY_DIALOG.
		switch(colorScheme){
		case Util.BLUE:
			color = context.getResources().getColor(R.color.iwaiter_theme_color_3);
			break;
		case Util.RED:
			color = context.getResources().getColor(R.color.iwaiter_theme_color_3);
			break;
		default:
			color = context.getResources().getColor(R.color.iwaiter_theme_color_3);
			break;
		}
		buildDialog(title, message, context, positiveBtnListener, positiveBtnText, negativeBtnListener, negativeBtnText, color);
	}	
	
	/**
	 * Dismisses the tracked dialog but keeps the reference, so a later call targets the same,
	 * already closed dialog.
	 */
	public static void hideAnyDialogs(){
		if(ANY_DIALOG!=null){
			ANY_DIALOG.dismiss();
		}
			
	}
	
	/**
	 * Builds a three-button connection-error dialog: retry calls request.makeRequest(), dismiss
	 * only closes, and settings opens the system settings screen. Colours come from mFragment's
	 * resources, so the fragment must be attached. Any exception becomes a long toast and a null
	 * return; if it happens after show(), the dialog stays visible even though null is returned.
	 */
	public static AlertDialog showNoInternetConnectionDialog(final Context context, final Fragment mFragment, final IWaiterRequest request){
	    AlertDialog dialog = null;
		try{
			
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
			TextView titleTv = new TextView(context);   
			titleTv.setText(context.getString(R.string.dilog_connection_error_title));
			titleTv.setTypeface(IWaiterFonts.get(context).getDaxCompactRegular());
			titleTv.setGravity(Gravity.CENTER); 
			titleTv.setPadding(0, 15, 0, 15);  
			titleTv.setTextSize(24f);
			titleTv.setTextColor(mFragment.getResources().getColor(R.color.iwaiter_theme_color_3));
			dialogBuilder.setCustomTitle(titleTv);
			dialogBuilder.setMessage(context.getString(R.string.dilog_connection_error_msg));
			dialogBuilder.setNegativeButton(context.getString(R.string.dilog_retry_btn), new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
			    	request.makeRequest();
			    }						
			});
			dialogBuilder.setPositiveButton(context.getString(R.string.dilog_dismiss_btn), new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
			    	
			    }						
			});
			dialogBuilder.setNeutralButton(context.getString(R.string.dilog_settings_btn), new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {				    	
			    	context.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
			    }						
			});						
			dialog = dialogBuilder.create();
		    dialog.show();
		    TextView message = (TextView)dialog.findViewById(android.R.id.message);
			message.setTypeface(IWaiterFonts.get(context).getDaxCompactMedium());
			
			// android.R.id.button1 is the positive button, which carries the dismiss text here;
			// button2 is the negative retry button, and button3 is the neutral settings button.
			Button dismissBtn = (Button)dialog.findViewById(android.R.id.button1);
			dismissBtn.setTypeface(IWaiterFonts.get(context).getDaxCompactMedium());
			dismissBtn.setTextSize(18f);
			dismissBtn.setTextColor(mFragment.getResources().getColor(R.color.iwaiter_theme_color_3));
			
			Button retryBtn = (Button)dialog.findViewById(android.R.id.button2);
			retryBtn.setTypeface(IWaiterFonts.get(context).getDaxCompactMedium());
			retryBtn.setTextColor(mFragment.getResources().getColor(R.color.iwaiter_theme_color_3));
			retryBtn.setTextSize(18f);
			
			Button settingsBtn = (Button)dialog.findViewById(android.R.id.button3);
			settingsBtn.setTypeface(IWaiterFonts.get(context).getDaxCompactMedium());
			settingsBtn.setTextColor(mFragment.getResources().getColor(R.color.iwaiter_theme_color_3));
			settingsBtn.setTextSize(18f);
		}catch(Exception e){
			Toast.makeText(context, context.getString(R.string.toast_connection_error_msg), Toast.LENGTH_LONG).show();
			dialog = null;
		}
		
		return dialog;
	}	
	
	public static void showDialog(String title, String message, Context context, DialogInterface.OnClickListener positiveBtnListener, String positiveBtnText, DialogInterface.OnClickListener negativeBtnListener,String negativeBtnText){

		int color = context.getResources().getColor(R.color.iwaiter_theme_color_3);
		
		ANY_DIALOG = buildDialog(title, message, context, positiveBtnListener, positiveBtnText, negativeBtnListener, negativeBtnText, color);
				
	}	
	
	/**
	 * Dismisses any dialog still showing from an earlier call and builds a dialog that cannot be
	 * cancelled, so back presses and outside touches do not close it and one of its buttons must.
	 * It then shows the dialog, styles it in color and stores it as ANY_DIALOG. A null title means
	 * no title view is set.
	 */
	private static AlertDialog buildDialog(String title, String message, Context context, DialogInterface.OnClickListener positiveBtnListener, String positiveBtnText, DialogInterface.OnClickListener negativeBtnListener,String negativeBtnText, int color){
		
		if(ANY_DIALOG!=null && ANY_DIALOG.isShowing()){
			ANY_DIALOG.dismiss();
		}
		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
	    if(title!=null){
			TextView titleTv = new TextView(context);   
		    titleTv.setText(title);
		    titleTv.setTypeface(IWaiterFonts.get(context).getDaxCompactRegular());
		    titleTv.setGravity(Gravity.CENTER); 
		    titleTv.setPadding(0, 15, 0, 15);  
		    titleTv.setTextSize(24f);
		    titleTv.setTextColor(color);
		    dialogBuilder.setCustomTitle(titleTv);
	    }
		
		 dialogBuilder.setMessage(message)
         .setCancelable(false)
         .setPositiveButton(positiveBtnText, positiveBtnListener)
         .setNegativeButton(negativeBtnText, negativeBtnListener);
		
		AlertDialog alert = dialogBuilder.create();
	     alert.show();
	     
	    // The message and buttons are styled only after show(), once the dialog has installed its
	    // layout; button1 is the positive button and button2 the negative one.
	    TextView messagetv = (TextView)alert.findViewById(android.R.id.message);
		messagetv.setTypeface(IWaiterFonts.get(context).getDaxCompactMedium());
		messagetv.setGravity(Gravity.CENTER); 
		messagetv.setTextSize(22f);
		
		Button yesBtn = (Button)alert.findViewById(android.R.id.button1);
		yesBtn.setTypeface(IWaiterFonts.get(context).getDaxCompactMedium());
		yesBtn.setTextColor(color);
		yesBtn.setTextSize(18f);
		
		Button noBtn = (Button)alert.findViewById(android.R.id.button2);
		noBtn.setTypeface(IWaiterFonts.get(context).getDaxCompactMedium());
		noBtn.setTextColor(color);
		noBtn.setTextSize(18f);
		
		ANY_DIALOG = alert;		
		return alert;
	}
	
	/**
	 * True only when both delayed-order keys are present; their values are not checked, and a null
	 * bundle gives false.
	 */
	public static boolean isDelayedBundle(Bundle extras){
		return extras!=null && extras.containsKey("EXTRA_DELAYED_ORDER_ID") && extras.containsKey("EXTRA_DELAYED_RESTAURANT_ID");
	}
	
	/**
	 * Splits milliseconds into whole hours and minutes and drops the seconds: 5,400,000 gives 1 h
	 * 30 min, which formats as "01:30". Hours do not wrap at 24, so 90,000,000 gives "25:00",
	 * whereas millisTimeToStr wraps.
	 */
	public static String getFormattedTime(int timeMillis){
		int pickUpHour = (timeMillis / 1000)/60/60;
	    int pickUpMinute = (timeMillis / 1000)/60 % 60;
	    return getFormattedTime(pickUpHour, pickUpMinute);
	}
	
	public static String getFormattedTime(int pickUpHour, int pickUpMinute){
		return getFormattedNumber(pickUpHour) + ":" + getFormattedNumber(pickUpMinute);
	}
	
	/**
	 * Pads one character with a leading zero, so 7 becomes "07", and returns null for three or
	 * more characters, so 100 or -10 appears as "null" in the joined time text.
	 */
	private static String getFormattedNumber(int number){
		String text = Integer.toString(number);
		if(text.length()==0 || text.length()>2){
			text=null;
		}else if(text.length()==1){
			text = "0" + text;
		}
		return text;
	}	
	
	/**
	 * BigDecimal.valueOf(double) takes the double's shortest decimal form and DOWN truncates, so
	 * 2.3 gives "2.3" and 2.99 gives "2.9".
	 */
	public static String roundDouble(double v) {		
		return BigDecimal.valueOf(v).setScale(CENTS_SCALE, RoundingMode.DOWN).toString();
	}
	
	/**
	 * Truncates toward zero like roundDouble but returns a double: 2.99 gives 2.9, and -2.99 gives
	 * -2.9.
	 */
	public static double roundDoubleValue(double v){
		return BigDecimal.valueOf(v).setScale(CENTS_SCALE, RoundingMode.DOWN).doubleValue();
	}

	
	/**
	 * Converts a value in units of 1/CENTS_POW to a string: whole values
	 * without a fractional part, others with CENTS_SCALE fractional digits.
	 **/
  public static String centsToString(long v){

    // For a non-negative v, division separates whole units from the last digit: 125 gives 12 and
    // 5, printed as "12.5", while 120 leaves a remainder of 0 and prints as "12".
    long intValue = v / CENTS_POW;
    long floatValue = v % CENTS_POW;
    if(floatValue == 0){
      return String.valueOf(intValue);
    }else {
      return String.format("%d.%0"+String.valueOf(CENTS_SCALE)+"d", intValue, floatValue);
    }
  }

  /**
   * Reads v as an unscaled value with CENTS_SCALE decimal places, so 125 becomes exactly 12.5
   * before the conversion to double.
   */
  public static double centsToDouble(long v){
    return (new BigDecimal(BigInteger.valueOf(v), CENTS_SCALE)).doubleValue();
  }

  /**
   * The cast truncates toward zero: 12.57 becomes 125.7 and then 125. A product that binary
   * rounding leaves just below a whole number drops to the unit beneath it.
   */
  public static long doubleToCents(double v){
    return (long)(v * CENTS_POW);
  }
	
	 /**
	  * 12 gives 120; inputs beyond Long.MAX_VALUE / 10 overflow and wrap.
	  */
	 public static long longToCents(long v){
	    return v * CENTS_POW;
	  }
	
	/**
	 * Writes two entries into the caller's map, which must be non-null and writable: "platform"
	 * set to 1, and "platformInfo" holding the app version and build, the Android release and API
	 * level, and the device model and brand.
	 */
	public static void addDeviceInfoToParams(Map<String, Object> param) {
		
		String platformInfo = String.format
				("Version %s(build %d); ", "1.7.2", 37);
		
		platformInfo +=  String.format
				("Android %s, API %d; ", Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
		
		platformInfo += "Device Model: " + Build.MODEL + "(" +Build.BRAND+ ") ";
		
		param.put("platform", 1);
		param.put("platformInfo", platformInfo);
		
	}
	
	/**
	 * Besides null and "", the literal text "null" also counts as empty.
	 */
	public static boolean isEmptyProfileString(String str)
	{
		if (TextUtils.isEmpty(str) || str.equals("null"))
			return true;
		
		return false;
	}
	
	/**
	 * Formats in GMT, so the value reads as an offset from midnight with no local zone shift:
	 * 34,200,000 gives "09:30", and 90,000,000 wraps to "01:00". It is the reverse of parseTime in
	 * GetAllRestaurantsResponse.
	 */
	public static String millisTimeToStr(int timeMilis)
	{
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date time =  new Date(timeMilis);
		return format.format(time);
	}
	
}
