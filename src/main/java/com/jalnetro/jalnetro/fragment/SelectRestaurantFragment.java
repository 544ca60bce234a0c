/*
 * Requests the restaurant list as soon as the view is created. The response stores the list on the
 * application, sorts it by distance when an enabled provider has a last known fix, and shows it.
 * It then picks the restaurant named in a pending delayed-order bundle, if there is one. Choosing
 * a restaurant, by a tap or through that bundle, resets the cached menu and the ordered ids when
 * the restaurant changes, then opens the main menu. Location comes only from cached fixes; no new
 * fix is requested.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.listeners.OnFragmentReceivedResponseListener;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.IWaiterRequest;
import com.jalnetro.jalnetro.other.ServerResponse;
import com.jalnetro.jalnetro.response.GetAllRestaurantsResponse;

import java.util.ArrayList;

/**
 * The first screen: all restaurants, nearest first when the device knows where it is.
 */
public class SelectRestaurantFragment extends BaseFragment implements OnFragmentReceivedResponseListener {

    private static final String TAG = "SelectRestaurantFragment";
    /**
     * Assigned before the request is sent, so the response callback can always fill it.
     */
    private ListView mRestaurantsLv;

    public static SelectRestaurantFragment newInstance() {
        SelectRestaurantFragment fragment = new SelectRestaurantFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.select_restaurant_fragment_layout, container, false);
        mRestaurantsLv = (ListView) v.findViewById(R.id.select_restaurant_lv);
        mRestaurantsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooseRestaurant((RestaurantBean) parent.getItemAtPosition(position));
            }
        });
        // The request carries no parameters, and its answer arrives in OnFragmentReceivedResponse.
        new IWaiterRequest(0, null, this, getActivity()).makeRequest();
        return v;
    }

    @Override
    public void OnFragmentReceivedResponse(ServerResponse serverResponse) {
        if (serverResponse instanceof GetAllRestaurantsResponse) {
            ArrayList<RestaurantBean> restaurants = ((GetAllRestaurantsResponse) serverResponse).getRestaurants();
            getApplication().setRestaurantList(restaurants);
            Location location = getLastKnownLocation();
            // Without any fix the list keeps the server's order, and no distances are set here.
            if (location != null) {
                RestaurantBean.setDistanceToRestaurantList(restaurants, location);
                RestaurantBean.sortRestaurantsByDistance(restaurants);
            }
            mRestaurantsLv.setAdapter(new RestaurantsAdapter(restaurants));
            // This runs after the adapter is set, so the list is filled even when a delayed order
            // moves straight on to another screen.
            chooseDelayedOrderRestaurant(restaurants);
        }
    }

    /**
     * A push notice about an order chooses that order's restaurant.
     */
    private void chooseDelayedOrderRestaurant(ArrayList<RestaurantBean> restaurants) {
        Bundle delayedBundle = getApplication().getOrderDelayedBundle();
        // With no pending bundle nothing is chosen automatically, and the user picks from the
        // list.
        if (delayedBundle != null) {
            for (RestaurantBean restaurant : restaurants) {
                // The bundle value is read with Bundle.getInt, which gives 0 when the key is
                // absent.
                if (restaurant.getId() == delayedBundle.getInt("EXTRA_DELAYED_RESTAURANT_ID")) {
                    chooseRestaurant(restaurant);
                }
            }
        }
    }

    private Location getLastKnownLocation() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        try {
            // getProviders(true) lists only enabled providers; the first one with a non-null
            // cached fix wins, whatever that fix's age or accuracy.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        } catch (SecurityException e) {
            IWLogs.w(TAG, e);
        }
        return null;
    }

    /**
     * Another restaurant than the chosen one drops the cached menu and the ordered ids.
     */
    private void chooseRestaurant(RestaurantBean restaurant) {
        RestaurantBean chosen = getApplication().getRestaurantBean();
        // Choosing the restaurant that is already chosen keeps the cached menu and the ordered
        // dishes; for example, with id 5 chosen, tapping 5 keeps them and tapping 6 clears both.
        if (chosen == null || chosen.getId() != restaurant.getId()) {
            getApplication().setGetRestaurantMenuResponse(null);
            getApplication().getOrderedIds().clear();
        }
        // The new restaurant is stored only after the check, because the check compares against
        // the one chosen before.
        getApplication().setRestaurantBean(restaurant);
        getMainActivity().showFragment(FragmentOptions.ID_RESTAURANT_MAIN_MENU_FRAGMENT);
    }

    /**
     * An inner class, so it can use the fragment's getActivity and getString.
     */
    private class RestaurantsAdapter extends ArrayAdapter<RestaurantBean> {

        RestaurantsAdapter(ArrayList<RestaurantBean> restaurants) {
            super(getActivity(), R.layout.select_restaurant_item, restaurants);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when given, and a new row is inflated only otherwise.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.select_restaurant_item, parent, false);
            RestaurantBean restaurant = getItem(position);
            TextView name = (TextView) row.findViewById(R.id.select_restaurant_name_tv);
            TextView address = (TextView) row.findViewById(R.id.select_restaurant_address_tv);
            TextView distance = (TextView) row.findViewById(R.id.select_restaurant_distance_tv);
            name.setTypeface(IWaiterFonts.get(getContext()).getDaxCompactBold());
            address.setTypeface(IWaiterFonts.get(getContext()).getDaxCompactRegular());
            distance.setTypeface(IWaiterFonts.get(getContext()).getDaxCompactMedium());
            name.setText(restaurant.getName());
            address.setText(restaurant.getAddress());
            // -1 means the distance is not known.
            distance.setText(restaurant.getDistanceToUser() >= 0
                    ? getString(R.string.select_restaurant_distance, restaurant.getDistanceToUser()) : "");
            return row;
        }
    }
}
