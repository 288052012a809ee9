/*
 * Shows a paged list of nearby businesses fetched from a server using the device's location, with
 * native ad slots mixed in as null rows and a full-screen interstitial ad popup. A load starts
 * from visibility, view creation or a location-settings result: paging is reset, adsAPI and
 * listAPI run in parallel, and each listAPI reply appends rows to the static businessListFeatured.
 * setBusiness then checks every second until both the business page and the ads reply have
 * arrived, inserts ad slots, binds or refreshes the adapter and installs a scroll listener whose
 * loadMore asks for the next page. The flags isLoading, businessListLoaded and adListloaded and
 * the counter firstrandom coordinate these asynchronous steps.
 */
package fenrizo.com.android.tolbahady.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import fenrizo.com.android.tolbahady.PullRefreshLayout;
import fenrizo.com.android.tolbahady.R;
import fenrizo.com.android.tolbahady.SmartisanDrawable;
import fenrizo.com.android.tolbahady.activity.CommonFunc;
import fenrizo.com.android.tolbahady.activity.GPSTracker;
import fenrizo.com.android.tolbahady.activity.MainActivity;
import fenrizo.com.android.tolbahady.adapters.FeaturedAdapter;
import fenrizo.com.android.tolbahady.api.ApiUrl;
import fenrizo.com.android.tolbahady.model.AdsModel;
import fenrizo.com.android.tolbahady.model.FeaturedList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Location is read on demand through GPSTracker and stored through CommonFunc. Of the
 * LocationListener callbacks, only onLocationChanged has a body, and it just prints the fix.
 */
public class Featured extends Fragment implements LocationListener {
    LocationManager lm;
    Dialog settingsDialog;
    FeaturedAdapter featuredAdapter;
    ImageView logo;
    RecyclerView recycler_view_featured;
    private List<FeaturedList> businessList = new ArrayList<>();
    /**
     * Static, so its rows outlive this fragment instance, and any new view or instance starts from
     * them. Besides businesses, it holds null entries for ad slots and, while a page loads, one
     * all-empty placeholder at the end. The adapter is built on this same list.
     */
    public static List<FeaturedList> businessListFeatured = new ArrayList<>();


    /**
     * Native ads from adsAPI, emptied at the start of each successful reply before the new ones
     * are parsed.
     */
    public static List<AdsModel> adsList = new ArrayList<>();
    /**
     * Interstitial ads appended by getInterstitial. The popup logic picks the first entry whose ID
     * is not yet stored as seen.
     */
    public static List<AdsModel> interstitialAdsList = new ArrayList<>();

    /**
     * Reset to false before most adsAPI calls and set true when that call ends in any way;
     * setBusiness waits until it is true.
     */
    static Boolean adListloaded = false;
    public static int limit = 0;
    private Location mLocation;
    /**
     * Handled in onActivityResult, where the GPS provider is checked again and either the settings
     * check repeats or a load starts.
     */
    private static final int REQUEST_ENABLE_GPS = 516;
    /**
     * Kept by setUserVisibleHint; onCreateView starts a load only when this is already true.
     */
    Boolean fefragmentVisible = false;
    /**
     * Spacing of native ad slots, taken from the server's ads_start_place. At 0, setBusiness
     * inserts no slots.
     */
    public static int adListCountF = 0;
    /**
     * Set in onAttach. While it is true, becoming visible reloads the list through
     * assignFeaturedData.
     */
    Boolean inAttach = false;

    CardView card_one;
    LinearLayout deal_details;
    ImageView deal_banner, eat_cat;
    /**
     * Last fix read from GPSTracker. listAPI takes its own fix into locals and stores it through
     * CommonFunc instead.
     */
    public static double latitude, langitude;
    public static String deviceID;
    RelativeLayout loading_black_bg;
    protected FragmentActivity mActivity;
    LinearLayout halfCircle;
    TextView loadingT;
    Boolean onceCall = true;
    /**
     * Static, so once setBusiness has gone through the interstitial step it stays true for any
     * later instance and page.
     */
    public static boolean adShown = false;
    private Context vContext;
    PullRefreshLayout layout;
    /**
     * Set after the first non-empty page and not set back to false here, so later setBusiness
     * calls only wait on adListloaded.
     */
    Boolean businessListLoaded = false;
    /**
     * Guards paging. The scroll listener calls loadMore only while this is false, and loadMore
     * sets it true until the page is shown or fails.
     */
    boolean isLoading = false;
    private boolean pullToRefreshFlag = false;
    SwipeRefreshLayout swipeLayout;
    Featured featured;
    Context fContext;
    GoogleApiClient googleApiClient;
    String provider;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            fefragmentVisible = true;
            if (inAttach) {
                if (businessListFeatured != null) {
                    assignFeaturedData();
                }
            }
        } else {
            fefragmentVisible = false;
        }
    }

    /**
     * Setting firstrandom to 0 makes the next listAPI send limit 0, and makes setBusiness build a
     * new adapter instead of appending. The list is cleared and the adapter told before the
     * requests go out, because listAPI appends its reply to whatever the list holds.
     */
    private void assignFeaturedData() {
        isLoading = true;
        limit = 0;
        firstrandom = 0;
        if (businessListFeatured != null) {
            businessListFeatured.clear();
            if (featuredAdapter != null) {
                featuredAdapter.notifyDataSetChanged();
            }
        }
        adListloaded = false;
        // adsAPI reads the location stored through CommonFunc. Because it runs before listAPI
        // stores a new fix, it uses the fix saved by an earlier listAPI call.
        adsAPI();
        listAPI("");
        // The overlay shown here is closed by listAPI on failure or an empty page, or by
        // setBusiness once a page is shown.
        MainActivity.mainActivity.showLoading();
    }

    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so this
     * one has to stay.
     */
    public Featured() {
    }

    /**
     * Builds the view and wires pull-to-refresh. Only when the page is already visible does it
     * start a load, if location services are on, or ask the user to turn them on otherwise. When
     * the page is not yet visible, the load is left to setUserVisibleHint.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_featured, container, false);
        vContext = v.getContext();
        layout = (PullRefreshLayout) v.findViewById(R.id.swipe_container);
        layout.setRefreshDrawable(new SmartisanDrawable(vContext, layout, R.mipmap.resize_gif));
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            layout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both requests are reissued; listAPI resets paging for a "refresh" before asking
                // for data. No other page is asked for until it succeeds.
                isLoading = true;
                limit = 0;
                adListloaded = false;
                adsAPI();
                listAPI("refresh");
            }
        });
        // interstitialAdsList is static and only fetched while empty, so later views of this
        // fragment reuse the ads fetched the first time.
        if (interstitialAdsList != null) {
            if (interstitialAdsList.size() == 0) {
                getInterstitial();
            }
        }
        // On API 21 and up this sets the host activity's whole window background to black, not
        // only this fragment's area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }

        recycler_view_featured = (RecyclerView) v.findViewById(R.id.recycler_view_featured);
        recycler_view_featured.setNestedScrollingEnabled(false);
        if (fefragmentVisible) {
            if (CommonFunc.isLocationEnabled(vContext)) {
                GPSTracker gpsTracker = new GPSTracker(getContext());
                if (gpsTracker.canGetLocation()) {
                    latitude = gpsTracker.getLatitude();
                    langitude = gpsTracker.getLongitude();
                }
                deviceID = CommonFunc.getDeviceID(getContext());
                // All three branches reset paging, clear the list and start both requests. Only
                // the branch with rows already present goes through assignFeaturedData, which also
                // sets isLoading and notifies the adapter of the cleared list.
                if (inAttach) {
                    if (businessListFeatured != null) {
                        if (businessListFeatured.size() > 0) {
                            assignFeaturedData();
                        } else {
                            limit = 0;
                            firstrandom = 0;
                            if (businessListFeatured != null) {
                                businessListFeatured.clear();

                            }
                            adListloaded = false;
                            adsAPI();
                            listAPI("");
                            MainActivity.mainActivity.showLoading();
                        }
                    } else {
                        limit = 0;
                        firstrandom = 0;
                        if (businessListFeatured != null) {
                            businessListFeatured.clear();

                        }
                        adListloaded = false;
                        adsAPI();
                        listAPI("");
                        MainActivity.mainActivity.showLoading();
                    }
                } else {
                    limit = 0;
                    firstrandom = 0;
                    if (businessListFeatured != null) {
                        businessListFeatured.clear();

                    }
                    adListloaded = false;
                    adsAPI();
                    listAPI("");
                    MainActivity.mainActivity.showLoading();
                }
            } else {
                // The load then starts from onActivityResult once the user accepts the settings
                // dialog.
                displayLocationSettingsRequest(getContext());
                System.out.println("else");
            }
        }


        return v;
    }

    /**
     * Fetches up to 100 interstitial ads near the location stored through CommonFunc, with a
     * 70-second timeout. The reply is read as an object holding an adsList array, and each element
     * needs AdID, Title, URL, ExpirationDate and image as strings. A missing field or bad JSON
     * stops the loop at that element, keeping the ads already appended. A failed request only
     * prints the error.
     */
    private void getInterstitial() {
        RequestParams params = new RequestParams();
        params.add("Latitude", String.valueOf(CommonFunc.getLatitude(getContext())));
        params.add("Longitude", String.valueOf(CommonFunc.getLongitude(getContext())));
        params.add("TypeOfAd", "Interstitial");
        params.add("limit", "100");

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(70000);
        client.get(ApiUrl.stagingUrl + ApiUrl.ads, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody);
                    JSONArray dealList = (new JSONObject(response).getJSONArray("adsList"));
                    if (dealList.length() > 0) {
                        for (int i = 0; i < dealList.length(); i++) {
                            JSONObject deals = (JSONObject) dealList.get(i);
                            interstitialAdsList.add(new AdsModel(deals.getString("AdID"), deals.getString("Title"), deals.getString("URL"),
                                    deals.getString("ExpirationDate"), deals.getString("image")));
                        }

                    }

                } catch (Exception e) {
                    System.out.println("e" + e);

                }
            }

            @Override
            public void onFailure(int i, cz.msebera.android.httpclient.Header[] headers, byte[] bytes, Throwable throwable) {
                System.out.println(throwable);
            }

        });
    }

    /**
     * Runs showInterstitialaAd one second later. The no-argument Handler binds to the calling
     * thread's looper, so this must be called from a thread that has one, such as the main thread.
     */
    private void checkDataLoad() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                showInterstitialaAd();
            }
        }, 1000);
    }

    /**
     * Shows nothing unless both the business page and the ads reply have arrived.
     */
    private void showInterstitialaAd() {
        // show interstitial Ad.
        if (businessListLoaded != null && businessListLoaded) {
            if (adListloaded != null && adListloaded) {

                // Seen ad IDs are stored through CommonFunc. When some are stored, the first
                // unseen interstitial is shown; when all have been seen, the stored list is reset
                // and the first one is shown again, if any has arrived. With none stored, the
                // first one is shown directly.
                JSONArray al = CommonFunc.getInterstitalist(MainActivity.mainActivity);
                if (al != null && al.length() > 0) {
                    // For example, with stored ID 5 and interstitial ads 5 and 7 in that order, ad
                    // 7 is returned and shown. With both 5 and 7 stored, this returns null and the
                    // reset branch shows ad 5.
                    AdsModel adIn = getUnseenInterstitial();
                    if (adIn != null) {
                        showAd(adIn);
                    } else if (interstitialAdsList.size() > 0) {
                        CommonFunc.initializeInterstital(MainActivity.mainActivity);
                        showAd(interstitialAdsList.get(0));
                    }

                } else {
                    if (interstitialAdsList != null && interstitialAdsList.size() > 0) {
                        showAd(interstitialAdsList.get(0));
                    }
                }
            }
        }


    }

    /**
     * The ad is recorded as seen before the dialog is built, by parsing its AdID as an int; a
     * non-numeric AdID throws NumberFormatException and nothing is shown. Tapping the image opens
     * the ad's URL with ACTION_VIEW and leaves the dialog open; only the close text dismisses it.
     */
    private void showAd(AdsModel adIn) {
        CommonFunc.addSeenInterstital(Integer.parseInt(adIn.getAdID()), getContext());
        final Dialog InterstitalPopup = new Dialog(getContext());
        // requestFeature has to come before setContentView, because window features cannot be
        // requested once content has been added.
        InterstitalPopup.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(R.layout.interstitial_popup, null);
        InterstitalPopup.setContentView(view);
        ImageView item_image = (ImageView) InterstitalPopup.findViewById(R.id.item_image);
        TextView close = (TextView) InterstitalPopup.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InterstitalPopup.dismiss();
            }
        });
        item_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = adIn.getURL();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        // Glide shows the placeholder drawable until the ad image has loaded.
        Glide.with(getContext()).load(adIn.getImage()).placeholder(R.drawable.placeholder).into(item_image);
        // The transparent background and match-parent size make the popup cover the whole screen,
        // with only its layout's own drawing visible.
        InterstitalPopup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        InterstitalPopup.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        InterstitalPopup.show();
    }

    /**
     * Returns the first interstitial, in server order, whose ID is not in the stored seen list.
     * When the stored list is null or empty, the inner check never passes and the result is null,
     * so callers handle that case themselves, as showInterstitialaAd does.
     */
    private AdsModel getUnseenInterstitial() {
        JSONArray al = CommonFunc.getInterstitalist(getContext());
        if (interstitialAdsList != null && interstitialAdsList.size() > 0) {
            for (int i = 0; i < interstitialAdsList.size(); i++) {
                if (al != null && al.length() > 0) {
                    if (!adExists(al, interstitialAdsList.get(i).getAdID())) {
                        return interstitialAdsList.get(i);
                    }
                }
            }
        }
        return null;

    }

    /**
     * Compares by string: optString turns a stored number such as 5 into "5", so it matches an
     * AdID of "5". The scan is linear over the stored list.
     */
    private boolean adExists(JSONArray deals, String adID) {
        for (int i = 0; i < deals.length(); i++) {
            if (deals.optString(i).equals(adID)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Checks whether the device's location settings meet a high-accuracy request with 10-second
     * and 5-second intervals; the request is only used for this check, not to receive updates. On
     * RESOLUTION_REQUIRED, the system dialog is started through this fragment, so its answer
     * arrives in onActivityResult with REQUEST_CHECK_SETTINGS.
     */
    private void displayLocationSettingsRequest(Context context) {
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied.
                        Log.i("Constraints", "All location settings are satisfied.");
                        // Only logged: when settings are already satisfied, no load is started
                        // from this callback.
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        Log.i("Constraints", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                        try {
                            // Show the dialog through this fragment, the result comes back in onActivityResult().
                            startIntentSenderForResult(status.getResolution().getIntentSender(),
                                    REQUEST_CHECK_SETTINGS, null, 0, 0, 0, null);


                        } catch (IntentSender.SendIntentException e) {
                            Log.i("Constraints", "PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        Log.i("Constraints", "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });
    }

    private static final int REQUEST_CHECK_SETTINGS = 214;

    /**
     * With RESULT_OK, the fix is read and a fresh load starts from the first page. With
     * RESULT_CANCELED, the settings check is shown again, so the prompt repeats each time the user
     * declines. REQUEST_ENABLE_GPS reloads only if the GPS provider is now enabled, and otherwise
     * repeats the settings check.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        GPSTracker gpsTracker = new GPSTracker(getContext());
                        if (gpsTracker.canGetLocation()) {
                            latitude = gpsTracker.getLatitude();
                            langitude = gpsTracker.getLongitude();
                        }
                        deviceID = CommonFunc.getDeviceID(getContext());
                        limit = 0;
                        firstrandom = 0;
                        if (businessListFeatured != null) {
                            businessListFeatured.clear();
                        }
                        adsAPI();
                        listAPI("");
                        MainActivity.mainActivity.showLoading();
                        break;
                    }
                    case Activity.RESULT_CANCELED:
                        Log.e("GPS", "User denied to access location");
                        displayLocationSettingsRequest(getContext());

                        break;
                }
                break;
            case REQUEST_ENABLE_GPS:
                LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
                boolean statusOfGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (!statusOfGPS) {
                    displayLocationSettingsRequest(getContext());
                } else {
                    limit = 0;
                    firstrandom = 0;
                    if (businessListFeatured != null) {
                        businessListFeatured.clear();
                    }
                    adsAPI();
                    listAPI("");
                    MainActivity.mainActivity.showLoading();
                }
                break;

        }
    }

    /**
     * The list is static and may change while the fragment is paused, so on return the adapter is
     * told to redraw all rows when any are present.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (businessListFeatured != null) {
            if (businessListFeatured.size() > 0) {
                if (featuredAdapter != null) {
                    featuredAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Builds this class's own loading dialog with a bobbing logo and a spinning half circle; the
     * views it finds are what dismissLoading later hides. Tapping outside does not close it.
     */
    private void showLoading() {
        settingsDialog = new Dialog(getContext());
        settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(R.layout.loading_popup, null);
        settingsDialog.setContentView(view);
        settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        settingsDialog.show();
        settingsDialog.setCanceledOnTouchOutside(false);
        halfCircle = (LinearLayout) settingsDialog.findViewById(R.id.load_circle);
        loadingT = (TextView) settingsDialog.findViewById(R.id.loading_text);
        loading_black_bg = (RelativeLayout) settingsDialog.findViewById(R.id.loading_black_bg);
        logo = (ImageView) settingsDialog.findViewById(R.id.load_logo);
        Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_gif);
        // In absolute pixels X stays at 0 and Y moves from -20 to 40; with
        // REVERSE and INFINITE the logo bobs over 60 pixels, 800 ms each way.
        TranslateAnimation translate = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -20, Animation.ABSOLUTE, 40);
        translate.setDuration(800);
        translate.setFillAfter(true);
        translate.setFillEnabled(true);
        translate.setFillBefore(true);
        translate.setRepeatMode(Animation.REVERSE);
        translate.setRepeatCount(Animation.INFINITE);
        logo.startAnimation(translate);
        // The 300 ms set here replaces whatever duration the rotate_gif resource gives, so one
        // turn of the half circle takes 300 ms, repeated forever.
        rotate.setDuration(300);
        rotate.setRepeatCount(Animation.INFINITE);
        halfCircle.startAnimation(rotate);
    }

    /**
     * Page counter, sent as the limit parameter. 0 marks the first page, which builds a new
     * adapter; any higher value marks an appended page whose placeholder row must be removed.
     * setBusiness adds one after each shown page, so the first request sends 0 and the first
     * loadMore sends 1.
     */
    public int firstrandom = 0;

    /**
     * Requests one page of nearby businesses, ordered by tophits, with offset 0 and the page
     * counter as limit. The reply is read as a JSON array whose first element is the array of
     * business objects. Each object needs all sixteen string fields, or parsing stops and the
     * catch below closes the spinners.
     */
    public void listAPI(String refreshType) {
        if (refreshType.equals("refresh")) {
            limit = 0;
            firstrandom = 0;
        }
        // These locals shadow the static latitude. A fix whose latitude is exactly 0 is treated as
        // no fix.
        double latitude = 0, longitude = 0;
        GPSTracker gpsTracker = new GPSTracker(getContext());
        if (gpsTracker.canGetLocation()) {
            latitude = gpsTracker.getLatitude();
            longitude = gpsTracker.getLongitude();
        }
        // Without a location fix the latitude stays 0 and no request is sent; the overlay and the
        // pull spinner stop then. The fix is stored first because the parameters are read back
        // from CommonFunc.
        if (latitude != 0) {
            CommonFunc.setLatitude(getContext(), latitude);
            CommonFunc.setLongitude(getContext(), longitude);
            RequestParams params = new RequestParams();
            params.add("Latitude", String.valueOf(CommonFunc.getLatitude(MainActivity.mainActivity)));
            params.add("Longitude", String.valueOf(CommonFunc.getLongitude(MainActivity.mainActivity)));
            params.add("sUUID", CommonFunc.getDeviceID(MainActivity.mainActivity));
            params.add("offset", "0");
            params.add("order", "tophits");
            params.add("limit", String.valueOf(firstrandom));
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(70000);
            client.get(ApiUrl.stagingUrl + "responders/NearbyResponder.php", params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                    try {
                        // On a refresh, the old rows are cleared only once the reply has come, so
                        // they stay on screen during the pull.
                        if (refreshType.equals("refresh")) {
                            if (businessListFeatured != null) {
                                businessListFeatured.clear();
                                if (featuredAdapter != null) {
                                    featuredAdapter.notifyDataSetChanged();
                                }
                            }

                        }
                        // A value above 0 here means loadMore appended a placeholder as the last
                        // entry, and it is removed before the new rows are added. A refresh has
                        // already reset firstrandom to 0, so nothing is removed then.
                        if (firstrandom > 0) {
                            businessListFeatured.remove(businessListFeatured.size() - 1);
                            int scrollPosition = businessListFeatured.size();
                            featuredAdapter.notifyItemRemoved(scrollPosition);

                        }
                        String response = new String(responseBody);
                        JSONArray dealList = new JSONArray(response);
                        JSONArray deals = dealList.getJSONArray(0);
                        if (deals.length() > 0) {
                            for (int i = 0; i < deals.length(); i++) {
                                System.out.println(deals.get(i));
                                JSONObject industries = (JSONObject) deals.get(i);
                                // A missing key makes getString throw and ends the loop, keeping
                                // the rows added so far in the list.
                                businessListFeatured.add(new FeaturedList(industries.getString("logo"),
                                        industries.getString("locid"),
                                        industries.getString("busid"),
                                        industries.getString("busname"),
                                        industries.getString("address"),
                                        industries.getString("city"),
                                        industries.getString("prov"),
                                        industries.getString("distance"),
                                        industries.getString("offers"),
                                        industries.getString("newestoffer"),
                                        industries.getString("hits"),
                                        industries.getString("lastchance"),
                                        industries.getString("rating"),
                                        industries.getString("redeemedsCnt"),
                                        industries.getString("latitude"),
                                        industries.getString("longitude")));
                            }
                            businessListLoaded = true;
                            // A pull reply stops its spinner and passes "pulltorefresh", so
                            // setBusiness leaves the activity overlay alone.
                            if (refreshType.equals("refresh")) {
                                layout.setRefreshing(false);
                                setBusiness("pulltorefresh");
                            } else {
                                setBusiness("");
                            }

                        } else {

                            // An empty page shows a notice and closes the overlay and the pull
                            // spinner; setBusiness is not called for it.
                            Toast.makeText(fContext, "No Deals Available", Toast.LENGTH_LONG).show();
                            MainActivity.mainActivity.dismissLoading();
                            layout.setRefreshing(false);

                        }
                    } catch (Exception e) {
                        // The placeholder was already removed before parsing, so on a failed
                        // loadMore page only the paging guard is released, letting a scroll to the
                        // end ask again.
                        System.out.println("e" + e);
                        if (firstrandom > 0) {
                            isLoading = false;
                        }
                        layout.setRefreshing(false);
                        MainActivity.mainActivity.dismissLoading();
                    }
                }

                @Override
                public void onFailure(int i, cz.msebera.android.httpclient.Header[] headers, byte[] bytes, Throwable throwable) {
                    System.out.println(throwable);
                    // A failed loadMore page leaves its placeholder row, which goes here, and
                    // scrolling asks for it again. After a failed pull the old rows stay, with no
                    // further page until a pull succeeds.
                    if (firstrandom > 0) {
                        businessListFeatured.remove(businessListFeatured.size() - 1);
                        featuredAdapter.notifyItemRemoved(businessListFeatured.size());
                        isLoading = false;
                    }
                    layout.setRefreshing(false);
                    MainActivity.mainActivity.dismissLoading();
                }

            });
        } else {
            layout.setRefreshing(false);
            MainActivity.mainActivity.dismissLoading();
        }
    }

    /**
     * Proceeds only when both the page and the ads reply are in; otherwise it tries again every
     * second. The retry passes an empty type, so a pull reply shown after such a wait also closes
     * the activity overlay. After showing a page, it advances firstrandom and replaces the scroll
     * listener.
     */
    private void setBusiness(final String refreshType) {
        if (businessListLoaded && adListloaded) {
            if (!adShown) {
                // adShown is set right after this call even when no ad is found, so the popup is
                // attempted at most once while adShown stays true.
                showInterstitialaAd();
                adShown = true;
            }

            // Slots from earlier pages are removed first so positions are worked out again over
            // the whole list. Without this, each page would add new slots between existing ones.
            businessListFeatured.removeAll(Collections.singleton(null));
            for (int i = 0; i < businessListFeatured.size(); i++) {
                if (adListCountF > 0) {
                    // Ad slots are null entries placed every adListCountF rows, counted on the
                    // growing list. With adListCountF = 3 and rows A,B,C,D the result is
                    // null,A,B,null,C,D: nulls at 0, 3, 6 and so on, each followed by two
                    // businesses. The business after a slot is skipped, so a spacing of 1 puts a
                    // slot before each business.
                    if (i % adListCountF == 0) {
                        businessListFeatured.add(i++, null);
                    }
                }
            }
            boolean isScrolling = false;
            if (firstrandom > 0) {
                isScrolling = true;
            }
            // An appended page only needs a notify on the existing adapter. A first page or
            // refresh gets a new adapter, layout manager and animator, bound to the same static
            // list.
            if (isScrolling) {
                featuredAdapter.notifyDataSetChanged();
                isLoading = false;
            } else {
                isLoading = false;
                featuredAdapter = new FeaturedAdapter(businessListFeatured, getContext(), this);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                recycler_view_featured.setLayoutManager(layoutManager);
                recycler_view_featured.setItemAnimator(new DefaultItemAnimator());
                recycler_view_featured.setAdapter(featuredAdapter);
            }
            // For example, after the first page this goes from 0 to 1, which the next loadMore
            // request sends as limit.
            firstrandom = firstrandom + 1;

            // Clearing first keeps exactly one listener, however many pages have been shown.
            recycler_view_featured.clearOnScrollListeners();
            recycler_view_featured.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                    if (layoutManager != null) {
                        int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                        // Pull-to-refresh is only enabled while the first row is fully visible, so
                        // the pull gesture does not start while the list is scrolled down.
                        layout.setEnabled(firstVisiblePosition == 0);
                    }
                    if (!isLoading) {
                        // With 7 entries, seeing the entry at position 6 fully while no page is
                        // loading triggers loadMore. Positions count ad slots as well as
                        // businesses.
                        if (layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == businessListFeatured.size() - 1) {
                            loadMore();


                        }

                    }

                }
            });
            if (!refreshType.equals("pulltorefresh")) {
                MainActivity.mainActivity.dismissLoading();
            }


        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    setBusiness("");
                }
            }, 1000);
        }


    }

    private void loadMore() {

        isLoading = true;
        // The all-empty FeaturedList is a placeholder row at the end while the next page loads,
        // and listAPI removes it on success or failure. isLoading stays true until setBusiness
        // runs or the request fails, so further scroll events do not request another page
        // meanwhile.
        businessListFeatured.add(new FeaturedList("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""));
        // The placeholder is the new last entry, so with 7 entries before it the insert is
        // reported at position 7.
        featuredAdapter.notifyItemInserted(businessListFeatured.size() - 1);
        listAPI("");

    }

    /**
     * Fetches up to 50 native ads near the stored location, with a 70-second timeout. The reply is
     * read as an object with ads_start_place, the slot spacing, and an adsList array of ads with
     * the same five fields as interstitials.
     */
    private void adsAPI() {
        RequestParams params = new RequestParams();
        params.add("Latitude", String.valueOf(CommonFunc.getLatitude(MainActivity.mainActivity)));
        params.add("Longitude", String.valueOf(CommonFunc.getLongitude(MainActivity.mainActivity)));
        params.add("TypeOfAd", "Native");
        params.add("limit", "50");

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(70000);
        client.get(ApiUrl.stagingUrl + ApiUrl.ads, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                try {
                    // Clearing first stops ads from an earlier reply mixing with the new ones. If
                    // ads_start_place is missing or not a number, the list stays empty and
                    // adListCountF keeps its earlier value.
                    adsList.clear();
                    String response = new String(responseBody);
                    JSONObject dealList = (new JSONObject(response));
                    if (dealList.length() > 0) {
                        // For example, "3" places a slot and then two businesses, repeating, as
                        // laid out in setBusiness. An empty reply object skips all of this,
                        // keeping the old spacing and an empty list.
                        adListCountF = Integer.parseInt(dealList.getString("ads_start_place"));

                        JSONArray ads = dealList.getJSONArray("adsList");

                        for (int i = 0; i < ads.length(); i++) {
                            JSONObject deals = (JSONObject) ads.get(i);
                            adsList.add(new AdsModel(deals.getString("AdID"), deals.getString("Title"), deals.getString("URL"),
                                    deals.getString("ExpirationDate"), deals.getString("image")));
                        }
                    }

                } catch (Exception e) {
                    System.out.println("e" + e);

                }
                // Set for any reply, usable or not, and on a failure, so setBusiness does not
                // wait for ads forever but shows the list with the ads it has.
                adListloaded = true;
            }

            @Override
            public void onFailure(int i, cz.msebera.android.httpclient.Header[] headers, byte[] bytes, Throwable throwable) {
                System.out.println(throwable);
                adListloaded = true;
            }

        });
    }

    /**
     * Acts only when this class's own showLoading has built the dialog, which is when halfCircle
     * is set. The logo plays its zoom-out first and the dialog is dismissed one second later, so
     * the animation is seen before the dialog goes.
     */
    private void dismissLoading() {
        if (halfCircle != null) {
            halfCircle.clearAnimation();
            halfCircle.setVisibility(View.INVISIBLE);
            loadingT.setVisibility(View.INVISIBLE);
            loading_black_bg.setVisibility(View.INVISIBLE);
            Animation zoomOut = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_out);
            logo.startAnimation(zoomOut);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {

                    settingsDialog.dismiss();
                }
            }, 1000);
        }

    }

    /**
     * Only prints; the view is set up in onCreateView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        System.out.println("as");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        inAttach = true;
        // Keeps the attaching context, which listAPI uses for its "No Deals Available" toast.
        fContext = context;

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onLocationChanged(Location location) {
        System.out.println(String.valueOf(location.getLatitude()));
        System.out.println(String.valueOf(location.getLongitude()));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    private static final View TODO = null;
}
