/*
 * Shows the businesses returned for one location ID as a horizontally swiping, page-snapping card
 * list above a map, and draws a driving route from the device's coordinates to whichever card is
 * snapped into view. onCreate reads the coordinates and, when the LocationID extra is present,
 * starts otherLocationAPI, which fills otherLocationList from the JSON response. The map is
 * requested only once that list has entries, so onMapReady marks and routes to entry 0. After
 * that, each time swiping stops, the scroll listener redraws all markers and routes to the snapped
 * card. getDirection builds a Directions URL through getDirectionsUrl and hands it, with the map,
 * to GetDirections.
 */
package fenrizo.com.android.tolbahady.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import fenrizo.com.android.tolbahady.R;
import fenrizo.com.android.tolbahady.adapters.OtherLocationsAdapter;
import fenrizo.com.android.tolbahady.api.ApiUrl;
import fenrizo.com.android.tolbahady.map.GetDirections;
import fenrizo.com.android.tolbahady.model.OtherLocationsModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

public class OtherLocations extends AppCompatActivity implements OnMapReadyCallback {
    ImageView back;
    HorizontalScrollView other_horizontal;
    LinearLayout other_linear;
    /**
     * Filled only from the server response in otherLocationAPI; adapter positions and marker loop
     * indexes both index into this list, so the card at position i and the i-th business marker
     * are the same entry.
     */
    private List<OtherLocationsModel> otherLocationList = new ArrayList<>();
    OtherLocationsAdapter otherLocationsAdapter;
    RecyclerView location_recycler;
    ArrayList<String> animalNames;
    ArrayList<LatLng> locations;
    LatLng fromPosition,toPosition;
    MarkerOptions markerOptions;
    /**
     * Null until onMapReady runs; the scroll listener checks it before drawing, so a swipe that
     * ends before the map is ready draws nothing.
     */
    private GoogleMap mGoogleMap;
    LinearLayout map_layout;
    LinearLayoutManager mLayoutManager;
    SnapHelper snapHelper;
    Document document;
    int oldItemPosition = 0;

    /**
     * Device coordinates, 0,0 until onCreate sets them; they are sent to the server, used as the
     * route origin and drawn as the dot marker.
     */
    double lat = 0, lan = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_locations);
        location_recycler=(RecyclerView)findViewById(R.id.location_recycler);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mapFragment.getView().setBackgroundColor(Color.BLACK);
        }
        back = (ImageView) findViewById(R.id.back);
        map_layout = (LinearLayout) findViewById(R.id.map_layout);
        // Kept hidden until the server returns at least one location, so neither the empty map nor
        // the empty list shows during loading or after an error.
        map_layout.setVisibility(View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the activity, running the shared-element return transition if one was
                // used to open this screen.
                supportFinishAfterTransition();
            }
        });
        GPSTracker gpsTracker = new GPSTracker(OtherLocations.this);
        if (gpsTracker.canGetLocation()) {
            lat = gpsTracker.getLatitude();
            lan = gpsTracker.getLongitude();
        }
        // These CommonFunc values are the coordinates the request and the map use as the current
        // position.
        lat= CommonFunc.getLatitude(OtherLocations.this);
        lan= CommonFunc.getLongitude(OtherLocations.this);
        // Without the LocationID extra no request is made and the map stays hidden.
        if(getIntent().hasExtra("LocationID"))
        {
            // The loading indicator is dismissed in the success branch that has results and in
            // both error paths.
            CommonFunc.showLoading(OtherLocations.this);
            otherLocationAPI(getIntent().getStringExtra("LocationID"));
        }
    }

    private void otherLocationAPI(String locationID) {
        RequestParams params = new RequestParams();
        params.add("LocID",locationID);
        params.add("Latitude", String.valueOf(lat));
        params.add("Longitude", String.valueOf(lan));
        params.add("sUUID", CommonFunc.getDeviceID(OtherLocations.this));

        AsyncHttpClient client = new AsyncHttpClient();
        // 70 * 1000 = 70000 ms, so a request may run 70 seconds before the handler's onFailure
        // runs.
        client.setTimeout(70 * 1000);

        client.get(ApiUrl.stagingUrl + ApiUrl.otherLocations, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String str = new String(responseBody);
                    // The body must be a JSON array of objects; any other shape throws into the
                    // catch below.
                    JSONArray jsonArray = new JSONArray(str);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        // getString throws when any of these 17 keys is missing, which jumps to
                        // the catch; entries parsed before that point stay in the list. Latitude
                        // and Longitude are stored as strings and parsed only when markers are
                        // drawn.
                        otherLocationList.add(new OtherLocationsModel(jsonObject.getString("busid"),
                                jsonObject.getString("busname"), jsonObject.getString("locid"), jsonObject.getString("logo"),
                                jsonObject.getString("address"),jsonObject.getString("city"),jsonObject.getString("prov"),
                                jsonObject.getString("distance"),jsonObject.getString("offers"),
                                jsonObject.getString("lastchance"),jsonObject.getString("hasnewdeal"),
                                jsonObject.getString("rating"),jsonObject.getString("redeemedsCnt"),
                                jsonObject.getString("icouponid"),jsonObject.getString("couponname"),
                                jsonObject.getString("Latitude"),jsonObject.getString("Longitude")));
                    }

                    otherLocationsAdapter = new OtherLocationsAdapter(otherLocationList, OtherLocations.this);
                    // An empty array closes the screen with a toast instead of showing an empty
                    // list.
                    if(otherLocationList.size()==0)
                    {
                        Toast.makeText(OtherLocations.this,"No Locations Found",Toast.LENGTH_SHORT).show();
                        finish();
                    }else {
                        final RecyclerView.LayoutManager businessLayoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);
                        location_recycler.setLayoutManager(businessLayoutManager);
                        location_recycler.setItemAnimator(new DefaultItemAnimator());
                        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                                .findFragmentById(R.id.map);
                        // The map is requested only here, after the list has at least one entry,
                        // because onMapReady reads entry 0 without a size check.
                        mapFragment.getMapAsync(OtherLocations.this);
                        // PagerSnapHelper settles the list on one card per fling; the override
                        // only logs a direction and returns the parent's target position
                        // unchanged.
                        snapHelper = new PagerSnapHelper() {
                            @Override
                            public int findTargetSnapPosition(RecyclerView.LayoutManager lm, int velocityX, int velocityY) {
                                int position = super.findTargetSnapPosition(lm, velocityX, velocityY);
                                if (velocityY > 0) {
                                    System.out.println("scrollup");
                                } else {
                                    System.out.println("scrolldown");
                                }
                                return position;
                            }
                        };
                        snapHelper.attachToRecyclerView(location_recycler);
                        location_recycler.setAdapter(otherLocationsAdapter);
                        CommonFunc.dismissLoading(OtherLocations.this);
                        map_layout.setVisibility(View.VISIBLE);
                        location_recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            String scroll;

                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                super.onScrolled(recyclerView, dx, dy);
                                if (dy > 0) {
                                    scroll = "up";
                                } else {
                                    scroll = "down";
                                }
                            }

                            @Override
                            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                super.onScrollStateChanged(recyclerView, newState);
                                // Once scrolling stops, highlight the snapped location and route to it
                                if (newState == RecyclerView.SCROLL_STATE_IDLE && mGoogleMap != null) {
                                    // findSnapView gives the card the helper snapped to; its
                                    // adapter position picks which business is highlighted and
                                    // routed to.
                                    View centerView = snapHelper.findSnapView(businessLayoutManager);
                                    // clear() removes every marker and any drawn route, so the
                                    // device dot and all business markers are added again below.
                                    mGoogleMap.clear();
                                    mGoogleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(lat, lan))
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.dot)));
                                    // Example: with three locations and the snapped card at
                                    // position 1, this adds a gray marker for 0, red for 1 and
                                    // gray for 2.
                                    for (int i = 0; i < otherLocationList.size(); i++) {
                                        if (i == businessLayoutManager.getPosition(centerView)) {
                                            mGoogleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(Float.parseFloat(otherLocationList.get(i).getLatitude()), Float.parseFloat(otherLocationList.get(i).getLongitude())))
                                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_red)));
                                        } else {
                                            mGoogleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(Float.parseFloat(otherLocationList.get(i).getLatitude()), Float.parseFloat(otherLocationList.get(i).getLongitude())))
                                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_gray)));
                                        }
                                    }
                                    // The route runs from lat,lan to the snapped entry's
                                    // Latitude,Longitude strings, for example origin 43.65,-79.38
                                    // to destination 43.70,-79.40 by driving.
                                    getDirection(String.valueOf(lat) + "," + String.valueOf(lan), otherLocationList.get(businessLayoutManager.getPosition(centerView)).getLatitude() + "," + otherLocationList.get(businessLayoutManager.getPosition(centerView)).getLongitude(), "driving");
                                    oldItemPosition = businessLayoutManager.getPosition(centerView);
                                }
                            }
                        });
                    }
                } catch (Exception en) {
                    // Reached on unparsable JSON or a missing key; the user sees a toast and the
                    // loading indicator is dismissed, but the map stays hidden.
                    Toast.makeText(OtherLocations.this,"We are facing some issues try later.",Toast.LENGTH_SHORT).show();
                    CommonFunc.dismissLoading(OtherLocations.this);
                    System.out.println("e" + en);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                // Network errors, timeouts and error status codes end here with the same toast as
                // a parse failure.
                Toast.makeText(OtherLocations.this,"We are facing some issues try later.",Toast.LENGTH_SHORT).show();
                CommonFunc.dismissLoading(OtherLocations.this);
                System.out.println(e);
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // Styling comes from the raw style_json resource and is applied before any marker is
        // added.
        mGoogleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_json));
        LatLng latLng = new LatLng(lat, lan);

        // Markers match the list's starting card: entry 0 is red and every other entry gray, as
        // the scroll listener does for the snapped position.
        for (int i = 0; i < otherLocationList.size(); i++) {
            if (i == 0) {
                mGoogleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(Float.parseFloat(otherLocationList.get(i).getLatitude()), Float.parseFloat(otherLocationList.get(i).getLongitude())))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_red)));
            } else {
                mGoogleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(Float.parseFloat(otherLocationList.get(i).getLatitude()), Float.parseFloat(otherLocationList.get(i).getLongitude())))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_gray)));
            }
        }
        getDirection(String.valueOf(lat) + "," + String.valueOf(lan), otherLocationList.get(0).getLatitude() + "," + otherLocationList.get(0).getLongitude(), "driving");

        // Entry 0 is parsed again as a double here for the camera target, while the markers above
        // use float parsing.
        LatLng to = new LatLng(Double.parseDouble(otherLocationList.get(0).getLatitude()), Double.parseDouble(otherLocationList.get(0).getLongitude()));
        mGoogleMap.addMarker(new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.dot)));
        // Centres on entry 0 first, then animates the zoom to level 12 around it.
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(to));
        mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(12));
    }

    /**
     * Starts fetching a route between two "lat,lng" strings on the current map; the map must
     * already be set, since it is passed along as is.
     */
    private void getDirection(String fromPositionDoA, String toPositionDoA, String mode) {
        String url = getDirectionsUrl(fromPositionDoA, toPositionDoA, mode);
        GetDirections getDirectionsData = new GetDirections();
        // Slots are fixed: map at 0, URL at 1, this activity at 2, passed to GetDirections as one
        // array.
        Object[] dataTransfer = new Object[3];
        dataTransfer[0] = mGoogleMap;
        dataTransfer[1] = url;
        dataTransfer[2] = this;
        // The regex removes the &key=... parameter up to the next & so the key does not appear in
        // the log.
        Log.d("onClick", url.replaceAll("&key=[^&]*", ""));
        getDirectionsData.execute(dataTransfer);
    }

    private String getDirectionsUrl(String fromPositionDoA, String toPositionDoA, String mode) {

        // Example result:
        // ...directions/json?origin=43.65,-79.38&destination=43.70,-79.40&mode=driving&key=...,
        // with the key always appended last.
        StringBuilder googleDirectionsUrl = new StringBuilder("https://maps.googleapis.com/maps/api/directions/json?");
        googleDirectionsUrl.append("origin=" + fromPositionDoA);
        googleDirectionsUrl.append("&destination=" + toPositionDoA);
        googleDirectionsUrl.append("&mode=" + mode);
        googleDirectionsUrl.append("&key=" + "YOUR_MAPS_API_KEY");

        Log.d("getDirectoinsUrl", googleDirectionsUrl.toString().replaceAll("&key=[^&]*", ""));

        return googleDirectionsUrl.toString();
    }
}
