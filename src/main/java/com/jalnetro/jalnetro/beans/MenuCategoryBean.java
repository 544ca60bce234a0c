package com.jalnetro.jalnetro.beans;

import java.util.ArrayList;

/**
 * Menu category with its items and addon groups, filled by Gson by field name. compareTo sorts
 * ascending by orderBy.
 */
public class MenuCategoryBean implements Comparable {
    private long restaurantMenuCategoryId;
    private String title;
    /**
     * Whole percent taken off every item of the category.
     */
    private int discount;
    private int orderBy;
    private ArrayList<MenuItemBean> restaurantMenuItems = new ArrayList<MenuItemBean>();
    private ArrayList<MenuAddonBean> restaurantMenuCategoryAddons = new ArrayList<MenuAddonBean>();

    public long getId() {
        return restaurantMenuCategoryId;
    }

    public void setId(long id) {
        this.restaurantMenuCategoryId = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDiscount() {
        return discount;
    }

    public ArrayList<MenuItemBean> getMenuItems() {
        return restaurantMenuItems;
    }

    public ArrayList<MenuAddonBean> getMenuAddonBeans() {
        return restaurantMenuCategoryAddons;
    }

    @Override
    public int compareTo(Object another) {
        return this.orderBy - ((MenuCategoryBean) another).orderBy;
    }
}
