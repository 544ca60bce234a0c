/*
 * Holds the ordering session shared by the app's screens in in-memory fields behind getters and
 * setters. This covers the chosen restaurant and its menu, ordered items and ids, totals, pick-up
 * time, delivery details and navigation ids. onCreate sets up crash reporting, the image loader,
 * MobilePay, and a Braintree encryptor whose key depends on IWaiterRequest.isLive().
 * setZeroQuantityInMenu clears per-item order state, and getTotalOrderSumWithFees derives the
 * payable amount from the stored sum, delivery choice and restaurant fees. Getters return the
 * stored objects themselves, so a caller that changes a returned list or set changes the session.
 */
package com.jalnetro.jalnetro.other;

import android.app.Application;
import android.os.Bundle;

import com.braintreegateway.encryption.Braintree;
import com.crashlytics.android.Crashlytics;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.OrderBean;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import dk.danskebank.mobilepay.sdk.MobilePay;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashSet;

public class IWaiterApplication extends Application {

    /**
     * Menu of the current restaurant; setZeroQuantityInMenu walks its categories and items.
     */
    private ArrayList<MenuCategoryBean> mRestaurantMenu;
    private ArrayList<MenuCategoryBean> mOrderedMenu;
    private RestaurantBean mRestaurantBean;
    private String mAdditionalInfo = "";
    private ServerResponse mGetRestaurantMenuResponse;
    private boolean isWaiterOnHisWay;
    private int mOrderId = 0;
    private int mPreviousFragmentId;
    private int mNextFragmentId;
    private ArrayList<OrderBean> mOrderList;
    private ArrayList<RestaurantBean> mRestaurantList;
    // Selected by user ids
    private HashSet<Long> mOrderedIds = new HashSet<>();
    private boolean mShowMenuFromTop = false;
    /**
     * Order sum without delivery charges; getTotalOrderSumWithFees adds them on top.
     */
    private double mTotalOrderSum;
    /**
     * Assigned only in onCreate and never replaced; getBraintree is its sole accessor.
     */
    private Braintree mBraintree;
    /**
     * Stays -1 until a setter stores a value; hour and minute are kept in separate fields.
     */
    private int mPickUpHour = -1;
    private int mPickUpMinute = -1;
    /**
     * Separate flags, with delivery off and takeaway on by default; the fee calculation reads only
     * the delivery flag.
     */
    private boolean mWantDelivery;
    private boolean mWantTakeaway = true;
    private String mDeliveryTelephone;
    private String mDeliveryAddress;
    private String mDeliveryPostcode;
    /**
     * Starts as an empty list so setZeroQuantityInMenu can walk it before anything is set. The
     * setter may still replace it with null, which that method checks.
     */
    private ArrayList<MenuCategoryBean> mMyFavouritesDishesList = new ArrayList<>();
    private boolean mFavouritesDishesSelected = false;
    private boolean mMyOrdersDishesSelected = false;
    private Bundle mOrderDelayedBundle;
    /**
     * Zero or less means getTotalOrderSumWithFees falls back to the restaurant's own delivery fee.
     */
    private double mDeliveryPrice;
    private boolean mIsBackNeed = false;

    public ServerResponse getGetRestaurantMenuResponse() {
        return mGetRestaurantMenuResponse;
    }

    public void setGetRestaurantMenuResponse(ServerResponse mGetRestaurantMenuResponse) {
        this.mGetRestaurantMenuResponse = mGetRestaurantMenuResponse;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        // The image loader singleton must be initialised before any screen loads images, so it is
        // done here with the default configuration.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Registers the merchant id once per process, at application start.
        MobilePay.getInstance().init("YOUR_MOBILEPAY_MERCHANT_ID");
        // Sandbox or live Braintree encryption key depending on the server in use
        if (!IWaiterRequest.isLive()) {
            mBraintree = new Braintree("YOUR_BRAINTREE_SANDBOX_PUBLIC_KEY");
        } else {
            mBraintree = new Braintree("YOUR_BRAINTREE_LIVE_PUBLIC_KEY");
        }
    }

    public ArrayList<MenuCategoryBean> getOrderedMenu() {
        return mOrderedMenu;
    }

    public void setOrderedMenu(ArrayList<MenuCategoryBean> mOrderedMenu) {
        this.mOrderedMenu = mOrderedMenu;
    }

    public ArrayList<MenuCategoryBean> getRestaurantMenu() {
        return mRestaurantMenu;
    }

    public void setRestaurantMenu(ArrayList<MenuCategoryBean> mRestaurantMenu) {
        this.mRestaurantMenu = mRestaurantMenu;
    }

    /**
     * Calls clearOrdered on every item of the restaurant menu and of the favourites list. It does
     * not touch mOrderedIds or mTotalOrderSum, so callers reset those separately.
     */
    public void setZeroQuantityInMenu() {
        if (mRestaurantMenu != null && !mRestaurantMenu.isEmpty()) {
            for (MenuCategoryBean menuCategoryBean : mRestaurantMenu) {
                for (MenuItemBean menuItemBean : menuCategoryBean.getMenuItems()) {
                    menuItemBean.clearOrdered();
                }
            }
        }
        if (mMyFavouritesDishesList != null && !mMyFavouritesDishesList.isEmpty()) {
            for (MenuCategoryBean menuCategoryBean : mMyFavouritesDishesList) {
                for (MenuItemBean menuItemBean : menuCategoryBean.getMenuItems()) {
                    menuItemBean.clearOrdered();
                }
            }
        }
    }

    public void setRestaurantBean(RestaurantBean rb) {
        this.mRestaurantBean = rb;
    }

    public RestaurantBean getRestaurantBean() {
        return mRestaurantBean;
    }

    public int getPreviousFragmentId() {
        IWLogs.d("IWaiterApplication", "GET previous fragment id = " + mPreviousFragmentId);
        return mPreviousFragmentId;
    }

    public void setPreviousFragmentId(int previousFragmentId) {
        IWLogs.d("IWaiterApplication", "SET previous fragment id = " + previousFragmentId);
        mPreviousFragmentId = previousFragmentId;
    }

    public int getOrderId() {
        return mOrderId;
    }

    public void setOrderId(int mOrderId) {
        this.mOrderId = mOrderId;
    }

    public boolean isWaiterOnHisWay() {
        return isWaiterOnHisWay;
    }

    public void setWaiterOnHisWay(boolean isWaiterOnHisWay) {
        this.isWaiterOnHisWay = isWaiterOnHisWay;
    }

    public String getAdditionalInfo() {
        // A null stored by the setter reads back as an empty string, so callers can concatenate or
        // test its length without a null check.
        return mAdditionalInfo == null ? "" : mAdditionalInfo;
    }

    public void setAdditionalInfo(String mAdditionalInfo) {
        this.mAdditionalInfo = mAdditionalInfo;
    }

    public int getNextFragmentId() {
        IWLogs.e("IWaiterApplication", "GET next fragment id = " + mNextFragmentId);
        return mNextFragmentId;
    }

    public void setNextFragmentId(int mNextFragmentId) {
        IWLogs.e("IWaiterApplication", "SET next fragment id = " + mNextFragmentId);
        this.mNextFragmentId = mNextFragmentId;
    }

    public ArrayList<OrderBean> getOrderList() {
        return mOrderList;
    }

    public void setOrderList(ArrayList<OrderBean> mOrderList) {
        this.mOrderList = mOrderList;
    }

    public ArrayList<RestaurantBean> getRestaurantList() {
        return mRestaurantList;
    }

    public void setRestaurantList(ArrayList<RestaurantBean> mRestaurantList) {
        this.mRestaurantList = mRestaurantList;
    }

    public boolean isShowMenuFromTop() {
        return mShowMenuFromTop;
    }

    public void setShowMenuFromTop(boolean mShowMenuFromTop) {
        this.mShowMenuFromTop = mShowMenuFromTop;
    }

    /**
     * Returns the live set, not a copy; AdapterTools.showMinusAndQuantity adds and removes ids in
     * the set it is given.
     */
    public HashSet<Long> getOrderedIds() {
        return mOrderedIds;
    }

    public void setOrderedIds(HashSet<Long> mOrderedIds) {
        this.mOrderedIds = mOrderedIds;
    }

    public double getTotalOrderSum() {
        return mTotalOrderSum;
    }

    public void setTotalOrderSum(double mTotalOrderSum) {
        this.mTotalOrderSum = mTotalOrderSum;
    }

    public Braintree getBraintree() {
        return mBraintree;
    }

    public int getPickUpHour() {
        return mPickUpHour;
    }

    public void setPickUpHour(int pickUpHour) {
        this.mPickUpHour = pickUpHour;
    }

    public int getPickUpMinute() {
        return mPickUpMinute;
    }

    public void setPickUpMinute(int pickUpMinute) {
        this.mPickUpMinute = pickUpMinute;
    }

    public boolean isWantDelivery() {
        return mWantDelivery;
    }

    public void setWantDelivery(boolean wantDelivery) {
        this.mWantDelivery = wantDelivery;
    }

    public boolean isWantTakeaway() {
        return mWantTakeaway;
    }

    public void setWantTakeaway(boolean wantTakeaway) {
        this.mWantTakeaway = wantTakeaway;
    }

    public String getDeliveryTelephone() {
        return mDeliveryTelephone;
    }

    public void setDeliveryTelephone(String deliveryTelephone) {
        this.mDeliveryTelephone = deliveryTelephone;
    }

    public String getDeliveryAddress() {
        return mDeliveryAddress;
    }

    public void setDeliveryAddress(String deliveryAddress) {
        this.mDeliveryAddress = deliveryAddress;
    }

    public String getDeliveryPostcode() {
        return mDeliveryPostcode;
    }

    public void setDeliveryPostcode(String deliveryPostcode) {
        this.mDeliveryPostcode = deliveryPostcode;
    }

    public ArrayList<MenuCategoryBean> getMyFavouritesDishesList() {
        return mMyFavouritesDishesList;
    }

    public void setMyFavouritesDishesList(ArrayList<MenuCategoryBean> myFavouritesDishesList) {
        this.mMyFavouritesDishesList = myFavouritesDishesList;
    }

    public boolean isFavouritesDishesSelected() {
        return mFavouritesDishesSelected;
    }

    public void setMyFavouritesDishesSelected(boolean favouritesDishesSelected) {
        this.mFavouritesDishesSelected = favouritesDishesSelected;
    }

    public boolean isMyOrdersDishesSelected() {
        return mMyOrdersDishesSelected;
    }

    public void setMyOrdersDishesSelected(boolean myOrdersDishesSelected) {
        this.mMyOrdersDishesSelected = myOrdersDishesSelected;
    }

    public Bundle getOrderDelayedBundle() {
        return mOrderDelayedBundle;
    }

    public void setOrderDelayedBundle(Bundle orderDelayedBundle) {
        this.mOrderDelayedBundle = orderDelayedBundle;
    }

    /**
     * Adds a delivery charge only when delivery is wanted and the sum is under the restaurant's
     * free-delivery amount. Example: sum 80, threshold 100, delivery price 0 and restaurant fee 25
     * give 105; a sum of 120 gives 120; takeaway gives the sum alone.
     */
    public double getTotalOrderSumWithFees() {
        double sum;
        // The delivery flag is tested first, so the restaurant is only read when delivery is
        // wanted, and mRestaurantBean must be set in that case.
        if (isWantDelivery() && getTotalOrderSum() < getRestaurantBean().getFreeDeliveryAmount()) {
            // A positive stored delivery price overrides the restaurant's default fee.
            double delivery = getDeliveryPrice() > 0 ? getDeliveryPrice() : getRestaurantBean().getDeliveryFee();
            sum = getTotalOrderSum() + delivery;
        } else {
            sum = getTotalOrderSum();
        }
        return sum;
    }

    /**
     * Kept separate from the restaurant fee; setting 0 restores the fallback to that fee.
     */
    public void setDeliveryPrice(double deliveryPrice) {
        this.mDeliveryPrice = deliveryPrice;
    }

    public double getDeliveryPrice() {
        return mDeliveryPrice;
    }

    public boolean isBackNeed() {
        return mIsBackNeed;
    }

    public void setIsBackNeed(boolean mIsBackNeed) {
        this.mIsBackNeed = mIsBackNeed;
    }
}
