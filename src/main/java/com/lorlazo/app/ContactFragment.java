/*
 * Shows the contact details from activity.cachedData.info and a MapView centred on the stored
 * coordinates, hiding each row whose value is empty. createView inflates the layout and creates
 * the map. onPrepare fills the text and listeners only for a fresh view, but asks for the map on
 * every call. The lifecycle overrides forward each event to the MapView. Taps on phone, email,
 * website and directions go through one shared listener that passes the cached values to
 * IntentUtils.
 */
package com.lorlazo.app;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zenrirex.app.managed.CustomManagedFragment;
import com.zenrirex.util.IntentUtils;
import com.zenrirex.util.MiscUtils;
import com.lorlazo.app1122.R;

public class ContactFragment extends BaseFragment {

    /**
     * Created in createView; onResume, onPause, onDestroy and onLowMemory forward to it, because a
     * MapView needs these calls to draw and to free its resources.
     */
    private MapView mapView;

    private TextView nameView;
    private TextView addressView;
    private TextView phoneView;
    private TextView emailView;
    private TextView websiteView;
    private TextView directionsView;

    /**
     * Called from onPrepare only when the view is not restored, before any listener or text is set
     * on these fields.
     */
    private void findViews() {
        nameView = findView(R.id.tvName);
        addressView = findView(R.id.tvAddress);
        phoneView = findView(R.id.tvPhone);
        emailView = findView(R.id.tvEmail);
        websiteView = findView(R.id.tvWebSite);
        directionsView = findView(R.id.tvDirections);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.contact_us);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_us, container, false);

        mapView = view.findViewById(R.id.mapView);
        // The MapView must get onCreate before any other lifecycle call; passing null means no
        // saved map state is handed to it.
        mapView.onCreate(null);

        // Initializes the Maps API so that CameraUpdateFactory, used later in onMapReady, can be
        // called.
        MapsInitializer.initialize(getActivity());
        return view;
    }

    @Override
    protected void onPrepare(Bundle savedInstanceState, CustomManagedFragment.ViewFlags flags) {
        super.onPrepare(savedInstanceState, flags);

        // A restored view skips the text and listener setup below.
        if (!flags.viewRestored) {
            findViews();

            // One listener instance serves all four rows and tells them apart by view id in
            // onClick.
            ContactClickListener clickListener = new ContactClickListener();
            phoneView.setOnClickListener(clickListener);
            emailView.setOnClickListener(clickListener);
            websiteView.setOnClickListener(clickListener);
            directionsView.setOnClickListener(clickListener);

            // Empty values hide their row with GONE, so the row takes no space in the layout.
            if (TextUtils.isEmpty(activity.cachedData.info.name)) {
                nameView.setVisibility(View.GONE);
            } else {
                nameView.setText(activity.cachedData.info.name);
            }

            // Builds up to three lines. For example, address1 "1 High St", an empty address2, city
            // "Leeds", state "WY", zip "LS1" and country "GBR" give "1 High St" and then "Leeds,
            // WY LS1 UK".
            String address = "";
            if (!TextUtils.isEmpty(activity.cachedData.info.address1)) {
                address += activity.cachedData.info.address1;
            }
            if (!TextUtils.isEmpty(activity.cachedData.info.address2)) {
                address += "\n" + activity.cachedData.info.address2;
            }
            // The country is appended only when city, state, zip and country are all non-null. The
            // else-if drops just the country, and if city, state or zip is null, no city line is
            // added at all.
            if (activity.cachedData.info.city != null && activity.cachedData.info.state != null && activity.cachedData.info.zip != null && activity.cachedData.info.country != null) {
                // the country code "GBR" is shown as "UK"
                String countryCode = MiscUtils.areEqual(activity.cachedData.info.country, "GBR") ? "UK" : activity.cachedData.info.country;
                address += "\n" + activity.cachedData.info.city + ", " + activity.cachedData.info.state + " " + activity.cachedData.info.zip + " " + countryCode;
            } else if (activity.cachedData.info.city != null && activity.cachedData.info.state != null && activity.cachedData.info.zip != null) {
                address += "\n" + activity.cachedData.info.city + ", " + activity.cachedData.info.state + " " + activity.cachedData.info.zip;
            }
            if (TextUtils.isEmpty(address)) {
                addressView.setVisibility(View.GONE);
            } else {
                addressView.setText(address);
            }

            if (TextUtils.isEmpty(activity.cachedData.info.phone)) {
                phoneView.setVisibility(View.GONE);
            } else {
                phoneView.setText(activity.cachedData.info.phone);
            }

            if (TextUtils.isEmpty(activity.cachedData.info.email)) {
                emailView.setVisibility(View.GONE);
            } else {
                emailView.setText(activity.cachedData.info.email);
            }

            if (TextUtils.isEmpty(activity.cachedData.info.website)) {
                websiteView.setVisibility(View.GONE);
            } else {
                websiteView.setText(activity.cachedData.info.website);
            }
        }

        // Unlike the block above, this runs on every onViewCreated, including restored views, so
        // the camera and marker are set again each time (the earlier marker is cleared first).
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // The my-location button setting is turned on regardless, but the location layer
                // itself is enabled only when both location permissions are granted.
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                if ((ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                        && (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    googleMap.setMyLocationEnabled(true);
                }

                // latitude and longitude must be decimal strings; without them no marker is set.
                if (TextUtils.isEmpty(activity.cachedData.info.latitude) || TextUtils.isEmpty(activity.cachedData.info.longitude)) {
                    return;
                }
                Double latitude = Double.valueOf(activity.cachedData.info.latitude);
                Double longitude = Double.valueOf(activity.cachedData.info.longitude);

                LatLng synagogue = new LatLng(latitude, longitude);

                // The camera animates to zoom level 12 around the stored point before the marker
                // is placed.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(synagogue, 12));
                googleMap.clear();
                googleMap.addMarker(new MarkerOptions()
                                .position(synagogue)
                                .title(activity.cachedData.info.name));
            }
        });
    }

    @Override
    public void onResume() {
        // Forwarded before super, so the map is already running when the base fragment resumes.
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        // The map pauses after super.onPause.
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map is destroyed only after the base fragment's own onDestroy has run.
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Passes the low-memory signal on so the MapView can free memory as well.
        mapView.onLowMemory();
    }

    @Override
    public String getScreenName() {
        // Fixed screen name returned for this fragment.
        return "FragmentContactUs";
    }

    /**
     * Reads each value from cachedData at the moment of the tap, not from the text shown in the
     * views.
     */
    private class ContactClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Ids not listed here match no case and do nothing.
            switch (v.getId()) {
                case R.id.tvPhone:
                    IntentUtils.dialPhone(activity, activity.cachedData.info.phone);
                    break;
                case R.id.tvEmail:
                    IntentUtils.sendEmail(activity, new String[]{activity.cachedData.info.email}, activity.cachedData.info.name, "");
                    break;
                case R.id.tvWebSite:
                    IntentUtils.openUrl(activity, activity.cachedData.info.website);
                    break;
                case R.id.tvDirections:
                    IntentUtils.openDirections(activity, activity.cachedData.info.latitude, activity.cachedData.info.longitude, activity.cachedData.info.name, null);
                    break;
            }
        }
    }
}
