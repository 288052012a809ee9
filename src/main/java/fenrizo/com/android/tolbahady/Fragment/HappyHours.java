/*
 * Lists top deals near the device one page at a time, with native ads mixed in, and supports
 * pull-to-refresh and loading the next page when the end is reached. Two requests run side by
 * side: listAPI fetches a page of businesses into businessListTopF, and adsAPI fetches the ads and
 * the slot spacing adListCountTop. setTopBusiness draws only once both have arrived, and checks
 * again every second until then. limitTop counts the pages drawn since the last reset and is sent
 * as the limit parameter. isLoadingTop stops the scroll listener from asking for another page
 * while one is in flight. The lists and counters are static, so every instance of this fragment
 * shares them.
 */
package fenrizo.com.android.tolbahady.Fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import fenrizo.com.android.tolbahady.PullRefreshLayout;
import fenrizo.com.android.tolbahady.R;
import fenrizo.com.android.tolbahady.SmartisanDrawable;
import fenrizo.com.android.tolbahady.activity.CommonFunc;
import fenrizo.com.android.tolbahady.activity.MainActivity;
import fenrizo.com.android.tolbahady.adapters.TopDealsAdapter;
import fenrizo.com.android.tolbahady.api.ApiUrl;
import fenrizo.com.android.tolbahady.model.AdsModel;
import fenrizo.com.android.tolbahady.model.FeaturedList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HappyHours extends Fragment {
    Context tContext;
    LinearLayout halfCircle;
    PullRefreshLayout happy_refresh;
    RelativeLayout loading_black_bg;
    TextView loadingT;
    /**
     * Holds businesses plus null entries that mark ad slots, and at times an all-empty loading row
     * added by loadMore.
     */
    public static List<FeaturedList> businessListTopF = new ArrayList<>();
    public static List<AdsModel> adsListTop = new ArrayList<>();
    /**
     * Pages drawn since the last reset. At 0 the next reply starts a fresh list and adapter; above
     * 0 it appends to the existing list.
     */
    public static int limitTop = 0;
    static Boolean adListloadedTop = false;
    /**
     * Spacing of ad slots, taken from the ads reply. It keeps its last value when a reply carries
     * none.
     */
    public static int adListCountTop = 0;
    RecyclerView recycler_view_topdeal;
    Dialog settingsDialog;
    ImageView logo;
    TextView top_no_deals;
    Context topContext;
    TopDealsAdapter topDealsAdapter;
    /**
     * Starts null and is set to true only after a page is parsed; nothing here sets it back to
     * false. After the first page, the draw gate therefore waits only on adListloadedTop.
     */
    Boolean businessListLoadedTop;
    private List<FeaturedList> businessListTop = new ArrayList<>();
    Boolean hapfragmentVisible = true;
    Boolean inAttachTop = false;
    /**
     * Set while a page request is out. An empty page leaves it set, so no further page is
     * requested until a later page is drawn.
     */
    boolean isLoadingTop = false;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            hapfragmentVisible = true;
            // Both branches reset paging and start both requests. This one runs once the fragment
            // has been attached and the shared list has rows.
            if(inAttachTop && businessListTopF!=null && businessListTopF.size()>0){
                assignTopData();
            } else{
                limitTop = 0;
                if(businessListTopF!=null){
                    businessListTopF.clear();
                }
                adListloadedTop = false;
                adsAPI();
                listAPI("");
                // The overlay is closed by setTopBusiness once a page is drawn, or by listAPI on
                // an empty page or a failure.
                MainActivity.mainActivity.showLoading();
            }
        }
        else{
            hapfragmentVisible = false;
        }
    }
    /**
     * Does the same reload as the else branch of setUserVisibleHint, but also sets isLoadingTop,
     * so the old scroll listener asks for nothing. It notifies the adapter right after the list is
     * emptied.
     */
    private  void assignTopData(){
        isLoadingTop = true;
        limitTop = 0;
        if(businessListTopF!=null) {
            businessListTopF.clear();
            if (topDealsAdapter != null) {
                topDealsAdapter.notifyDataSetChanged();
            }
        }
        adListloadedTop = false;
        adsAPI();
        listAPI("");
        MainActivity.mainActivity.showLoading();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_happy_hours, container, false);
        recycler_view_topdeal=view.findViewById(R.id.recycler_view_topdeal);
        recycler_view_topdeal.setNestedScrollingEnabled(false);
        tContext = view.getContext();
        happy_refresh= view.findViewById(R.id.happy_refresh);
        happy_refresh.setRefreshDrawable(new SmartisanDrawable(tContext, happy_refresh, R.mipmap.resize_gif));
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            happy_refresh.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        }
        happy_refresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                // A pull restarts from page 0 and fetches the ads again, so setTopBusiness waits
                // for both responses once more. As in assignTopData, the scroll listener asks for
                // no other page meanwhile.
                isLoadingTop = true;
                limitTop=0;
                adListloadedTop = false;
                adsAPI();
                listAPI("refresh");
            }
        });
        return  view;
    }
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Once set here, it stays true; no code here sets it back to false. topContext is used for
        // the empty-page toast.
        inAttachTop = true;
        topContext = context;
    }
    private void listAPI(final String refresh)
    {
        // A refresh always starts again from page 0.
        if(refresh.equals("refresh")){
            limitTop = 0;
        }
        RequestParams params = new RequestParams();
        params.add("Latitude",String.valueOf(CommonFunc.getLatitude(MainActivity.mainActivity)));
        params.add("Longitude",String.valueOf(CommonFunc.getLongitude(MainActivity.mainActivity)));
        params.add("sUUID", CommonFunc.getDeviceID(MainActivity.mainActivity));
        // The page number goes in "limit" while "offset" stays 0. For example, after two drawn
        // pages limitTop is 2, so the third request sends limit=2.
        params.add("offset","0");
        params.add("order","topDeals");
        params.add("limit",String.valueOf(limitTop));
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(70000);
        client.get(ApiUrl.stagingUrl + "responders/NearbyResponder.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                try {
                    // On a refresh, the old rows and ad slots are dropped only once the new page
                    // has arrived.
                    if(refresh.equals("refresh") && businessListTopF!=null) {
                        businessListTopF.clear();
                        if (topDealsAdapter != null) {
                            topDealsAdapter.notifyDataSetChanged();
                        }
                    }
                    // drop the loading placeholder added by loadMore()
                    if(limitTop>0) {
                        businessListTopF.remove(businessListTopF.size() - 1);
                        int scrollPosition = businessListTopF.size();
                        topDealsAdapter.notifyItemRemoved(scrollPosition);
                    }
                    String str = new String(responseBody);
                    JSONArray obj = new JSONArray(str);
                    // The reply is an array whose first element is the array of business objects;
                    // any other elements are ignored.
                    JSONArray jsonObj = obj.getJSONArray(0);
                    // An empty page ends paging. isLoadingTop stays as it was and setTopBusiness
                    // is not called, so scrolling requests nothing more.
                    if(jsonObj.length()==0){
                        Toast.makeText(topContext,"No Deals Available",Toast.LENGTH_LONG).show();
                        MainActivity.mainActivity.dismissLoading();
                        if(refresh.equals("refresh")) {
                            happy_refresh.setRefreshing(false);
                        }
                    } else {
                        for (int i = 0; i < jsonObj.length(); i++)
                        {
                            System.out.println(jsonObj.get(i));
                            JSONObject jsonNew = (JSONObject) jsonObj.get(i);
                            // Each object needs every key below. A missing key throws into the
                            // catch, which only logs; rows parsed before it stay in the list.
                            businessListTopF.add(new FeaturedList(  jsonNew.getString("logo"),
                                    jsonNew.getString("locid"),
                                    jsonNew.getString("busid"),
                                    jsonNew.getString("busname"),
                                    jsonNew.getString("address"),
                                    jsonNew.getString("city"),
                                    jsonNew.getString("prov"),
                                    jsonNew.getString("distance"),
                                    jsonNew.getString("offers"),
                                    jsonNew.getString("newestoffer"),
                                    jsonNew.getString("hits"),
                                    jsonNew.getString("lastchance"),
                                    jsonNew.getString("rating"),
                                    jsonNew.getString("redeemedsCnt"),
                                    jsonNew.getString("latitude"),
                                    jsonNew.getString("longitude")));
                        }
                        businessListLoadedTop = true;
                        if(refresh.equals("refresh")) {
                            happy_refresh.setRefreshing(false);
                            // With "pulltorefresh", setTopBusiness leaves the overlay alone, since
                            // the spinner is handled here.
                            setTopBusiness("pulltorefresh");
                        } else {
                            setTopBusiness("");
                        }
                    }
                } catch (Exception e) {
                    System.out.println("e"+e);
                }
            }
            @Override
            public void onFailure (int statusCode, Header[]headers,byte[] responseBody, Throwable error)
            {
                // The overlay and the spinner go. A failed next page drops its loading row, so
                // that scrolling to the end asks for it again; after a failed pull the old rows
                // stay, with no further page until a pull succeeds.
                if(limitTop>0) {
                    businessListTopF.remove(businessListTopF.size() - 1);
                    topDealsAdapter.notifyItemRemoved(businessListTopF.size());
                    isLoadingTop = false;
                }
                if(refresh.equals("refresh")) {
                    happy_refresh.setRefreshing(false);
                }
                MainActivity.mainActivity.dismissLoading();
                System.out.println(error);
            }
        });
    }
    private void setTopBusiness(final String type)
    {
        if(businessListLoadedTop && adListloadedTop) {

            // null entries mark the ad slots
            businessListTopF.removeAll(Collections.singleton(null));
            // Ad slots are rebuilt over the whole list on each page. Inserting inside the loop
            // shifts later items, so with a spacing of 3, [a,b,c,d] becomes [null,a,b,null,c,d]:
            // each ad slot is followed by two businesses. The business after a slot is skipped,
            // so a spacing of 1 puts a slot before each business; 0 puts none.
            for (int i = 0; i < businessListTopF.size(); i++) {
                if (adListCountTop > 0 && i % adListCountTop == 0)
                    businessListTopF.add(i++, null);
            }
            // Later pages reuse the adapter, which already wraps this same list, so a full change
            // notice is enough. The first page gets a new adapter and layout manager.
            if(limitTop>0) {
                topDealsAdapter.notifyDataSetChanged();
                isLoadingTop = false;
            } else {
                isLoadingTop = false;
                topDealsAdapter = new TopDealsAdapter(businessListTopF, getContext());
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
                recycler_view_topdeal.setLayoutManager(mLayoutManager);
                recycler_view_topdeal.setItemAnimator(new DefaultItemAnimator());
                recycler_view_topdeal.setAdapter(topDealsAdapter);
            }
            // Advanced only after a page is drawn, so an empty or failed page does not move the
            // page number on.
            limitTop++;
            // Cleared before adding, so repeated draws leave exactly one listener.
            recycler_view_topdeal.clearOnScrollListeners();
            recycler_view_topdeal.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                    if(layoutManager!=null) {
                        // Pull-to-refresh is enabled only while row 0 is fully visible.
                        happy_refresh.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
                    }
                    if (!isLoadingTop) {
                        // Fires when the last entry, ad slot or not, is fully visible; with 12
                        // entries, that is position 11.
                        if (layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == businessListTopF.size() - 1) {
                            loadMore();
                        }
                    }
                }
            });

            if(!type.equals("pulltorefresh")) {
                // A pull has its own spinner, which listAPI has already stopped.
                MainActivity.mainActivity.dismissLoading();
            }
        } else {
            // The page and the ads come from two requests that may finish in either order; this
            // retries every 1000 ms until both have arrived.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    setTopBusiness(type);
                }
            }, 1000);
        }
    }
    private void loadMore()
    {
        isLoadingTop = true;
        // The all-empty entry is the loading row. listAPI removes the last entry on a reply or a
        // failure whenever limitTop is above 0, so this row must stay last.
        businessListTopF.add(new FeaturedList("","","","","","","","","","","","","","","",""));
        topDealsAdapter.notifyItemInserted(businessListTopF.size()-1);
        // Uses the current limitTop, which setTopBusiness already advanced past the last page
        // drawn.
        listAPI("");
    }
    /**
     * Fetches up to 50 native ads near the device. Any reply, or a failure, sets adListloadedTop,
     * so the list is drawn with the ads there are.
     */
    private void adsAPI()
    {
        RequestParams params = new RequestParams();
        params.add("Latitude",String.valueOf(CommonFunc.getLatitude(MainActivity.mainActivity)));
        params.add("Longitude",String.valueOf(CommonFunc.getLongitude(MainActivity.mainActivity)));
        params.add("TypeOfAd","Native");
        params.add("limit","50");
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(70000);
        client.get(ApiUrl.stagingUrl + ApiUrl.ads, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The ad list is replaced on each reply, not appended to.
                    adsListTop.clear();
                    String str = new String(responseBody);
                    JSONObject jsonObj = new JSONObject(str);
                    // An empty reply object leaves the ads cleared and the spacing at its previous
                    // value.
                    if (jsonObj.length()>0) {
                        // The value arrives as a string. A non-numeric value throws here, and the
                        // catch swallows it.
                        adListCountTop = Integer.parseInt(jsonObj.getString("ads_start_place"));
                        JSONArray adsJAr = jsonObj.getJSONArray("adsList");
                        for(int i=0;i<adsJAr.length();i++){
                            JSONObject jsonNew = (JSONObject) adsJAr.get(i);
                            adsListTop.add(new AdsModel(jsonNew.getString("AdID"),
                                    jsonNew.getString("Title"),
                                    jsonNew.getString("URL"),
                                    jsonNew.getString("ExpirationDate"),
                                    jsonNew.getString("image")));
                        }
                    }
                } catch (Exception e) {
                    System.out.println("e"+e);
                }
                // Set for any reply and on a failure, so the list is not held back for ads forever.
                adListloadedTop = true;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                System.out.println(error);
                adListloadedTop = true;

            }
        });

    }
    @Override
    public void onResume()
    {
        super.onResume();
        // Only rebinds the existing adapter; nothing is fetched on resume.
        if(businessListTopF!=null && businessListTopF.size()>0) {
            if (topDealsAdapter != null) {
                topDealsAdapter.notifyDataSetChanged();
            }
        }
    }

}
