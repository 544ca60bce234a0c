/*
 * Shows a dish's addon groups in a RecyclerView and records which addon items the user picks. The
 * constructor copies each group, makes sure a non-empty select-one group starts with a choice, and
 * notes whether any group uses price levels, then sorts the copies. getItemCount and
 * getAddonCategoryAndIndex turn the groups into flat rows: a select-one group is one spinner row,
 * and every other group gets one row per item, with at least one row. The switch and spinner
 * listeners write choices back into the copies. A spinner pick in a price-level group moves
 * mPriceLevelPosition and reports it through AddonInterface; getSelectedAddons and getAddons then
 * read prices at that level.
 */
package com.jalnetro.jalnetro.adapters;

import android.content.Context;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.other.IWaiterFonts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddonsAdapter extends RecyclerView.Adapter<AddonsAdapter.ViewHolder> {

    /**
     * Called only from a spinner pick in a price-level group, after the new choice is stored; the
     * argument is the spinner position, which also serves as the price level.
     */
    public interface AddonInterface {
        void updateAddons(int currentPriceLevel);
    }

    /**
     * Sorted copies of the groups passed in; every selection change made by the rows and spinners
     * lands on these copies.
     */
    private final List<MenuAddonBean> mAddons;
    private final Context mContext;
    private AddonInterface mFeedBack;
    /**
     * Set when any group reports isPriceLevelOne; only then are the chosen items' prices fixed to
     * the level at mPriceLevelPosition.
     */
    private boolean mIsPriceLevelOne = false;
    /**
     * Index into each item's price list; -1 means no level, and every price lookup in this class
     * passes this value.
     */
    private int mPriceLevelPosition = -1;

    public AddonsAdapter(Context context, List<MenuAddonBean> addons, AddonInterface feedBack,
                         int priceLevelPosition) {
        mContext = context;
        mAddons = new ArrayList<>();
        mPriceLevelPosition = priceLevelPosition;
        for (MenuAddonBean addon : addons) {
            MenuAddonBean addonCopy = new MenuAddonBean(addon);
            mAddons.add(addonCopy);

            // To make sure, that at least one item selected in select one case, we check the items.
            if (addonCopy.getIsSelectOne() && !addonCopy.getMenuAddonItems().isEmpty()) {
                if (!isMenuItemChecked(addonCopy.getMenuAddonItems())) {
                    addonCopy.getMenuAddonItems().get(0).setChoosed(true);
                }
            }
            if (addonCopy.isPriceLevelOne()) {
                mIsPriceLevelOne = true;
                // A level given by the caller, for example 2, is kept; only -1 falls back to level
                // 0, and only when a price-level group exists.
                if (priceLevelPosition == -1) {
                    // show PRICE for 0th of prise list
                    mPriceLevelPosition = 0;
                }
            }
        }
        mFeedBack = feedBack;
        // Sorting runs after the loop, so every row position and group index used later refers to
        // the sorted order.
        Collections.sort(mAddons);
    }

    /**
     * Returns true at the first chosen item and false for an empty list.
     */
    private boolean isMenuItemChecked(List<MenuAddonBean.MenuAddonItem> items) {
        for (MenuAddonBean.MenuAddonItem item : items) {
            if (item.isChoosed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the sorted groups and each group's items in order, copying every chosen item, so the
     * result follows display order. With price levels on, each copy's price is fixed at
     * mPriceLevelPosition while the adapter's own item keeps its prices.
     */
    public List<MenuAddonBean.MenuAddonItem> getSelectedAddons() {
        List<MenuAddonBean.MenuAddonItem> res = new ArrayList<>();

        for (MenuAddonBean addon : mAddons) {
            for (MenuAddonBean.MenuAddonItem item : addon.getMenuAddonItems()) {
                if (item.isChoosed()) {

                    // To get an object that will not be overwritten by price changes
                    MenuAddonBean.MenuAddonItem newItem = item.copy();

                    res.add(newItem);
                    if (mIsPriceLevelOne) {
                        newItem.setPrice(newItem.getPrice(mPriceLevelPosition), -1);
                    }
                }
            }
        }

        return res;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        Context wrappedContext = new ContextThemeWrapper(mContext, R.style.Theme_SwitcherTheme);
        LayoutInflater localInflater =
                (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LayoutInflater inflater = localInflater.cloneInContext(wrappedContext);
        View v = inflater.inflate(R.layout.item_addon, parent, false);

        ViewHolder holder = new ViewHolder(v);
        holder.title = (TextView) v.findViewById(R.id.addon_header_tv);
        holder.name = (TextView) v.findViewById(R.id.addon_name_title_tv);
        holder.addonNameLt = v.findViewById(R.id.addon_name_lt);
        holder.price = (TextView) v.findViewById(R.id.addon_name_price_tv);
        holder.switcher = (SwitchCompat) v.findViewById(R.id.addon_name_switch);
        holder.separator = v.findViewById(R.id.addon_item_separator);
        holder.spinner = (Spinner) v.findViewById(R.id.addon_spinner);

        holder.title.setTypeface(IWaiterFonts.get(mContext).getDaxCompactRegular());
        holder.name.setTypeface(IWaiterFonts.get(mContext).getDaxCompactMedium());
        holder.price.setTypeface(IWaiterFonts.get(mContext).getDaxCompactMedium());
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Turns the flat row position into a group index and an item index; for a select-one group
        // the item index is always 0.
        Pair<Integer, Integer> catAndPos = getAddonCategoryAndIndex(position);
        int cat = catAndPos.first;
        int pos = catAndPos.second;
        final MenuAddonBean addon = mAddons.get(cat);
        final List<MenuAddonBean.MenuAddonItem> addonItems = addon.getMenuAddonItems();
        MenuAddonBean.MenuAddonItem addonItem =
                (addonItems != null && addonItems.size() > 0) ? addonItems.get(pos) : null;
        // Groups without items, and select-one groups with a single item, get a collapsed row with
        // title, separator, name and spinner hidden.
        if (addonItem == null ||
                (addonItem.isSelectOne() && addonItems.size() == 1)) {
            // to remove empty space
            holder.title.setVisibility(View.GONE);
            holder.separator.setVisibility(View.GONE);
            holder.addonNameLt.setVisibility(View.GONE);
            holder.spinner.setVisibility(View.GONE);
        } else {
            // Only the first row of a group shows the group title and separator, so a multi-item
            // group reads as one block.
            if (pos == 0) {
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(addon.getTitle());
                holder.separator.setVisibility(View.VISIBLE);
            } else {
                holder.title.setVisibility(View.GONE);
                holder.separator.setVisibility(View.GONE);
            }

            // A select-one group with two or more items is drawn as one spinner row; every other
            // row is one switch for its own item.
            if (addon.getIsSelectOne() && addonItems.size() > 0) {
                initSpinner(holder, addonItems, addon.isPriceLevelOne());
            } else {
                initCheckField(holder, addonItem);
            }
        }
    }

    /**
     * Sets up a switch row for one item. The old listener is removed before setChecked, so binding
     * a recycled holder can't fire the previous item's listener and change its choice. A new
     * listener then writes each toggle straight into this item.
     */
    private void initCheckField(final ViewHolder holder,
                                final MenuAddonBean.MenuAddonItem addonItem) {
        holder.switcher.setVisibility(View.VISIBLE);
        holder.spinner.setVisibility(View.GONE);
        if (addonItem != null) {
            holder.switcher.setOnCheckedChangeListener(null);
            holder.switcher.setChecked(addonItem.isChoosed());

            holder.addonNameLt.setVisibility(View.VISIBLE);
            holder.name.setText(addonItem.getTitle());

            // The price is read at the current level, so a row bound after a spinner level change
            // shows the new level's price.
            int price = addonItem.getPrice(mPriceLevelPosition);
            holder.price.setText("DKK " + price);
            holder.switcher.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            addonItem.setChoosed(isChecked);
                        }
                    });
        } else {
            holder.switcher.setOnCheckedChangeListener(null);
            holder.addonNameLt.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up a spinner row for a select-one group. The first chosen item becomes the spinner
     * selection; if none is chosen, item 0 is chosen and selected. A fresh AddonsSpinnerAdapter is
     * set on each bind.
     */
    private void initSpinner(final ViewHolder holder, final List<MenuAddonBean.MenuAddonItem> addonItems,
                             final boolean isPriceLevelOne) {
        // Clears any listener left on the switch by a recycled check row, so a stray toggle can't
        // change an unrelated item.
        holder.switcher.setOnCheckedChangeListener(null);

        // Defining the default selected option from a data set
        int selectedItem = -1;
        for (int i = 0; i < addonItems.size(); i++) {
            if (addonItems.get(i).isChoosed()) {
                selectedItem = i;
                break;
            }
        }
        if (selectedItem == -1) {
            selectedItem = 0;
            // If there is no selected option then select the first one
            addonItems.get(0).setChoosed(true);
        }

        holder.spinner.setVisibility(View.VISIBLE);
        holder.spinner.setAdapter(new AddonsSpinnerAdapter(addonItems));
        holder.spinner.setSelection(selectedItem);
        holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The spinner also calls onItemSelected for the selection set during binding; counting
            // calls lets that first one pass without clearing choices or firing the callback.
            int count = 0; // To skip the initial setting of element

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (count >= 1) {
                    // Clearing every item before setting the picked one keeps exactly one item
                    // chosen in the group.
                    for (int i = 0; i < addonItems.size(); i++) {
                        addonItems.get(i).setChoosed(false);
                    }
                    addonItems.get(position).setChoosed(true);

                    if (isPriceLevelOne) {
                        // The spinner position becomes the price level: picking option 2 sets the
                        // level to 2, stores it on that item and passes 2 to the callback.
                        mPriceLevelPosition = position;
                        addonItems.get(position).setPricePosition(position);
                        mFeedBack.updateAddons(mPriceLevelPosition);
                    }
                }
                count++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        holder.addonNameLt.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        int size = 0;
        for (MenuAddonBean addon : mAddons) {
            if (addon.getIsSelectOne()) {
                size++;
            } else {
                size += Math.max(1, addon.getMenuAddonItems().size());
            }
        }
        return size;
    }

    /**
     * Subtracts each group's row count from the position until it falls inside a group. With the
     * groups above, position 2 becomes 1 after the first group, and 1 < 2 gives group 1, index 1.
     * A position past the end returns group 0, index 0.
     */
    private Pair<Integer, Integer> getAddonCategoryAndIndex(int listPosition) {
        int cat = 0, idx = 0;
        for (int i = 0; i < mAddons.size(); i++) {
            MenuAddonBean addon = mAddons.get(i);
            int nListItems = addon.getIsSelectOne() ?
                    1 : Math.max(addon.getMenuAddonItems().size(), 1);
            if (listPosition - nListItems < 0) {
                cat = i;
                idx = listPosition;
                break;
            }
            listPosition -= nListItems;
        }
        return new Pair<>(cat, idx);
    }

    /**
     * Returns the adapter's own list of copies. With price levels on, each chosen item's price is
     * first fixed at mPriceLevelPosition on the item itself, unlike getSelectedAddons, which
     * changes only copies.
     */
    public List<MenuAddonBean> getAddons() {
        for (MenuAddonBean addon : mAddons) {
            for (MenuAddonBean.MenuAddonItem item : addon.getMenuAddonItems()) {
                if (item.isChoosed() && mIsPriceLevelOne) {
                    // To get actual prices
                    item.setPrice(item.getPrice(mPriceLevelPosition), -1);
                }
            }
        }
        return mAddons;
    }

    /**
     * The level from the constructor, or the latest one set by a spinner pick in a price-level
     * group.
     */
    public int getPriceLevelPosition() {
        return mPriceLevelPosition;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public SwitchCompat switcher;
        public Spinner spinner;
        public TextView title, name, price;
        public View addonNameLt;
        public View separator;

        public ViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Spinner rows for one select-one group. Each getView reads the outer adapter's
     * mPriceLevelPosition, so prices follow the current level. BaseAdapter's getDropDownView calls
     * getView, so the open list uses these rows too.
     */
    private class AddonsSpinnerAdapter extends BaseAdapter {

        private final List<MenuAddonBean.MenuAddonItem> mAddonItems;

        public AddonsSpinnerAdapter(List<MenuAddonBean.MenuAddonItem> addonItems) {
            super();
            mAddonItems = addonItems;
        }

        @Override
        public int getCount() {
            return mAddonItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mAddonItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every option reports id 0; the spinner and its listener work only by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuAddonBean.MenuAddonItem item = mAddonItems.get(position);
            LayoutInflater inflater =
                    (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.item_addon_name, parent, false);

            TextView title = (TextView) v.findViewById(R.id.addon_name_title_tv);
            TextView price = (TextView) v.findViewById(R.id.addon_name_price_tv);
            View switcherSpacer = v.findViewById(R.id.addon_name_switch);

            title.setText(item.getTitle());
            int priceInt = item.getPrice(mPriceLevelPosition);
            price.setText("DKK " + String.valueOf(priceInt));
            title.setTypeface(IWaiterFonts.get(mContext).getDaxCompactMedium());
            price.setTypeface(IWaiterFonts.get(mContext).getDaxCompactMedium());
            // INVISIBLE keeps the switch's space in the layout, so spinner rows line up with
            // switch rows while no switch is shown.
            switcherSpacer.setVisibility(View.INVISIBLE);

            v.setBackgroundResource(R.drawable.custom_grey_selector);
            return v;
        }

    }
}
