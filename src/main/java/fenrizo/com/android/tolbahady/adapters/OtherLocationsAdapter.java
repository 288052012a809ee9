/*
 * Lists the other branches of a business as cards in a RecyclerView, one per OtherLocationsModel,
 * all using the single location_item layout. Each bind fills in the name, distance, address,
 * rating and redemption count. A tap opens DealList for that branch and waits for a result, which
 * returns to the hosting Activity under request code 1.
 */
package fenrizo.com.android.tolbahady.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import fenrizo.com.android.tolbahady.R;
import fenrizo.com.android.tolbahady.activity.DealList;
import fenrizo.com.android.tolbahady.model.OtherLocationsModel;

import java.util.List;

public class OtherLocationsAdapter extends RecyclerView.Adapter<OtherLocationsAdapter.MyViewHolder>  {
    /**
     * Holds the caller's list itself, so the caller's changes take effect once the adapter is
     * notified.
     */
    private List<OtherLocationsModel> businessList;
    /**
     * The card click casts this to Activity to start DealList for a result, so it must be an
     * Activity.
     */
    Context lcontext;
    public OtherLocationsAdapter(List<OtherLocationsModel> businessList,Context lcontext) {
        this.lcontext=lcontext;
        this.businessList = businessList;
    }

    /**
     * Finds the card's views once per holder, so binding only sets their values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView newbusinessRatingCount;
        public TextView location_business, location_business_rate, location_business_ratecount,
                location_business_add,location_business_distance;
        RatingBar location_ratingbar;
        LinearLayout deal_details;
        CardView other_loc_card;

        public MyViewHolder(View view) {
            super(view);
            location_business = view.findViewById(R.id.location_business);
            location_business_rate = view.findViewById(R.id.location_business_rate);
            location_business_ratecount = view.findViewById(R.id.location_business_ratecount);
            location_business_add = view.findViewById(R.id.location_business_add);
            location_business_distance = view.findViewById(R.id.location_business_distance);
            location_ratingbar = view.findViewById(R.id.location_ratingbar);
            other_loc_card = view.findViewById(R.id.other_loc_card);
            deal_details = view.findViewById(R.id.deal_details);
        }
    }


    /**
     * There is only one view type, so every row inflates location_item without attaching it,
     * leaving RecyclerView to add it.
     */
    @Override
    public OtherLocationsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.location_item, parent, false);

        return new OtherLocationsAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final OtherLocationsAdapter.MyViewHolder holder, final int position) {
        final OtherLocationsModel business = businessList.get(position);
        holder.location_business.setText(business.getBusname());
        holder.location_business_distance.setText(business.getDistance() + " km");
        // The address joins street and city with a space. Unlike the business cards, it leaves out
        // the province.
        holder.location_business_add.setText(business.getAddress() + " " + business.getCity());
        holder.location_business_rate.setText(business.getRating());
        holder.location_business_ratecount.setText("(" + business.getRedeemedsCnt() + ")");
        // The rating must parse as a float. "4" fills four stars, while a non-numeric or null
        // value throws during the bind.
        holder.location_ratingbar.setRating(Float.parseFloat(business.getRating()));
        holder.other_loc_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println(business);
                Intent intent = new Intent(lcontext, DealList.class);
                // The branch travels under "businessDataOtherLoc", and "from" is set to
                // "otherLocations", so DealList can tell this source from the list screens.
                intent.putExtra("businessDataOtherLoc", business);
                intent.putExtra("position",String.valueOf(position));
                intent.putExtra("from","otherLocations");
                ((Activity)lcontext).startActivityForResult(intent,1);


            }
        });
    }

    /**
     * One row for each model in the list, with no extra placeholder rows.
     */
    @Override
    public int getItemCount() {
        return businessList.size();
    }
}
