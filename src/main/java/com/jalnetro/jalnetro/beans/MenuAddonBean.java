/*
 * Models an addon group of a menu category and its selectable items, with the items held as the
 * non-static inner class MenuAddonItem. Because the items are inner instances, each one reads its
 * enclosing group's select-one flag and item list; getDeltaPrice uses these to price an item
 * against the group's first item. Each item has a base price and five price levels, and
 * getPrice(position) picks a level, falling back to the base price when the level is 0 or the
 * position is outside 0–4. The copy constructor and getCopyOfMenuAddonItems deep-copy the items.
 * compareTo sorts groups flagged price-level-one first and then by orderBy.
 */
package com.jalnetro.jalnetro.beans;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuAddonBean implements Comparable {
    private Integer restaurantMenuCategoryAddonId;
    private String title;
    private Integer orderBy;
    private Integer restaurantMenuCategoryId;
    /**
     * Nullable; getIsSelectOne reads null as true, so a group with no flag set acts as select-one.
     */
    private Boolean isSelectOne;
    /**
     * Starts empty and non-null; the setter can swap in any list, including null, which
     * getDeltaPrice checks for.
     */
    private List<MenuAddonItem> restaurantMenuAddonItems = new ArrayList<MenuAddonBean.MenuAddonItem>();
    /**
     * Unboxed on both beans in compareTo.
     */
    private Boolean isPriceLevelOne;

    public MenuAddonBean() {
    }


    /**
     * Copy constructor
     */
    public MenuAddonBean(MenuAddonBean addon) {
        restaurantMenuCategoryAddonId = addon.restaurantMenuCategoryAddonId;
        title = addon.title;
        orderBy = addon.orderBy;
        restaurantMenuCategoryId = addon.restaurantMenuCategoryId;
        isSelectOne = addon.isSelectOne;
        isPriceLevelOne = addon.isPriceLevelOne;

        // Each copy is created inside this constructor, so its enclosing instance is the new bean;
        // the copies' isSelectOne and getDeltaPrice follow the new bean's flag and list, not the
        // source's.
        for (MenuAddonItem item : addon.restaurantMenuAddonItems) {
            this.restaurantMenuAddonItems.add(new MenuAddonItem(item));
        }
    }

    public Integer getRestaurantMenuCategoryAddonId() {
        return restaurantMenuCategoryAddonId;
    }

    public void setRestaurantMenuCategoryAddonId(Integer restaurantMenuCategoryAddonId) {
        this.restaurantMenuCategoryAddonId = restaurantMenuCategoryAddonId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(Integer orderBy) {
        this.orderBy = orderBy;
    }

    public Integer getRestaurantMenuCategoryId() {
        return restaurantMenuCategoryId;
    }

    public void setRestaurantMenuCategoryId(Integer restaurantMenuCategoryId) {
        this.restaurantMenuCategoryId = restaurantMenuCategoryId;
    }

    public boolean getIsSelectOne() {
        return isSelectOne != null ? isSelectOne : true;
    }

    public void setIsSelectOne(Boolean isSelectOne) {
        this.isSelectOne = isSelectOne;
    }

    public List<MenuAddonItem> getMenuAddonItems() {
        return restaurantMenuAddonItems;
    }

    public void setMenuAddonItems(List<MenuAddonItem> menuAddonItems) {
        // Stores the caller's list itself, so later changes the caller makes to that list appear
        // here.
        this.restaurantMenuAddonItems = menuAddonItems;
    }

    /**
     * The cast drops the fraction, so 12.75 becomes 12. The new item belongs to this bean and its
     * price levels stay 0, so getPrice returns this base price for every position.
     */
    public MenuAddonItem newItemInstanse(int orderMenuItemAddonId, String title, double price) {
        return new MenuAddonItem(orderMenuItemAddonId, title, (int) price);
    }

    /**
     * Creates an item with the given id, an empty title and price 0.
     */
    public MenuAddonItem newItemInstanse(int addonID) {
        return new MenuAddonItem(addonID, "", 0);
    }

    /**
     * Copies are bound to this bean rather than to a new one. The returned list is new, so adding
     * to or removing from it leaves this bean's list unchanged.
     */
    public Collection<? extends MenuAddonItem> getCopyOfMenuAddonItems() {
        ArrayList<MenuAddonItem> itemsCopy = new ArrayList<MenuAddonItem>();
        for (MenuAddonItem item : restaurantMenuAddonItems) {
            itemsCopy.add(new MenuAddonItem(item));
        }
        return itemsCopy;
    }

    public class MenuAddonItem implements Comparable {

        /**
         * Default constructor
         */
        public MenuAddonItem() {
        }

        /**
         * Copy constructor
         */
        public MenuAddonItem(MenuAddonItem item) {
            // Copies every field, including the chosen position and the choice flag; the copy's
            // enclosing bean is the instance that calls this constructor, not necessarily the
            // source item's bean.
            restaurantMenuAddonItemId = item.restaurantMenuAddonItemId;
            title = item.title;
            price = item.price;
            priceLevel1 = item.priceLevel1;
            priceLevel2 = item.priceLevel2;
            priceLevel3 = item.priceLevel3;
            priceLevel4 = item.priceLevel4;
            priceLevel5 = item.priceLevel5;
            mPricePosition = item.mPricePosition;
            orderBy = item.orderBy;
            isChoosed = item.isChoosed;
            restaurantMenuCategoryAddonId = item.restaurantMenuCategoryAddonId;
        }

        public MenuAddonItem(int orderMenuItemAddonId, String title, int price) {
            restaurantMenuAddonItemId = orderMenuItemAddonId;
            this.title = title;
            // The other fields keep their defaults: levels 0, position -1, orderBy and parent id
            // null.
            this.price = price;
        }

        private Integer restaurantMenuAddonItemId;
        private String title;
        /**
         * Base price; getDeltaPrice, getPriceByPriceLevel and toJSONObject unbox it, so it must be
         * set before they run.
         */
        private Integer price;
        /**
         * The levels are stored as doubles but read through an int cast, and a level of 0 means
         * "use the base price".
         */
        private double priceLevel1;
        private double priceLevel2;
        private double priceLevel3;
        private double priceLevel4;
        private double priceLevel5;
        private Integer orderBy;
        private Integer restaurantMenuCategoryAddonId;

        public boolean isSelectOne() {
            // The enclosing group owns the flag, so all items in one group agree on it.
            MenuAddonBean parent = MenuAddonBean.this;
            return parent.getIsSelectOne();
        }

        /**
         * For select-one addons, the price difference to the first item of the parent addon.
         */
        public int getDeltaPrice() {
            // Worked example: in a select-one group whose items cost 40 and 55, the first item
            // returns 0 because it is the base, and the second returns 15. In any other group the
            // result is 0. The base is matched by identity, so a copy that equals the first item
            // by id but is a different object still gets a delta.
            int deltaPrice = 0;

            if (isSelectOne()) {
                MenuAddonItem baseItem = null;

                if (restaurantMenuAddonItems != null && !restaurantMenuAddonItems.isEmpty()) {
                    baseItem = restaurantMenuAddonItems.get(0);
                }

                if (baseItem != this && baseItem != null) {
                    deltaPrice = price - baseItem.price;
                }
            }

            return deltaPrice;
        }


        public int getPrice(int pricePosition) {
            return getPriceByPosition(pricePosition);
        }

        public void setPrice(Integer price, int position) {
            // Positions 0–4 write a level; any other value, such as -1, replaces the base price.
            // Writing 0 to a level makes that position fall back to the base price.
            if (position == 0) {
                priceLevel1 = price;
            } else if (position == 1) {
                priceLevel2 = price;
            } else if (position == 2) {
                priceLevel3 = price;
            } else if (position == 3) {
                priceLevel4 = price;
            } else if (position == 4) {
                priceLevel5 = price;
            } else {
                this.price = price;
            }
        }


        /**
         * -1 means no position has been chosen; MenuItemBean reads this to decide whether the
         * addon replaces the item's base price or adds its delta.
         */
        private int mPricePosition = -1;

        public void setPricePosition(int pricePosition) {
            mPricePosition = pricePosition;
        }

        public int getPricePosition() {
            return mPricePosition;
        }

        private int getPriceByPosition(int position) {
            int result;
            // Example: with base 30 and priceLevel2 at 45, position 1 gives 45, position 2 (level
            // 0) gives 30, and position 7 gives 30. A level of 45.9 is read as 45.
            if (position == 0) {
                result = getPriceByPriceLevel((int) priceLevel1);
            } else if (position == 1) {
                result = getPriceByPriceLevel((int) priceLevel2);
            } else if (position == 2) {
                result = getPriceByPriceLevel((int) priceLevel3);
            } else if (position == 3) {
                result = getPriceByPriceLevel((int) priceLevel4);
            } else if (position == 4) {
                result = getPriceByPriceLevel((int) priceLevel5);
            } else {
                result = price;
            }

            return result;
        }

        private int getPriceByPriceLevel(int priceLevel) {
            return priceLevel == 0 ? price : priceLevel;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            MenuAddonItem that = (MenuAddonItem) o;

            // Only the id decides equality, so two items with null ids are equal and title and
            // price are ignored; hashCode follows the same rule, which keeps the two consistent.
            return !(restaurantMenuAddonItemId != null ? !restaurantMenuAddonItemId.equals(that.restaurantMenuAddonItemId) : that.restaurantMenuAddonItemId != null);

        }

        @Override
        public int hashCode() {
            return restaurantMenuAddonItemId != null ? restaurantMenuAddonItemId.hashCode() : 0;
        }

        public Integer getRestaurantMenuAddonItemId() {
            return restaurantMenuAddonItemId;
        }

        public void setRestaurantMenuAddonItemId(Integer restaurantMenuAddonItemId) {
            this.restaurantMenuAddonItemId = restaurantMenuAddonItemId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }


        public Integer getOrderBy() {
            return orderBy;
        }

        public void setOrderBy(Integer orderBy) {
            this.orderBy = orderBy;
        }

        public Integer getRestaurantMenuCategoryAddonId() {
            return restaurantMenuCategoryAddonId;
        }

        public void setRestaurantMenuCategoryAddonId(Integer restaurantMenuCategoryAddonId) {
            this.restaurantMenuCategoryAddonId = restaurantMenuCategoryAddonId;
        }

        /**
         * Marked transient, so serializers that honour the modifier skip it; the copy constructor
         * still carries it over.
         */
        private transient boolean isChoosed = false;

        public boolean isChoosed() {
            return isChoosed;
        }

        public void setChoosed(boolean isChoosed) {
            this.isChoosed = isChoosed;
        }

        public MenuAddonItem copy() {
            // Because this runs inside the item, the copy shares this item's enclosing group.
            return new MenuAddonItem(this);
        }

        public JSONObject toJSONObject() throws JSONException {
            // Writes the id, the base price and the five levels; title, orderBy, chosen position
            // and choice flag are not included.
            JSONObject json = new JSONObject();
            json.put("id", restaurantMenuAddonItemId);
            json.put("price", price.intValue());
            json.put("priceLevel1", priceLevel1);
            json.put("priceLevel2", priceLevel2);
            json.put("priceLevel3", priceLevel3);
            json.put("priceLevel4", priceLevel4);
            json.put("priceLevel5", priceLevel5);
            return json;
        }

        @Override
        public int compareTo(Object another) {
            // Any argument that is not a MenuAddonItem throws ClassCastException. A null argument
            // gives -1; otherwise items sort by ascending orderBy, which must be set on both
            // items.
            MenuAddonItem item = (MenuAddonItem) another;
            return item == null ? -1 : this.orderBy - item.orderBy;
        }


    }

    @Override
    public int compareTo(Object another) {
        MenuAddonBean addon = (MenuAddonBean) another;
        // -1 is also the result for a null argument. Example: a level-one group with orderBy 5
        // sorts ahead of a non-level-one group with orderBy 1.
        int result = -1;
        if (addon != null) {
            // Both beans' isPriceLevelOne are unboxed, so both need to be set. Two price-level-one
            // groups compare by orderBy.
            if (addon.isPriceLevelOne && !this.isPriceLevelOne) {
                result = 1;
            } else if (this.isPriceLevelOne && !addon.isPriceLevelOne) {
                result = -1;
            } else {
                result = this.orderBy - addon.orderBy;
            }
        }
        return result;
    }


    /**
     * Returns the wrapper, which may be null.
     */
    public Boolean isPriceLevelOne() {
        return isPriceLevelOne;
    }
}
