/*
 * Binds a list of favourite businesses to RecyclerView rows and handles each row's actions.
 * Tapping the arrow opens the business location, tapping the row opens its deal list for a result,
 * and a long press swaps the logo for a minus icon. Tapping the minus icon posts a delete request.
 * When that succeeds, the business is taken out of the same list object the constructor received,
 * so the caller's list shrinks too. The context must be an Activity, because both navigation
 * handlers cast it.
 */
package fenrizo.com.android.tolbahady.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import fenrizo.com.android.tolbahady.Fragment.Featured;
import fenrizo.com.android.tolbahady.R;
import fenrizo.com.android.tolbahady.activity.BusinessLocation;
import fenrizo.com.android.tolbahady.activity.CommonFunc;
import fenrizo.com.android.tolbahady.activity.DealList;
import fenrizo.com.android.tolbahady.api.ApiUrl;
import fenrizo.com.android.tolbahady.model.FavListModel;

import java.util.List;

public class FavAdapter extends RecyclerView.Adapter<FavAdapter.MyViewHolder> {

    Context lcontext;
    /**
     * Held by reference, not copied, so removals in the delete handler change the caller's list,
     * and getItemCount follows them.
     */
    private List<FavListModel> businessList;


    /**
     * Looks each view up once per inflated fav_list_card, so binding only sets values.
     * fav_business is the clickable row container, and fav_image and fav_minus take turns being
     * visible.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView fav_busname, fav_add, fav_distance, fav_deals,fav_rating,fav_ratingcnt;
        ImageView fav_image, fav_minus,arrow_location;
        LinearLayout fav_business,deal_details;
        RatingBar fav_ratingBar;

        public MyViewHolder(View view) {
            super(view);
            fav_busname = (TextView) view.findViewById(R.id.fav_busname);
            fav_rating = (TextView) view.findViewById(R.id.fav_rating);
            fav_ratingcnt = (TextView) view.findViewById(R.id.fav_ratingcnt);
            fav_add = (TextView) view.findViewById(R.id.fav_add);
            fav_image = (ImageView) view.findViewById(R.id.fav_image);
            fav_minus = (ImageView) view.findViewById(R.id.fav_minus);
            fav_distance = (TextView) view.findViewById(R.id.fav_distance);
            fav_deals = (TextView) view.findViewById(R.id.fav_deals);
            fav_ratingBar = view.findViewById(R.id.fav_ratingBar);
            fav_business = (LinearLayout) view.findViewById(R.id.fav_business);
            deal_details = (LinearLayout) view.findViewById(R.id.deal_details);
            arrow_location = (ImageView) view.findViewById(R.id.arrow_location);
        }

    }


    public FavAdapter(List<FavListModel> businessList, Context lcontext) {

        this.lcontext = lcontext;
        this.businessList = businessList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fav_list_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // position is the adapter index at bind time, and the listeners below capture it, which is
        // why a removal rebinds the rows after it.
        final FavListModel business = businessList.get(position);
        holder.fav_busname.setText(business.getBusname());
        holder.fav_distance.setText(business.getDistance() + " km");
        holder.fav_add.setText(business.getAddress() + " " + business.getCity() + " " + business.getProv());
        // Only the exact string "1" takes the singular, so "1" shows "1 DEAL" while "0" or "3"
        // show "0 DEALS" and "3 DEALS".
        if(business.getOffers().equals("1"))
        {
            holder.fav_deals.setText(business.getOffers() + " DEAL");
        }
        else
        {
            holder.fav_deals.setText(business.getOffers() + " DEALS");
        }
        holder.fav_rating.setText(business.getRating());
        holder.fav_ratingcnt.setText("("+business.getRedeemedsCnt()+")");
        // A reused row may have been removed or long-pressed for another business.
        holder.fav_business.setVisibility(View.VISIBLE);
        holder.fav_minus.setVisibility(View.GONE);
        holder.fav_image.setVisibility(View.VISIBLE);
        // Glide shows the placeholder drawable until the logo at this URL has loaded.
        Glide.with(lcontext).load(business.getLogo()).placeholder(R.drawable.placeholder).into(holder.fav_image);
        // The rating string must parse as a float; for example, "4.5" fills four and a half stars
        // and is also shown as text above.
        holder.fav_ratingBar.setRating(Float.parseFloat(business.getRating()));

        // Opens the map screen with the business coordinates under the extras lat and lon.
        holder.arrow_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)lcontext).startActivity(new Intent(lcontext, BusinessLocation.class).putExtra("lat",business.getLatitude()).putExtra("lon",business.getLongitude()));
            }
        });

        holder.fav_business.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping a row that a long press left in delete mode puts the logo back before
                // leaving; the logo is one of the shared elements below.
                holder.fav_minus.setVisibility(View.GONE);
                holder.fav_image.setVisibility(View.VISIBLE);
                System.out.println(business);

                Intent i = new Intent(lcontext, DealList.class);
                // The whole model goes in as an extra, so FavListModel must be Serializable or
                // Parcelable. Location and device ID come from static fields on Featured, not from
                // this row.
                i.putExtra("businessDataFav", business);
                i.putExtra("latitude", Featured.latitude);
                i.putExtra("longitude", Featured.langitude);
                i.putExtra("deviceID", Featured.deviceID);
                i.putExtra("position", String.valueOf(position));
                // For the logo and details block to animate across, the target screen has to use
                // the same transition names, "profile" and "dealDetails".
                Pair<View, String> p1 = Pair.create((View)holder.fav_image, "profile");
                Pair<View, String> p2 = Pair.create((View)holder.deal_details, "dealDetails");
                // Shared-element transition for the logo and the details block
                ActivityOptionsCompat options = ActivityOptionsCompat.
                        makeSceneTransitionAnimation((Activity) lcontext, p1, p2);
                // Start the Intent
                ((Activity)lcontext).startActivityForResult(i, 1, options.toBundle());
            }
        });

        // A long press puts this row in delete mode. Returning true consumes the press, so the
        // click listener does not also fire.
        holder.fav_business.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                holder.fav_minus.setVisibility(View.VISIBLE);
                holder.fav_image.setVisibility(View.GONE);


                return true;
            }
        });


        // Posts the business and location IDs, the device ID and actionMode deleteFav with a 70000
        // ms (70 second) timeout. The loading indicator stays up until one of the two callbacks
        // dismisses it.
        holder.fav_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CommonFunc.showLoading(lcontext);
                RequestParams requestParams = new RequestParams();
                requestParams.add("BusinessID", business.getBusid());
                requestParams.add("locationID", business.getLocid());
                requestParams.add("sUUID", CommonFunc.getDeviceID(lcontext));
                requestParams.add("actionMode", "deleteFav");
                AsyncHttpClient client = new AsyncHttpClient();
                client.setTimeout(70000);
                client.post(ApiUrl.stagingUrl + ApiUrl.fav, requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String s = new String(responseBody);
                            // Updates local favourite state using the location ID parsed as an
                            // int. A non-numeric ID throws into the catch below, which leaves the
                            // row in place.
                            CommonFunc.delFav(Integer.parseInt(business.getLocid()),lcontext);
                            CommonFunc.dismissLoading(lcontext);
                            // The row is hidden and its business removed from the list; the rows
                            // after it are bound again with their new positions.
                            holder.fav_business.setVisibility(View.GONE);
                            // The business is looked up again rather than taken from the captured
                            // position, because earlier removals may have shifted it. If it is
                            // already gone, indexOf gives -1 and remove throws into the catch.
                            int removed = businessList.indexOf(business);
                            businessList.remove(removed);
                            notifyItemRemoved(removed);
                            // Example: removing index 2 from five items leaves four, so rows 2 and
                            // 3 are rebound and their listeners capture the corrected positions.
                            notifyItemRangeChanged(removed, businessList.size() - removed);

                        } catch (Exception e) {
                            CommonFunc.dismissLoading(lcontext);
                            System.out.println("e" + e);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // A failed request only dismisses the loading indicator and logs, so the
                        // row stays in delete mode.
                        CommonFunc.dismissLoading(lcontext);
                        System.out.println(error);
                    }
                });

            }

        });
    }

    @Override
    public int getItemCount() {
        return businessList.size();
    }

}
