/*
 * Shows the businesses for one section, chosen by the "cat" intent extra. onCreate sets the header
 * title and calls getCateogories. That method shows an animated loading dialog, sends the device's
 * location, device ID and section ID to the server, parses the JSON array reply into
 * CateogoryModel objects and binds them to the RecyclerView. showLoading and dismissLoading share
 * the dialog and view fields, so dismissLoading relies on showLoading having filled them first.
 * onActivityResult replaces one list entry when a child screen reports a finished rating, and
 * redraws through the adapter built after the load.
 */
package fenrizo.com.android.tolbahady.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import fenrizo.com.android.tolbahady.R;
import fenrizo.com.android.tolbahady.adapters.CateogoryAdapter;
import fenrizo.com.android.tolbahady.api.ApiUrl;
import fenrizo.com.android.tolbahady.model.CateogoryModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CateogoriesList extends AppCompatActivity {
  RecyclerView category_recycler;
  ImageView back;
  TextView catName;
  /**
   * Filled by the network callback and passed to the adapter; onActivityResult later overwrites
   * single entries of this same list by index.
   */
  public List<CateogoryModel> cateogoryModels=new ArrayList<>();
  CateogoryAdapter cateogoryAdapter;
  /**
   * These dialog and view fields are assigned in showLoading and read in dismissLoading.
   */
  Dialog settingsDialog;
  LinearLayout halfCircle;
  ImageView logo;
  TextView loadingT;
  RelativeLayout loading_black_bg;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cateogories_list);
    category_recycler =(RecyclerView)findViewById(R.id.category_recycler);
    catName =(TextView) findViewById(R.id.catName);
    back=(ImageView)findViewById(R.id.back);

    back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });

    // Without the "cat" extra nothing is requested. A value outside "1" to "5" still triggers the
    // request but leaves the layout's title unchanged.
    if(getIntent().hasExtra("cat")){
      getCateogories(getIntent().getStringExtra("cat"));
      switch (getIntent().getStringExtra("cat")){
        case "1":
          catName.setText("Eat");
          break;
        case "2":
          catName.setText("Shop");
          break;
        case "3":
          catName.setText("Services");
          break;
        case "4":
          catName.setText("Groceries");

          break;
        case "5":
          catName.setText("Fun");

          break;
      }
    }


  }

  private void getCateogories(String categoryId) {
    showLoading(CateogoriesList.this);
    RequestParams params = new RequestParams();
    // The server receives the stored latitude and longitude as strings, the device ID as sUUID,
    // and the section ID as secID.
    params.add("Latitude", String.valueOf(CommonFunc.getLatitude(getApplicationContext())));
    params.add("Longitude", String.valueOf(CommonFunc.getLongitude(getApplicationContext())));
    params.add("sUUID", CommonFunc.getDeviceID(getApplicationContext()));
    params.add("secID", categoryId);


    AsyncHttpClient client = new AsyncHttpClient();
    // A timeout of 70000 ms means up to 70 seconds before the request fails.
    client.setTimeout(70000);
    client.get(ApiUrl.stagingUrl + ApiUrl.Categories, params, new AsyncHttpResponseHandler() {

      @Override
      public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
          String s = new String(responseBody);
          // The body must be a JSON array of objects. If any object lacks one of the keys read
          // below, getString throws and control jumps to the catch, so no adapter is attached.
          JSONArray arr = new JSONArray(s);
          for (int i = 0; i < arr.length(); i++) {
            System.out.println(arr.get(i));
            JSONObject jsonObj = (JSONObject) arr.get(i);
            CateogoryModel    cateoogryObj;
            cateoogryObj=new CateogoryModel(  jsonObj.getString("logo"), jsonObj.getString("locid"),  jsonObj.getString("busid"),  jsonObj.getString("busname"),  jsonObj.getString("address"),  jsonObj.getString("city"),  jsonObj.getString("prov"),  jsonObj.getString("distance"),  jsonObj.getString("offers"),  jsonObj.getString("lastchance"),  jsonObj.getString("hasnewdeal"),  jsonObj.getString("latitude"),jsonObj.getString("longitude"),  jsonObj.getString("rating"),  jsonObj.getString("redeemedsCnt"),  jsonObj.getString("icouponid"),  jsonObj.getString("couponname"),  jsonObj.getString("totallocations"));
            // Entries are appended and the list is never cleared, so a second load would add to
            // the earlier results.
            cateogoryModels.add(cateoogryObj);
          }
          // The adapter and layout manager are set only once the whole array has parsed, and only
          // then is the loading dialog dismissed.
          cateogoryAdapter = new CateogoryAdapter(cateogoryModels,CateogoriesList.this);
          RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(CateogoriesList.this);
          category_recycler.setLayoutManager(mLayoutManager);
          category_recycler.setItemAnimator(new DefaultItemAnimator());
          category_recycler.setAdapter(cateogoryAdapter);
          dismissLoading(CateogoriesList.this);



        } catch (Exception e) {
          // A parse failure hides the loader and shows a toast.
          dismissLoading(CateogoriesList.this);
          Toast.makeText(CateogoriesList.this,"We are facing some issues try later.",Toast.LENGTH_SHORT).show();
          System.out.println("e"+e);
        }
      }


      @Override
      public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // A network or HTTP failure only hides the loader and logs the error; no message reaches
        // the user.
        dismissLoading(CateogoriesList.this);
        System.out.println(error);

      }

    });
  }
  private void showLoading(Context mContext) {
    // Each call builds a new dialog that the back key and outside taps cannot close, so
    // dismissLoading is the only way it goes away.
    settingsDialog = new Dialog(mContext);
    settingsDialog.setCancelable(false);
    settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    settingsDialog.setContentView(R.layout.loading_popup);
    settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    settingsDialog.show();
    settingsDialog.setCanceledOnTouchOutside(false);

    halfCircle = (LinearLayout) settingsDialog.findViewById(R.id.load_circle);
    loadingT = (TextView) settingsDialog.findViewById(R.id.loading_text);
    loading_black_bg = (RelativeLayout) settingsDialog.findViewById(R.id.loading_black_bg);
    logo = (ImageView) settingsDialog.findViewById(R.id.load_logo);
    Animation rotation = AnimationUtils.loadAnimation(mContext, R.anim.rotate_gif);
    // Moves the logo vertically from -20 to 40 pixels. With REVERSE and INFINITE it bobs 60 px
    // down and back, 800 ms each way.
    TranslateAnimation slideAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
            0.0f, Animation.ABSOLUTE, -20.0f, Animation.ABSOLUTE, 40.0f);
    slideAnimation.setDuration(800);
    slideAnimation.setFillAfter(true);
    slideAnimation.setFillEnabled(true);
    slideAnimation.setFillBefore(true);
    slideAnimation.setRepeatMode(Animation.REVERSE);
    slideAnimation.setRepeatCount(Animation.INFINITE);
    logo.startAnimation(slideAnimation);
    // The half circle spins once every 300 ms until dismissLoading clears it.
    rotation.setDuration(300);
    rotation.setRepeatCount(Animation.INFINITE);
    halfCircle.startAnimation(rotation);
  }
  private void dismissLoading(Context mContext) {
    // The spinner, text and dark backdrop vanish at once, so only the logo stays visible while it
    // zooms out.
    halfCircle.clearAnimation();
    halfCircle.setVisibility(View.INVISIBLE);
    loadingT.setVisibility(View.INVISIBLE);
    loading_black_bg.setVisibility(View.INVISIBLE);
    Animation zoomOut = AnimationUtils.loadAnimation(mContext, R.anim.zoom_out);
    logo.startAnimation(zoomOut);
    // let the zoom-out animation play before closing the dialog
    final Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {

        settingsDialog.dismiss();
      }
    }, 1000);

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // Request code 1 with RESULT_OK and rateDone equal to "true" means a rating was submitted. The
    // child must supply rateDone, position and catObj. The position string is parsed as the list
    // index, for example "3" replaces the fourth entry, and notifyDataSetChanged redraws the list.
    if (requestCode == 1) {
      if(resultCode == RESULT_OK){
       if( intent.getStringExtra("rateDone").equals("true")){
         CateogoryModel  catObj = (CateogoryModel) intent.getSerializableExtra("catObj");
         cateogoryModels.set(Integer.parseInt(intent.getStringExtra("position")),catObj);
         cateogoryAdapter.notifyDataSetChanged();
       }


      }

    }
  }
}
