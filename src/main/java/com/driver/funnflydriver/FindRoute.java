/*
 * Shows a booking's route on a Google map. The caller sets the static source and destination
 * before starting this activity; onCreate puts a marker at each end and centres on source at zoom
 * 12. It then requests the route from the Directions service. DirectionsJSONParser turns the JSON
 * reply into lists of lat/lng maps, which drawRoute joins into one polyline. A failed request
 * shows "Route not found" and leaves just the two markers.
 */
package com.driver.funnflydriver;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.driver.funnflydriver.Common.Preferences;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The route of a booking on the map: a marker at each end and the line the Directions service
 * gives between them.
 */
public class FindRoute extends Activity {

    /**
     * Read in onCreate and again when the request URL is built, so both must be set before this
     * activity starts.
     */
    public static LatLng source, destination;
    GoogleMap mMap;
    Preferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.current_position);
        pref = new Preferences(this);

        // getMap returns the map of the fragment declared in the layout straight away, so the
        // markers can be added in onCreate.
        mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.m_map)).getMap();
        mMap.addMarker(new MarkerOptions().position(source).title("Pickup"));
        mMap.addMarker(new MarkerOptions().position(destination).title("Drop"));
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(source, 12));

        Hit_Directions_Api();
    }

    private void Hit_Directions_Api() {
        // A stored directions_url setting wins over the URL in the resources; AppTest uses this to
        // point requests at its local service.
        String directionsUrl = pref.get("directions_url");
        if (directionsUrl.isEmpty()) {
            directionsUrl = getString(R.string.directions_url);
        }
        // Coordinates are appended with Double's string form. For example, a source of (28.5245,
        // 77.2090) is sent as "origin=28.5245,77.209".
        String url = directionsUrl + "?origin=" + source.latitude + "," + source.longitude
                + "&destination=" + destination.latitude + "," + destination.longitude;
        Log.v("url", url);

        AndroidNetworking.get(url)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The reply is handled on the main thread, which is where the map may be
                        // drawn on.
                        drawRoute(new DirectionsJSONParser().parse(response));
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        Toast.makeText(FindRoute.this, "Route not found", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void drawRoute(List<List<HashMap<String, String>>> routes) {
        ArrayList<LatLng> points = new ArrayList<LatLng>();
        // The points of every path are joined in order into one list. With more than one route,
        // the line runs on from the end of one route to the start of the next.
        for (List<HashMap<String, String>> path : routes) {
            for (HashMap<String, String> point : path) {
                // Each point map must hold "lat" and "lng" strings. A missing or non-numeric value
                // makes parseDouble throw.
                points.add(new LatLng(Double.parseDouble(point.get("lat")), Double.parseDouble(point.get("lng"))));
            }
        }
        mMap.addPolyline(new PolylineOptions().addAll(points));
    }
}
