/*
 * Holds the data of one order: id, creation date and pickup time as strings, table, restaurant and
 * visitor ids, menu categories, total, payment type, and delivery and take-away flags. equals and
 * hashCode use the same seven fields: id, creation date, table number, customize flag, restaurant,
 * visitor and categories. Pickup time, total, payment type and the two flags are left out, so
 * orders that differ only in those fields are equal.
 */
package com.jalnetro.jalnetro.beans;

import java.util.ArrayList;

public class OrderBean {

    private long mOrderId;
    private String mCreationDate;
    private String pickupTime;
    private int mTableNumber;
    private boolean mCustomizeOrder;
    private int mRestaurantId;

    private int mVisitorId;

    /**
     * Starts as an empty list. The getter returns this list itself, so callers can add to it
     * directly; the setter replaces it and may set null, which equals and hashCode handle.
     */
    private ArrayList<MenuCategoryBean> mCategories = new ArrayList<MenuCategoryBean>();
    private double mOrderTotal;
    private int mPaymentType;
    private boolean mIsDelivery;
    private boolean mIsTakeAway;

    public OrderBean() {
    }

    public long getOrderId() {
        return mOrderId;
    }

    public void setOrderId(final long mOrderId) {
        this.mOrderId = mOrderId;
    }

    public String getCreationDate() {
        return mCreationDate;
    }

    public void setCreationDate(final String mCreationDate) {
        this.mCreationDate = mCreationDate;
    }

    public int getTableNumber() {
        return mTableNumber;
    }

    public void setTableNumber(final int mTableNumber) {
        this.mTableNumber = mTableNumber;
    }

    public boolean isCustomizeOrder() {
        return mCustomizeOrder;
    }

    public void setCustomizeOrder(final boolean mCustomizeOrder) {
        this.mCustomizeOrder = mCustomizeOrder;
    }

    public int getRestaurantId() {
        return mRestaurantId;
    }

    public void setRestaurantId(final int mRestaurantId) {
        this.mRestaurantId = mRestaurantId;
    }

    public int getVisitorId() {
        return mVisitorId;
    }

    public void setVisitorId(final int mVisitorId) {
        this.mVisitorId = mVisitorId;
    }

    public ArrayList<MenuCategoryBean> getCategories() {
        return mCategories;
    }

    public void setCategories(final ArrayList<MenuCategoryBean> mCategories) {
        this.mCategories = mCategories;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final OrderBean orderBean = (OrderBean) o;

        if (mCustomizeOrder != orderBean.mCustomizeOrder) {
            return false;
        }
        if (mOrderId != orderBean.mOrderId) {
            return false;
        }
        if (mRestaurantId != orderBean.mRestaurantId) {
            return false;
        }
        if (mTableNumber != orderBean.mTableNumber) {
            return false;
        }
        if (mVisitorId != orderBean.mVisitorId) {
            return false;
        }
        // Categories are compared with ArrayList.equals, element by element through the element
        // type's equals, and null matches only null.
        if (!(mCategories != null ? mCategories.equals(orderBean.mCategories) : orderBean.mCategories == null)) {
            return false;
        }
        // Creation dates compare as strings, so two dates that mean the same moment but are
        // written differently are unequal.
        if (mCreationDate != null ? !mCreationDate.equals(orderBean.mCreationDate) : orderBean.mCreationDate != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // A 31-multiplier fold over exactly the fields used in equals, so equal orders always get
        // equal hashes.
        int result = (int) (mOrderId ^ (mOrderId >>> 32));
        result = 31 * result + (mCreationDate != null ? mCreationDate.hashCode() : 0);
        result = 31 * result + mTableNumber;
        result = 31 * result + (mCustomizeOrder ? 1 : 0);
        result = 31 * result + mRestaurantId;
        result = 31 * result + mVisitorId;
        // Hashing the list hashes every category in it, so changing the list's contents after
        // storing the order in a hash-based collection changes its hash.
        result = 31 * result + (mCategories != null ? mCategories.hashCode() : 0);
        return result;
    }

    public double getOrderTotal() {
        return mOrderTotal;
    }

    public void setOrderTotal(double mOrderTotal) {
        this.mOrderTotal = mOrderTotal;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    public String getPickupTime() {
        return pickupTime;
    }

    public int getPaymentType() {
        return mPaymentType;
    }

    public void setPaymentType(int paymentType) {
        this.mPaymentType = paymentType;
    }

    public boolean isDelivery() {
        return mIsDelivery;
    }

    public void setIsDelivery(boolean isDelivery) {
        this.mIsDelivery = isDelivery;
    }

    public boolean isTakeAway() {
        return mIsTakeAway;
    }

    public void setIsTakeAway(boolean isTakeAway) {
        this.mIsTakeAway = isTakeAway;
    }
}
