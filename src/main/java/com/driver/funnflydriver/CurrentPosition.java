/*
 * Shows the device's current location on a Google map inside a fragment. On view creation it makes
 * the host's footer controls visible and looks up the nested map fragment. It then prepares a car
 * marker bitmap and asks a GetLocation helper for a fix. When GPS and the network are both on, the
 * fix is stored in fields and in the static User_location, turned into an address, and drawn as a
 * titled marker with the camera zoomed to it. Otherwise the user gets a toast or a dialog that
 * leads to system settings. The map fragment is removed when the view is torn down or the user
 * leaves for settings.
 */
package com.driver.funnflydriver;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.driver.funnflydriver.Common.Utils;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

public class CurrentPosition extends Fragment {

    TextView tv_address;
    String address;
    /**
     * Static, so the last fix is shared across instances and can be read without a fragment
     * reference; it is null until a fix arrives.
     */
    static LatLng User_location;
    SupportMapFragment mMapFragment;
    MapView mMapView;
    GoogleMap mMap;
    CameraPosition mycameraPosition;
    public LocationManager locationManager;

    /**
     * Both start at 0.0, which getAddress reads as no fix yet.
     */
    double latitude = 0.0;
    double longitude = 0.0;
    Location location;
    LocationListener listener;
    boolean imageCreated = false;
    Fragment map;
    GetLocation gl;

    String provider;
    Criteria criteria;
    int camera_position_check = 0;
    /**
     * Holds the 400x400 canvas that CustomizationForMarker draws on; imageCreated turns true once
     * it has been built.
     */
    Bitmap bmp = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.current_position, container, false);
        // Switches the host activity's static views so the footer and trip toggles show while the
        // header title and home bar hide.
        Container.rlFooter.setVisibility(View.VISIBLE);
        Container.llOneway.setVisibility(View.VISIBLE);
        Container.llAvailable.setVisibility(View.VISIBLE);
        Container.headerText.setVisibility(View.GONE);
        Container.rlHome.setVisibility(View.GONE);

        // mMap must be set before getCurrentLocation, which adds the marker and moves the camera
        // on it.
        mMap = getMapFragment().getMap();
        CustomizationForMarker();
        getCurrentLocation();
        return rootview;
    }

    private MapFragment getMapFragment() {
        Log.v("sdk: ", String.valueOf(Build.VERSION.SDK_INT));
        Log.v("release: ", Build.VERSION.RELEASE);

        FragmentManager fm = null;
        // Below Lollipop the map is found through the activity's fragment manager, and from
        // Lollipop on through this fragment's child manager; both search for R.id.m_map and cast
        // the result to MapFragment.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.v("getFragmentManager", "using getFragmentManager");
            fm = getFragmentManager();
        } else {
            Log.d("getChildFragmentManager", "getChildFragmentManager");
            fm = getChildFragmentManager();
        }

        return (MapFragment) fm.findFragmentById(R.id.m_map);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the map fragment lets the next onCreateView inflate a fresh one instead of
        // meeting the old fragment under the same id.
        MapFragment fragment = (MapFragment) getFragmentManager().findFragmentById(R.id.m_map);
        if (fragment != null)
            getFragmentManager().beginTransaction().remove(fragment).commit();

    }

    /*get current location and show it on the map*/
    public void getCurrentLocation() {
        // The helper is built from the activity and read once; its isGPSEnabled flag is checked
        // together with network connectivity.
        gl = new GetLocation(getActivity());

        location = gl.getLocation();
        // Both GPS and a network connection are required; if either is missing the settings dialog
        // appears, even when a fix was obtained.
        if (gl.isGPSEnabled && Utils.isNetworkConnectedMainThred(getActivity())) {

            if (location != null) {

                latitude = location.getLatitude();
                longitude = location.getLongitude();
                User_location = new LatLng(latitude, longitude);
                Log.v("latitude:", String.valueOf(User_location.latitude));
                Log.v("longitude:", String.valueOf(User_location.longitude));
                // getAddress must run before the marker is built because it sets address, the
                // marker title; if geocoding fails the title keeps its earlier value, which is
                // null on first use.
                getAddress();
                mMap.addMarker(new MarkerOptions().
                        position(User_location)
                        .title(address)
                        .icon(BitmapDescriptorFactory
                                .defaultMarker()));
                // The camera jumps to the fix at zoom 15, then a 2000 ms animation to the same
                // zoom follows, with no callback.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(User_location, 15));
                mMap.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);


            }else {
                Toast.makeText(getActivity(), "No location found, may be slow connection.", Toast.LENGTH_SHORT).show();
            }


        } else {
            showSettingsAlert();
        }
    }


    /**
     * Reports whether any location source is switched on. From Jelly Bean the LOCATION_MODE
     * setting is read, where 0 means off, and a missing setting also leaves 0. On older systems
     * the comma-separated list of allowed providers must be non-empty.
     */
    public static boolean isLocationEnabled(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int locationMode=0;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return locationMode !=0;
        }else{
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }
    /**
     * Builds and shows a two-button dialog over the activity; nothing else changes until the user
     * picks a button.
     */
    public void showSettingsAlert() {
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(
                getActivity());

        // Setting Dialog Title
        alertDialog.setTitle("Network/Wifi is settings");

        // Setting Dialog Message
        alertDialog
                .setMessage("Network/Wifi is not enabled. Do you want to go to settings menu?");

        // On pressing Settings button
        alertDialog.setPositiveButton("Settings",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The map fragment is removed before leaving, and the activity is finished
                        // after system settings starts, so coming back from settings does not land
                        // on this screen.
                        MapFragment fragment = (MapFragment) getFragmentManager().findFragmentById(R.id.m_map);
                        if (fragment != null)
                            getFragmentManager().beginTransaction().remove(fragment).commit();


                        Intent intent = new Intent(
                                android.provider.Settings.ACTION_SETTINGS);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    }
                });

        // on pressing cancel button
        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog; the map stays without a marker.
                        dialog.cancel();
                    }
                });

        alertDialog.show();

    }

    /**
     * Draws the car drawable, decoded as mutable and scaled to 50x50 pixels, at offset 40,40 on a
     * fresh transparent 400x400 ARGB bitmap kept in bmp.
     */
    public void CustomizationForMarker() {

        imageCreated = true;
        bmp = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setTextSize(30);
        paint.setColor(Color.BLACK);

        Bitmap xbmp;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inMutable = true;

        xbmp = BitmapFactory.decodeResource(getResources(), R.drawable.car, opts);

        xbmp = Bitmap.createScaledBitmap(xbmp, 50, 50 ,true);
        canvas.drawBitmap(xbmp, 40, 40, paint);

    }

    /**
     * Finds a drawable by name in the app's own package and scales it to exactly width by height
     * without filtering. An unknown name gives identifier 0, so decodeResource yields null and the
     * scaling call fails.
     */
    public Bitmap resizeMapIcons(String iconName, int width, int height){
        Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(),
                getResources().getIdentifier(iconName, "drawable", getActivity().getPackageName()));
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(imageBitmap, width, height, false);
        return resizedBitmap;
    }

    /*get address from current location */
    public List<Address> getAddress() {
        // Reverse-geocodes the stored coordinates to at most one address, sets address to its
        // first line, and returns the list. It returns null when either coordinate is 0.0 or when
        // getFromLocation throws.
        List<Address> addresses = null;
        // A zero in either coordinate counts as no fix, so a real point on the equator or the
        // prime meridian is also refused with a toast.
        if (latitude == 0.0 || longitude == 0.0) {
            Toast.makeText(getActivity(), "latitude and longitude are null", Toast.LENGTH_LONG).show();
        } else {
            try {
                addresses = new Geocoder(getActivity()).getFromLocation(latitude, longitude, 1);
                // An empty result makes get(0) throw, and the catch below absorbs it; address
                // stays unchanged and the empty list is still returned.
                address = addresses.get(0).getAddressLine(0);

                // The address lines at index 1 and 2 are only logged; they are labelled city and
                // country but are simply the next address lines.
                String city = addresses.get(0).getAddressLine(1);
                String country = addresses.get(0).getAddressLine(2);
                Log.d("TAG", "address = " + address + ", city = " + city + ", country = " + country);
            } catch (Exception e) {
                e.printStackTrace(); // getFromLocation() may sometimes fail
            }
        }
        return addresses;
    }

}
