/*
 * Shows one business location with its list of deals. onCreate picks the business from whichever
 * intent extra is present, copies it into a common BusinessObject, fills the header views and
 * requests the deals, which showData then reveals with animations. The heart toggle posts insert
 * or delete requests to the favourite endpoint, and a successful insert opens a popup that can
 * switch off notifications. Results returned under request code 1 update the rating or remove a
 * deal. Both back paths hand the rating outcome and the source model to the caller. The state
 * shared across these steps is the source tag from, positionSel, the source models and
 * businessObject.
 */
package fenrizo.com.android.tolbahady.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import fenrizo.com.android.tolbahady.Fragment.Featured;
import fenrizo.com.android.tolbahady.Fragment.HappyHours;
import fenrizo.com.android.tolbahady.Fragment.Nearest;
import fenrizo.com.android.tolbahady.Fragment.Newest;
import fenrizo.com.android.tolbahady.R;
import fenrizo.com.android.tolbahady.adapters.DealListAdapter;
import fenrizo.com.android.tolbahady.api.ApiUrl;
import fenrizo.com.android.tolbahady.model.BusinessObject;
import fenrizo.com.android.tolbahady.model.CateogoryModel;
import fenrizo.com.android.tolbahady.model.DealListModel;
import fenrizo.com.android.tolbahady.model.FavListModel;
import fenrizo.com.android.tolbahady.model.FeaturedList;
import fenrizo.com.android.tolbahady.model.OtherLocationsModel;
import fenrizo.com.android.tolbahady.model.SearchModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealList extends AppCompatActivity {

    RecyclerView dealRecycler;

    DealListAdapter dealListAdapter;

    /**
     * Filled only by dealListAPI, which appends to this list rather than replacing it; deleteItem
     * later removes from it by the index the child screen returns.
     */
    private List<DealListModel> dealList = new ArrayList<>();

    /**
     * At most one of these five models is set per launch, chosen by which extra onCreate finds;
     * the others stay null. businessObj is the one re-inserted into the fragment lists in
     * onActivityResult.
     */
    public FeaturedList businessObj;
    public FavListModel businessObjFav;
    public CateogoryModel businessObjCat;
    public SearchModel businessObjSearch;
    public OtherLocationsModel businessObjOtherLoc;

    ImageView back,deal_banner,bus_logo,other_locations;

    LinearLayout business_data,deal_details,location_business;

    ToggleButton set_fav, notifaiction_bell;

    TextView business_name,business_rating,business_add,business_count,business_distance,av_deal,other_loc,fav_text,apply_now,hiring_now;

    RatingBar business_star;

    LinearLayout deal_open,applynow_lay;

    CardView card_one,deal_card_two;

    /**
     * from tags the screen the user came from and decides which model onActivityResult updates and
     * which one the back paths return. applyNow, applyDesc, isFav and otherLocaionsCnt are filled
     * from the first element of the deals response.
     */
    String from,locationID,latitudePassed,longituduePassed,deviceIDPassed,isFav,otherLocaionsCnt,applyNow, applyDesc;

    /**
     * Becomes true only when a returned result has rateDone "true"; it selects which result the
     * back paths send.
     */
    Boolean ratingDone;

    /**
     * Index of this business in the calling screen's list, parsed from the "position" extra; the
     * notification branch never sets it, so it stays 0 there.
     */
    int positionSel;

    /**
     * Common shape built from whichever model started the screen. It is sent to BusinessView and
     * ApplyNow and supplies the ids for the favourite requests.
     */
    BusinessObject businessObject;

    DealList dealListInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_deal_list);

        Window window = getWindow();
        // Only on API 21 and later is the window background replaced with black; older versions
        // keep the theme's background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }

        dealListInstance = this;

        business_data = (LinearLayout) findViewById(R.id.business_data);

        dealRecycler = (RecyclerView) findViewById(R.id.dealRecycler);

        other_loc = (TextView) findViewById(R.id.other_loc);

        deal_open = (LinearLayout) findViewById(R.id.deal_open);

        av_deal = (TextView) findViewById(R.id.av_deal);

        business_name = (TextView) findViewById(R.id.business_name);

        business_rating = (TextView) findViewById(R.id.business_rating);

        business_count = (TextView) findViewById(R.id.business_count);

        business_add = (TextView) findViewById(R.id.business_add);

        business_distance = (TextView) findViewById(R.id.business_distance);

        business_star = (RatingBar) findViewById(R.id.business_star);

        bus_logo = (ImageView) findViewById(R.id.bus_logo);

        deal_details = (LinearLayout) findViewById(R.id.deal_details);

        deal_banner = (ImageView) findViewById(R.id.deal_banner);

        set_fav = (ToggleButton) findViewById(R.id.set_fav);

        fav_text = (TextView) findViewById(R.id.fav_text);

        apply_now = (TextView) findViewById(R.id.apply_now);

        hiring_now = (TextView) findViewById(R.id.hiring_now);

        other_locations = (ImageView) findViewById(R.id.other_locations);

        notifaiction_bell = (ToggleButton) findViewById(R.id.notifaiction_bell);

        location_business = (LinearLayout) findViewById(R.id.location_business);

        applynow_lay = (LinearLayout) findViewById(R.id.applynow_lay);

        card_one = (CardView) findViewById(R.id.card_one);

        // Boolean is a boxed type whose field default is null, and both back paths unbox it in
        // if(ratingDone), so it needs a value before any click can arrive.
        ratingDone = false;

        // The extras are checked in a fixed order and the first match wins. If none matches,
        // businessObject stays null, no deals request is sent and the deal views stay hidden.
        if(getIntent().hasExtra("businessData")) {

            // In this branch from is set only when the caller supplies it. onActivityResult
            // matches the values featured, newest, nearest and topDeals against it.
            if(getIntent().hasExtra("from")) {

                from = getIntent().getStringExtra("from");

            }

            businessObj = (FeaturedList) getIntent().getSerializableExtra("businessData");

            // The position extra must be a decimal string such as "3"; Integer.parseInt throws
            // NumberFormatException on null or non-numeric text.
            positionSel = Integer.parseInt(getIntent().getStringExtra("position"));

            // Argument order, used the same way in every branch: logo, location id, business id,
            // name, address, distance, offers, lastchance, rating, redeemed count, latitude,
            // longitude, city, province.
            businessObject = new BusinessObject(businessObj.getLogo(),businessObj.getLocid(),businessObj.getBusid(),businessObj.getBusname(),businessObj.getAddress(),businessObj.getDistance(),
                    businessObj.getOffers(),businessObj.getLastchance(),businessObj.getRating(),businessObj.getRedeemedsCnt(),businessObj.getLatitude(),businessObj.getLongitude(),businessObj.getCity(),businessObj.getProv());

            Glide.with(DealList.this).load(businessObj.getLogo()).placeholder(R.drawable.placeholder).into(deal_banner);

            business_name.setText(businessObj.getBusname());

            business_rating.setText(businessObj.getRating());

            business_count.setText("(" + businessObj.getRedeemedsCnt() + ")");

            business_add.setText(businessObj.getAddress() + " " + businessObj.getCity() + " " + businessObj.getProv());

            // The distance string is shown with a unit suffix, so "2.5" becomes "2.5 km"; no
            // conversion or rounding happens here.
            business_distance.setText(businessObj.getDistance() + " km");

            // The rating text must parse as a float, for example "4.5" gives 4.5 stars; null or
            // non-numeric text makes parseFloat throw.
            business_star.setRating(Float.parseFloat(businessObj.getRating()));

            // Shown before the request starts; every path through the deals response handler
            // reaches dismissLoading.
            CommonFunc.showLoading(DealList.this);

            dealListAPI(businessObj.getLocid());

            // Kept so the other-locations link can pass this id to OtherLocations.
            locationID = businessObj.getLocid();

            System.out.println(businessObj);

        }else if(getIntent().hasExtra("businessDataFav")){

            // A fixed tag, so the back paths and onActivityResult work on businessObjFav for this
            // source.
            from = "favlisting";

            businessObjFav = (FavListModel) getIntent().getSerializableExtra("businessDataFav");

            positionSel = Integer.parseInt(getIntent().getStringExtra("position"));

            businessObject = new BusinessObject(businessObjFav.getLogo(),businessObjFav.getLocid(),businessObjFav.getBusid(),businessObjFav.getBusname(),businessObjFav.getAddress(),businessObjFav.getDistance(),
                    businessObjFav.getOffers(),businessObjFav.getLastchance(),businessObjFav.getRating(),businessObjFav.getRedeemedsCnt(),businessObjFav.getLatitude(),businessObjFav.getLongitude(),businessObjFav.getCity(),businessObjFav.getProv());

            Glide.with(DealList.this).load(businessObjFav.getLogo()).placeholder(R.drawable.placeholder).into(deal_banner);

            business_name.setText(businessObjFav.getBusname());

            business_rating.setText(businessObjFav.getRating());

            business_count.setText("(" + businessObjFav.getRedeemedsCnt() + ")");

            business_add.setText(businessObjFav.getAddress() + " " + businessObjFav.getCity() + " " + businessObjFav.getProv());

            business_distance.setText(businessObjFav.getDistance() + " km");

            business_star.setRating(Float.parseFloat(businessObjFav.getRating()));

            CommonFunc.showLoading(DealList.this);

            dealListAPI(businessObjFav.getLocid());

            locationID = businessObjFav.getLocid();

        }else if(getIntent().hasExtra("businessDataCat")){

            // With this tag the back paths return businessObjCat with the position, and
            // onActivityResult updates it.
            from = "catlisting";

            businessObjCat = (CateogoryModel) getIntent().getSerializableExtra("businessDataCat");

            positionSel = Integer.parseInt(getIntent().getStringExtra("position"));

            businessObject = new BusinessObject(businessObjCat.getLogo(),businessObjCat.getLocid(),businessObjCat.getBusid(),businessObjCat.getBusname(),businessObjCat.getAddress(),businessObjCat.getDistance(),
                    businessObjCat.getOffers(),businessObjCat.getLastchance(),businessObjCat.getRating(),businessObjCat.getRedeemedsCnt(),businessObjCat.getLatitude(),businessObjCat.getLongitude(),businessObjCat.getCity(),businessObjCat.getProv());

            Glide.with(DealList.this).load(businessObjCat.getLogo()).placeholder(R.drawable.placeholder).into(deal_banner);

            business_name.setText(businessObjCat.getBusname());

            business_rating.setText(businessObjCat.getRating());

            business_count.setText("(" + businessObjCat.getRedeemedsCnt() + ")");

            business_add.setText(businessObjCat.getAddress() + " " + businessObjCat.getCity() + " " + businessObjCat.getProv());

            business_distance.setText(businessObjCat.getDistance() + " km");

            business_star.setRating(Float.parseFloat(businessObjCat.getRating()));

            CommonFunc.showLoading(DealList.this);

            dealListAPI(businessObjCat.getLocid());

            locationID = businessObjCat.getLocid();

        }else if(getIntent().hasExtra("businessDataSearch")){

            // With this tag the back paths return businessObjSearch with the position, and
            // onActivityResult updates it.
            from = "searchlisting";

            businessObjSearch = (SearchModel) getIntent().getSerializableExtra("businessDataSearch");

            positionSel = Integer.parseInt(getIntent().getStringExtra("position"));

            businessObject = new BusinessObject(businessObjSearch.getLogo(),businessObjSearch.getLocid(),businessObjSearch.getBusid(),businessObjSearch.getBusname(),businessObjSearch.getAddress(),
                    businessObjSearch.getDistance(),businessObjSearch.getOffers(),businessObjSearch.getLastchance(),
                    businessObjSearch.getRating(),businessObjSearch.getRedeemedsCnt(),businessObjSearch.getLatitude(),businessObjSearch.getLongitude(),businessObjSearch.getCity(),businessObjSearch.getProv());

            Glide.with(DealList.this).load(businessObjSearch.getLogo()).placeholder(R.drawable.placeholder).into(deal_banner);

            business_name.setText(businessObjSearch.getBusname());

            business_rating.setText(businessObjSearch.getRating());

            business_count.setText("(" + businessObjSearch.getRedeemedsCnt() + ")");

            business_add.setText(businessObjSearch.getAddress() + " " + businessObjSearch.getCity() + " " + businessObjSearch.getProv());

            business_distance.setText(businessObjSearch.getDistance() + " km");

            business_star.setRating(Float.parseFloat(businessObjSearch.getRating()));

            CommonFunc.showLoading(DealList.this);

            dealListAPI(businessObjSearch.getLocid());

            locationID = businessObjSearch.getLocid();
        }else if(getIntent().hasExtra("businessDataOtherLoc")){

            // No back or result branch matches this tag. Back therefore returns only rateDone, and
            // a new rating updates businessObject and the header alone.
            from = "otherLocations";

            businessObjOtherLoc = (OtherLocationsModel) getIntent().getSerializableExtra("businessDataOtherLoc");

            positionSel = Integer.parseInt(getIntent().getStringExtra("position"));

            businessObject = new BusinessObject(businessObjOtherLoc.getLogo(),businessObjOtherLoc.getLocid(),businessObjOtherLoc.getBusid(),businessObjOtherLoc.getBusname(),businessObjOtherLoc.getAddress(),
                    businessObjOtherLoc.getDistance(),businessObjOtherLoc.getOffers(),businessObjOtherLoc.getLastchance(),
                    businessObjOtherLoc.getRating(),businessObjOtherLoc.getRedeemedsCnt(),businessObjOtherLoc.getLatitude(),businessObjOtherLoc.getLongitude(), businessObjOtherLoc.getCity(), businessObjOtherLoc.getProv());

            Glide.with(DealList.this).load(businessObjOtherLoc.getLogo()).placeholder(R.drawable.placeholder).into(deal_banner);

            business_name.setText(businessObjOtherLoc.getBusname());

            business_rating.setText(businessObjOtherLoc.getRating());

            business_count.setText("(" + businessObjOtherLoc.getRedeemedsCnt() + ")");

            business_add.setText(businessObjOtherLoc.getAddress() + " " + businessObjOtherLoc.getCity() + " " + businessObjOtherLoc.getProv());

            business_distance.setText(businessObjOtherLoc.getDistance() + " km");

            business_star.setRating(Float.parseFloat(businessObjOtherLoc.getRating()));

            CommonFunc.showLoading(DealList.this);

            dealListAPI(businessObjOtherLoc.getLocid());

            locationID = businessObjOtherLoc.getLocid();
        }else if (getIntent().hasExtra("fromNotification")){
            Log.e("daaaaaaaaaaaaa",getIntent().getStringExtra("locid"));

            from = "notifylisting";

            businessObject = new BusinessObject(
                    getIntent().getStringExtra("logo"),

                    getIntent().getStringExtra("locid"),

                    getIntent().getStringExtra("busid"),

                    getIntent().getStringExtra("busname"),

                    getIntent().getStringExtra("address"),

                    getIntent().getStringExtra("distance"),

                    getIntent().getStringExtra("offers"),

                    getIntent().getStringExtra("lastchance"),

                    getIntent().getStringExtra("rating"),

                    getIntent().getStringExtra("redeemedsCnt"),

                    getIntent().getStringExtra("Latitude"),

                    getIntent().getStringExtra("Longitude"),

                    getIntent().getStringExtra("city"),

                    getIntent().getStringExtra("prov"));

            Glide.with(DealList.this).load(businessObject.getLogo()).placeholder(R.drawable.placeholder).into(deal_banner);

            business_name.setText(businessObject.getBusname());

            business_rating.setText(businessObject.getRating());

            business_count.setText("(" + businessObject.getRedeemedsCnt() + ")");

            business_add.setText(businessObject.getAddress() + " " + businessObject.getCity() + " " + businessObject.getProv());

            business_distance.setText(businessObject.getDistance() + " km");

            business_star.setRating(Float.parseFloat(businessObject.getRating()));

            CommonFunc.showLoading(DealList.this);

            dealListAPI(businessObject.getLocid());

            locationID = businessObject.getLocid();
        }

        // These stay hidden until showData runs after a non-empty response. INVISIBLE keeps their
        // layout space; on failure or an empty response they are never shown.
        av_deal.setVisibility(View.INVISIBLE);
        other_locations.setVisibility(View.INVISIBLE);
        other_loc.setVisibility(View.INVISIBLE);
        dealRecycler.setVisibility(View.INVISIBLE);

        // A ToggleButton flips its checked state before click listeners run, so isChecked here is
        // the state the user just chose: checked means add a favourite.
        set_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (set_fav.isChecked()) {
                    CommonFunc.showLoading(DealList.this);
                    RequestParams rp = new RequestParams();
                    // Insert and delete go to the same endpoint with the same ids and device id;
                    // only actionMode tells the server which action to take.
                    rp.add("BusinessID", businessObject.getBusid());
                    rp.add("locationID", businessObject.getLocid());
                    rp.add("sUUID", CommonFunc.getDeviceID(DealList.this));
                    rp.add("actionMode", "insertFav");

                    AsyncHttpClient client = new AsyncHttpClient();
                    // The loopj timeout is in milliseconds, so 70000 waits up to 70 seconds.
                    client.setTimeout(70000);
                    // The response handler is created on the main thread, so loopj delivers these
                    // callbacks there and they may touch views.
                    client.post(ApiUrl.stagingUrl + ApiUrl.fav, rp, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                            try {
                                String resposeString = new String(responseBody);

                                CommonFunc.dismissLoading(DealList.this);

                                // The local favourite list stores the location id as an integer,
                                // so the id must be numeric; for example "17" is stored as 17.
                                CommonFunc.addFav(Integer.parseInt(businessObject.getLocid()), DealList.this);

                                // The body must be a JSON object with a fav_id field, which the
                                // popup sends back if notifications are switched off. If parsing
                                // fails, the catch block only dismisses loading: no popup appears,
                                // and the local favourite added above stays.
                                JSONObject jsonObject = new JSONObject(resposeString);

                                openNotificationPopup(jsonObject.getString("fav_id"));

                            } catch (Exception e) {
                                CommonFunc.dismissLoading(DealList.this);
                                System.out.println("e" + e);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
                            // The server stored nothing, so the heart goes back to unchecked.
                            set_fav.setChecked(false);
                            CommonFunc.dismissLoading(DealList.this);
                            System.out.println(error);
                        }
                    });
                } else {

                    // Mirror of the insert branch with actionMode deleteFav; no popup follows a
                    // delete.
                    CommonFunc.showLoading(DealList.this);

                    RequestParams rp = new RequestParams();
                    rp.add("BusinessID", businessObject.getBusid());
                    rp.add("locationID", businessObject.getLocid());
                    rp.add("sUUID", CommonFunc.getDeviceID(DealList.this));
                    rp.add("actionMode", "deleteFav");

                    AsyncHttpClient client = new AsyncHttpClient();
                    client.setTimeout(70000);
                    client.post(ApiUrl.stagingUrl + ApiUrl.fav, rp, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                            try {
                                String resposeString = new String(responseBody);

                                // The local copy is removed only after the server accepts the
                                // delete. On failure the toggle is checked again, as the local
                                // list still holds the location.
                                CommonFunc.delFav(Integer.parseInt(businessObject.getLocid()), DealList.this);

                                CommonFunc.dismissLoading(DealList.this);

                            } catch (Exception e) {
                                CommonFunc.dismissLoading(DealList.this);
                                System.out.println("e" + e);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
                            set_fav.setChecked(true);
                            CommonFunc.dismissLoading(DealList.this);
                            System.out.println(error);
                        }
                    });
                }
            }
        });

        apply_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // applyDesc is assigned only by the deals response, so before that response it is
                // null when passed to ApplyNow.
                startActivity(new Intent(DealList.this,ApplyNow.class).putExtra("businessObj",businessObject).putExtra("applyDesc",applyDesc));
            }
        });

        notifaiction_bell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a message is shown: no request is sent and the bell state is not stored
                // anywhere in this screen. A checked bell reports that notifications were turned
                // off.
                if(notifaiction_bell.isChecked()){
                    showToast("You have turned off notifications for this business.");
                }else {
                    showToast("You have turned on notifications for this business.");
                }
            }
        });

        other_loc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(DealList.this,OtherLocations.class);
                // OtherLocations reads this id under the key "LocationID".
                i.putExtra("LocationID",locationID);

                Pair[] pairs = new Pair[1];

                // For the shared-element transition to animate, the target screen needs a view
                // with the transition name "otherlocations".
                pairs[0] = new Pair<View,String>(other_loc,"otherlocations");

                ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(DealList.this,pairs);

                startActivity(i,activityOptionsCompat.toBundle());
            }
        });

        location_business.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // location_business, card_one and business_data all open BusinessView the same
                // way, passing businessObject under "businessDetails".
                startActivity(new Intent(DealList.this,BusinessView.class).putExtra("businessDetails",businessObject));
            }
        });

        card_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DealList.this,BusinessView.class).putExtra("businessDetails",businessObject));
            }
        });

        business_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DealList.this,BusinessView.class).putExtra("businessDetails",businessObject));
            }
        });

        back = (ImageView) findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the same result as onBackPressed, so the two must change together. Both
                // outcomes use RESULT_OK, and the caller tells them apart by the string rateDone
                // "true" or "false". Only the cat, search and fav sources add the position and the
                // updated model.
                if(ratingDone){

                    Intent returnIntent = new Intent();

                    returnIntent.putExtra("rateDone","true");

                    if(from.equals("catlisting")){
                        returnIntent.putExtra("position",String.valueOf(positionSel));
                        returnIntent.putExtra("catObj",businessObjCat);
                    }else if(from.equals("searchlisting")){
                        returnIntent.putExtra("position",String.valueOf(positionSel));
                        returnIntent.putExtra("seObj",businessObjSearch);
                    }else if(from.equals("favlisting")){
                        returnIntent.putExtra("position",String.valueOf(positionSel));
                        returnIntent.putExtra("favObj",businessObjFav);
                    }

                    setResult(RESULT_OK,returnIntent);
                }else {
                    Intent returnIntent = new Intent();

                    returnIntent.putExtra("rateDone","false");

                    setResult(RESULT_OK,returnIntent);
                }
                // Finishes through the support library so that any shared-element transition can
                // run in reverse on the way out.
                supportFinishAfterTransition();
            }
        });

        Animation moveAnim = AnimationUtils.loadAnimation(this, R.anim.left_to_right_a);
        Animation fadeAnim = AnimationUtils.loadAnimation(this,R.anim.zoom_in);
        Animation fadeInAnim = AnimationUtils.loadAnimation(this,R.anim.fade_in_deal);
        Animation rotationAnim = AnimationUtils.loadAnimation(this,R.anim.rotate);
        Animation moveAnim2 = AnimationUtils.loadAnimation(this, R.anim.bottom_to_original_deal);
    }

    /**
     * Looks up the location id in the locally stored favourite list and checks the heart on the
     * first match. It only ever checks the toggle, never clears it. A null or empty list changes
     * nothing, and an entry that getInt cannot read ends the scan through the JSONException catch.
     */
    private void setFav(String locationID){
        JSONArray favArray = CommonFunc.getFavList(DealList.this);

        if (favArray!=null) {
            try{
                if (favArray.length() > 0) {
                    for (int i = 0; i < favArray.length(); i++) {

                        // locationID must be a decimal string; Integer.parseInt is outside the
                        // JSONException handling.
                        if (Integer.parseInt(locationID) == favArray.getInt(i)) {
                            set_fav.setChecked(true);
                            break;
                        }
                    }
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Shown after a favourite is stored. fav_id is the server's id for that favourite and is sent
     * back only if the user switches notifications off before pressing the cancel button. The
     * close icon dismisses the dialog and sends nothing.
     */
    private void openNotificationPopup(final String fav_id){

        final Dialog favDialog = new Dialog(this);
        // Window.requestFeature must come before setContentView; calling it after content is set
        // throws.
        favDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        favDialog.setContentView(getLayoutInflater().inflate(R.layout.fav_popup,null));
        // A transparent window background leaves only the inflated layout's own drawing visible
        // instead of the default dialog frame.
        favDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        favDialog.show();

        final TextView cancelFav = (TextView) favDialog.findViewById(R.id.cancel_favpop);

        ImageView closeView = (ImageView) favDialog.findViewById(R.id.close);

        final SwitchCompat notify = (SwitchCompat) favDialog.findViewById(R.id.notify);

        cancelFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the off position sends a request, with notify_flag "0"; leaving the switch
                // on sends nothing.
                if(!notify.isChecked()){
                    CommonFunc.showLoading(DealList.this);
                    RequestParams rp = new RequestParams();
                    rp.add("FavID",fav_id);
                    rp.add("notify_flag","0");

                    AsyncHttpClient client = new AsyncHttpClient();
                    client.setTimeout(70000);
                    // Unlike insert and delete, which use POST, this update is sent as a GET to
                    // the same path with the params in the query string.
                    client.get(ApiUrl.stagingUrl + ApiUrl.fav, rp, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                            try {
                                String resposeString = new String(responseBody);

                                CommonFunc.dismissLoading(DealList.this);

                            } catch (Exception e) {
                                CommonFunc.dismissLoading(DealList.this);
                                System.out.println("e" + e);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
                            CommonFunc.dismissLoading(DealList.this);
                            System.out.println(error);
                        }
                    });
                }

                // The dialog closes at once without waiting; the request keeps running, and its
                // callbacks only dismiss the loading state.
                favDialog.dismiss();
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favDialog.dismiss();
            }
        });

        // Each branch sets the switch to the value it already has. CompoundButton.setChecked
        // returns early when the state is unchanged, so this does not re-fire the listener.
        notify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    notify.setChecked(true);
                }else {
                    notify.setChecked(false);
                }
            }
        });
    }

    /**
     * Returns businessObject, which is null when no extra branch in onCreate matched.
     */
    public BusinessObject getBusinessData(){
        return businessObject;
    }

    /**
     * Sends the stored latitude, longitude and device id with the location id as a GET. The
     * response must be a JSON array of deal objects whose first element also carries the page
     * flags. A missing key makes getString throw JSONException, and the catch block then dismisses
     * loading and leaves the deal views hidden.
     */
    private void dealListAPI(String locationID){
            RequestParams rp = new RequestParams();
            rp.add("Latitude",String.valueOf(CommonFunc.getLatitude(DealList.this)));
            rp.add("Longitude",String.valueOf(CommonFunc.getLongitude(DealList.this)));
            rp.add("sUUID",CommonFunc.getDeviceID(DealList.this));
            rp.add("locID",locationID);

            Log.d("Latitude",String.valueOf(CommonFunc.getLatitude(DealList.this)));
            Log.d("Longitude",String.valueOf(CommonFunc.getLongitude(DealList.this)));
            Log.d("sUUID",CommonFunc.getDeviceID(DealList.this));
            Log.d("locID",locationID);

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(70000);
            client.get(ApiUrl.stagingUrl + ApiUrl.dealList, rp, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                    try {
                        String resposeString = new String(responseBody);

                        JSONArray jsonArray = new JSONArray(resposeString);

                        // An empty array dismisses loading and shows a message; showData is not
                        // called, so the deal views stay invisible.
                        if(jsonArray.length()>0) {

                            JSONObject jsonCheck = (JSONObject) jsonArray.get(0);

                            // The apply-now flag, its description, the favourite flag and the
                            // other-locations count are read from element 0 only.
                            applyNow = jsonCheck.getString("applyNow");

                            applyDesc = jsonCheck.getString("Applynow_description");

                            isFav = jsonCheck.getString("isFavOrNot");

                            // Any value other than "0" checks the heart; "0" leaves the toggle as
                            // it is, so the server response never unchecks it.
                            if(!isFav.equals("0")){
                                set_fav.setChecked(true);
                            }

                            otherLocaionsCnt = jsonCheck.getString("otherLocCheck");

                            // The loop starts at 0, so element 0 supplies both the page flags and
                            // the first deal.
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                                // DealListModel argument order: id, title, offer, redeem,
                                // restrict, startdate, active, lastchance, hasnewdeal, logo. All
                                // ten keys are required for each element.
                                dealList.add(new DealListModel(jsonObject.getString("id"),jsonObject.getString("title"),
                                        jsonObject.getString("offer"),jsonObject.getString("redeem"),jsonObject.getString("restrict"),jsonObject.getString("startdate"),
                                        jsonObject.getString("active"),jsonObject.getString("lastchance"),jsonObject.getString("hasnewdeal"),
                                        jsonObject.getString("logo")));
                            }

                            // The adapter is created only after the list is filled, and it
                            // receives this activity as its second argument.
                            dealListAdapter = new DealListAdapter(dealList,DealList.this);

                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(DealList.this);

                            dealRecycler.setLayoutManager(mLayoutManager);

                            dealRecycler.setItemAnimator(new DefaultItemAnimator());

                            dealRecycler.setAdapter(dealListAdapter);

                            // showData parses otherLocaionsCnt and applyNow, so it must run after
                            // both are assigned above. A parse error it throws lands in this catch
                            // block.
                            showData();

                            CommonFunc.dismissLoading(DealList.this);

                        }else {

                            CommonFunc.dismissLoading(DealList.this);

                            Toast.makeText(DealList.this,"You stealed these deals",Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        CommonFunc.dismissLoading(DealList.this);
                        System.out.println("e" + e);
                    }
                }

                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
                    CommonFunc.dismissLoading(DealList.this);
                    System.out.println(error);
                }
            });
    }

    /**
     * Starts the entrance animations and makes the deal views visible, then decides two optional
     * parts. The other-locations link shows only for a count above 1: "1" hides it with GONE,
     * while "3" shows and animates it. applyNow equal to 1 shows the apply-now row and starts the
     * label rotation; any other integer hides the row.
     */
    private void showData(){
        Animation moveAnim = AnimationUtils.loadAnimation(this, R.anim.left_to_right_a);
        Animation fadeAnim = AnimationUtils.loadAnimation(this,R.anim.fade_in_deal);
        Animation moveAnim2 = AnimationUtils.loadAnimation(this, R.anim.bottom_to_original_deal);

        av_deal.startAnimation(moveAnim);
        other_locations.startAnimation(fadeAnim);
        // moveAnim2 is kept for other_loc, so the recycler gets its own Animation loaded from the
        // same resource.
        dealRecycler.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_to_original_deal));

        av_deal.setVisibility(View.VISIBLE);
        other_locations.setVisibility(View.VISIBLE);
        dealRecycler.setVisibility(View.VISIBLE);

        if(Integer.parseInt(otherLocaionsCnt)>1){
            other_loc.setVisibility(View.VISIBLE);
            other_loc.startAnimation(moveAnim2);
        }else {
            other_loc.setVisibility(View.GONE);
        }

        if(Integer.parseInt(applyNow)==1){
            applynow_lay.setVisibility(View.VISIBLE);
            rotateApplyNow();
        }else {
            applynow_lay.setVisibility(View.GONE);
        }
    }

    // Alternates the "apply now" and "hiring now" labels in an endless loop
    private void rotateApplyNow(){

        // The apply label is set to green again at the start of every cycle.
        apply_now.setTextColor(getResources().getColor(R.color.green));

        final Handler handler5 = new Handler();

        // Timeline of one cycle: after 3000 ms apply_now slides out and hiring_now fades in; 4000
        // ms later hiring_now slides out and apply_now slides back in. When that slide-in ends,
        // this method runs again, so each cycle lasts about 7 seconds plus the slide-in duration.
        handler5.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation moveAnim5 = AnimationUtils.loadAnimation(DealList.this, R.anim.original_to_bottom);

                apply_now.startAnimation(moveAnim5);

                apply_now.setVisibility(View.GONE);

                hiring_now.setVisibility(View.VISIBLE);

                Animation fadeAnim4 = AnimationUtils.loadAnimation(DealList.this, R.anim.fade_in);

                hiring_now.startAnimation(fadeAnim4);

                final Handler handler4 = new Handler();

                handler4.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Animation moveAnim6 = AnimationUtils.loadAnimation(DealList.this, R.anim.original_to_bottom_now);

                        hiring_now.startAnimation(moveAnim6);

                        hiring_now.setVisibility(View.GONE);

                        Animation moveAnim7 = AnimationUtils.loadAnimation(DealList.this, R.anim.top_to_orizinal);

                        apply_now.startAnimation(moveAnim7);

                        apply_now.setVisibility(View.VISIBLE);

                        // The listener is attached just after startAnimation, but the animation
                        // runs on later frames, so its end is still reported here and starts the
                        // next cycle.
                        moveAnim7.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                rotateApplyNow();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                }, 4000);
            }
        }, 3000);
    }

    /**
     * Shows the text in the custom toast_layout view for the long duration instead of the standard
     * toast look.
     */
    private void showToast(String text){
        Toast toast = new Toast(DealList.this);

        toast.setDuration(Toast.LENGTH_LONG);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View toasview = inflater.inflate(R.layout.toast_layout, null);

        TextView text1 = (TextView) toasview.findViewById(R.id.toast_text);

        text1.setText(text);

        toast.setView(toasview);

        toast.show();
    }

    /**
     * Acts only on request code 1 with RESULT_OK. The data must carry the strings rateDone and
     * stealdDone, because equals is called on both. With a new rating it updates the source list
     * or model, businessObject and the header. With stealdDone "true" it removes the deal at the
     * returned position.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if(resultCode == Activity.RESULT_OK){

                String stealDone = data.getStringExtra("stealdDone");
                String rateDone = data.getStringExtra("rateDone");
                String rating = data.getStringExtra("rating");
                String ratingCnt = data.getStringExtra("ratingCnt");

                if(rateDone.equals("true")){

                    ratingDone = true;

                    // For the four fragment sources the entry is replaced in that fragment's
                    // static list at the same index. For example, at positionSel 2 it removes
                    // index 2, updates businessObj and inserts it back at 2, so the order of the
                    // other entries is unchanged.
                    if (!from.equals("")){

                        if(from.equals("featured")){
                            Featured.businessListFeatured.remove(positionSel);
                            businessObj.setRedeemedsCnt(String.valueOf(ratingCnt));
                            businessObj.setRating(String.valueOf(rating));
                            Featured.businessListFeatured.add(positionSel,businessObj);
                        }else if(from.equals("newest")){
                            Newest.businessListNewestF.remove(positionSel);
                            businessObj.setRedeemedsCnt(String.valueOf(ratingCnt));
                            businessObj.setRating(String.valueOf(rating));
                            Newest.businessListNewestF.add(positionSel,businessObj);
                        }else if(from.equals("nearest")){
                            Nearest.businessListNearestF.remove(positionSel);
                            businessObj.setRedeemedsCnt(String.valueOf(ratingCnt));
                            businessObj.setRating(String.valueOf(rating));
                            Nearest.businessListNearestF.add(positionSel,businessObj);
                        }else if(from.equals("topDeals")){
                            HappyHours.businessListTopF.remove(positionSel);
                            businessObj.setRedeemedsCnt(String.valueOf(ratingCnt));
                            businessObj.setRating(String.valueOf(rating));
                            HappyHours.businessListTopF.add(positionSel,businessObj);
                        }
                    }

                    // Updating businessObject means later launches of BusinessView and ApplyNow
                    // carry the new rating and count.
                    businessObject.setRedeemedsCnt(String.valueOf(ratingCnt));
                    businessObject.setRating(String.valueOf(rating));

                    // The cat, search and fav models are updated so that the back paths return
                    // them with the new values.
                    if(from.equals("catlisting")){
                        businessObjCat.setRedeemedsCnt(String.valueOf(ratingCnt));
                        businessObjCat.setRating(String.valueOf(rating));
                    }

                    if(from.equals("searchlisting")){
                        businessObjSearch.setRedeemedsCnt(String.valueOf(ratingCnt));
                        businessObjSearch.setRating(String.valueOf(rating));
                    }

                    if(from.equals("favlisting")){
                        businessObjFav.setRedeemedsCnt(String.valueOf(ratingCnt));
                        businessObjFav.setRating(String.valueOf(rating));
                    }

                    business_rating.setText(String.valueOf(rating));
                    business_count.setText("(" + String.valueOf(ratingCnt) + ")");
                    // The returned rating must parse as a float, as in onCreate; for example "3.5"
                    // gives three and a half stars.
                    business_star.setRating(Float.parseFloat(rating));
                }

                if(stealDone.equals("true")){
                    // The child returns the deal's index as a decimal string, which must be a
                    // valid index into dealList.
                    String pos = data.getStringExtra("position");
                    deleteItem(Integer.parseInt(pos));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Same result building as the back icon's click handler; keep the two in step.
        if(ratingDone){

            Intent returnIntent = new Intent();

            returnIntent.putExtra("rateDone","true");

            if(from.equals("catlisting")){
                returnIntent.putExtra("position",String.valueOf(positionSel));
                returnIntent.putExtra("catObj",businessObjCat);
            }else if(from.equals("searchlisting")){
                returnIntent.putExtra("position",String.valueOf(positionSel));
                returnIntent.putExtra("seObj",businessObjSearch);
            }else if(from.equals("favlisting")){
                returnIntent.putExtra("position",String.valueOf(positionSel));
                returnIntent.putExtra("favObj",businessObjFav);
            }

            setResult(RESULT_OK,returnIntent);
        }else {
            Intent returnIntent = new Intent();

            returnIntent.putExtra("rateDone","false");

            setResult(RESULT_OK,returnIntent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * position must lie in 0 to size-1; List.remove throws IndexOutOfBoundsException otherwise.
     * notifyItemRemoved lets the adapter animate the single removal.
     */
    private void deleteItem(final int position){
        dealList.remove(position);

        dealListAdapter.notifyItemRemoved(position);
        // Rebinding from the removed index to the end keeps adapter positions in step. For
        // example, removing index 2 of 5 rebinds the items now at 2 and 3.
        dealListAdapter.notifyItemRangeChanged(position,dealList.size()-position);
    }
}
