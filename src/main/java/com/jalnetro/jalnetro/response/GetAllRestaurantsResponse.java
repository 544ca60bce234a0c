/*
 * Turns the server's restaurant list into RestaurantBean objects. parse(JSONObject) stores the
 * top-level message and passes the restaurants array to parse(JSONArray). For each element, that
 * method fills a bean with payment methods labelled from mResources, hours converted by parseTime
 * and sorted delivery prices, then appends the bean to mRestaurants. An element that throws
 * JSONException is dropped and the loop continues; string responses store nothing.
 */
package com.jalnetro.jalnetro.response;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.DeliveryPriceBean;
import com.jalnetro.jalnetro.beans.PaymentMethodBean;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.ServerResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAllRestaurantsResponse extends ServerResponse{
	
    private final String TAG = "GetAllRestaurants";
	/**
	 * Appended to on every parse call and never cleared, so parsing twice into one instance
	 * collects both lists; getRestaurants returns this same list.
	 */
	private ArrayList<RestaurantBean> mRestaurants = new ArrayList<RestaurantBean>();
	private final Resources mResources;
	private String mMessage;
	
	public GetAllRestaurantsResponse(Resources resources){
		mResources = resources;
	}

	/** Respond string. JSONArray is expected **/
	@Override
	public void parse(String string) {
		IWLogs.i(TAG, "Respond = String. JSONArray is expected, nothing to do.");
	}

	@Override
	public void parse(JSONArray jsonArray) {
		
		IWLogs.i(TAG, "Respond = JSONArray");
		
		RestaurantBean r;			
		JSONObject j;
			
				
		// Each element has its own try block: a missing required key, or a failure inside
		// parseDeliveryPrices, discards that half-filled restaurant, and later elements are still
		// parsed.
		for(int i = 0; i<jsonArray.length(); i++){
		
			try {
				j = jsonArray.getJSONObject(i);
						
				r = new RestaurantBean();
				// These keys are required; if one is missing, JSONException skips the restaurant.
				r.setId(j.getLong("restaurantId"));
				r.setName(j.getString("name"));
				r.setAddress(j.getString("address"));
				r.setPhone(j.getString("phone"));
				r.setLogoPath(j.getString("logoPath"));
				r.setLatitude(j.getDouble("latitude"));
				r.setLongitude(j.getDouble("longitude"));	
				
				// getString renders a JSON null as the text "null", so a null fee leaves both the
				// fee and the free-delivery amount unset, while a missing key throws and drops the
				// restaurant.
				if(!j.getString("deliveryFee").equals("null")){
					
					r.setDeliveryFee(j.getDouble("deliveryFee"));	
					if(j.has("freeDeliveryAmount") && !j.isNull("freeDeliveryAmount")){
						r.setFreeDeliveryAmount(j.getDouble("freeDeliveryAmount"));
					}
				}
				
				if(j.has("deliveryMinAmount") && !j.isNull("deliveryMinAmount")){
					r.setDeliveryMinAmount(j.getDouble("deliveryMinAmount"));
				}
				
				// Methods are added in a fixed order, cash, then card, then the optional third
				// flag, each with its own numeric code; the first two flags are required, and an
				// absent third flag means that method is not added.
				ArrayList<PaymentMethodBean> paymentMethodList = new ArrayList<PaymentMethodBean>();
				
				if(j.getBoolean("canCashPayment")){
					paymentMethodList.add(new PaymentMethodBean(mResources.getString(R.string.payment_method_cash), 1));	
					Log.d(getClass().toString(), "CASH PAYMENT");
				}
				if(j.getBoolean("canCardPayment")){
					paymentMethodList.add(new PaymentMethodBean(mResources.getString(R.string.payment_method_card), 0));
					Log.d(getClass().toString(), "CARD PAYMENT");
				}
				
				final String canMobilePayPayment = "canMobilePayPayment";
				if(j.has(canMobilePayPayment) && j.getBoolean(canMobilePayPayment)){
					paymentMethodList.add(new PaymentMethodBean(mResources.getString(R.string.payment_method_mobilepay), 2));
					Log.d(getClass().toString(), "MOBILEPAY PAYMENT");
				}	
				
				r.setPaymentMethodsList(paymentMethodList);				
				
	            r.setCanDelivery(j.getBoolean("canDelivery"));
				r.setCanTakeaway(j.getBoolean("canTakeaway"));
				r.setTakeAwayTime(j.getInt("takeAwayTime"));
				r.setDeliveryTime(j.getInt("deliveryTime"));
                // A JSON null comes back as "null", which parseTime cannot parse, so it yields 0
                // and an error log rather than a skipped restaurant.
                r.setOpenHoursFrom(parseTime(j.getString("openHoursFrom")));
                r.setOpenHoursTo(parseTime(j.getString("openHoursTo")));
                
                // Optional fields are read only when present and non-null; otherwise the bean
                // keeps its own defaults.
                if(hasField(j, "deliveryTimeFrom")){
                	r.setDeliveryTimeFrom(parseTime(j.getString("deliveryTimeFrom")));
                }

                if(hasField(j, "deliveryTimeTo")){
                	r.setDeliveryTimeTo(parseTime(j.getString("deliveryTimeTo")));
                }
                if(hasField(j, "deliveryPrices")){
            		parseDeliveryPrices(r, j.getJSONArray("deliveryPrices"));
            	}
				
                mRestaurants.add(r);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }	
			
		}	
		
	}
	
	/**
	 * Appends one DeliveryPriceBean per element to the restaurant's own list, then sorts that list
	 * by the bean's natural order. A missing key throws back to parse, which drops the whole
	 * restaurant.
	 */
	private void parseDeliveryPrices(RestaurantBean r, JSONArray deliveryArr) throws JSONException{
		if(deliveryArr == null || deliveryArr.length() == 0){
			return;
		}		
		for(int i=0; i< deliveryArr.length(); i++){
			JSONObject deliveryPriceJSON = deliveryArr.optJSONObject(i);
			DeliveryPriceBean deliveryPrice = new DeliveryPriceBean();
			deliveryPrice.setDeliveryPriceId(deliveryPriceJSON.getLong("deliveryPriceId"));
			deliveryPrice.setRestaurantId(deliveryPriceJSON.getLong("restaurantId"));
			deliveryPrice.setPrice(deliveryPriceJSON.getDouble("price"));
			deliveryPrice.setZipCode(deliveryPriceJSON.getString("zipCode"));				
			deliveryPrice.setIsActive(deliveryPriceJSON.getBoolean("isActive"));	
			deliveryPrice.setOrderBy(deliveryPriceJSON.getInt("orderBy"));
			r.getDeliveryPrices().add(deliveryPrice);							
		}
		Collections.sort(r.getDeliveryPrices());
	}
	
	private boolean hasField(JSONObject j, String fieldName){
		return j.has(fieldName) && !j.isNull(fieldName);
	}
	
	/**
	 * Reads an HH:mm string in GMT as milliseconds from midnight: "09:30" gives 34,200,000. Empty
	 * or unparsable text returns 0, the same value as "00:00", and text after the minutes, as in
	 * "09:30:00", is ignored.
	 */
	private int parseTime(String timeStr) {
		int time = 0;
		if (TextUtils.isEmpty(timeStr)) {
			return time;
		}

		SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			time = (int) format.parse(timeStr).getTime();
		} catch (ParseException e) {
			IWLogs.e(TAG, "Could not parse time: " + timeStr);
			e.printStackTrace();
		}
		return time;
	}	

	/** Respond JSONObject with a message and an array of restaurants **/
	@Override
	public void parse(JSONObject jsonObject) {
		IWLogs.i(TAG, "Respond = JSONObject. JSONArray is expected, nothing to do.");		
		try {
			// The message is read first, so a missing "message" key ends parsing with no
			// restaurants and mMessage still null.
			mMessage = jsonObject.getString("message");
			parse(jsonObject.getJSONArray("restaurants"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public ArrayList<RestaurantBean> getRestaurants(){
		return mRestaurants;
	}

	public String getMessage() {		
		return mMessage;
	}	


}
