/*
 * Lists businesses newest first, one page at a time, with pull-to-refresh and null ad slots spaced
 * by a count from the ads service. A page request in listAPI and an ads request in adsAPI run in
 * parallel; each success sets its loaded flag, and setNewBusiness checks every second until both
 * are set, then rebuilds the slots and binds or refreshes the adapter. limitNew counts shown pages
 * and is sent as the request's limit, while isLoadingNew keeps the scroll listener from paging
 * twice. The row list and counters are static, so every instance shares them.
 */
package fenrizo.com.android.tolbahady.Fragment;

import android.app.Dialog;
import android.content.Context;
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
import fenrizo.com.android.tolbahady.adapters.NewestAdapter;
import fenrizo.com.android.tolbahady.api.ApiUrl;
import fenrizo.com.android.tolbahady.model.AdsModel;
import fenrizo.com.android.tolbahady.model.FeaturedList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Newest extends Fragment {
    private List<FeaturedList> businessListNewest = new ArrayList<>();
    RecyclerView recycler_view_newest;
    /**
     * Set true once a non-empty page is parsed and never set back to false in this class; it is
     * null until then, and setNewBusiness is called only after it is set.
     */
    Boolean businessListLoadedNew;
    NewestAdapter newestAdapter;
    /**
     * Rows handed to NewestAdapter: businesses, null ad slots and, while a scroll load is pending,
     * one empty FeaturedList at the end.
     */
    static public List<FeaturedList> businessListNewestF = new ArrayList<>();
    Context newContext,neContext;
    /**
     * Filled by adsAPI from adsList; each successful ads reply clears it first.
     */
    static public List<AdsModel> adsListNew = new ArrayList<>();
    /**
     * False from each reload or pull until the ads request ends in any way; setNewBusiness keeps
     * retrying while it is false.
     */
    static Boolean adListloadedNew = false;
    Dialog settingsDialog;

    RelativeLayout loading_black_bg;
    TextView loadingT;

    ImageView logo;
    LinearLayout halfCircle;
    /**
     * Records the last visibility passed to setUserVisibleHint.
     */
    Boolean newfragmentVisible = true;
    /**
     * Pages shown so far and the limit value sent: 0 for the first request, then 1, 2 and so on as
     * setNewBusiness shows each page. A value above 0 in listAPI's callbacks means a loadMore
     * placeholder is at the end.
     */
    public static int limitNew = 0;
    PullRefreshLayout new_refresh;
    /**
     * Set in onAttach; setUserVisibleHint takes the assignNewestData path only after that.
     */
    Boolean inAttachNew = false;
    /**
     * The scroll listener calls loadMore only while this is false; it is true while a page is
     * requested and until that page is shown or fails.
     */
    boolean isLoadingNew = false;
    /**
     * Gap between ad slots from ads_start_place; 0 or less means no slots. It keeps its old value
     * when an ads reply fails, is empty or cannot be parsed.
     */
    public static int adListCountNew = 0;

    /**
     * Inflates the layout and sets up pull-to-refresh; the RecyclerView gets its layout manager,
     * adapter and scroll listener only when setNewBusiness shows the first page.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.activity_newest, container, false);

        // RECYCLER VIEW SET
        recycler_view_newest = (RecyclerView) root.findViewById(R.id.recycler_view_newest);

        recycler_view_newest.setNestedScrollingEnabled(false);
        neContext = root.getContext();

        new_refresh = (PullRefreshLayout) root.findViewById(R.id.new_refresh);

        // listen refresh event
        new_refresh.setRefreshDrawable(new SmartisanDrawable(neContext, new_refresh,R.mipmap.resize_gif));
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            new_refresh.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        new_refresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // start refresh; no other page is asked for until it succeeds
                isLoadingNew = true;
                limitNew = 0;
                // Requesting ads again alongside the page makes setNewBusiness wait for a fresh
                // spacing value.
                adListloadedNew = false;
                adsAPI();
                listAPI("refresh");
            }

        });

        return root;

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {
            newfragmentVisible = true;

            // Either way the list restarts from page 0 with new ads, so each time the fragment
            // becomes visible it reloads. When rows exist, assignNewestData also notifies the
            // adapter of the emptied list and blocks scroll paging during the reload.
            if (inAttachNew && businessListNewestF != null && businessListNewestF.size() > 0)
            {
                assignNewestData();
            }
            else
            {
                limitNew = 0;
                if (businessListNewestF != null)
                {
                    businessListNewestF.clear();
                }
                adListloadedNew = false;
                adsAPI();
                listAPI("");
                MainActivity.mainActivity.showLoading();
            }
        }
        else
        {
            newfragmentVisible = false;
        }
    }

    /**
     * Same reload as the other branch of setUserVisibleHint, plus the adapter notification after
     * the clear and isLoadingNew set true until setNewBusiness shows page 0.
     */
    private void assignNewestData()
    {
        isLoadingNew = true;
        limitNew = 0;
        if (businessListNewestF != null)
        {
            businessListNewestF.clear();
            if (newestAdapter != null)
            {
                newestAdapter.notifyDataSetChanged();
            }
        }
        adListloadedNew = false;
        adsAPI();
        listAPI("");
        MainActivity.mainActivity.showLoading();
    }

    @Override

    public void onAttach(Context context) {

        super.onAttach(context);
        inAttachNew = true;
        newContext = context;
    }

    /**
     * One page request for the current location and device. Passing "refresh" resets limitNew,
     * clears the old rows once the reply arrives, and leaves the loading overlay to the pull
     * spinner.
     */
    private void listAPI(String refresh) {

        if (refresh.equals("refresh"))
        {
            limitNew = 0;
        }

        RequestParams params = new RequestParams();
        params.add("Latitude", String.valueOf(CommonFunc.getLatitude(MainActivity.mainActivity)));
        params.add("Longitude", String.valueOf(CommonFunc.getLongitude(MainActivity.mainActivity)));
        params.add("sUUID", CommonFunc.getDeviceID(MainActivity.mainActivity));
        // Only the limit parameter varies between pages; offset is always "0".
        params.add("offset", "0");
        params.add("order", "newest");
        params.add("limit", String.valueOf(limitNew));
        AsyncHttpClient client = new AsyncHttpClient();
        // 70000 ms, i.e. a 70 second timeout.
        client.setTimeout(70000);
        client.get(ApiUrl.stagingUrl + "responders/NearbyResponder.php", params, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The old rows stay visible during a pull and are cleared only here, when the
                    // new reply is in.
                    if (refresh.equals("refresh"))
                    {
                        if (businessListNewestF != null)
                        {
                            businessListNewestF.clear();
                            if (newestAdapter != null)
                            {
                                newestAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    // Only a loadMore request runs with limitNew above 0, so only then is there a
                    // placeholder at the end to take out.
                    if (limitNew > 0)
                    {
                        // drop the loading placeholder added by loadMore()
                        businessListNewestF.remove(businessListNewestF.size() - 1);
                        // size() after the removal is the placeholder's former index.
                        int scrollPosition = businessListNewestF.size();
                        newestAdapter.notifyItemRemoved(scrollPosition);
                    }
                    String myString = new String(responseBody);
                    JSONArray mainArray = new JSONArray(myString);
                    // The reply must be a JSON array whose element 0 holds the business objects;
                    // any other shape throws into the catch below.
                    JSONArray subArray = mainArray.getJSONArray(0);
                    if (subArray.length() > 0)
                    {
                        for (int i = 0; i < subArray.length(); i++) {
                            System.out.println(subArray.get(i));
                            JSONObject businessOBJ = (JSONObject) subArray.get(i);
                            // getString throws if any of the sixteen keys is missing, leaving the
                            // rows parsed so far in the list without calling setNewBusiness.
                            businessListNewestF.add(new FeaturedList(businessOBJ.getString("logo"),
                                    businessOBJ.getString("locid"),
                                    businessOBJ.getString("busid"),
                                    businessOBJ.getString("busname"),
                                    businessOBJ.getString("address"),
                                    businessOBJ.getString("city"),
                                    businessOBJ.getString("prov"),
                                    businessOBJ.getString("distance"),
                                    businessOBJ.getString("offers"),
                                    businessOBJ.getString("newestoffer"),
                                    businessOBJ.getString("hits"),
                                    businessOBJ.getString("lastchance"),
                                    businessOBJ.getString("rating"),
                                    businessOBJ.getString("redeemedsCnt"),
                                    businessOBJ.getString("latitude"),
                                    businessOBJ.getString("longitude")
                            ));
                        }
                        businessListLoadedNew = true;
                        // On a refresh the spinner is stopped here, and "pulltorefresh" tells
                        // setNewBusiness not to dismiss the overlay a pull never showed.
                        if (refresh.equals("refresh"))
                        {
                            new_refresh.setRefreshing(false);
                            setNewBusiness("pulltorefresh");
                        }
                        else
                        {
                            setNewBusiness("");
                        }
                    }
                    else
                    {
                        // An empty page does not clear isLoadingNew, so after a loadMore no
                        // further page is requested until another page is shown.
                        Toast.makeText(newContext, "No Deals Available", Toast.LENGTH_LONG).show();
                        MainActivity.mainActivity.dismissLoading();
                        new_refresh.setRefreshing(false);
                    }
                } catch (Exception e) {

                    System.out.println("e" + e);
                    // After a parse error on a scroll page, scrolling may ask again; on page 0 the
                    // flag is left unchanged.
                    if (limitNew > 0)
                    {
                        isLoadingNew = false;
                    }
                    new_refresh.setRefreshing(false);
                    MainActivity.mainActivity.dismissLoading();
                }
            }

            // Runs for network errors, timeouts and HTTP error statuses.
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                System.out.println(error);
                if (limitNew > 0)
                {
                    // drop the loading placeholder added by loadMore(), so that scrolling asks for
                    // the page again; after a failed pull no page is asked for until one succeeds
                    businessListNewestF.remove(businessListNewestF.size() - 1);
                    newestAdapter.notifyItemRemoved(businessListNewestF.size());
                    isLoadingNew = false;
                }
                new_refresh.setRefreshing(false);
                MainActivity.mainActivity.dismissLoading();
            }
        });

    }

    private void setNewBusiness(final String source) {
        // Once both flags are set, the slots are rebuilt from scratch so spacing stays even across
        // pages: with a gap of 3, A..E shown and F,G appended, stripping and reinserting gives
        // [null,A,B,null,C,D,null,E,F,null,G].
        if (businessListLoadedNew && adListloadedNew)
        {
            // null entries mark the ad slots in the list
            businessListNewestF.removeAll(Collections.singleton(null));
            // The list grows inside this loop, so nulls land at every index divisible by
            // adListCountNew. With 3 and businesses A..E, the result is
            // [null,A,B,null,C,D,null,E]. The business after a slot is skipped, so a spacing of 1
            // puts a slot before each business; 0 puts none.
            for (int position = 0; position < businessListNewestF.size(); position++)
                if (adListCountNew > 0 && position % adListCountNew == 0)
                    businessListNewestF.add(position++, null);

            // After a later page, slots may have moved anywhere, so the whole data set is
            // refreshed.
            if (limitNew > 0)
            {
                newestAdapter.notifyDataSetChanged();
                isLoadingNew = false;
            }
            else
            {
                isLoadingNew = false;
                // On page 0 the RecyclerView gets a new adapter over the shared static list, plus
                // a new layout manager and animator.
                newestAdapter = new NewestAdapter(businessListNewestF, getContext());
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
                recycler_view_newest.setLayoutManager(mLayoutManager);
                recycler_view_newest.setItemAnimator(new DefaultItemAnimator());
                recycler_view_newest.setAdapter(newestAdapter);
            }
            // The next loadMore sends this raised value as limit.
            limitNew = limitNew + 1;

            // A listener is added for every shown page, so the previous one is cleared to keep
            // only one.
            recycler_view_newest.clearOnScrollListeners();
            recycler_view_newest.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (linearLayoutManager != null)
                    {
                        // Pulling to refresh is possible only while the first row is fully
                        // visible.
                        new_refresh.setEnabled(linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0);
                    }
                    if (!isLoadingNew)
                    {
                        // The next page is requested when the last row is fully visible and no
                        // request is in flight.
                        if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == businessListNewestF.size() - 1)
                        {
                            loadMore();
                        }
                    }
                }
            });

            // Only the non-pull paths showed the loading overlay, so only they dismiss it.
            if (!source.equals("pulltorefresh"))
            {
                MainActivity.mainActivity.dismissLoading();
            }
        } else {
            // The page and the ads come from two requests that may finish in either order; this
            // retries every 1000 ms until both have arrived.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    setNewBusiness(source);
                }
            }, 1000);
        }
    }

    /**
     * The flag is set first so later scroll events skip this method. The placeholder is removed
     * again by listAPI's success or failure path.
     */
    private void loadMore() {
        isLoadingNew = true;
        // empty entry shown as loading row until the next page arrives
        businessListNewestF.add(new FeaturedList("","","","","","","","","","","","","","","",""));
        // Notifies the insert at the last index so the loading row appears.
        newestAdapter.notifyItemInserted(businessListNewestF.size()-1);

        listAPI("");
    }

    /**
     * Requests native ads near the current location with a limit of 50. Each outcome sets
     * adListloadedNew, which releases setNewBusiness's retry loop; a usable reply also updates
     * adListCountNew and adsListNew.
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
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {
                    adsListNew.clear();
                    String myString = new String(responseBody);
                    JSONObject mainObject = new JSONObject(myString);
                    // An empty JSON object keeps the old spacing and leaves adsListNew cleared.
                    if (mainObject.length() > 0)
                    {
                        // A non-numeric ads_start_place throws NumberFormatException into the
                        // catch, keeping the previous gap.
                        adListCountNew = Integer.parseInt(mainObject.getString("ads_start_place"));
                        JSONArray adsInfo = mainObject.getJSONArray("adsList");

                        for (int i = 0; i < adsInfo.length(); i++)
                        {
                            JSONObject adOBJ = (JSONObject) adsInfo.get(i);
                            adsListNew.add(new AdsModel(
                                    adOBJ.getString("AdID"),
                                    adOBJ.getString("Title"),
                                    adOBJ.getString("URL"),
                                    adOBJ.getString("ExpirationDate"),
                                    adOBJ.getString("image")

                            ));
                        }
                    }
                } catch (Exception e) {
                    System.out.println("e" + e);
                }
                // Only the flag is set here, for any reply and on a failure, so the list is not
                // held back for ads forever. Building happens in listAPI's success path, which
                // checks it.
                adListloadedNew = true;
            }

            // A failed ads request still sets the flag, so the list is shown with the previous
            // spacing.
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                System.out.println(error);
                adListloadedNew = true;
            }
        });
    }

    /**
     * Refreshes the bound adapter from the static list on return, since the request callbacks may
     * have changed it meanwhile.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (businessListNewestF != null && businessListNewestF.size() > 0 && newestAdapter != null)
        {
            newestAdapter.notifyDataSetChanged();
        }
    }


}
