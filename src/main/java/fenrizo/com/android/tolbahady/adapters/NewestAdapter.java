/*
 * Shows the newest businesses in a RecyclerView. A null list entry becomes an ad card, an entry
 * with an empty business id becomes a loading row, and every other entry becomes a business card.
 * getItemViewType sorts positions into those kinds, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills the holder from the entry. Ads come from static lists on
 * Newest, read through an index kept across binds. Tapping a card opens DealList with a
 * shared-element transition, the arrow opens BusinessLocation, and an ad opens its link in a
 * viewer app.
 */
package fenrizo.com.android.tolbahady.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import fenrizo.com.android.tolbahady.Fragment.Featured;
import fenrizo.com.android.tolbahady.Fragment.Newest;
import fenrizo.com.android.tolbahady.R;
import fenrizo.com.android.tolbahady.activity.BusinessLocation;
import fenrizo.com.android.tolbahady.activity.DealList;
import fenrizo.com.android.tolbahady.model.AdsModel;
import fenrizo.com.android.tolbahady.model.FeaturedList;

import java.util.List;

public class NewestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the caller's own list object, not a copy, so entries the caller adds appear once the
     * adapter is notified.
     */
    private List<FeaturedList> businessList;
    /**
     * These type numbers are compared in creation, binding and type lookup, so they must not
     * overlap.
     */
    static final int CONTENT_TYPE_NEW = 2;
    static final int AD_TYPE_NEW = 1;
    private final int VIEW_TYPE_LOADING = 3;
    /**
     * Cast to Activity for starting screens and building transitions, so the caller must pass an
     * Activity.
     */
    Context lcontext;
    /**
     * Position in Newest.adsListNew of the next ad to bind. It counts ad binds, not positions, so
     * with two ads the slots show 0, 1, 0, 1 in the order they are bound.
     */
    int adcount = 0;
    public NewestAdapter(List<FeaturedList> businessList, Context context) {
        this.lcontext = context;
        this.businessList = businessList;
    }

    /**
     * Resolves the views of the businessnew_list_card layout once per holder, so a rebind only
     * sets values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView newbusinessName, newbusinessDistance, newbusinessAddress, newbusinessDeals,  newbusinessRating,
                newbusinessRatingCount;
        ImageView newbusinessImage, arrow_location;
        RatingBar newratingBar;
        CardView new_card_one;
        LinearLayout new_deal_details;
        public MyViewHolder(View view) {
            super(view);
            newbusinessName = view.findViewById(R.id.newbusinessName);
            newbusinessDistance = view.findViewById(R.id.newbusinessDistance);
            newbusinessAddress = view.findViewById(R.id.newbusinessAddress);
            newbusinessDeals = view.findViewById(R.id.newbusinessDeals);
            newbusinessImage = view.findViewById(R.id.newbusinessImage);
            newbusinessRating = view.findViewById(R.id.newbusinessRating);
            newbusinessRatingCount = view.findViewById(R.id.newbusinessRatingCount);
            newratingBar = view.findViewById(R.id.newratingBar);
            arrow_location = view.findViewById(R.id.arrow_location);
            new_card_one =view.findViewById(R.id.new_card_one);
            new_deal_details =view.findViewById(R.id.new_deal_details);
        }
    }
    public class AdViewHolder extends RecyclerView.ViewHolder {
        public TextView ad_title;
        CardView ad_card_one;
        ImageView adimage;
        public AdViewHolder(View view) {
            super(view);
            ad_title = view.findViewById(R.id.ad_title);
            adimage = view.findViewById(R.id.adimage);
            ad_card_one =  view.findViewById(R.id.ad_card_one);
        }
    }

    /**
     * Each type gets its own layout, and any type number not listed falls back to the business
     * card. The views are inflated without attaching, because RecyclerView adds them to the
     * parent.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType==AD_TYPE_NEW) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ad_list_card, parent, false);
            return new AdViewHolder(view);
        } else if(viewType==CONTENT_TYPE_NEW) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.businessnew_list_card, parent, false);

            return new MyViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.businessnew_list_card, parent, false);

            return new MyViewHolder(view);
        }
    }
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The type is looked up again from the list, so the casts in each branch match the holder
        // created for that type.
        switch (getItemViewType(position)) {
            case CONTENT_TYPE_NEW:
                final MyViewHolder holderNew = (MyViewHolder) holder;
                final FeaturedList business = businessList.get(position);
                holderNew.newbusinessName.setText(business.getBusname());

                // Adds the unit to the raw distance string, so "0.8" shows as "0.8 km".
                holderNew.newbusinessDistance.setText(business.getDistance() + " km");
                holderNew.newbusinessAddress.setText(business.getAddress()+" "+business.getCity()+" "+business.getProv());
                // Only the exact string "1" reads as "1 DEAL". Every other value, such as "0" or
                // "4", is shown with DEALS.
                if(business.getOffers().equals("1")) {
                    holderNew.newbusinessDeals.setText(business.getOffers() + " DEAL");
                } else {
                    holderNew.newbusinessDeals.setText(business.getOffers() + " DEALS");
                }
                holderNew.newbusinessRating.setText(business.getRating());
                holderNew.newbusinessRatingCount.setText("(" + business.getRedeemedsCnt() + ")");
                Glide.with(lcontext).load(business.getLogo()).placeholder(R.drawable.placeholder).into(holderNew.newbusinessImage);

                // Float.parseFloat needs a numeric rating string. "3" fills three stars, while
                // null or text that is not a number throws and ends the bind.
                holderNew.newratingBar.setRating(Float.parseFloat(business.getRating()));
                // The location arrow passes this business's latitude and longitude to
                // BusinessLocation as lat and lon.
                holderNew.arrow_location.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Activity) lcontext).startActivity(new Intent(lcontext, BusinessLocation.class).putExtra("lat", business.getLatitude())
                                .putExtra("lon", business.getLongitude()));
                    }
                });
                holderNew.new_card_one.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(lcontext, DealList.class);
                        intent.putExtra("businessData", business);
                        // Reads the current coordinates and device id from Featured's static
                        // fields when the card is tapped.
                        intent.putExtra("latitude", Featured.latitude);
                        intent.putExtra("longitude", Featured.langitude);
                        intent.putExtra("deviceID", Featured.deviceID);
                        // The bind-time position travels as a string, and "from" tells DealList
                        // that the tap came from the newest list.
                        intent.putExtra("position",String.valueOf(position));
                        intent.putExtra("from","newest");
                        // The image and the deal details are shared elements, tied to "profile"
                        // and "dealDetails". The started screen needs views with the same
                        // transition names.
                        Pair<View, String> p1 = Pair.create((View)holderNew.newbusinessImage, "profile");
                        Pair<View, String> p2 = Pair.create((View)holderNew.new_deal_details, "dealDetails");
                        // create the shared-element transition animation
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) lcontext, p1, p2);

                        // start the new activity

                        lcontext.startActivity(intent,options.toBundle());
                    }
                });
                break;

            case AD_TYPE_NEW:
                // Nothing is bound to an ad slot unless Newest reports more than zero ads. The
                // holder then keeps its previous content.
                if (Newest.adListCountNew>0){
                // Resets the rotation after the last ad, so the next slot shows the first ad
                // again.
                if(adcount==Newest.adsListNew.size()){
                    adcount = 0;
                }
                // After that reset, this check fails only when the index is above the list size,
                // and then the ad card is hidden.
                if(adcount<Newest.adsListNew.size()) {
                    AdViewHolder holder1=(AdViewHolder)holder;
                    holder1.ad_card_one.setVisibility(View.VISIBLE);
                    final AdsModel ad = Newest.adsListNew.get(adcount);
                    Glide.with(lcontext).load(ad.getImage()).placeholder(R.drawable.placeholder).into(holder1.adimage);
                    holder1.ad_title.setText(ad.getTitle());
                    holder1.ad_card_one.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openURL(ad.getURL());

                        }
                    });
                    // Moves the shared index forward for the next ad slot that gets bound.
                    adcount++;
                }else {
                    ((AdViewHolder) holder).ad_card_one.setVisibility(View.GONE);

                }
                }
                break;
            case VIEW_TYPE_LOADING:
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
                showLoadingView(loadingViewHolder, position);
                break;
        }
    }
    private void showLoadingView(LoadingViewHolder holder, int position) {

    }
    private void openURL(String url) {
        Intent viewIntent =
                new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url.startsWith("http://") || url.startsWith("https://") ? url : "http://" + url));
        lcontext.startActivity(viewIntent);
    }
    /**
     * Holder for a loading row. Its progress bar is looked up but not changed while binding.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * Nulls are checked first, since an ad slot has no business id. An empty id means a loading
     * row, and a null id would throw.
     */
    @Override
    public int getItemViewType(int position) {
        if (businessList.get(position) == null) {
            return AD_TYPE_NEW ;
        } else if(businessList.get(position)!=null  && businessList.get(position).getBusid().equals("")){
            return VIEW_TYPE_LOADING;
        }else {
            return CONTENT_TYPE_NEW;
        }

    }

    /**
     * Ad slots and loading rows count as items, because they live in the same list.
     */
    @Override
    public int getItemCount() {
        return businessList.size();
    }
}
