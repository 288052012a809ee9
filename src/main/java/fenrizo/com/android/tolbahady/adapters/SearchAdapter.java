/*
 * Binds a list of SearchModel businesses to search_list_card rows in a RecyclerView.
 * onCreateViewHolder inflates a card, and MyViewHolder looks up its child views once.
 * onBindViewHolder fills those views from the business at the position and attaches two click
 * handlers: the location arrow opens BusinessLocation with the coordinates, and the details area
 * opens DealList for a result with a shared-element transition. The list and the Context are held
 * by reference and used by those handlers.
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

import fenrizo.com.android.tolbahady.R;
import fenrizo.com.android.tolbahady.activity.BusinessLocation;
import fenrizo.com.android.tolbahady.activity.DealList;
import fenrizo.com.android.tolbahady.model.SearchModel;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.MyViewHolder> {

    /**
     * Used for Glide loads and for starting activities. The click handlers cast it to Activity, so
     * any other kind of Context fails with ClassCastException on click.
     */
    Context lcontext;
    /**
     * Held by reference, so changes to the caller's list show once the adapter is notified.
     * getItemCount returns its size.
     */
    private List<SearchModel> businessList;


    public SearchAdapter(List<SearchModel> businessList, Context context) {
        this.lcontext = context;
        this.businessList = businessList;
    }

    /**
     * Caches the card's child views so that binding does not repeat findViewById for each row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView search_busname, search_distance, search_add, search_deals, search_rating, search_ratingcnt;
        ImageView search_image;
        RatingBar search_ratingBar;
        LinearLayout search_details;
        ImageView arrow_location;

        public MyViewHolder(View view) {
            super(view);
            search_busname = (TextView) view.findViewById(R.id.search_busname);
            search_distance = (TextView) view.findViewById(R.id.search_distance);
            search_add = (TextView) view.findViewById(R.id.search_add);
            search_deals = (TextView) view.findViewById(R.id.search_deals);
            search_image = (ImageView) view.findViewById(R.id.search_image);
            search_rating = (TextView) view.findViewById(R.id.search_rating);
            search_ratingcnt = (TextView) view.findViewById(R.id.search_ratingcnt);
            search_ratingBar = (RatingBar) view.findViewById(R.id.search_ratingBar);
            search_details = (LinearLayout) view.findViewById(R.id.search_details);
            arrow_location = (ImageView) view.findViewById(R.id.arrow_location);


        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is passed so
        // the card's layout params are resolved.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_list_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final SearchModel business = businessList.get(position);
        holder.search_busname.setText(business.getBusname());

        holder.search_distance.setText(business.getDistance() + " km");
        holder.search_add.setText(business.getAddress() + " " + business.getCity() + " " + business.getProv());
        // Only the exact string "1" gives the singular label: "1" shows "1 DEAL", while "0" or "3"
        // show "0 DEALS" and "3 DEALS".
        if (business.getOffers().equals("1")) {
            holder.search_deals.setText(business.getOffers() + " DEAL");
        } else {
            holder.search_deals.setText(business.getOffers() + " DEALS");
        }
        holder.search_rating.setText(business.getRating());

        // Compares against the four-letter text "null", not a null reference, and shows "(0)" for
        // it.
        if (business.getRedeemedsCnt().equals("null")) {
            holder.search_ratingcnt.setText("(0)");
        } else {
            holder.search_ratingcnt.setText("(" + business.getRedeemedsCnt() + ")");
        }




        // Listeners are set on every bind, so a recycled holder opens the business that is now
        // bound to it.
        holder.arrow_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) lcontext).startActivity(new Intent(lcontext,BusinessLocation.class).
                        putExtra("lat",business.getLatitude())
                        .putExtra("lon",business.getLongitude()));
            }
        });


        Glide.with(lcontext).load(business.getLogo())
                .placeholder(R.drawable.placeholder).into(holder.search_image);
        // getRating must hold a numeric string, or Float.parseFloat throws NumberFormatException.
        holder.search_ratingBar.setRating(Float.parseFloat(business.getRating()));
        holder.search_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent details = new Intent(lcontext, DealList.class);
                // Passing the model object as an extra requires SearchModel to be Serializable or
                // Parcelable.
                details.putExtra("businessDataSearch", business);
                details.putExtra("position", String.valueOf(position));

                // The names "profile" and "dealDetails" pair these views with shared elements in
                // the started activity for the scene transition.
                Pair<View, String> p1 = Pair.create((View) holder.search_image, "profile");
                Pair<View, String> p2 = Pair.create((View) holder.search_details, "dealDetails");

                ActivityOptionsCompat oc2 = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) lcontext, p1, p2);

                ((Activity) lcontext).startActivityForResult(details, 1,oc2.toBundle());


            }
        });
    }


    @Override
    public int getItemCount() {
        return businessList.size();
    }
}
