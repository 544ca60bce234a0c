/*
 * Shows the basket review screen before checkout, listing each ordered dish with its add-ons,
 * discounts and quantities, along with the running total, pickup time and takeaway or delivery
 * choice. The ordered categories, the chosen pickup time and the takeaway and delivery flags are
 * read from the application object and written back to it as the user edits them. onCreateView
 * builds every view, works out the total in cents and wires the listeners. The plus and minus
 * buttons, the two switches and the pay button then update the cents fields and the total label.
 * payOrder checks the order, pickup time, phone number and delivery minimum before passing the
 * order on to the address or payment screen. A missing phone number opens a dialog whose server
 * reply arrives in OnFragmentReceivedResponse.
 */
package com.jalnetro.jalnetro.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.listeners.OnFragmentReceivedResponseListener;
import com.jalnetro.jalnetro.listeners.OnSwipeTouchListener;
import com.jalnetro.jalnetro.other.AdapterTools;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.IWaiterRequest;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.ServerResponse;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.response.UpdateUserInfoResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NewOrderFragment extends BaseFragment implements OnBackButtonPressedListener, OnFragmentReceivedResponseListener {
    private static final String TAG = "NewOrderFragment";

    /**
     * Shows the order sum plus the delivery price when delivery is selected; setTotalPrice writes
     * it, and addTotal, deductTotal and setOrderType rewrite it.
     */
    private TextView mTotal;//the total sum of order value in DKK
    private View mInflaterView;
    /**
     * Holds the same category objects as the restaurant menu, but only the categories with at
     * least one item whose quantity is above zero. Their item lists still contain unordered items,
     * so every loop over them checks quantities.
     */
    private ArrayList<MenuCategoryBean> mOrderedMenu;
    /**
     * Ids of the menu items shown on this screen; the row builder fills it and
     * AdapterTools.showMinusAndQuantity is handed it on every plus or minus tap.
     */
    private HashSet<Long> mOrderedIds = new HashSet<Long>();
    private TextView mCustomMessage;
    private TextView mBackToMenuTV;
    private Button mPayBillBtn;
    private TextView mAddCommentBtn;
    /**
     * Category id to the header title and separator printed above that category's first row, so
     * the minus handler can hide them once the category is emptied.
     */
    private HashMap<Long, HeaderViewsContainer> headers = new HashMap<Long, HeaderViewsContainer>();
    /**
     * Mirror the switch states; setOrderType must read the old values before overwriting them to
     * get the pickup time shift.
     */
    private boolean mIsTakeAway = true;
    private boolean mIsDelivery = false;
    private SwitchCompat mDeliverySwitch;
    private SwitchCompat mTakeawaySwitch;
    private DeliveryCheckedChangeListener mDeliveryCheckedChangeListener = new DeliveryCheckedChangeListener();
    private TakeawayCheckedChangeListener mTakeawayCheckedChangeListener = new TakeawayCheckedChangeListener();
    private TextView mDeliveryTv;
    private TextView mPickUpTimeTv;
    /**
     * Order sum at or above which delivery costs nothing, in cents.
     */
    private long mFreeDeliveryAmountCents;
    /**
     * Flat delivery fee in cents, or zero when the restaurant has active delivery prices.
     */
    private long mDeliveryAmountCents;
    /**
     * Sum of the ordered dishes after category discounts, in cents, without any delivery fee.
     */
    private long mTotalSumCents;
    /**
     * Delivery fee that applies to the current sum: mDeliveryAmountCents below the free-delivery
     * threshold, otherwise zero.
     */
    private long mDeliveryPriceCents;
    /**
     * Number typed into the phone dialog, kept until the server reply so that only a confirmed
     * number is saved to the profile.
     */
    private String mPhoneNumber = "";

    /**
     * Drops the order comment, then returns to favourites, to my orders or to menu selection, in
     * that order of preference. Only the favourites flag is reset afterwards.
     */
    @Override
    public void onBackButtonPressed() {
        getApplication().setAdditionalInfo(null);
        IWLogs.d(TAG, "favourites ? =  " + getApplication().isFavouritesDishesSelected());
        if (getApplication().isFavouritesDishesSelected()) {
            getMainActivity().showFragment(FragmentOptions.ID_MY_FAVOURITES_FRAGMENT);
        } else if (getApplication().isMyOrdersDishesSelected()) {
            getMainActivity().showFragment(FragmentOptions.ID_SHOW_MY_ORDERS_FRAGMENT);
        } else {
            getMainActivity().showFragment(FragmentOptions.ID_SELECT_MENU_FRAGMENT);
        }
        getApplication().setMyFavouritesDishesSelected(false);
    }

    /**
     * Creates the fragment with an empty argument bundle; all of its data comes from the
     * application object.
     */
    public static NewOrderFragment newInstance() {
        NewOrderFragment fragment = new NewOrderFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Works out the delivery amounts and the initial pickup time before inflating and wiring the
     * rest of the screen, because createViewsAndAddListeners reads those cents fields.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        IWLogs.d(TAG, "onCreateView called");
        mFreeDeliveryAmountCents = Util.doubleToCents(getApplication().getRestaurantBean().getFreeDeliveryAmount());

        // With active delivery prices the flat fee is zero, so no fee is added to the total and
        // the delivery label shows no amount.
        if (getApplication().getRestaurantBean().hasActiveDeliveryPrices()) {
            mDeliveryAmountCents = 0;
        } else {
            mDeliveryAmountCents = Util.doubleToCents(getApplication().getRestaurantBean().getDeliveryFee());
        }
        mInflaterView = inflater.inflate(R.layout.new_order_layout, container, false);

        mPickUpTimeTv = (TextView) mInflaterView.findViewById(R.id.new_order_pickup_time);
        // A stored non-negative hour and minute means a pickup time was already chosen; otherwise
        // the default is the current time plus the restaurant's delta for the current order type.
        if (getApplication().getPickUpHour() >= 0 && getApplication().getPickUpMinute() >= 0) {
            setPickupTime();
        } else {
            RestaurantBean rest = getApplication().getRestaurantBean();
            Calendar calendar = Calendar.getInstance();
            setShiftedPickupTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                    rest.getPickupTimeDelta(getApplication().isWantTakeaway(), getApplication().isWantDelivery()));
        }
        createViewsAndAddListeners(inflater, container);
        IWLogs.d(TAG, "onCreateView() finished");
        return mInflaterView;
    }

    /**
     * Adds delta minutes to hour:minute and wraps the result onto a 24-hour clock, then stores it
     * and refreshes the label. For example 23:50 with delta 20 gives 1450 minutes, and 1450 % 1440
     * = 10 gives 00:10. For 00:10 with delta -30, -20 + 1440 = 1420 gives 23:40.
     */
    private void setShiftedPickupTime(int hour, int minute, int delta) {
        int curTimeMin = hour * 60 + minute + delta;
        if (curTimeMin < 0) {
            curTimeMin += 24 * 60;
        }
        curTimeMin = curTimeMin % (24 * 60);
        int newHour = curTimeMin / 60;

        int newMinute = curTimeMin % 60;
        getApplication().setPickUpHour(newHour);
        getApplication().setPickUpMinute(newMinute);
        setPickupTime();
    }

    private void setPickupTime() {
        mPickUpTimeTv.setText(Util.getFormattedTime(getApplication().getPickUpHour(),
                getApplication().getPickUpMinute()));
    }

    /**
     * The order of steps matters: mTotal and mDeliveryTv are looked up before setTotalPrice and
     * setTypeFace use them. The cents fields are filled before the total is shown, and
     * setListeners runs last because it reattaches the switch listeners.
     */
    private void createViewsAndAddListeners(final LayoutInflater inflater, final ViewGroup container) {
        TextView mDateTv = (TextView) mInflaterView.findViewById(R.id.new_order_date_tv);

        mTotal = (TextView) mInflaterView.findViewById(R.id.new_order_total_sum_tv);

        // Today's date, using the pattern day, dot, abbreviated English month, then year.
        mDateTv.setText(new SimpleDateFormat("dd.MMM yyyy", Locale.ENGLISH).format(new Date()));


        mIsTakeAway = getApplication().isWantTakeaway();
        mIsDelivery = getApplication().isWantDelivery();
        mBackToMenuTV = (TextView) mInflaterView.findViewById(R.id.new_order_back_to_menu_tv);
        mAddCommentBtn = (TextView) mInflaterView.findViewById(R.id.new_order_add_comment_tv);
        mTakeawaySwitch = (SwitchCompat) mInflaterView.findViewById(R.id.new_order_takeaway_switch);
        mDeliverySwitch = (SwitchCompat) mInflaterView.findViewById(R.id.new_order_delivery_switch);
        mDeliveryTv = (TextView) mInflaterView.findViewById(R.id.new_order_delivery_title);

        ArrayList<MenuCategoryBean> restaurantMenu = getApplication().getRestaurantMenu();
        mOrderedMenu = createOrderedMenu(restaurantMenu);
        mTotalSumCents = calculateTotalSumCents(mOrderedMenu);
        // The fee applies only while the dish sum is below the threshold. With a threshold of
        // 20000 and a fee of 3900, a sum of 15000 shows 18900 when delivering and 15000 otherwise.
        if (mTotalSumCents < mFreeDeliveryAmountCents) {
            mDeliveryPriceCents = mDeliveryAmountCents;
        } else {
            mDeliveryPriceCents = 0;
        }
        if (mIsDelivery) {
            setTotalPrice(mTotalSumCents + mDeliveryPriceCents);
        } else {
            setTotalPrice(mTotalSumCents);
        }
        setOrderNumber(mInflaterView);
        setTypeFace(mInflaterView, mDateTv);
        LinearLayout mMenuLayout = (LinearLayout) mInflaterView.findViewById(R.id.new_order_ll);
        addOrderedDishes(inflater, container, mMenuLayout);
        mPayBillBtn = (Button) mInflaterView.findViewById(R.id.new_order_pay_bill_btn);
        mPayBillBtn.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        mCustomMessage = (TextView) mInflaterView.findViewById(R.id.new_order_custom_message);
        // A non-empty stored comment is shown and the button offers to edit it; otherwise the
        // button offers to add one. onResume repeats this after the comment screen returns.
        if (getApplication().getAdditionalInfo() != null &&
                !getApplication().getAdditionalInfo().equals("")) {
            mCustomMessage.setText(getApplication().getAdditionalInfo());
            mAddCommentBtn.setText(getString(R.string.new_order_edit_comment));
        } else {
            mAddCommentBtn.setText(getString(R.string.new_order_add_comment));
        }
        setYesNoToggles(mTakeawaySwitch, mIsTakeAway, mTakeawayCheckedChangeListener);
        setYesNoToggles(mDeliverySwitch, mIsDelivery, mDeliveryCheckedChangeListener);

        if (!getApplication().getRestaurantBean().isCanDelivery()) {
            mInflaterView.findViewById(R.id.new_order_delivery_layout).setVisibility(View.GONE);
        } else {
            mInflaterView.findViewById(R.id.new_order_delivery_layout).setVisibility(View.VISIBLE);
            String deliveryLabel = getString(R.string.new_order_for_delivery2);

            // The fee is added to the label, formatted from cents with a DK suffix, only when a
            // flat fee exists.
            if (mDeliveryAmountCents > 0) {
                String deliveryFeeString = Util.centsToString(mDeliveryAmountCents);
                deliveryLabel += "(" + deliveryFeeString + " DK)";
            }
            mDeliveryTv.setText(deliveryLabel);
        }
        if (!getApplication().getRestaurantBean().isCanTakeaway()) {
            mInflaterView.findViewById(R.id.new_order_takeaway_layout).setVisibility(View.GONE);
        } else {
            mInflaterView.findViewById(R.id.new_order_takeaway_layout).setVisibility(View.VISIBLE);
        }
        setListeners();
    }

    /**
     * Formats a cents amount with a DKK prefix into the total label.
     */
    private void setTotalPrice(long value) {
        mTotal.setText("DKK " + Util.centsToString(value));
    }

    /**
     * Detaches the listener before setChecked so that a change made from code does not fire
     * onCheckedChanged and call setOrderType again, then reattaches it.
     */
    private void setYesNoToggles(SwitchCompat switcher, boolean yes,
                                 CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        switcher.setOnCheckedChangeListener(null);
        switcher.setChecked(yes);
        switcher.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    private void setListeners() {

        mPayBillBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payOrder();
            }
        });

        mAddCommentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMainActivity().showFragment(FragmentOptions.ID_CUSTOMIZE_ORDER_FRAGMENT);
            }
        });

        mBackToMenuTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackButtonPressed();
            }
        });

        ScrollView scrollView = ((ScrollView) mInflaterView.findViewById(R.id.new_order_scroll_view));
        // A right swipe on the scroll view or on the root view acts like the back button; the
        // scroll view needs its own listener because it takes the touches over its area.
        scrollView.setOnTouchListener(new OnSwipeTouchListener() {
            @Override
            public void onSwipeRight() {
                NewOrderFragment.this.onBackButtonPressed();
            }
        });

        mInflaterView.setOnTouchListener(new OnSwipeTouchListener() {
            @Override
            public void onSwipeRight() {
                NewOrderFragment.this.onBackButtonPressed();
            }
        });

        mPickUpTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMainActivity().showFragment(FragmentOptions.ID_PICK_UP_TIME_FRAGMENT);
            }
        });

        mTakeawaySwitch.setOnCheckedChangeListener(mTakeawayCheckedChangeListener);
        mDeliverySwitch.setOnCheckedChangeListener(mDeliveryCheckedChangeListener);
    }

    /**
     * Each check stops the flow at its own point. An empty order only logs, and a bad pickup time
     * shows its own dialog. A missing phone number opens the phone dialog, but delivery orders
     * skip that check. A delivery order below the restaurant's minimum shows an error.
     */
    private void payOrder() {
        IWLogs.d(TAG, "onClick() called");
        if (isOrdered(mOrderedMenu)) {
            if (checkPickupTime()) {
                if (mIsDelivery || checkPhoneNumber()) {
                    long deliveryMinAmount = Util.doubleToCents(getApplication().getRestaurantBean()
                            .getDeliveryMinAmount());
                    // The minimum is compared with the dish sum alone, so the delivery fee does
                    // not count toward reaching it.
                    if (mIsDelivery && deliveryMinAmount > mTotalSumCents) {
                        Util.showDialog(null,
                                getString(R.string.dilog_min_delivery_error_title) + Util.centsToString(deliveryMinAmount),
                                getActivity(), null, getString(R.string.dialog_btn_ok_cap), null, null);
                    } else {
                        // Stores the order, the order type and the dish sum as a double before
                        // moving to the next screen, which reads them from the application object.
                        getApplication().setOrderedMenu(mOrderedMenu);
                        getApplication().setWantDelivery(mIsDelivery);
                        getApplication().setWantTakeaway(mIsTakeAway);
                        getApplication().setTotalOrderSum(Util.centsToDouble(mTotalSumCents));
                        if (mIsDelivery) {
                            // The delivery price is set to -1.0 before the address screen opens,
                            // which takes over delivery pricing from there.
                            getApplication().setDeliveryPrice(-1.0);
                            getMainActivity().showFragment(FragmentOptions.ID_DELIVERY_ADDRESS_FRAGMENT);
                        } else {
                            showPaymentFragment();
                        }
                    }
                } else {
                    createPhoneDialog();
                }
            }
        } else {
            IWLogs.d(TAG, "onClick() the order is empty");
        }
    }

    /**
     * Moves the pickup time by the difference between the new and the old order type deltas. With
     * an old delta of 30 and a new one of 45, the time moves 15 minutes later. The old delta must
     * be read before mIsTakeAway and mIsDelivery are overwritten. The switches are then synced
     * silently, the total is shown and the flags are stored in the application.
     */
    private void setOrderType(boolean isTakeaway, boolean isDelivery, long totalSumCents) {
        RestaurantBean rest = getApplication().getRestaurantBean();
        int prevDeltaTime = rest.getPickupTimeDelta(mIsTakeAway, mIsDelivery);
        int newDeltaTime = rest.getPickupTimeDelta(isTakeaway, isDelivery);
        setShiftedPickupTime(getApplication().getPickUpHour(), getApplication().getPickUpMinute(),
                newDeltaTime - prevDeltaTime);
        mIsTakeAway = isTakeaway;
        mIsDelivery = isDelivery;
        setYesNoToggles(mTakeawaySwitch, isTakeaway, mTakeawayCheckedChangeListener);
        setYesNoToggles(mDeliverySwitch, isDelivery, mDeliveryCheckedChangeListener);
        setTotalPrice(totalSumCents);
        getApplication().setWantDelivery(mIsDelivery);
        getApplication().setWantTakeaway(mIsTakeAway);
    }

    /**
     * Turns the pickup time into milliseconds since midnight, for example 14:30 gives 870 minutes,
     * which is 52,200,000 ms, and asks the restaurant whether it is valid. A non-null string is
     * the error to show. If the restaurant's minimum time is later than the chosen time, the
     * pickup time is first moved to that minimum, for example 54,000,000 ms gives 15:00.
     */
    private boolean checkPickupTime() {
        RestaurantBean rest = getApplication().getRestaurantBean();
        int pickupTime = (getApplication().getPickUpHour() * 60 + getApplication().getPickUpMinute()) * 60 * 1000;
        String errStr = rest.isPickTimeValid(pickupTime, mIsDelivery, mIsTakeAway, getActivity(), 60000);
        if (errStr != null) {
            // The minimum time uses the order type flags stored in the application, while the
            // validity check above uses this fragment's fields.
            int minTime = rest.getMinimumTime(getApplication().isWantDelivery(),
                    getApplication().isWantTakeaway());
            if (minTime > pickupTime) {
                int minHour = minTime / 1000 / 60 / 60;
                int minMinute = (minTime / 1000 / 60) % 60;
                getApplication().setPickUpHour(minHour);
                getApplication().setPickUpMinute(minMinute);
                setPickupTime();
            }
            Util.showDialog(null, errStr, getActivity(), null, getString(R.string.dialog_btn_ok_cap), null, null);
            return false;
        }
        return true;
    }

    /**
     * A phone number counts as missing only when the stored profile phone equals the literal text
     * "null".
     */
    private boolean checkPhoneNumber() {
        return !ProfileUtils.getProfilePhone(getActivity()).equals("null");
    }

    /**
     * Keeps the number in mPhoneNumber for onUserInfoUpdated and sends it with device info in
     * request type 8. The reply comes back through OnFragmentReceivedResponse because this
     * fragment is passed as the listener.
     */
    private void updatePhone(String phone) {
        mPhoneNumber = phone;
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("phone", phone);
        Util.addDeviceInfoToParams(params);
        new IWaiterRequest(8, params, this, getActivity()).makeRequest();
    }

    /**
     * Builds a dialog with a styled title and a phone-number input. Pressing OK with empty text
     * closes it without sending anything. The order is not retried after the reply, so the user
     * has to press pay again.
     */
    private void createPhoneDialog() {
        final Context ctx = getActivity();
        final EditText et = new EditText(ctx);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctx);
        TextView titleTv = new TextView(ctx);
        titleTv.setText(getString(R.string.please_fill_phone_number));
        titleTv.setTypeface(IWaiterFonts.get(ctx).getDaxCompactRegular());
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setPadding(0,15, 0, 15);
        titleTv.setTextSize(20);
        titleTv.setTextColor(getResources().getColor(R.color.iwaiter_theme_color_3));
        dialogBuilder.setCustomTitle(titleTv);
        et.setInputType(InputType.TYPE_CLASS_PHONE);
        et.setTypeface(IWaiterFonts.get(ctx).getDaxCompactRegular());
        et.setTextSize(24);
        dialogBuilder.setView(et);
        dialogBuilder.setPositiveButton(getString(R.string.dialog_btn_ok_cap),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(getClass().toString(), "dialog click " + et.getText().toString());
                        if (!TextUtils.isEmpty(et.getText())) updatePhone(et.getText().toString());
                    }
                });
        AlertDialog alert = dialogBuilder.create();
        alert.show();

        // The EditText gets a parent and the positive button (button1) exists only after show(),
        // so the padding and button styling must come after it.
        ViewGroup parent = (ViewGroup)et.getParent();
        parent.setPadding(40, 0, 40, 0);

        Button yesBtn = (Button)alert.findViewById(android.R.id.button1);
        yesBtn.setTypeface(IWaiterFonts.get(ctx).getDaxCompactMedium());
        yesBtn.setTextColor(getResources().getColor(R.color.iwaiter_theme_color_3));
        yesBtn.setTextSize(18);
    }


    /**
     * The order number label is filled only for a non-zero order id; otherwise the layout's own
     * text stays.
     */
    private void setOrderNumber(View v) {
        TextView mOrderNumber;
        if (getApplication().getOrderId() != 0) {
            mOrderNumber = (TextView) v.findViewById(R.id.new_order_order_number_tv);
            mOrderNumber.setText(getString(R.string.new_order_order) + " #" + getApplication().getOrderId());
        }
    }


    /**
     * Adds one row for each distinct add-on combination of each ordered item, with the category
     * header printed on the category's first row. Each row gets its own plus and minus handlers
     * tied to that combination. An item with no ordered add-on sets adds no row.
     */
    private void addOrderedDishes(final LayoutInflater inflater, final ViewGroup container, LinearLayout mMenuLayout) {
        for (MenuCategoryBean menuCategory : mOrderedMenu) {
            boolean isHeaderPrinted = false;
            for (MenuItemBean menuItem : menuCategory.getMenuItems()) {
                for (List<MenuAddonBean.MenuAddonItem> orderedAddons : menuItem.getOrderedAddonsSet()) {
                    int quantity = menuItem.getQuantityForOrderedAddons(orderedAddons);
                    mOrderedIds.add(menuItem.getRestaurantMenuItemId());
                    View mMenuItemLayout = inflater.inflate(R.layout.menu_category_item_layout, container, false);
                    mMenuLayout.addView(mMenuItemLayout);
                    if (!isHeaderPrinted) {
                        // printHeader always returns true, so only the first row of each category
                        // carries the header.
                        isHeaderPrinted = printHeader(menuCategory, mMenuItemLayout);

                    }

                    ImageView plusBtn = (ImageView) mMenuItemLayout.findViewById(R.id.menu_item_plus_btn);
                    ImageView minusBtn = (ImageView) mMenuItemLayout.findViewById(R.id.menu_item_minus_btn);
                    TextView quantityTv = (TextView) mMenuItemLayout.findViewById(R.id.menu_item_quantity_tv);
                    TextView mMenuItemName = (TextView) mMenuItemLayout.findViewById(R.id.menu_item_tv);
                    TextView mMenuItemPrice = (TextView) mMenuItemLayout.findViewById(R.id.menu_item_price_tv);
                    TextView mItemDiscount = (TextView) mMenuItemLayout.findViewById(R.id.menu_item_dicount_tv);
                    TextView mItemDiscountPrice = (TextView) mMenuItemLayout.findViewById(R.id.menu_item_discount_price_tv);
                    View mItemDiscountLt = mMenuItemLayout.findViewById(R.id.menu_item_discount_lt);


                    Typeface mDaxCompactMedium = IWaiterFonts.get(getActivity()).getDaxCompactMedium();
                    mMenuItemName.setTypeface(mDaxCompactMedium, Typeface.BOLD);
                    mItemDiscount.setTypeface(mDaxCompactMedium, Typeface.BOLD);
                    mMenuItemPrice.setTypeface(mDaxCompactMedium);
                    mItemDiscountPrice.setTypeface(mDaxCompactMedium);

                    StringBuilder nameStr = new StringBuilder(menuItem.getTitle());
                    // The first price line is the item price with its add-ons, followed by one
                    // price line for each add-on, so the name and price columns line up line by
                    // line.
                    StringBuilder priceStr = new StringBuilder("DKK " + Util.centsToString(menuItem.getPriceWithAddonCents(orderedAddons, -1)));
                    for (MenuAddonBean.MenuAddonItem addon : orderedAddons) {
                        // Add-ons with price position -1 get a "+ " prefix; the rest are indented
                        // with spaces.
                        if (addon.getPricePosition() == -1) {
                            nameStr.append("\n+ ");
                        } else {
                            nameStr.append("\n   ");
                        }
                        nameStr.append(addon.getTitle());
                        priceStr.append("\nDKK ");
                        priceStr.append(String.valueOf(addon.getPrice(-1)));
                    }
                    mMenuItemName.setText(nameStr.toString());
                    mMenuItemPrice.setText(priceStr.toString());

                    plusBtn.setColorFilter(getResources().getColor(R.color.iwaiter_theme_color_3));
                    minusBtn.setColorFilter(getResources().getColor(R.color.iwaiter_theme_color_3));
                    minusBtn.setVisibility(View.VISIBLE);
                    quantityTv.setTypeface(mDaxCompactMedium);
                    quantityTv.setTextColor(getResources().getColor(R.color.iwaiter_theme_color_3));
                    quantityTv.setText(String.valueOf(quantity) + "x");
                    addPlusMinusBtnClickListeners(menuItem, menuCategory, plusBtn, minusBtn,
                            quantityTv, mMenuItemName, mMenuItemPrice, orderedAddons, mItemDiscountLt);
                    // For a discounted category, shows a line such as "- 10% " followed by the
                    // discount label, and the amount taken off this row in cents.
                    if (menuCategory.getDiscount() > 0) {
                        mItemDiscountLt.setVisibility(View.VISIBLE);
                        mItemDiscount.setText(String.format("- %d%% %s", menuCategory.getDiscount(),
                                getActivity().getString(R.string.new_order_discount)));
                        long discountPriceCents = menuItem.getDiscountPriceCents(menuCategory.getDiscount(), orderedAddons);
                        mItemDiscountPrice.setText("- DKK " + Util.centsToString(discountPriceCents));
                    }
                }
            }
        }
    }

    /**
     * Applies the app fonts to the header, total, option and comment labels; mTotal, mDeliveryTv,
     * mPickUpTimeTv and mAddCommentBtn must already be assigned.
     */
    private void setTypeFace(View v, TextView mOrderDate) {
        TextView mTotalTv;
        TextView mForgetTv;
        TextView mCustomizeTv;

        Typeface mDaxCompactRegular = IWaiterFonts.get(getActivity()).getDaxCompactRegular();
        Typeface mDaxCompactMedium = IWaiterFonts.get(getActivity()).getDaxCompactMedium();
        Typeface daxCompactBold = IWaiterFonts.get(getActivity()).getDaxCompactBold();
        ((TextView) v.findViewById(R.id.new_order_order_number_tv)).setTypeface(daxCompactBold);
        mOrderDate.setTypeface(daxCompactBold);
        mTotal.setTypeface(mDaxCompactMedium);
        mTotalTv = (TextView) v.findViewById(R.id.new_order_tot_tv);
        mTotalTv.setTypeface(mDaxCompactRegular);
        mForgetTv = (TextView) v.findViewById(R.id.new_order_forget_tv);
        mForgetTv.setTypeface(mDaxCompactRegular);
        mCustomizeTv = (TextView) v.findViewById(R.id.new_order_customize);
        mCustomizeTv.setTypeface(mDaxCompactRegular);
        mDeliveryTv.setTypeface(mDaxCompactRegular);
        mPickUpTimeTv.setTypeface(mDaxCompactMedium);
        ((TextView) v.findViewById(R.id.new_order_back_to_menu_tv)).setTypeface(mDaxCompactMedium);
        mAddCommentBtn.setTypeface(mDaxCompactMedium);
        ((TextView) v.findViewById(R.id.new_order_custom_message)).setTypeface(mDaxCompactMedium);
        ((TextView) v.findViewById(R.id.new_order_pickup_time_tv)).setTypeface(mDaxCompactRegular);
        ((TextView) v.findViewById(R.id.new_order_take_away_tv)).setTypeface(mDaxCompactRegular);
    }

    /**
     * Makes the row's built-in header and separator visible and records them in headers under the
     * category id for the minus handler.
     */
    private boolean printHeader(MenuCategoryBean menuCategory, View mMenuItemLayout) {
        TextView mCategoryTitle = (TextView) mMenuItemLayout.findViewById(R.id.menu_category_header_tv);
        mCategoryTitle.setTextColor(getResources().getColor(R.color.iwaiter_theme_color_3));
        mCategoryTitle.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactRegular());
        mCategoryTitle.setVisibility(View.VISIBLE);
        mCategoryTitle.setText(menuCategory.getTitle());
        View separator = mMenuItemLayout.findViewById(R.id.grey_separator);
        separator.setVisibility(View.VISIBLE);
        headers.put(menuCategory.getId(), new HeaderViewsContainer(mCategoryTitle, separator));
        return true;
    }

    private void addPlusMinusBtnClickListeners(final MenuItemBean menuItem, final MenuCategoryBean menuCategory,
                                               final ImageView plusBtn, final ImageView minusBtn,
                                               final TextView quantityTv,
                                               final TextView menuItemName,
                                               final TextView menuItemPrice,
                                               final List<MenuAddonBean.MenuAddonItem> orderedAddons,
                                               final View discountLt) {

        // Adds the discounted price of one more unit to the total, then raises the quantity. The
        // plus button is hidden while AdapterTools refreshes the minus button and quantity label,
        // then shown again.
        plusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IWLogs.d("NewOrderFragment.mPlus", String.valueOf(menuItem.getTitle()));
                addTotal(menuItem.getPriceWithAddonCents(orderedAddons, menuCategory.getDiscount()));
                menuItem.addItemWithAddon(1, orderedAddons);
                plusBtn.setVisibility(View.INVISIBLE);
                AdapterTools.showMinusAndQuantity(menuItem, minusBtn, quantityTv, mOrderedIds,
                        orderedAddons, false);
                plusBtn.setVisibility(View.VISIBLE);
            }
        });
        minusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IWLogs.d("NewOrderFragment.mMinus", String.valueOf(menuItem.getTitle()));
                // The quantity is lowered first, and after the refresh the discounted unit price
                // is taken off the total.
                menuItem.decreaseItemQuantity(orderedAddons);
                minusBtn.setVisibility(View.GONE);
                AdapterTools.showMinusAndQuantity(menuItem, minusBtn, quantityTv, mOrderedIds,
                        orderedAddons, false);
                deductTotal(menuItem.getPriceWithAddonCents(orderedAddons, menuCategory.getDiscount()));
                // When this combination reaches zero, its row is hidden. Any category with no item
                // left above zero loses its header, and if no category has one, the user is sent
                // back to the menu.
                if (menuItem.getQuantityForOrderedAddons(orderedAddons) == 0) {
                    // we need to erase headers and back to menu if order is empty
                    menuItemPrice.setVisibility(View.GONE);
                    menuItemName.setVisibility(View.GONE);
                    minusBtn.setVisibility(View.GONE);
                    plusBtn.setVisibility(View.GONE);
                    quantityTv.setVisibility(View.GONE);
                    discountLt.setVisibility(View.GONE);
                    boolean backToMenu = true;//it will be false if the order not empty
                    for (MenuCategoryBean menuCategory1 : mOrderedMenu) {
                        // erase header if all its items are unordered
                        boolean eraseHeader = true;
                        for (MenuItemBean menuItem1 : menuCategory1.getMenuItems()) {
                            // getQuantity is the item's overall quantity, so a header stays while
                            // any add-on combination of any item in its category is still ordered.
                            if (menuItem1.getQuantity() > 0) {
                                eraseHeader = false;
                                backToMenu = false;
                                break;
                            }
                        }
                        if (eraseHeader) {
                            HeaderViewsContainer viewsContainer = headers.get(menuCategory1.getId());
                            viewsContainer.mHeader.setVisibility(View.GONE);
                            viewsContainer.mSeparator.setVisibility(View.GONE);
                        }
                    }
                    if (backToMenu) {
                        Util.showDialog(getString(R.string.new_order_no_order_title)
                                , getString(R.string.new_order_no_order_msg)
                                , getActivity(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        onBackButtonPressed();
                                    }
                                }, getString(R.string.new_order_back_to_menu), null, null);
                        // Hides the pay button and clears the application's ordered ids so an
                        // empty order cannot be paid.
                        mPayBillBtn.setVisibility(View.GONE);
                        getApplication().getOrderedIds().clear();
                    }
                }
            }
        });
    }

    /**
     * Refreshes the comment text after the comment screen returns, then checks the pickup time
     * again, which may adjust it and show an error dialog.
     */
    @Override
    public void onResume() {
        if (getApplication().getAdditionalInfo() != null &&
                !getApplication().getAdditionalInfo().equals("")) {
            mCustomMessage.setText(getApplication().getAdditionalInfo());
            mAddCommentBtn.setText(getString(R.string.new_order_edit_comment));
        } else {
            mAddCommentBtn.setText(getString(R.string.new_order_add_comment));
        }
        super.onResume();
        checkPickupTime();
    }

    /**
     * True as soon as any item in the given categories has a quantity above zero; false for an
     * empty list.
     */
    private boolean isOrdered(ArrayList<MenuCategoryBean> mOrderedMenu) {
        for (MenuCategoryBean menuCategoryItem : mOrderedMenu) {
            for (MenuItemBean menuItem : menuCategoryItem.getMenuItems()) {
                if (menuItem.getQuantity() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adds up each ordered item's total price in cents with its category's discount applied; the
     * delivery fee is not included.
     */
    private long calculateTotalSumCents(ArrayList<MenuCategoryBean> mOrderedMenu) {
        long totalSumCents = 0L;
        for (MenuCategoryBean menuCategoryBean : mOrderedMenu) {
            for (MenuItemBean menuItem : menuCategoryBean.getMenuItems()) {
                if (menuItem.isOrdered()) {
                    totalSumCents += menuItem.getTotalPriceCents(menuCategoryBean.getDiscount());
                }
            }
        }
        return totalSumCents;
    }

    /**
     * Returns a new list that holds the original category objects whose items include at least one
     * with a quantity above zero; the break stops after the first such item so that no category is
     * added twice.
     */
    private ArrayList<MenuCategoryBean> createOrderedMenu(ArrayList<MenuCategoryBean> mRestaurantMenu) {
        ArrayList<MenuCategoryBean> mOrderedMenu = new ArrayList<MenuCategoryBean>();
        for (MenuCategoryBean menuCategory : mRestaurantMenu) {
            for (MenuItemBean menuItem : menuCategory.getMenuItems()) {
                if (menuItem.getQuantity() > 0) {
                    mOrderedMenu.add(menuCategory);
                    break;
                }
            }
        }
        return mOrderedMenu;
    }

    /**
     * Adds to the dish sum and recomputes the delivery fee against the free-delivery threshold.
     * With a threshold of 20000 and a fee of 3900, going from 19500 to 20500 drops the fee to 0,
     * and the label shows 20500 when delivering.
     */
    public void addTotal(long valueCents) {
        mTotalSumCents += valueCents;
        if (mTotalSumCents < mFreeDeliveryAmountCents) {
            mDeliveryPriceCents = mDeliveryAmountCents;
        } else {
            mDeliveryPriceCents = 0;
        }

        if (mIsDelivery) {
            setTotalPrice(mTotalSumCents + mDeliveryPriceCents);
        } else {
            setTotalPrice(mTotalSumCents);
        }
    }

    /**
     * Mirror of addTotal: lowering the sum below the threshold brings the delivery fee back.
     */
    public void deductTotal(long valueCents) {
        mTotalSumCents -= valueCents;
        if (mTotalSumCents < mFreeDeliveryAmountCents) {
            mDeliveryPriceCents = mDeliveryAmountCents;
        } else {
            mDeliveryPriceCents = 0;
        }

        if (mIsDelivery) {
            setTotalPrice(mTotalSumCents + mDeliveryPriceCents);
        } else {
            setTotalPrice(mTotalSumCents);
        }
    }

    /**
     * Pairs a category's header title with its separator so both can be hidden together.
     */
    private class HeaderViewsContainer {

        private TextView mHeader;
        private View mSeparator;

        private HeaderViewsContainer(TextView mHeader, View mSeparator) {
            this.mHeader = mHeader;
            this.mSeparator = mSeparator;
        }


    }

    /**
     * Delivery is turned on only by a real press on the switch, which also turns takeaway off. Any
     * other call, including unchecking, switches delivery off and keeps the current takeaway
     * choice.
     */
    private class DeliveryCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked && compoundButton.isPressed()) {
                setOrderType(false, true, mTotalSumCents + mDeliveryPriceCents);
            } else {
                setOrderType(mIsTakeAway, false, mTotalSumCents);
            }
        }
    }

    /**
     * Turning takeaway on turns delivery off; turning takeaway off keeps the current delivery
     * choice.
     */
    private class TakeawayCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                setOrderType(true, false, mTotalSumCents);
            } else {
                setOrderType(false, mIsDelivery, mTotalSumCents);
            }
        }
    }

    /**
     * Only replies to the phone update are handled; other response types are ignored.
     */
    @Override
    public void OnFragmentReceivedResponse(ServerResponse serverResponse) {
        if (serverResponse instanceof UpdateUserInfoResponse) {
            onUserInfoUpdated((UpdateUserInfoResponse) serverResponse);
        }
    }

    /**
     * Saves the typed number to the profile only when the server accepts it; otherwise shows the
     * shared error dialog.
     */
    private void onUserInfoUpdated(UpdateUserInfoResponse response) {
        if (response.isResultIsOK()) {
            ProfileUtils.saveProfilePhone(getActivity(), mPhoneNumber);
        } else {
            showUpdatingInfoErrorDialog();
        }
    }
}
