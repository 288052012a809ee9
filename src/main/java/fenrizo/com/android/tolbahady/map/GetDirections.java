package fenrizo.com.android.tolbahady.map;

import android.content.Context;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import fenrizo.com.android.tolbahady.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a Directions API reply off the main thread and draws routes[0]'s overview polyline on
 * the map. Inputs by position: 0 the GoogleMap, 1 the request URL, 2 a Context. A failed fetch or
 * a reply without routes draws nothing.
 */
public class GetDirections extends AsyncTask<Object, Void, String> {
    GoogleMap mMap;
    String url;
    Context context;

    @Override
    protected String doInBackground(Object... objects) {
        mMap = (GoogleMap) objects[0];
        url = (String) objects[1];
        context = (Context) objects[2];
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                return sb.toString();
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // The exception text can hold the URL with its key, so it is not printed.
            System.out.println("GetDirections: fetch failed");
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (result == null) {
            return;
        }
        try {
            JSONArray routes = new JSONObject(result).optJSONArray("routes");
            if (routes == null || routes.length() == 0) {
                return;
            }
            String points = routes.getJSONObject(0).getJSONObject("overview_polyline").getString("points");
            mMap.addPolyline(new PolylineOptions()
                    .addAll(decodePolyline(points))
                    .width(10)
                    .color(ContextCompat.getColor(context, R.color.colorAccent)));
        } catch (JSONException e) {
            System.out.println(e);
        }
    }

    /**
     * The encoded polyline format: each value is a signed delta of the coordinate times 1e5, sent
     * as 5-bit chunks (low chunk first) plus 63, a set 0x20 bit meaning another chunk follows. The
     * lowest bit of the joined value is the sign: set means the rest is inverted.
     */
    private List<LatLng> decodePolyline(String encoded) {
        List<LatLng> poly = new ArrayList<>();
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int b, shift = 0, result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            lat += ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            lng += ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);

            poly.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return poly;
    }
}
