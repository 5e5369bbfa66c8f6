/*
 * Checks the FindRoute map and DirectionsJSONParser. The first test sets FindRoute's static source
 * and destination before starting the activity, which reads them to place two markers. It then
 * waits for one polyline built from the service's directions reply. The second test parses a
 * hand-written Directions reply and compares the decoded points.
 */
package com.driver.funnflydriver;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Find route, and the decoding of the Directions service's answer. */
public class MapsTest extends AppTest {

    @Test
    public void findRouteMarksBothEndsAndDrawsTheRoute() {
        // These statics must be set before setupActivity, because the activity reads them when it
        // starts.
        FindRoute.source = new LatLng(28.5245, 77.2066);
        FindRoute.destination = new LatLng(26.9196, 75.7878);
        FindRoute activity = Robolectric.setupActivity(FindRoute.class);
        GoogleMap map = ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.m_map)).getMap();

        assertEquals(2, map.getMarkers().size());
        // The markers come in order: the source first, then the destination.
        assertEquals(28.5245, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(75.7878, map.getMarkers().get(1).getPosition().longitude, 1e-9);
        waitFor(() -> map.getPolylines().size() == 1);
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        // The tolerance is 1e-5 because the encoded polyline format keeps coordinates to five
        // decimal places.
        assertEquals(2, route.size());
        assertEquals(28.5245, route.get(0).latitude, 1e-5);
        assertEquals(77.2066, route.get(0).longitude, 1e-5);
        assertEquals(26.9196, route.get(1).latitude, 1e-5);
        assertEquals(75.7878, route.get(1).longitude, 1e-5);
    }

    @Test
    public void encodedPolylineDecodesToItsPoints() throws Exception {
        // the encoded polyline format's own example
        JSONObject reply = new JSONObject("{\"routes\":[{\"legs\":[{\"steps\":[{\"polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC_mqNvxq`@\"}}]}]}]}");
        // parse gives one list per route; each point is a map whose "lat" and "lng" are strings,
        // hence parseDouble.
        List<HashMap<String, String>> path = new DirectionsJSONParser().parse(reply).get(0);

        // Three points come out; each point after the first is stored as an offset from the one
        // before, so an error in one point would shift every point after it.
        assertEquals(3, path.size());
        assertEquals(38.5, Double.parseDouble(path.get(0).get("lat")), 1e-9);
        assertEquals(-120.2, Double.parseDouble(path.get(0).get("lng")), 1e-9);
        assertEquals(40.7, Double.parseDouble(path.get(1).get("lat")), 1e-9);
        assertEquals(-120.95, Double.parseDouble(path.get(1).get("lng")), 1e-9);
        assertEquals(43.252, Double.parseDouble(path.get(2).get("lat")), 1e-9);
        assertEquals(-126.453, Double.parseDouble(path.get(2).get("lng")), 1e-9);
    }
}
