/*
 * Shows the device's favorite businesses in a RecyclerView, fetched with one POST that sends the
 * current latitude, longitude and device ID. The reply is a JSON array of objects: it fills
 * favList and gets a new FavAdapter, or shows the nofav text when the array is empty. A CommonFunc
 * loading dialog opens before the request and is dismissed on success, on a parse error and on
 * failure. When a screen returns with request code 1, the row at the returned position is either
 * replaced with an updated object or removed.
 */
package fenrizo.com.android.tolbahady.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import fenrizo.com.android.tolbahady.R;
import fenrizo.com.android.tolbahady.activity.CommonFunc;
import fenrizo.com.android.tolbahady.adapters.FavAdapter;
import fenrizo.com.android.tolbahady.api.ApiUrl;
import fenrizo.com.android.tolbahady.model.FavListModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Favorites extends Fragment
{
    FrameLayout frame_fav;
    TextView nofav;
    RecyclerView favRecycler;
    ImageView fav_image,fav_minus;
    CardView fav_one;
    /**
     * Owned by this fragment and handed to FavAdapter. onActivityResult edits it in place by
     * position, so list indexes must match adapter rows.
     */
    private List<FavListModel> favList = new ArrayList<>();
    FavAdapter favAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_favorites, container, false);
        favRecycler=v.findViewById(R.id.fav_recycler);
        favRecycler.setNestedScrollingEnabled(false);
        nofav=v.findViewById(R.id.nofav);
        JSONArray favorite = CommonFunc.getFavList(getContext());
        getFav(favorite);
        // Both views start hidden until the reply handler picks which one to show.
        nofav.setVisibility(View.GONE);
        favRecycler.setVisibility(View.GONE);
        return v;
    }
    //****Favorite listing *******//
    private void getFav(JSONArray favorite)
    {
        CommonFunc.showLoading(getContext());
        RequestParams params = new RequestParams();
        params.add("Latitude",String.valueOf(CommonFunc.getLatitude(getContext())));
        params.add("Longitude",String.valueOf(CommonFunc.getLongitude(getContext())));
        params.add("sUUID",CommonFunc.getDeviceID(getContext()));

        AsyncHttpClient client = new AsyncHttpClient();
        // 70000 ms gives the request a 70 second time limit.
        client.setTimeout(70000);
        client.post(ApiUrl.stagingUrl + ApiUrl.favServer, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {

                    String str = new String(responseBody);
                    JSONArray jsonObj = new JSONArray(str);
                    // The fragment outlives its view on the back stack, so the rows of an earlier
                    // view are dropped before this reply's rows are added.
                    favList.clear();
                    // An empty array shows the nofav text instead of the list. The code below
                    // still installs an adapter, which then has zero rows.
                    if (jsonObj.length() > 0) {
                        nofav.setVisibility(View.GONE);
                        favRecycler.setVisibility(View.VISIBLE);
                        for (int i = 0; i < jsonObj.length(); i++)
                        {
                            System.out.println(jsonObj.get(i));
                            // Each element must be an object holding every key below. getString
                            // throws on a missing key, which lands in the catch; the dialog then
                            // closes, but no adapter is installed for that reply.
                            JSONObject jsonNew = (JSONObject) jsonObj.get(i);
                            favList.add(new FavListModel(jsonNew.getString("logo"),
                                    jsonNew.getString("locid"),
                                    jsonNew.getString("busid"),
                                    jsonNew.getString("busname"),
                                    jsonNew.getString("address"),
                                    jsonNew.getString("city"),
                                    jsonNew.getString("prov"),
                                    jsonNew.getString("distance"),
                                    jsonNew.getString("offers"),
                                    jsonNew.getString("lastchance"),
                                    jsonNew.getString("hasnewdeal"),
                                    jsonNew.getString("rating"),
                                    jsonNew.getString("redeemedsCnt"),
                                    jsonNew.getString("icouponid"),
                                    jsonNew.getString("couponname"),
                                    jsonNew.getString("Latitude"),
                                    jsonNew.getString("Longitude")));
                        }
                    }
                    else
                    {
                        nofav.setVisibility(View.VISIBLE);
                        favRecycler.setVisibility(View.GONE);
                    }
                    // A new adapter and layout manager are installed on every reply, each time
                    // over the same favList object.
                    favAdapter = new FavAdapter(favList,getContext());
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
                    favRecycler.setLayoutManager(mLayoutManager);
                    favRecycler.setItemAnimator(new DefaultItemAnimator());
                    favRecycler.setAdapter(favAdapter);
                    CommonFunc.dismissLoading(getContext());
                } catch (Exception e) {
                    CommonFunc.dismissLoading(getContext());
                    System.out.println("e" + e);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                CommonFunc.dismissLoading(getContext());
                System.out.println(error);
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for request code 1 are handled, and only when the launched screen reported
        // RESULT_OK.
        if (requestCode == 1) {
            if(resultCode == Activity.RESULT_OK)
            {
                // Each flag, when set, is the string "true"; unFav may be absent. rateDone is checked first, so when both
                // are set only the rating update happens.
                String rateDone = data.getStringExtra("rateDone");
                String unFav = data.getStringExtra("unFav");
                if(rateDone.equals("true")) {
                    // The returned object replaces the row at the given position. The position
                    // arrives as a string, so "2" updates the third row.
                    FavListModel favObj = (FavListModel) data.getSerializableExtra("favObj");

                    favList.set(Integer.parseInt(data.getStringExtra("position")), favObj);
                    favAdapter.notifyDataSetChanged();
                } else if("true".equals(unFav)){
                    // Removal shifts each later row up by one. After notifyItemRemoved, the rows
                    // from that position on are rebound so they match their new indexes.
                    favList.remove(Integer.parseInt(data.getStringExtra("position")));
                    favAdapter.notifyItemRemoved(Integer.parseInt(data.getStringExtra("position")));
                    favAdapter.notifyItemRangeChanged(Integer.parseInt(data.getStringExtra("position")), favList.size());
                }
            }
        }
    }
}
