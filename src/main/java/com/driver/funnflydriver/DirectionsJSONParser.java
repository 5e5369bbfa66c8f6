/*
 * Turns a directions JSON response into lists of points. For each route it walks the legs and
 * steps and decodes each step's encoded polyline. Every point, as a map of lat and lng strings, is
 * appended to one flat list for that route. decodePoly is called once per step.
 */
package com.driver.funnflydriver;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectionsJSONParser {

    /** Receives a JSONObject and returns a list of lists containing latitude and longitude */
    public List<List<HashMap<String,String>>> parse(JSONObject jObject) {

        // Any failure stops parsing. The routes fully built so far are returned and the route in
        // progress is dropped, so a bad response yields a short or empty list, never null.
        List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String,String>>>() ;
        JSONArray jRoutes = null;
        JSONArray jLegs = null;
        JSONArray jSteps = null;

        try {

            jRoutes = jObject.getJSONArray("routes");

			/** Traversing all routes */
            for(int i=0;i<jRoutes.length();i++){
                jLegs = ( (JSONObject)jRoutes.get(i)).getJSONArray("legs");
                // Points from all legs and steps of this route go into this one list, in order.
                List path = new ArrayList<HashMap<String, String>>();

				/** Traversing all legs */
                for(int j=0;j<jLegs.length();j++){
                    jSteps = ( (JSONObject)jLegs.get(j)).getJSONArray("steps");

					/** Traversing all steps */
                    for(int k=0;k<jSteps.length();k++){
                        String polyline = "";
                        polyline = (String)((JSONObject)((JSONObject)jSteps.get(k)).get("polyline")).get("points");
                        List<LatLng> list = decodePoly(polyline);

						/** Traversing all points */
                        for(int l=0;l<list.size();l++){
                            HashMap<String, String> hm = new HashMap<String, String>();
                            hm.put("lat", Double.toString(list.get(l).latitude) );
                            hm.put("lng", Double.toString(list.get(l).longitude) );
                            path.add(hm);
                        }
                    }
                }
                routes.add(path);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e){
        }


        return routes;
    }


    /**
     * Decodes an encoded polyline string into a list of points.
     * */

    private List<LatLng> decodePoly(String encoded) {

        List<LatLng> poly = new ArrayList<LatLng>();
        // lat and lng are running sums of deltas in units of 1e-5 degrees, so they carry over from
        // one point to the next.
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                b = encoded.charAt(index++) - 63 ;
                // each character carries 5 bits of the value, least significant chunk first
                result = result | ((b & 0x1f) << shift);
                shift +=5;
            } while (b >= 0x20);
            // A chunk with bit 0x20 set means more chunks follow. The low bit of the result marks
            // the sign, and odd values decode to ~(result>>1). For example, "A@" decodes A to b 2,
            // result 2, dlat 1, and @ to b 1, result 1, dlng -1, giving the point 0.00001,
            // -0.00001.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat = lat + dlat;

            shift = 0;
            result = 0;
            do {
                // A string that ends in the middle of a value makes charAt throw, and parse
                // catches it.
                b = encoded.charAt(index++) - 63;
                result = result | ((b & 0x1f) << shift);
                shift +=5;
            } while (b >= 0x20);

            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng = lng + dlng;

            LatLng p = new LatLng( (((double) lat / 1E5)), (((double) lng / 1E5) ));
            poly.add(p);
        }

        return poly;
    }
}
