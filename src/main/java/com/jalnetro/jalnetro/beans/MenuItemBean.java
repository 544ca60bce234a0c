/*
 * Holds a menu item, with a base price and five price levels, together with the customer's current
 * order for it. orderedAddons maps each distinct addon selection to how many units were ordered,
 * and orderedAddonsHistory stores one entry per unit added, so that a decrease with no selection
 * undoes the newest addition. addItemWithAddon, decreaseItemQuantity and clearOrdered keep the map
 * and the history in step, while getQuantity and getTotalPriceCents sum over the map. Unit prices
 * are computed in cents: the undiscounted price, minus a percentage discount taken from that same
 * price. Equality and hashing use only restaurantMenuItemId.
 */
package com.jalnetro.jalnetro.beans;

import com.jalnetro.jalnetro.beans.MenuAddonBean.MenuAddonItem;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class MenuItemBean implements Comparable {
    private static final String TAG = "MenuItemBean";
    private long restaurantMenuItemId;
    private String title;
    private String description;
    private double price;
    private double priceLevel1;
    private double priceLevel2;
    private double priceLevel3;
    private double priceLevel4;
    private double priceLevel5;
    private int orderBy;

    private long restaurantMenuCategoryId;

    /**
     * Keys are compared with List equality, element by element through MenuAddonItem.equals (by
     * id), so the same ids in the same order share one count, while a different order makes a
     * separate entry. A key list must not be changed after it is added, because its hash comes
     * from its elements.
     */
    private transient HashMap<List<MenuAddonItem>, Integer> orderedAddons = new HashMap<List<MenuAddonItem>, Integer>();
    /**
     * Holds the same list object once for each unit ordered with it.
     */
    private transient List<List<MenuAddonItem>> orderedAddonsHistory = new ArrayList<List<MenuAddonItem>>();


    public long getRestaurantMenuItemId() {
        return restaurantMenuItemId;
    }

    public void setRestaurantMenuItemId(long mRestaurantMenuItemId) {
        this.restaurantMenuItemId = mRestaurantMenuItemId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String mTitle) {
        this.title = mTitle;
    }

    public String getDescription() {
        return description != null ? description : "";
    }

    public void setDescription(String mDescription) {
        this.description = mDescription;
    }

    /**
     * Same fallback rule as MenuAddonItem: positions 0–4 return their level, or the base price
     * when that level is 0; any other position returns the base price.
     */
    public double getPrice(int pricePosition) {
        return getPriceByPosition(pricePosition);
    }

    private double getPriceByPosition(int position) {
        double result;
        if (position == 0) {
            result = getPriceByPriceLevel(priceLevel1);
        } else if (position == 1) {
            result = getPriceByPriceLevel(priceLevel2);
        } else if (position == 2) {
            result = getPriceByPriceLevel(priceLevel3);
        } else if (position == 3) {
            result = getPriceByPriceLevel(priceLevel4);
        } else if (position == 4) {
            result = getPriceByPriceLevel(priceLevel5);
        } else {
            result = price;
        }

        return result;
    }

    private double getPriceByPriceLevel(double priceLevel) {
        return priceLevel == 0 ? price : priceLevel;
    }

    public void setPrice(double mPrice) {
        this.price = mPrice;
    }

    public int getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(int mOrderBy) {
        this.orderBy = mOrderBy;
    }

    public int getQuantity() {
        // Adds up the counts of all selections, so {no addons: 2, cheese: 1} gives 3.
        int quantity = 0;
        for (List<MenuAddonItem> key : orderedAddons.keySet()) {
            final Integer c = orderedAddons.get(key);
            quantity += c;
        }
        return quantity;
    }

    public void addItemWithAddon(int qty, List<MenuAddonItem> addons) {
        if (addons == null) {
            // Null becomes an empty list, so "no addons" is its own selection key.
            addons = new ArrayList<MenuAddonItem>();
        }

        for (int i = 0; i < qty; i++) {
            // Adds the same list reference once per unit, which lets lastIndexOf in
            // decreaseItemQuantity find it later.
            orderedAddonsHistory.add(addons);
        }

        final Integer count = orderedAddons.get(addons);
        if (count == null) {
            orderedAddons.put(addons, qty);
        } else {
            orderedAddons.put(addons, count + qty);
        }
    }

    /**
     * With null, it takes the newest history entry and lowers that selection's count. With a list,
     * it lowers that list's count. Either way the selection's newest history entry goes. Throws
     * IllegalArgumentException when there is no history or the selection is not ordered.
     */
    public void decreaseItemQuantity(List<MenuAddonItem> addons) {
        if (addons == null) {
            if (orderedAddonsHistory.isEmpty()) {
                throw new IllegalArgumentException("Could not decreaseItemQuantity");
            }

            addons = orderedAddonsHistory.get(orderedAddonsHistory.size() - 1);
        }

        final Integer count = orderedAddons.get(addons);
        if (count == null) {
            IWLogs.e(TAG, "Could not decreaseItemQuantity. Could not find order with such addons");
            throw new IllegalArgumentException("Could not decreaseItemQuantity. Could not find order with such addons");
        }
        // lastIndexOf matches by equals, so the newest equal entry is removed. This step comes
        // after the count check, so a failed lookup leaves the history untouched.
        orderedAddonsHistory.remove(orderedAddonsHistory.lastIndexOf(addons));

        // A count of 1 removes the key, so isOrdered and getOrderedAddonsSet stop showing the
        // selection.
        if (count - 1 > 0) {
            orderedAddons.put(addons, count - 1);
        } else {
            orderedAddons.remove(addons);
        }
    }

    public long getRestaurantMenuCategoryId() {
        return restaurantMenuCategoryId;
    }

    public void setRestaurantMenuCategoryId(long mRestaurantMenuCategoryId) {
        this.restaurantMenuCategoryId = mRestaurantMenuCategoryId;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MenuItemBean{");
        sb.append("restaurantMenuItemId=").append(restaurantMenuItemId);
        sb.append(", title='").append(title).append('\'');
        sb.append(", description='").append(description).append('\'');
        sb.append(", price=").append(price);
        sb.append(", priceLevel1=").append(priceLevel1);
        sb.append(", priceLevel2=").append(priceLevel2);
        sb.append(", priceLevel3=").append(priceLevel3);
        sb.append(", priceLevel4=").append(priceLevel4);
        sb.append(", priceLevel5=").append(priceLevel5);
        sb.append(", orderBy=").append(orderBy);
        sb.append(", quantity=").append(getQuantity());
        sb.append(", restaurantMenuCategoryId=").append(restaurantMenuCategoryId);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int compareTo(Object another) {
        // Casts the argument, so it must be a MenuItemBean; sorts by ascending orderBy.
        return this.orderBy - ((MenuItemBean) another).getOrderBy();
    }

    public void clearOrdered() {
        // Clears both structures together so the counts and the history stay consistent.
        orderedAddons.clear();
        orderedAddonsHistory.clear();
    }

    public boolean isOrdered() {
        return !orderedAddons.isEmpty();
    }

    public long getPriceWithAddonWithoutDiscountCents(List<MenuAddonItem> addons) {
        // The sum is kept in cents. A select-one addon with a chosen position replaces
        // the base with its own price: item 50 with such an addon at 65 gives 65. One without a
        // position adds its delta, and any other addon adds its price.
        long p = Util.doubleToCents(price);
        for (MenuAddonItem addon : addons) {
            if (addon.isSelectOne()) {
                if (addon.getPricePosition() != -1) {
                    p = p - Util.doubleToCents(price) + Util.longToCents(addon.getPrice(-1));
                } else {
                    // For a select-one addon with no chosen position, the delta is added in cents:
                    // group items at 40 and 55 with the second chosen add 15.
                    p = p + Util.longToCents(addon.getDeltaPrice());
                }
            } else {
                // getPrice(-1) always returns the addon's base price, never a level.
                p = p + Util.longToCents(addon.getPrice(-1));
            }
        }

        return p;
    }

    public double getPriceWithAddon(List<MenuAddonItem> addons, int discount) {
        return Util.centsToDouble(getPriceWithAddonCents(addons, discount));
    }

    public long getPriceWithAddonCents(List<MenuAddonItem> addons, int discount) {
        long p = getPriceWithAddonWithoutDiscountCents(addons);

        // A discount of 0 or less leaves the price unchanged.
        if (discount > 0) {
            p = p - getDiscountPriceCents(discount, addons);
        }

        return p;
    }

    public long getDiscountPriceCents(int discount, List<MenuAddonItem> orderedAddons) {
        long price = getPriceWithAddonWithoutDiscountCents(orderedAddons);
        // Integer division truncates: 15 percent of 7999 cents is 119985 / 100 = 1199, so the
        // discounted unit price is 6800.
        return (discount * price) / 100;
    }

    public long getTotalPriceCents(int discount) {
        long totalPrice = 0;

        for (List<MenuAddonItem> addons : orderedAddons.keySet()) {
            final Integer count = orderedAddons.get(addons);
            // Each selection adds its count times its discounted unit price, for example 2 × 6800
            // = 13600.
            totalPrice += count * getPriceWithAddonCents(addons, discount);
        }

        return totalPrice;
    }

    public Set<List<MenuAddonItem>> getOrderedAddonsSet() {
        // Returns a view backed by the map, so removing from it also removes from the counts, but
        // not from the history.
        return orderedAddons.keySet();
    }

    public int getQuantityForOrderedAddons(List<MenuAddonItem> addons) {
        final Integer c = orderedAddons.get(addons);
        return c != null ? c : 0;
    }

    public List<MenuAddonItem> getFirstAddons() {
        // HashMap iteration order is unspecified, so "first" can be any ordered selection; when
        // nothing is ordered, a new empty list is returned.
        return !orderedAddons.isEmpty() ? orderedAddons.keySet().iterator().next() : new ArrayList<MenuAddonItem>();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MenuItemBean that = (MenuItemBean) o;

        return restaurantMenuItemId == that.restaurantMenuItemId;

    }

    @Override
    public int hashCode() {
        // Folds the long id into an int, matching equals, which also uses only the id.
        return (int) (restaurantMenuItemId ^ (restaurantMenuItemId >>> 32));
    }
}
