/*
 * Lets the user search for businesses, either by typing a query or by tapping a stored earlier
 * query, and shows the results in a RecyclerView. A typed query is first saved with
 * CommonFunc.addSearchString. getSearchList then posts the query, the device location and the
 * device ID to the search endpoint. Stored queries are read once in onCreate to fill the history
 * ListView. searchList is the one list the result adapter shows: each search clears it and the
 * response handler refills it. onActivityResult replaces one entry when a child screen reports a
 * finished rating.
 */
package fenrizo.com.android.tolbahady.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import fenrizo.com.android.tolbahady.adapters.SearchAdapter;
import fenrizo.com.android.tolbahady.api.ApiUrl;
import fenrizo.com.android.tolbahady.model.SearchModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search extends AppCompatActivity {
    ImageView cancel_search;
    EditText search_text;
    RecyclerView search_recycler;
    ListView previoius_list;
    TextView popularsearch;
    ImageView search_button;
    SearchAdapter searchAdapter;
    /**
     * This list object is kept for the whole activity and handed to each new SearchAdapter, so
     * clearing or updating it and then calling notify on the adapter is enough to change the rows.
     */
    private List<SearchModel> searchList = new ArrayList<>();
    String[] mobileArray;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        cancel_search = (ImageView) findViewById(R.id.cancel_search);
        search_text = (EditText) findViewById(R.id.search_text);
        search_recycler = (RecyclerView)findViewById(R.id.search_recycler);
        previoius_list =(ListView)findViewById(R.id.previoius_list);
        popularsearch = findViewById(R.id.popularsearch);
        search_button =(ImageView) findViewById(R.id.search_button);
        cancel_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Search.this.finish();
            }
        });


        // Runs only here. A query saved later in this visit is not added to the history list until
        // the screen is opened again.
        getPreviousSearches();
        search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field is ignored. Text of only spaces has a nonzero length, so it is
                // saved and sent.
                if(search_text.getText().toString().length()>0){
                    CommonFunc.addSearchString(search_text.getText().toString(),Search.this);
                    getSearchList(search_text.getText().toString());
                }
            }
        });

        search_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's Search action is consumed, and it returns true even when the
                // field is empty. Other actions return false so they keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if(search_text.getText().toString().length()>0){
                        CommonFunc.addSearchString(search_text.getText().toString(),Search.this);
                        getSearchList(search_text.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void getPreviousSearches() {
        JSONArray j = CommonFunc.getSearches(Search.this);
        // A null or empty stored array leaves the history list without an adapter or a click
        // listener.
        if(j!=null && j.length()>0){
            final ArrayList<String> previoiusSearch = new ArrayList<String>();
            for(int i=0;i<j.length();i++){
                // If getString throws, word stays null and is still added. This keeps each list
                // position equal to its array index.
                String word = null;
                try {
                    word =j.getString(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                previoiusSearch.add(word);
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.previous_search_text, previoiusSearch);
            ListView listView = (ListView) findViewById(R.id.previoius_list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            { public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tapped history entry is searched directly and is not saved again.
                getSearchList(previoiusSearch.get(position));
            }
            });
        }


    }

    private void getSearchList(String searchText) {
        // Old results are cleared before the request so they vanish while loading. On the first
        // search there is no adapter yet, so notify is skipped.
        searchList.clear();
        if(searchAdapter!=null) searchAdapter.notifyDataSetChanged();
        CommonFunc.showLoading(this);
        RequestParams params = new RequestParams();
        params.add("Latitude", String.valueOf(CommonFunc.getLatitude(this)));
        params.add("Longitude", String.valueOf(CommonFunc.getLongitude(this)));
        params.add("sUUID", CommonFunc.getDeviceID(this));
        params.add("searchString", searchText);
        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is given in milliseconds, so 70000 is 70 seconds.
        client.setTimeout(70000);
        String finalUrl =  ApiUrl.stagingUrl+ApiUrl.search;
        client.post(finalUrl, params, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                try {
                    String str = new String(responseBody);
                    // The body must be a JSON array of objects, each holding all 18 keys read
                    // below. A missing key or a non-object element throws and is handled by the
                    // catch, which shows the error toast.
                    JSONArray arr = new JSONArray(str);
                    if(arr.length()>0){
                        for (int i = 0; i < arr.length(); i++) {
                            System.out.println(arr.get(i));
                            JSONObject obj = (JSONObject) arr.get(i);
                            searchList.add(new SearchModel(obj.getString("busid"), obj.getString("busname"), obj.getString("locid"), obj.getString("slogo"), obj.getString("address"), obj.getString("city"), obj.getString("prov"), obj.getString("distance"),  obj.getString("offers"), obj.getString("lastchance"), obj.getString("hasnewdeal"), obj.getString("icouponid"), obj.getString("couponname"), obj.getString("totallocations"),  obj.getString("Latitude"), obj.getString("Longitude"),  obj.getString("rating"), obj.getString("redeemedsCnt")));
                        }
                        // The history list and the popular label are hidden once results arrive,
                        // and nothing in this activity shows them again.
                        previoius_list.setVisibility(View.GONE);
                        popularsearch.setVisibility(View.GONE);
                        // Each non-empty response builds a fresh adapter and layout manager over
                        // the same searchList.
                        searchAdapter = new SearchAdapter(searchList,Search.this);
                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(Search.this);
                        search_recycler.setLayoutManager(mLayoutManager);
                        search_recycler.setItemAnimator(new DefaultItemAnimator());
                        search_recycler.setAdapter(searchAdapter);
                    }
                    else{
                        // With an empty array the earlier results have already been cleared, so
                        // only the toast is shown.
                        Toast.makeText(Search.this,"No results found.",Toast.LENGTH_SHORT).show();
                    }
                    // The loading indicator is dismissed on every path: results, no results, parse
                    // error and network failure.
                    CommonFunc.dismissLoading(Search.this);

                } catch (Exception e) {
                    Toast.makeText(Search.this,"We are facing some issues try later.",Toast.LENGTH_SHORT).show();
                    CommonFunc.dismissLoading(Search.this);
                    System.out.println("e" + e);
                }
            }

            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                Toast.makeText(Search.this,"We are facing some issues try later.",Toast.LENGTH_SHORT).show();
                CommonFunc.dismissLoading(Search.this);
                System.out.println(error);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An entry is updated only for request code 1, RESULT_OK and a "rateDone" extra equal to
        // "true". The "position" extra is a decimal string, so "2" replaces the third row with the
        // "seObj" model.
        if (requestCode == 1) {
            if(resultCode == Activity.RESULT_OK){
                String result=data.getStringExtra("rateDone");
                if(result.equals("true")){
                    SearchModel seModel=(SearchModel) data.getSerializableExtra("seObj");
                    searchList.set(Integer.parseInt(data.getStringExtra("position")),seModel);
                    searchAdapter.notifyDataSetChanged();
                }
            }
        }
    }


}
