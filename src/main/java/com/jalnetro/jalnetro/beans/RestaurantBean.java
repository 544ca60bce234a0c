/*
 * A serializable record of one restaurant: identity, contact details, coordinates, delivery and
 * takeaway options with their fees and lead times, open hours and delivery hours as
 * millisecond-of-day values, payment methods and delivery price tiers. setDistanceToRestaurantList
 * fills each bean's distance in kilometres, and it must run before sortRestaurantsByDistance,
 * which orders a list nearest first with RestaurantComparator; until then every distance stays -1.
 * isPickTimeValid checks a requested pickup time against getMinimumTime, the open hours and, for
 * delivery, the delivery window, and returns a localized error message or null. The Bitmap is
 * transient, so it does not survive serialization.
 */
package com.jalnetro.jalnetro.beans;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.text.format.Time;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.Util;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

public class RestaurantBean implements Serializable{

    /**
     * Orders ascending by getDistanceToUser using Double.compare, so beans still at -1 (no
     * distance computed) come first; each comparison is also logged.
     */
    public static class RestaurantComparator implements Comparator<RestaurantBean> {

        @Override
        public int compare(RestaurantBean restaurantBean, RestaurantBean restaurantBean2) {
            IWLogs.d(RestaurantBean.class.toString(), "R1 = " + restaurantBean.getName() + " R2 = " + restaurantBean2.getName() + " Distance: " + restaurantBean.getDistanceToUser() +  " " + restaurantBean2.getDistanceToUser());
            return Double.compare(restaurantBean.getDistanceToUser(), restaurantBean2.getDistanceToUser());

        }
    }
    private long mId;
    private String mName;
    private String mAddress;
    private String mPhone;
    private String mLogoPath;
    private double mLatitude;
    private double mLongitude;
    /**
     * Transient, so after deserialization this is null and the image has to be set again.
     */
    private transient Bitmap mImage;
    /**
     * -1 means "not computed yet"; setDistanceToRestaurantList replaces it with kilometres.
     */
    private double mDistanceToUser = -1;

    private double mDeliveryFee;

    /**
     * Starts at positive infinity, so any finite amount compares below it until a real threshold
     * is set.
     */
    private double mFreeDeliveryAmount = Double.POSITIVE_INFINITY;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        this.mPhone = phone;
    }

    public String getLogoPath() {
        return mLogoPath;
    }

    public void setLogoPath(String logoPath) {
        this.mLogoPath = logoPath;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        this.mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        this.mLongitude = longitude;
    }

    public Bitmap getImage() {
        return mImage;
    }

    public void setImage(Bitmap image) {
        this.mImage = image;
    }

    public double getDistanceToUser() {
        return mDistanceToUser;
    }

    public void setDistanceToUser(double distanceToUser) {
        this.mDistanceToUser = distanceToUser;
    }

    /**
     * Mutates the beans in place. For each one it builds a Location from the stored coordinates
     * and measures to userLocation, then turns metres into km rounded to two places with
     * ROUND_HALF_DOWN; e.g. 2567 m becomes 2.567 km, then 2.57.
     */
    public static void setDistanceToRestaurantList(ArrayList<RestaurantBean> restaurantList, Location userLocation) {
        for (RestaurantBean restaurant : restaurantList) {
            // The provider name is left empty; only the coordinates matter for distanceTo.
            Location l = new Location("");
            l.setLongitude(restaurant.getLongitude());
            l.setLatitude(restaurant.getLatitude());
            // distanceTo returns meters, stored distance is in km
            restaurant.setDistanceToUser(BigDecimal.valueOf(l.distanceTo(userLocation) / 1000).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue());
        }
    }

    /**
     * Sorts in place, nearest first. If distances were never set, every bean is -1 and
     * Collections.sort, being stable, leaves the order unchanged.
     */
    public static void sortRestaurantsByDistance(ArrayList<RestaurantBean> restaurantList){
        Collections.sort(restaurantList, new RestaurantComparator());
    }

    public double getDeliveryFee() {
        return mDeliveryFee;
    }

    public void setDeliveryFee(double deliveryFee) {
        this.mDeliveryFee = deliveryFee;
    }

    public double getFreeDeliveryAmount() {
        return mFreeDeliveryAmount;
    }

    public void setFreeDeliveryAmount(double freeDeliveryAmount) {
        this.mFreeDeliveryAmount = freeDeliveryAmount;
    }

    public double getDeliveryMinAmount() {
        return mDeliveryMinAmount;
    }

    public void setDeliveryMinAmount(double deliveryMinAmount) {
        this.mDeliveryMinAmount = deliveryMinAmount;
    }

    private double mDeliveryMinAmount;

    public boolean isCanDelivery() {
        return mCanDelivery;
    }

    public void setCanDelivery(boolean canDelivery) {
        this.mCanDelivery = canDelivery;
    }

    public boolean isCanTakeaway() {
        return mCanTakeaway;
    }

    public void setCanTakeaway(boolean canTakeaway) {
        this.mCanTakeaway = canTakeaway;
    }

    private boolean mCanDelivery;
    private boolean mCanTakeaway;

    // minutes
    private int mDeliveryTime;
    private int mTakeAwayTime;

    // milliseconds
    private int mOpenHoursTo;
    private int mOpenHoursFrom;

    // milliseconds
    private int mDeliveryTimeFrom = 0;
    private int mDeliveryTimeTo = 0;


    public int getDeliveryTime() {
        return mDeliveryTime;
    }

    public void setDeliveryTime(int deliveryTime) {
        this.mDeliveryTime = deliveryTime;
    }

    public int getTakeAwayTime() {
        return mTakeAwayTime;
    }

    public void setTakeAwayTime(int takeAwayTime) {
        this.mTakeAwayTime = takeAwayTime;
    }

    /**
     * With only a start time set (end 0), the end reads as 86,400,000 ms, i.e. end of day, so a
     * 10:00 opening with no close time accepts times up to 24:00. When both are 0 this returns 0,
     * and isPickTimeValid treats equal bounds as no limit.
     */
    public int getOpenHoursTo() {
        if (mOpenHoursTo == 0 &&  mOpenHoursFrom != 0)
            return 24 * 60 * 60 * 1000;
        return mOpenHoursTo;
    }

    public void setOpenHoursTo(int openHoursTo) {
        this.mOpenHoursTo = openHoursTo;
    }

    /**
     * Formats a millisecond-of-day value as HH:mm in GMT so no zone offset is added; e.g.
     * 37,800,000 gives "10:30".
     */
    private String millisTimeToStr(int timeMilis) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

        Date time = new Date(timeMilis);
        return sdf.format(time);
    }


    public int getOpenHoursFrom() {
        return mOpenHoursFrom;
    }

    public void setOpenHoursFrom(int openHoursFrom) {
        this.mOpenHoursFrom = openHoursFrom;
    }

    // return in minutes
    public int getPickupTimeDelta(boolean isTakeaway, boolean isDelivery) {
        int res = 0;
        if (isDelivery) {
            res = mDeliveryTime;
        } else {
            res = mTakeAwayTime;
        }
        return res;
    }

    /**
     * Returns null when the time is acceptable, otherwise the message for the first failing check:
     * earliest possible time (loosened by minTimeShift), then open hours, then the delivery window
     * for delivery orders. Example: at 12:00 with a 45-minute delivery time and shift 0, the
     * minimum is 45,900,000 ms, so a 12:30 pickup (45,000,000) fails the first check.
     */
    public String isPickTimeValid(int pickupTimeMillis, boolean mIsDelivery, boolean mIsTakeAway, Context context, int minTimeShift) {
        String res = null;
        int minTime = this.getMinimumTime(mIsDelivery, mIsTakeAway);
        if ((minTime - minTimeShift) > pickupTimeMillis) {
            res = context.getString(R.string.new_order_dialog_pickuptime_min_time_err);
        } else if (getOpenHoursFrom() != getOpenHoursTo() && (getOpenHoursFrom() > pickupTimeMillis || pickupTimeMillis > getOpenHoursTo())) {
            res = context.getString(R.string.new_order_dialog_pickuptime_msg, Util.millisTimeToStr(getOpenHoursFrom()), Util.millisTimeToStr(getOpenHoursTo()));
        } else if (mIsDelivery && (getDeliveryTimeFrom() != getDeliveryTimeTo())) {
            if (pickupTimeMillis < getDeliveryTimeFrom()) {
                res = context.getString(R.string.new_order_dialog_pickuptime_delivery_from_msg, Util.millisTimeToStr(getDeliveryTimeFrom()));
            } else if (pickupTimeMillis > getDeliveryTimeTo()) {
                res = context.getString(R.string.new_order_dialog_pickuptime_delivery_to_msg, Util.millisTimeToStr(getDeliveryTimeTo()));
            }
        }

        return res;
    }


    /**
     * Gives the current local hour and minute as milliseconds of the day (seconds are dropped)
     * plus the delivery or takeaway lead time. The sum can pass 24 hours: 23:30 plus 60 minutes
     * gives 88,200,000, so no time later that day passes the first check in isPickTimeValid.
     */
    public int getMinimumTime(boolean mIsDelivery, boolean mIsTakeAway) {
        Time now = new Time();
        now.setToNow();
        int res = 0;
        res += now.hour * 1000 * 60 * 60;
        res += now.minute * 60 * 1000;
        if (mIsDelivery) {
            res += (this.getDeliveryTime() * 60 * 1000);
        } else {
            res += (this.getTakeAwayTime() * 60 * 1000);
        }

        return res;
    }

    public ArrayList<PaymentMethodBean> getPaymentMethodsList() {
        return mPaymentMethodsList;
    }

    public void setPaymentMethodsList(ArrayList<PaymentMethodBean> mPaymentMethodsList) {
        this.mPaymentMethodsList = mPaymentMethodsList;
    }

    private ArrayList<PaymentMethodBean> mPaymentMethodsList;

    public int getDeliveryTimeFrom() {
        return mDeliveryTimeFrom;
    }

    public void setDeliveryTimeFrom(int deliveryTimeFrom) {
        this.mDeliveryTimeFrom = deliveryTimeFrom;
    }

    public int getDeliveryTimeTo() {
        return mDeliveryTimeTo;
    }

    public void setDeliveryTimeTo(int deliveryTimeTo) {
        this.mDeliveryTimeTo = deliveryTimeTo;
    }

    /**
     * True as soon as one tier is active; false for an empty list.
     */
    public boolean hasActiveDeliveryPrices() {
        for (DeliveryPriceBean p : mDeliveryPrices) {
            if (p.isActive()) {
                return true;
            }
        }

        return false;

    }


    /**
     * Starts empty so hasActiveDeliveryPrices and getDeliveryPrices work before any setter call.
     */
    private ArrayList<DeliveryPriceBean> mDeliveryPrices = new ArrayList<DeliveryPriceBean>();

    /**
     * Returns the stored list itself, so changes to it change this bean.
     */
    public ArrayList<DeliveryPriceBean> getDeliveryPrices() {
        return mDeliveryPrices;
    }

    /**
     * Returns copies made with the DeliveryPriceBean copy constructor, so setting the print flag
     * leaves the stored tiers untouched; with isShowOnlyActive the inactive tiers are left out.
     */
    public ArrayList<DeliveryPriceBean> getDeliveryPrices(boolean isShowOnlyActive, boolean isPrintPrice) {
        ArrayList<DeliveryPriceBean> res = new ArrayList<DeliveryPriceBean>();
        if (isShowOnlyActive) {
            for (DeliveryPriceBean p : mDeliveryPrices) {

                DeliveryPriceBean p1 = new DeliveryPriceBean(p);
                if (p1.isActive()) {
                    p1.setIsPrintPrice(isPrintPrice);
                    res.add(p1);
                }
            }
        } else {
            for (DeliveryPriceBean p: mDeliveryPrices) {
                DeliveryPriceBean p1 = new DeliveryPriceBean(p);
                p1.setIsPrintPrice(isPrintPrice);
                res.add(p1);
            }
        }

        return res;
    }


    /**
     * Keeps the given list itself, not a copy.
     */
    public void setDeliveryPrices(ArrayList<DeliveryPriceBean> mDeliveryPrices) {
        this.mDeliveryPrices = mDeliveryPrices;
    }
}
