/*
 * Shows a paged, pull-to-refresh list of businesses ordered by distance, with null slots for ads
 * spaced among them. Becoming visible or a pull sends both listAPI for page 0 and adsAPI for the
 * ad spacing, while scrolling to the end sends only listAPI for the next page. Both requests
 * answer asynchronously and set their loaded flags, and setNearBusiness waits for both before
 * inserting the ad slots and binding the RecyclerView. The static row list, the page counter
 * limitN and the spacing adListCountNear are shared by these callbacks, and isLoadingN keeps the
 * scroll listener from asking for a page while one is pending.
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
import com.sdsmdg.harjot.rotatingtext.RotatingTextWrapper;

import cz.msebera.android.httpclient.Header;

import fenrizo.com.android.tolbahady.PullRefreshLayout;
import fenrizo.com.android.tolbahady.R;
import fenrizo.com.android.tolbahady.SmartisanDrawable;
import fenrizo.com.android.tolbahady.activity.CommonFunc;
import fenrizo.com.android.tolbahady.activity.MainActivity;
import fenrizo.com.android.tolbahady.adapters.NearestAdapter;
import fenrizo.com.android.tolbahady.api.ApiUrl;
import fenrizo.com.android.tolbahady.model.AdsModel;
import fenrizo.com.android.tolbahady.model.FeaturedList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Nearest extends Fragment {

    RecyclerView recycler_view_nearest;

    private List<FeaturedList> businessListNearest = new ArrayList<>();
    NearestAdapter nearestAdapter;
    Context mContext;
    Context nContext;
    /**
     * Rows for the adapter: business entries, null ad slots and, while a scroll load is pending,
     * one empty FeaturedList as the loading row at the end. Being static, it outlives this
     * fragment instance and is shared by every Nearest.
     */
    static public List<FeaturedList> businessListNearestF = new ArrayList<>();
    /**
     * Set true when a non-empty page has been parsed, and nothing in this class sets it back to
     * false, so after the first page only adListloadedNear decides whether setNearBusiness waits.
     * As a Boolean it starts as null, but setNearBusiness is reached only after it has been set.
     */
    Boolean businessListLoadedNear;
    /**
     * Filled by adsAPI from the reply's adsList and cleared at the start of each successful ads
     * reply.
     */
    static public List<AdsModel> adsListNear = new ArrayList<>();
    /**
     * This is set once the ads request has ended, whether or not its reply could be used.
     * setNearBusiness does nothing until both this and businessListLoadedNear are true.
     */
    static Boolean adListloadedNear = false;
    Dialog settingsDialog;

    RelativeLayout loading_black_bg;
    TextView loadingT;

    ImageView logo;
    LinearLayout halfCircle;
    ImageView sample_gif;

    RotatingTextWrapper rotatingTextWrapper;
    TextView steal_deal_bg,hiring_now,apply_now,learn_more;
    ImageView deal_banner;
    LinearLayout learn_layout;
    /**
     * Number of pages shown so far, also sent as the limit parameter: 0 for the first request,
     * then raised by one each time setNearBusiness shows a page, so a first page and two scroll
     * loads send 0, 1 and 2. listAPI's callbacks read limitN > 0 to mean a loadMore placeholder
     * sits at the end of the list.
     */
    public static int limitN = 0;
    /**
     * Mirrors the last visibility value passed to setUserVisibleHint.
     */
    Boolean nefragmentVisible = true;
    PullRefreshLayout near_refresh;
    /**
     * Becomes true in onAttach, so setUserVisibleHint takes the assignNearestData path only once
     * the fragment has been attached.
     */
    Boolean inAttachNea = false;
    /**
     * True from the moment a page is asked for until it is shown or has failed; the scroll
     * listener calls loadMore only while it is false.
     */
    boolean isLoadingN = false;
    /**
     * Spacing between ad slots, read from ads_start_place; 0 or less leaves the list with no
     * slots. A failed, empty or unparsable ads reply keeps the value from the previous reply.
     */
    public static int adListCountNear = 0;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {
            nefragmentVisible = true;

            // Both branches request page 0 and the ads again, so every time the fragment becomes
            // visible it reloads. With rows already shown, assignNearestData is used instead,
            // because it also tells the adapter that the list was emptied and sets isLoadingN so
            // the scroll listener cannot page during the reload.
            if (inAttachNea && businessListNearestF != null && businessListNearestF.size() > 0)
            {
                assignNearestData();
            }
            else
            {
                limitN = 0;
                if (businessListNearestF != null)
                {
                    businessListNearestF.clear();
                }
                adListloadedNear = false;
                adsAPI();
                listAPI("");
                // The overlay is dismissed in setNearBusiness, or in listAPI when a page comes
                // back empty or fails.
                MainActivity.mainActivity.showLoading();
            }
        }
        else
        {
            nefragmentVisible = false;
        }
    }

    private void assignNearestData()
    {
        // Stays true until setNearBusiness shows the new page, so a scroll during the reload does
        // not add a placeholder.
        isLoadingN = true;
        limitN = 0;
        if (businessListNearestF != null)
        {
            businessListNearestF.clear();
            // Notifying right after the clear keeps a bound RecyclerView from holding positions
            // that no longer exist while the new page loads.
            if (nearestAdapter != null)
            {
                nearestAdapter.notifyDataSetChanged();
            }
        }
        adListloadedNear = false;
        adsAPI();
        listAPI("");
        MainActivity.mainActivity.showLoading();
    }

    /**
     * Only inflates the layout and wires pull-to-refresh; the layout manager, adapter and scroll
     * listener are attached later by setNearBusiness once the first page arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_nearest, container, false);
        recycler_view_nearest = (RecyclerView) root.findViewById(R.id.recycler_view_nearest);
        recycler_view_nearest.setNestedScrollingEnabled(false);

        nContext = root.getContext();

        near_refresh = (PullRefreshLayout) root.findViewById(R.id.near_refresh);

        // listen refresh event
        near_refresh.setRefreshDrawable(new SmartisanDrawable(nContext, near_refresh,R.mipmap.resize_gif));
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            near_refresh.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        near_refresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // start refresh; no other page is asked for until it succeeds
                isLoadingN = true;
                limitN = 0;
                // Clearing the ad flag and asking for ads again makes setNearBusiness wait for the
                // fresh spacing before it reinserts the slots.
                adListloadedNear = false;
                adsAPI();
                listAPI("refresh");
            }

        });

        return root;
    }

    /**
     * Asks the server for one page for the current location and device. Only the value "refresh"
     * changes anything: it resets limitN, makes the success path clear the old rows first, and
     * passes "pulltorefresh" on so the loading overlay is not dismissed.
     */
    private void listAPI(String refresh) {
        if (refresh.equals("refresh")){
            limitN = 0;
        }

        RequestParams params = new RequestParams();
        params.add("Latitude", String.valueOf(CommonFunc.getLatitude(MainActivity.mainActivity)));
        params.add("Longitude", String.valueOf(CommonFunc.getLongitude(MainActivity.mainActivity)));
        params.add("sUUID", CommonFunc.getDeviceID(MainActivity.mainActivity));
        // offset stays "0" on every request; only limit changes from page to page.
        params.add("offset", "0");
        params.add("order", "nearest");
        params.add("limit", String.valueOf(limitN));

        AsyncHttpClient client = new AsyncHttpClient();
        // Timeout of 70000 ms, that is 70 seconds.
        client.setTimeout(70000);
        client.get(ApiUrl.stagingUrl + "responders/NearbyResponder.php", params, new AsyncHttpResponseHandler() {

            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {
                    // Clearing here, after the reply has come in, rather than in onRefresh keeps
                    // the old rows on screen while the pull is pending.
                    if (refresh.equals("refresh"))
                    {
                        if (businessListNearestF != null)
                        {
                            businessListNearestF.clear();
                            if (nearestAdapter != null)
                            {
                                nearestAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    // limitN > 0 means this request came from loadMore, which left one placeholder
                    // at the end; a first page or refresh runs with limitN at 0 and has none to
                    // remove.
                    if (limitN > 0)
                    {
                        // drop the loading placeholder added by loadMore()
                        businessListNearestF.remove(businessListNearestF.size() - 1);
                        // After the removal, size() equals the index the placeholder had, which is
                        // the position notifyItemRemoved needs.
                        int scrollPosition = businessListNearestF.size();
                        nearestAdapter.notifyItemRemoved(scrollPosition);
                    }
                    String myString = new String(responseBody);
                    // Expected shape: a JSON array whose first element is the array of business
                    // objects. new String above decodes with the platform default charset.
                    JSONArray mainArray = new JSONArray(myString);
                    JSONArray subArray = mainArray.getJSONArray(0);
                    if (subArray.length() > 0)
                    {
                        for (int i = 0; i < subArray.length(); i++) {
                            System.out.println(subArray.get(i));
                            // Each object must carry all sixteen keys; getString throws on a
                            // missing one, and the catch below then runs with the rows parsed so
                            // far already appended and setNearBusiness not called.
                            JSONObject businessOBJ = (JSONObject) subArray.get(i);
                            businessListNearestF.add(new FeaturedList(businessOBJ.getString("logo"),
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
                        businessListLoadedNear = true;
                        if (refresh.equals("refresh"))
                        {
                            // A refresh stops the pull spinner before the list is rebuilt.
                            near_refresh.setRefreshing(false);
                            setNearBusiness("pulltorefresh");
                        }
                        else
                        {
                            setNearBusiness("");
                        }
                    }
                    else
                    {
                        // An empty page leaves isLoadingN as it was, so after a loadMore the
                        // scroll listener asks for nothing more until a later page is shown. The
                        // toast uses mContext from onAttach.
                        Toast.makeText(mContext, "No Deals Available", Toast.LENGTH_LONG).show();
                        MainActivity.mainActivity.dismissLoading();
                        near_refresh.setRefreshing(false);
                    }
                } catch (Exception e) {

                    System.out.println("e" + e);
                    // A parse failure on a scroll page lets scrolling ask again; on page 0
                    // isLoadingN is left as it was.
                    if (limitN > 0)
                    {
                        isLoadingN = false;
                    }
                    near_refresh.setRefreshing(false);
                    MainActivity.mainActivity.dismissLoading();
                }
            }

            // Called for network errors, timeouts and HTTP error statuses.
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                System.out.println(error);
                if (limitN > 0)
                {
                    // drop the loading placeholder added by loadMore(), so that scrolling asks for
                    // the page again; after a failed pull no page is asked for until one succeeds
                    businessListNearestF.remove(businessListNearestF.size() - 1);
                    nearestAdapter.notifyItemRemoved(businessListNearestF.size());
                    isLoadingN = false;
                }
                near_refresh.setRefreshing(false);
                MainActivity.mainActivity.dismissLoading();
            }
        });

    }
    /**
     * Inserts ad slots and shows the list, but only once both the business page and the ads have
     * arrived; otherwise it tries again after 1000 ms.
     */
    private void setNearBusiness(final String source) {

        // Old slots are stripped before the reinsert so that, after a later page is appended, the
        // spacing runs across the whole list: with spacing 3, A..E shown and F,G appended, the
        // list becomes [null,A,B,null,C,D,null,E,F,null,G] rather than gaining a second set of
        // slots.
        if (businessListLoadedNear && adListloadedNear) {
            // null entries mark the ad slots in the list
            businessListNearestF.removeAll(Collections.singleton(null));
            // The list grows inside this loop, so each inserted null shifts the next business to
            // the following index. With adListCountNear = 3 and businesses A..E, the result is
            // [null,A,B,null,C,D,null,E], with a slot at every index divisible by 3. The business
            // after a slot is skipped, so a spacing of 1 puts a slot before each business; 0 puts
            // none.
            for (int position = 0; position < businessListNearestF.size(); position++)
                if (adListCountNear > 0 && position % adListCountNear == 0)
                    businessListNearestF.add(position++, null);

            // For a later page the slots may have shifted anywhere in the list, so the whole
            // adapter is refreshed rather than a range.
            if (limitN > 0)
            {
                nearestAdapter.notifyDataSetChanged();
                isLoadingN = false;
            }
            else
            {
                isLoadingN = false;
                // First page: a new adapter and layout manager are bound to the shared row list.
                nearestAdapter = new NearestAdapter(businessListNearestF, getContext());
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
                recycler_view_nearest.setLayoutManager(mLayoutManager);
                recycler_view_nearest.setItemAnimator(new DefaultItemAnimator());
                recycler_view_nearest.setAdapter(nearestAdapter);
            }
            // Counts this page as shown, so the next loadMore sends the following limit value.
            limitN = limitN + 1;

            // One listener is added per shown page, so the old one is removed first to keep
            // exactly one.
            recycler_view_nearest.clearOnScrollListeners();
            recycler_view_nearest.addOnScrollListener(new RecyclerView.OnScrollListener() {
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
                        // Pull-to-refresh is enabled only while the first row is fully visible, so
                        // dragging down in the middle of the list scrolls instead of refreshing.
                        near_refresh.setEnabled(linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0);
                    }
                    if (!isLoadingN)
                    {
                        // Paging starts when the last row is fully in view and no request is
                        // pending.
                        if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == businessListNearestF.size() - 1)
                        {
                            loadMore();
                        }
                    }
                }
            });

            // A pull never showed the overlay, so only the other paths dismiss it here.
            if (!source.equals("pulltorefresh"))
            {
                MainActivity.mainActivity.dismissLoading();
            }
        } else {
            // The page and the ads come from two requests that may finish in either order; this
            // retries every 1000 ms until both have arrived.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    setNearBusiness(source);
                }
            }, 1000);
        }
    }

    /**
     * limitN is already at least 1 here, since the scroll listener exists only after a page has
     * been shown; that is what tells listAPI's callbacks to remove this placeholder.
     */
    private void loadMore() {
        isLoadingN = true;
        // empty entry shown as loading row until the next page arrives
        businessListNearestF.add(new FeaturedList("","","","","","","","","","","","","","","",""));
        // The placeholder was added as the last row, so its position is size() - 1.
        nearestAdapter.notifyItemInserted(businessListNearestF.size() - 1);
        listAPI("");
    }

    /**
     * Fetches native ads near the current location with a limit of 50. In this class the reply
     * feeds adListCountNear and adsListNear, and both callbacks raise adListloadedNear for
     * setNearBusiness.
     */
    private void adsAPI()
    {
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
                    adsListNear.clear();
                    String myString = new String(responseBody);
                    JSONObject mainObject = new JSONObject(myString);
                    // An empty object leaves adsListNear empty and adListCountNear at its previous
                    // value.
                    if (mainObject.length() > 0)
                    {
                        // A non-numeric value throws here; the catch below swallows it.
                        adListCountNear = Integer.parseInt(mainObject.getString("ads_start_place"));
                        // A missing adsList key throws after the spacing has already been updated,
                        // leaving adsListNear empty.
                        JSONArray adsInfo = mainObject.getJSONArray("adsList");

                        for (int i = 0; i < adsInfo.length(); i++)
                        {
                            JSONObject adOBJ = (JSONObject) adsInfo.get(i);
                            adsListNear.add(new AdsModel(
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
                // held back for ads forever. The list is built from listAPI's success path, which
                // checks this flag.
                adListloadedNear = true;
            }

            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                System.out.println(error);
                adListloadedNear = true;
            }
        });

    }

    /**
     * Redraws the rows from the static list on return, since the request callbacks may have
     * changed it while the fragment was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (businessListNearestF != null && businessListNearestF.size() > 0 && nearestAdapter != null)
        {
            nearestAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        System.out.println("as");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        inAttachNea = true;
        // mContext is the context the No Deals toast in listAPI uses.
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


}
