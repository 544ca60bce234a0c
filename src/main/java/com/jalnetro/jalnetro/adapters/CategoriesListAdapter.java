/*
 * Lists menu items in a RecyclerView, one row per item in mRestaurantMenu, with a category header
 * above the first item of each run of items that share a category. The plus button looks up the
 * item's category. If that category has addons, it hands this adapter, the item and the row holder
 * to the fragment's addon dialog; otherwise it adds the item directly through addMenuItemToOrder.
 * The minus button lowers the quantity. After each change, AdapterTools redraws the minus button
 * and quantity from the fragment's ordered ids, and the fragment's place-order button is shown
 * only while those ids are non-empty.
 */
package com.jalnetro.jalnetro.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.fragment.SelectDishesFragment;
import com.jalnetro.jalnetro.other.AdapterTools;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.Util;

import java.util.ArrayList;
import java.util.List;

public class CategoriesListAdapter extends RecyclerView.Adapter<CategoriesListAdapter.ViewHolder> {

    private static final String TAG = "CategoriesAdapter";
    private SelectDishesFragment mFragment;
    private Context mContext;
    private int mResource;
    private ArrayList<MenuItemBean> mRestaurantMenu;
    private ArrayList<MenuCategoryBean> mMenuCategories;
    /**
     * Shared spans that color each row's text: black for the title, gray for the description.
     */
    private TextAppearanceSpan mTextAppearenceGray;
    private final TextAppearanceSpan mTextAppearenceBlack;

    public CategoriesListAdapter(Context context, int resource,
                                 ArrayList<MenuItemBean> restaurantMenu,
                                 ArrayList<MenuCategoryBean> menuCategories, SelectDishesFragment fm) {

        mContext = context;
        mResource = resource;
        mRestaurantMenu = restaurantMenu;
        mMenuCategories = menuCategories;
        mFragment = fm;
        mTextAppearenceBlack = new TextAppearanceSpan(mContext, R.style.TextAppearanceBlack);
        mTextAppearenceGray = new TextAppearanceSpan(mContext, R.style.TextAppearanceGray);
        IWLogs.d("CategoriesAdapter", "constructed");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is cast to Activity to get its inflater, so the constructor must be given an
        // Activity context or this cast throws ClassCastException.
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();

        View row = inflater.inflate(mResource, parent, false);

        ViewHolder holder = new ViewHolder(row);
        holder.mMenuCategoryTitleTv = (TextView) row.findViewById(R.id.menu_category_header_tv);
        holder.mGreySeparator = row.findViewById(R.id.grey_separator);
        holder.mMenuItemName = (TextView) row.findViewById(R.id.menu_item_tv);
        holder.mMenuItemPrice = (TextView) row.findViewById(R.id.menu_item_price_tv);
        holder.mPlusBtn = (ImageView) row.findViewById(R.id.menu_item_plus_btn);
        // Both buttons are tinted with theme color 3 once, when the row is created.
        holder.mPlusBtn.setColorFilter(mContext.getResources().getColor(R.color.iwaiter_theme_color_3));
        holder.mMinusBtn = (ImageView) row.findViewById(R.id.menu_item_minus_btn);
        holder.mMinusBtn.setColorFilter(mContext.getResources().getColor(R.color.iwaiter_theme_color_3));
        holder.mQuantityTv = (TextView) row.findViewById(R.id.menu_item_quantity_tv);

        holder.mMenuCategoryTitleTv.setTypeface(IWaiterFonts.get(mContext).getDaxCompactRegular());
        holder.mMenuItemName.setTypeface(IWaiterFonts.get(mContext).getDaxCompactMedium());
        holder.mMenuItemPrice.setTypeface(IWaiterFonts.get(mContext).getDaxCompactMedium());
        holder.mQuantityTv.setTypeface(IWaiterFonts.get(mContext).getDaxCompactMedium());
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final MenuItemBean mMenuItem = mRestaurantMenu.get(position);
        // The title and description are joined by a space. The black span ends at the title's
        // length, so the space and the description are gray. For "Soup" and "Hot", 0 to 4 is black
        // and 4 to 8 is gray.
        SpannableString s = new SpannableString(mMenuItem.getTitle() + " " + mMenuItem.getDescription());
        s.setSpan(mTextAppearenceBlack, 0, mMenuItem.getTitle().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        s.setSpan(mTextAppearenceGray, mMenuItem.getTitle().length(), s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.mMenuItemName.setText(s);
        // The row always shows the level 0 price.
        holder.mMenuItemPrice.setText("DKK " + Util.centsToString(Util.doubleToCents(mMenuItem.getPrice(0))));

        // A header appears only where the category differs from the row above, so items of one
        // category must sit next to each other in mRestaurantMenu.
        if (isCategoryIdChanged(position)) {
            holder.mMenuCategoryTitleTv.setVisibility(View.VISIBLE);
            holder.mGreySeparator.setVisibility(View.VISIBLE);
            holder.mMenuCategoryTitleTv.setText(getCategoryNameById(mMenuItem.getRestaurantMenuCategoryId()));
        } else {
            holder.mMenuCategoryTitleTv.setVisibility(View.GONE);
            holder.mGreySeparator.setVisibility(View.GONE);
        }

        // Redraws the minus button and quantity from this item and the fragment's ordered ids,
        // then syncs the place-order button.
        AdapterTools.showMinusAndQuantity(mMenuItem, holder.mMinusBtn,
                holder.mQuantityTv, mFragment.getOrderedIds(), null, true);
        SetBtnVisibility();

        // Listeners are recreated on every bind, so they always capture the item and holder of the
        // current position.
        holder.mPlusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IWLogs.d("CategoriesAdapter.mPlus", String.valueOf(mMenuItem.getTitle()));

                // Find addons
                MenuCategoryBean category = null;
                // Linear search by id; the first match wins.
                for (MenuCategoryBean c : mMenuCategories) {
                    if (c.getId() == mMenuItem.getRestaurantMenuCategoryId()) {
                        category = c;
                        break;
                    }
                }

                List<MenuAddonBean> addons = category != null ? category.getMenuAddonBeans() : null;
                // Show addons selection dialog
                if (category != null && addons != null && !addons.isEmpty()) {
                    mFragment.showAddonsSelectionDialog(CategoriesListAdapter.this, mMenuItem,
                            holder, addons, -1);
                } else {
                    // An item whose category can't be found is logged and added without addons
                    // rather than ignored.
                    if (category == null) {
                        IWLogs.e(TAG, "could not find category for item" + mMenuItem.toString());
                    }
                    addMenuItemToOrder(mMenuItem, holder, null);
                }
            }
        });
        holder.mMinusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IWLogs.d("CategoriesAdapter.Minus", String.valueOf(mMenuItem.getTitle()));
                // The minus button is hidden first; showMinusAndQuantity then decides from the new
                // quantity and ordered ids whether it shows again.
                mMenuItem.decreaseItemQuantity(null);
                holder.mMinusBtn.setVisibility(View.INVISIBLE);
                AdapterTools.showMinusAndQuantity(mMenuItem, holder.mMinusBtn,
                        holder.mQuantityTv, mFragment.getOrderedIds(), null, true);
                SetBtnVisibility();
            }
        });
    }

    /**
     * Adds one unit of the item with the given addons, or null for none, then refreshes the row
     * and the place-order button. It is public so the caller of the addon dialog can finish the
     * add for the holder it was given.
     */
    public void addMenuItemToOrder(MenuItemBean mMenuItem, ViewHolder holder,
                                   List<MenuAddonBean.MenuAddonItem> choosedAddons) {
        // We add one by one => qnt = 1
        mMenuItem.addItemWithAddon(1, choosedAddons);
        holder.mPlusBtn.setVisibility(View.INVISIBLE);
        AdapterTools.showMinusAndQuantity(mMenuItem, holder.mMinusBtn,
                holder.mQuantityTv, mFragment.getOrderedIds(), choosedAddons, true);
        holder.mPlusBtn.setVisibility(View.VISIBLE);
        SetBtnVisibility();
    }

    @Override
    public int getItemCount() {
        return mRestaurantMenu.size();
    }

    /**
     * The fragment's ordered ids decide the place-order button: any id shows it, none hides it.
     */
    private void SetBtnVisibility() {
        mFragment.showPlaceOrderButton(!mFragment.getOrderedIds().isEmpty());
    }

    /**
     * Returns false if there are no categories or if some food item has quantity above 0.
     *
     * @return true if there is no items to show,
     */
    public boolean isItemsListEmpty() {
        // A null category list gives false and an empty one gives true. Otherwise the result is
        // true only when no item in any category has a quantity above 0.
        if (mMenuCategories == null) {
            return false;
        } else {
            if (!mMenuCategories.isEmpty()) {
                for (MenuCategoryBean cat : mMenuCategories) {
                    for (MenuItemBean item : cat.getMenuItems()) {
                        if (item.getQuantity() > 0) {
                            return false;
                        }
                    }
                }

            }
            return true;
        }
    }

    /**
     * Returns the first matching title, or null when no category has that id.
     */
    private String getCategoryNameById(long id) {
        for (MenuCategoryBean menuCategory : mMenuCategories) {
            if (menuCategory.getId() == id) {
                return menuCategory.getTitle();
            }
        }

        return null;
    }

    private boolean isCategoryIdChanged(int position) {
        // Row 0 always starts a group; any other row compares its category id with the row above.
        // Ids [5, 5, 7] put headers on rows 0 and 2.
        if (position <= 0) {
            return true;
        } else {
            return !(mRestaurantMenu.get(position).getRestaurantMenuCategoryId() == mRestaurantMenu.get(position - 1).getRestaurantMenuCategoryId());
        }
    }

    /**
     * Its fields are filled in onCreateViewHolder and reused for every item bound to the row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mMenuCategoryTitleTv;
        public View mGreySeparator;
        public TextView mMenuItemName;
        public TextView mMenuItemPrice;
        public TextView mQuantityTv;
        public ImageView mPlusBtn;
        public ImageView mMinusBtn;

        public ViewHolder(View view) {
            super(view);
        }
    }

}
