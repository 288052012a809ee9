/*
 * Binds a list of CateogoryModel businesses into business_list_card rows. Each row shows the name,
 * distance in km, address, a deal count, the rating, a redemption count and the logo. Tapping the
 * arrow opens BusinessLocation with the business coordinates. Tapping the card opens DealList for
 * a result with request code 1, using a shared-element transition. The list is held by reference,
 * so the caller can change it and call notify. Both clicks cast the context to Activity, so the
 * context must be one.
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

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import fenrizo.com.android.tolbahady.Fragment.Featured;
import fenrizo.com.android.tolbahady.R;
import fenrizo.com.android.tolbahady.activity.BusinessLocation;
import fenrizo.com.android.tolbahady.activity.DealList;
import fenrizo.com.android.tolbahady.model.CateogoryModel;

import java.util.List;

public class CateogoryAdapter extends RecyclerView.Adapter<CateogoryAdapter.MyViewHolder> {

    /**
     * Used for Glide loads, and cast to Activity to start screens.
     */
    Context lcontext;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView businessName, businessDistance, businessAddress, businessDeals,businessRatingCount,businessRating;
        public ImageView businessImage;
        RatingBar ratingBar;
        ImageView arrow_location;
        CardView feat_card_one;
        LinearLayout deal_details;
         public MyViewHolder(View view) {
            super(view);
            businessName = (TextView) view.findViewById(R.id.businessName);
            businessDistance = (TextView) view.findViewById(R.id.businessDistance);
            businessAddress = (TextView) view.findViewById(R.id.businessAddress);
            businessDeals = (TextView) view.findViewById(R.id.businessDeals);
            businessImage = (ImageView)view.findViewById(R.id.businessImage);
            businessRating = (TextView) view.findViewById(R.id.businessRating);
            businessRatingCount = (TextView) view.findViewById(R.id.businessRatingCount);
            ratingBar =(RatingBar) view.findViewById(R.id.ratingBar);
            arrow_location = (ImageView)view.findViewById(R.id.arrow_location);
            deal_details =(LinearLayout)view.findViewById(R.id.deal_details);
             feat_card_one=(CardView) view.findViewById(R.id.feat_card_one);
         }
    }


    /**
     * The caller's list itself, not a copy; getItemCount and binding read it directly.
     */
    private List<CateogoryModel> businessList;

    public CateogoryAdapter(List<CateogoryModel> businessList,Context context) {
            this.lcontext=context;
            this.businessList = businessList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.business_list_card, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final CateogoryModel bm = businessList.get(position);
        holder.businessName.setText(bm.getBusname());
        // Distance is shown as stored text with a suffix, e.g. "2.5" becomes "2.5 km".
        holder.businessDistance.setText(bm.getDistance()+" km");
        holder.businessAddress.setText(bm.getAddress()+" "+bm.getCity()+" "+bm.getProv());
         // Only the exact text "1" gives the singular "1 DEAL". Any other value, such as "0" or
         // "3", gets "DEALS".
         if(bm.getOffers().equals("1")){
            holder.businessDeals.setText(bm.getOffers()+" DEAL");
        }
        else{
            holder.businessDeals.setText(bm.getOffers()+" DEALS");
        }
        holder.businessRating.setText(bm.getRating());
        // Both a real null and the literal text "null" show as "(0)".
        if(bm.getRedeemedsCnt()!=null && !bm.getRedeemedsCnt().equals("null")){
            holder.businessRatingCount.setText("("+bm.getRedeemedsCnt()+")");
        }
        else{
            holder.businessRatingCount.setText("(0)");
        }

        Glide.with(lcontext).load(bm.getLogo()).placeholder(R.drawable.placeholder).into(holder.businessImage);
        // The rating text is parsed as a float for the stars. Text that is not a number throws
        // NumberFormatException during binding.
        holder.ratingBar.setRating(Float.parseFloat(bm.getRating()));
        holder.arrow_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) lcontext)
                        .startActivity(new Intent((Activity) lcontext, BusinessLocation.class)
                                .putExtra("lat",bm.getLatitude()).putExtra("lon",bm.getLongitude()));
            }
        });
        holder.feat_card_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println(bm);
                Intent intent = new Intent(lcontext, DealList.class);
                intent.putExtra("businessDataCat", bm);
                // The Featured static values are read when the card is clicked, not when the row
                // is bound.
                intent.putExtra("latitude", Featured.latitude);
                intent.putExtra("longitude", Featured.langitude);
                intent.putExtra("deviceID", Featured.deviceID);
                // The row index is sent as a string so the returned result can target this row. It
                // is the position captured when the row was bound.
                intent.putExtra("position", String.valueOf(position));
                // For the shared-element animation, the receiving screen needs views with the
                // transition names "profile" and "dealDetails".
                Pair<View, String> p1 = Pair.create((View)holder.businessImage,"profile");
                Pair<View, String> p2 = Pair.create((View)holder.deal_details,"dealDetails");

                // DealList starts with request code 1, and its result comes back to the hosting
                // activity's onActivityResult.
                ActivityOptionsCompat options = ActivityOptionsCompat.
                        makeSceneTransitionAnimation((Activity) lcontext, p1, p2);
                ((Activity) lcontext).startActivityForResult(intent, 1, options.toBundle());
            }
        });


    }

    @Override
    public int getItemCount() {
        return businessList.size();
    }
}
