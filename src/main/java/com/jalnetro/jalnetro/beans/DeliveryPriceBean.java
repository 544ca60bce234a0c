/*
 * Holds one delivery price for a restaurant: zip code, price, active flag and sort position. The
 * copy constructor copies every field, including the print flag. compareTo sorts beans by mOrderBy
 * in ascending order. toString prints the zip code and, when the print flag is set, the price as
 * well.
 */
package com.jalnetro.jalnetro.beans;

import com.jalnetro.jalnetro.other.Util;

import java.io.Serializable;

public class DeliveryPriceBean implements Serializable, Comparable<DeliveryPriceBean> {
    private long mDeliveryPriceId;
    private long mRestaurantId;
    private double mPrice;
    private String mZipCode;
    private boolean mIsActive;
    private int mOrderBy;
    /**
     * Read only by toString, so it changes how the bean prints and nothing else; while false the
     * bean prints as just its zip code.
     */
    private boolean mIsPrintPrice = false;

    /**
     * Default constructor
     */
    public DeliveryPriceBean() {
    }

    /**
     * Copy constructor
     */
    public DeliveryPriceBean(final DeliveryPriceBean bean) {
        mDeliveryPriceId = bean.mDeliveryPriceId;
        mRestaurantId = bean.mRestaurantId;
        mPrice = bean.mPrice;
        mZipCode = bean.mZipCode;
        mIsActive = bean.mIsActive;
        mOrderBy = bean.mOrderBy;
        // The print flag is copied too, so the copy renders the same way as the source.
        mIsPrintPrice = bean.mIsPrintPrice;
    }

    public long getDeliveryPriceId() {
        return mDeliveryPriceId;
    }

    public void setDeliveryPriceId(final long deliveryPriceId) {
        mDeliveryPriceId = deliveryPriceId;
    }

    public long getRestaurantId() {
        return mRestaurantId;
    }

    public void setRestaurantId(final long restaurantId) {
        this.mRestaurantId = restaurantId;
    }

    public double getPrice() {
        return mPrice;
    }

    public void setPrice(final double price) {
        mPrice = price;
    }

    public String getZipCode() {
        return mZipCode;
    }

    public void setZipCode(final String zipCode) {
        mZipCode = zipCode;
    }

    public boolean isActive() {
        return mIsActive;
    }

    public void setIsActive(final boolean active) {
        mIsActive = active;
    }

    public int getOrderBy() {
        return mOrderBy;
    }

    public void setOrderBy(final int orderBy) {
        mOrderBy = orderBy;
    }

    @Override
    public int compareTo(DeliveryPriceBean another) {
        // Identity is checked first, so a bean always compares equal to itself.
        if (another == this) {
            return 0;
        }
        // A null argument returns -1, which sorts this bean ahead of null.
        if (another == null) {
            return -1;
        }

        // Ascending by mOrderBy, for example 2 against 5 gives -3, so this bean comes first;
        // price, zip code and ids play no part, so beans with equal mOrderBy compare as 0.
        return this.mOrderBy - another.mOrderBy;
    }

    /**
     * Set is print price
     */
    public void setIsPrintPrice(boolean isPrintPrice) {
        mIsPrintPrice = isPrintPrice;
    }

    @Override
    public String toString() {
        String str = mZipCode;

        // When set, the text is the zip code, " - ", the price passed through Util.doubleToCents
        // and then Util.centsToString, and " DKK".
        if (mIsPrintPrice) {
            str += " - " + Util.centsToString(Util.doubleToCents(mPrice)) + " DKK";
        }

        return str;
    }
}
