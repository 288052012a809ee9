/*
 * Shows one business's details. Fields carried in the launching Intent fill the header at once. A
 * POST then fetches the description, menu images and contact links, and the response decides which
 * link rows stay visible. The URL, email and phone values from that response are kept in fields
 * that the click listeners set up in onCreate read later, so a listener uses whatever the response
 * stored by the time it is tapped. Every web link goes through openURL into WebViewActivity, the
 * phone row opens a copyable dialog, and the mail row hands off to an email chooser.
 */
package fenrizo.com.android.tolbahady.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import fenrizo.com.android.tolbahady.R;
import fenrizo.com.android.tolbahady.adapters.MenuImageAdapter;
import fenrizo.com.android.tolbahady.api.ApiUrl;
import fenrizo.com.android.tolbahady.model.BusinessObject;
import fenrizo.com.android.tolbahady.model.MenuImageModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessView extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Assigned in onMapReady and used only there.
     */
    private GoogleMap mMap;
    ImageView back;
    TextView businessview_name,business_add;
    TextView businessview_rating,business_desc,businessview_count,follow_text,business_distance;
    LinearLayout website,business_pdf,facebook_link,twitter_link,instagram_link,youtube_link,
    business_d,horizontal_scroll,phone_lay,mail_lay,location_business;
    ImageView businessview_banner;
    /**
     * The link and contact values are filled from the details response in getBusinessDetails. Each
     * one stays null when its key is empty or "null", and the matching row is hidden instead.
     */
    String fbURL,twitURL,instURL,ybURL,bLat,bLon,webURL,pdfURL,email,phone;String bDeviceID;
    BusinessObject businessData;
    /**
     * Holds the menu image entries parsed from the response. It is created once per activity, only
     * appended to, and backs MenuImageAdapter.
     */
    private List<MenuImageModel> imageList = new ArrayList<>();
    RatingBar businessview_star;
    RecyclerView item_recycler;
    MenuImageAdapter menuImageAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_view);
        back=findViewById(R.id.back);
        businessview_banner=findViewById(R.id.businessview_banner);
        businessview_name=findViewById(R.id.businessview_name);
        businessview_rating=findViewById(R.id.businessview_rating);
        businessview_count=findViewById(R.id.businessview_count);
        businessview_star=findViewById(R.id.businessview_star);
        business_desc=findViewById(R.id.business_desc);
        website=findViewById(R.id.website);
        business_pdf=findViewById(R.id.business_pdf);
        facebook_link=findViewById(R.id.facebook_link);
        twitter_link=findViewById(R.id.twitter_link);
        instagram_link=findViewById(R.id.instagram_link);
        youtube_link=findViewById(R.id.youtube_link);
        item_recycler=findViewById(R.id.item_recycler);
        business_d=findViewById(R.id.business_d);
        horizontal_scroll=findViewById(R.id.horizontal_scroll);
        follow_text=findViewById(R.id.follow_text);
        phone_lay=findViewById(R.id.phone_lay);
        mail_lay=findViewById(R.id.mail_lay);
        business_add=findViewById(R.id.business_add);
        location_business=findViewById(R.id.location_business);
        business_distance=findViewById(R.id.business_distance);
        // Stays hidden until getBusinessDetails has handled a response fully. If no
        // businessDetails extra arrives, no request is made and it stays hidden.
        business_d.setVisibility(View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openURL(webURL);
            }
        });
        facebook_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openURL(fbURL);
            }
        });
        twitter_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openURL(twitURL);
            }
        });
        instagram_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openURL(instURL);
            }
        });
        youtube_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openURL("http://www.youtube.com/watch?v="+ ybURL);
            }
        });
        business_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openURL(pdfURL);
            }
        });
        phone_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on each tap, and it shows the phone value stored when the
                // response was parsed.
                final Dialog phDialog=new Dialog(BusinessView.this);
                phDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                phDialog.setContentView(R.layout.phone_num_popup);
                TextView closeButton=phDialog.findViewById(R.id.close_ph);
                TextView business_phone=phDialog.findViewById(R.id.business_phone);
                ImageView copy_phone=phDialog.findViewById(R.id.copy_phone);
                copy_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies the current phone field as plain text. The "label" string is only
                        // the clip's description and is not part of the copied text.
                        ClipData clip = ClipData.newPlainText("label",phone);
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(BusinessView.this,"Phone number copied",Toast.LENGTH_SHORT).show();
                    }
                });
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        phDialog.dismiss();
                    }
                });
                business_phone.setText(phone);
                // The transparent window background lets the popup layout's own shape show in
                // place of the default dialog background.
                phDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                phDialog.show();
            }
        });
        mail_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to apps that handle email messages.
                // The address goes in a one-element array because EXTRA_EMAIL expects a String
                // array.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ email});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Deal");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Hi");
                startActivity(Intent.createChooser(emailIntent, ""));
            }
        });
        if (getIntent().hasExtra("businessDetails")){
            // The business object arrives serialized in the Intent. Its header fields are shown
            // right away, before the network response comes back.
            businessData=(BusinessObject)getIntent().getSerializableExtra("businessDetails");
            Glide.with(this)
                    .load(businessData.getLogo())
                    .placeholder(R.drawable.placeholder)
                    .into(businessview_banner);
            businessview_name.setText(businessData.getBusname());
            businessview_rating.setText(businessData.getRating());
            // Shown in parentheses, so a count of 12 reads (12).
            businessview_count.setText("("+businessData.getRedeemedsCnt()+")");
            business_add.setText(businessData.getAddress()+" "+businessData.getCity()+" "+businessData.getProv());
            // The rating string must parse as a float, such as "4.5". Otherwise Float.parseFloat
            // throws NumberFormatException, which propagates out of onCreate.
            businessview_star.setRating(Float.parseFloat(businessData.getRating()));
            // For example, a distance of 2.3 appears as 2.3 km.
            business_distance.setText(businessData.getDistance()+" km");
            location_business.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The coordinates are read from businessData at tap time and passed to
                    // BusinessLocation under the lat and lon extras.
                    startActivity(new Intent(BusinessView.this,BusinessLocation.class)
                    .putExtra("lat",businessData.getLatitude())
                    .putExtra("lon",businessData.getLongitude()));
                }
            });
            // Shown before the request starts. Every path in the response handler, whether
            // success, parse error or failure, dismisses it.
            CommonFunc.showLoading(this);
            getBusinessDetails(businessData.getLocid());
        }
    }

    private void openMenuPopup(String banner) {
        final Dialog menuDialog=new Dialog(this);
        menuDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(R.layout.menu_popup, null);
        menuDialog.setContentView(view);
        menuDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        menuDialog.show();
    }


    private void openURL(String owebURL) {
        Intent webIntent = new Intent(BusinessView.this, WebViewActivity.class);
        Uri webpage = Uri.parse(owebURL);
        if (URLUtil.isValidUrl(owebURL) || Patterns.WEB_URL.matcher(owebURL).matches()){
            webIntent.putExtra("webUrl",""+(owebURL.startsWith("http://") || owebURL.startsWith("https://")?
                    webpage:(Uri.parse("http://"+owebURL))));
            startActivity(webIntent);
        }else {
            Toast.makeText(BusinessView.this,"Page not found",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Draws a marker at fixed coordinates, moves the camera straight there, then animates to zoom
     * level 15 around that same center. The business's own coordinates are not used here.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Add a marker in Sydney and move the camera
        LatLng sydney = new LatLng(-34, 151);
        mMap.addMarker(new MarkerOptions().position(sydney).title("Marker in Sydney"));
        mMap.moveCamera(CameraUpdateFactory.newLatLng(sydney));
        mMap.animateCamera(CameraUpdateFactory.zoomTo(15));
    }


    /**
     * Posts the location id, the device id and the coordinates held in MainActivity to the
     * business-view endpoint, then fills the rest of the screen from the JSON reply. The action
     * and both coordinate values carry a BusDir_ prefix, so a latitude of 24.7 is sent as
     * BusDir_24.7. The client waits up to 70000 ms before timing out.
     */
    private void getBusinessDetails(String locId) {


        RequestParams params = new RequestParams();
        params.add("action","BusDir_"+locId);
        params.add("sUUID", CommonFunc.getDeviceID(this));
        params.add("Latitude", "BusDir_" + String.valueOf(MainActivity.mainlatitude));
        params.add("Longitude", "BusDir_" + String.valueOf(MainActivity.mainlangitude));
        params.add("table","tblBusiness");

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(70000);
        client.post(ApiUrl.stagingUrl + ApiUrl.businessView, params,
                new AsyncHttpResponseHandler() {

                    // The handler is created on the UI thread, so loopj delivers this callback
                    // there and views can be changed directly. A missing key or bad JSON throws
                    // into the catch, which only dismisses the loading indicator. Any fields
                    // already set stay set, and business_d stays hidden.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String api_call = new String(responseBody);
                            JSONObject jsonOBJ = new JSONObject(api_call);
                            business_desc.setText(jsonOBJ.getString("sdesc"));
                            JSONArray imageJsonarray = jsonOBJ.getJSONArray("images");
                            // With at least one image, the list is filled and a horizontal
                            // RecyclerView is wired to it. With none, the whole image strip is
                            // hidden.
                            if(imageJsonarray.length()>0){
                                for (int i=0;i<imageJsonarray.length();i++){
                                    imageList.add(new MenuImageModel(imageJsonarray.getString(i)));
                                }
                                menuImageAdapter=new MenuImageAdapter(imageList,BusinessView.this);
                                LinearLayoutManager linearLayoutManager=new LinearLayoutManager(BusinessView.this, LinearLayoutManager.HORIZONTAL, false);
                                item_recycler.setLayoutManager(linearLayoutManager);
                                item_recycler.setItemAnimator(new DefaultItemAnimator());
                                item_recycler.setAdapter(menuImageAdapter);
                            }else {
                                horizontal_scroll.setVisibility(View.GONE);
                            }
                            // org.json's getString turns a JSON null into the text "null", so each
                            // optional field is tested against both an empty string and "null".
                            // Only a real value is stored; otherwise its row is hidden.
                            if (jsonOBJ.getString("surl") != null && !jsonOBJ.getString("surl").equals("")&& !jsonOBJ.getString("surl").equals("null")) {
                                webURL = jsonOBJ.getString("surl");
                            } else {
                                website.setVisibility(View.GONE);
                            }
                            if (jsonOBJ.getString("facebook") != null && !jsonOBJ.getString("facebook").equals("") && !jsonOBJ.getString("facebook").equals("null")) {
                                fbURL = jsonOBJ.getString("facebook");
                            } else {
                                facebook_link.setVisibility(View.GONE);
                            }
                            if (jsonOBJ.getString("twitter") != null && !jsonOBJ.getString("twitter").equals("") && !jsonOBJ.getString("twitter").equals("null")) {
                                twitURL = jsonOBJ.getString("twitter");
                            } else {
                                twitter_link.setVisibility(View.GONE);
                            }
                            if (jsonOBJ.getString("instagram") != null && !jsonOBJ.getString("instagram").equals("") && !jsonOBJ.getString("instagram").equals("null")) {
                                instURL = jsonOBJ.getString("instagram");
                            } else {
                                instagram_link.setVisibility(View.GONE);
                            }
                            if (jsonOBJ.getString("video") != null && !jsonOBJ.getString("video").equals("") && !jsonOBJ.getString("video").equals("null")) {
                                ybURL = jsonOBJ.getString("video");
                            } else {
                                youtube_link.setVisibility(View.GONE);
                            }
                            if (jsonOBJ.getString("menu") != null && !jsonOBJ.getString("menu").equals("") && !jsonOBJ.getString("menu").equals("null")) {
                                pdfURL = jsonOBJ.getString("menu");
                            } else {
                                business_pdf.setVisibility(View.GONE);
                            }
                            if (jsonOBJ.getString("email") != null && !jsonOBJ.getString("email").equals("") && !jsonOBJ.getString("email").equals("null")) {
                                email = jsonOBJ.getString("email");
                            } else {
                                mail_lay.setVisibility(View.GONE);
                            }
                            if (jsonOBJ.getString("phone") != null && !jsonOBJ.getString("phone").equals("") && !jsonOBJ.getString("phone").equals("null")) {
                                phone = jsonOBJ.getString("phone");
                            } else {
                                phone_lay.setVisibility(View.GONE);
                            }
                            // The follow caption is hidden only when all three social values are
                            // empty strings, or all three are "null". A mix, such as facebook
                            // empty with twitter and instagram "null", leaves the caption visible
                            // even though all three link rows are hidden.
                            if(jsonOBJ.getString("facebook").equals("") && jsonOBJ.getString("twitter").equals("") && jsonOBJ.getString("instagram").equals("")){
                                follow_text.setVisibility(View.GONE);
                            }
                            if(jsonOBJ.getString("facebook") == null && jsonOBJ.getString("twitter") == null && jsonOBJ.getString("instagram") == null){
                                follow_text.setVisibility(View.GONE);
                            }
                            if(jsonOBJ.getString("facebook").equals("null") && jsonOBJ.getString("twitter").equals("null") && jsonOBJ.getString("instagram").equals("null")){
                                follow_text.setVisibility(View.GONE);
                            }
                            // The details block is revealed only after every field has been
                            // processed.
                            CommonFunc.dismissLoading(BusinessView.this);
                            business_d.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            CommonFunc.dismissLoading(BusinessView.this);
                            System.out.println("e"+e);
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                        // On a network failure or timeout, only the loading indicator is removed
                        // and the details block stays hidden.
                        CommonFunc.dismissLoading(BusinessView.this);
                        System.out.println(e);
                    }
                }
        );
    }
}
