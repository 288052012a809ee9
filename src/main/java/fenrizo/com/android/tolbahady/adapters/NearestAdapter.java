/*
 * Fills a RecyclerView with a mixed list of business entries. A null entry is an ad slot, an entry
 * with an empty business id is a loading row, and any other entry is a business card.
 * getItemViewType picks the kind for each position, onCreateViewHolder inflates the matching
 * layout and holder, and onBindViewHolder fills it in. Ads are read from static lists on Nearest
 * through a rotating index that lasts across binds. Tapping a card opens DealList with a
 * shared-element transition, the arrow opens BusinessLocation, and an ad opens its web link.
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
import fenrizo.com.android.tolbahady.Fragment.Nearest;
import fenrizo.com.android.tolbahady.R;
import fenrizo.com.android.tolbahady.activity.BusinessLocation;
import fenrizo.com.android.tolbahady.activity.DealList;
import fenrizo.com.android.tolbahady.model.AdsModel;
import fenrizo.com.android.tolbahady.model.FeaturedList;

import java.util.List;

public class NearestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the list object the caller passed in, so the caller's later changes to it show up
     * here once the adapter is notified.
     */
    private List<FeaturedList> businessList;
    /**
     * The three view type numbers must stay distinct, because holder creation and binding both
     * branch on them.
     */
    static final int CONTENT_TYPE_NEAR = 2;
    static final int AD_TYPE_NEAR = 1;
    private final int VIEW_TYPE_LOADING = 3;
    /**
     * Click handlers cast this to Activity and start scene transitions from it, so it must be an
     * Activity.
     */
    Context lcontext;
    /**
     * Index into Nearest.adsListNear of the next ad to show. It moves on with every ad bind, not
     * with the position, so three ads appear in bind order as 0, 1, 2, 0, 1, and so on.
     */
    int adcount = 0;

    public NearestAdapter(List<FeaturedList> businessList, Context context) {
        this.lcontext = context;
        this.businessList = businessList;
    }


    /**
     * Looks up every card view once when the holder is created, so a rebind only sets values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView nearbusinessName, nearbusinessDistance, nearbusinessAddress, nearbusinessDeals, nearbusinessRating,
                nearbusinessRatingCount;
        ImageView nearbusinessImage, arrow_location;
        RatingBar nearratingBar;
        LinearLayout deal_details;

 CardView near_card_one;
        public MyViewHolder(View view) {
            super(view);
            nearbusinessName = view.findViewById(R.id.nearbusinessName);
            nearbusinessDistance = view.findViewById(R.id.nearbusinessDistance);
            nearbusinessAddress = view.findViewById(R.id.nearbusinessAddress);
            nearbusinessDeals = view.findViewById(R.id.nearbusinessDeals);
            nearbusinessImage = view.findViewById(R.id.nearbusinessImage);
            nearbusinessRating = view.findViewById(R.id.nearbusinessRating);
            nearbusinessRatingCount = view.findViewById(R.id.nearbusinessRatingCount);
            nearratingBar = view.findViewById(R.id.nearratingBar);
            arrow_location = view.findViewById(R.id.arrow_location);
            deal_details = view.findViewById(R.id.deal_details);
            near_card_one = view.findViewById(R.id.near_card_one);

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
     * Ads get ad_list_card, loading rows get item_loading, and business entries (and any other
     * type number) get businessnear_list_card. attachToRoot is false because RecyclerView attaches
     * the view itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType==AD_TYPE_NEAR) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ad_list_card, parent, false);
            return new AdViewHolder(view);
        } else if(viewType==CONTENT_TYPE_NEAR) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.businessnear_list_card, parent, false);
            return new MyViewHolder(view);

        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.businessnear_list_card, parent, false);

            return new MyViewHolder(view);
        }


    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Works out the type again from the list, so each cast below matches the holder that
        // onCreateViewHolder built for this type.
        switch (getItemViewType(position)) {
            case CONTENT_TYPE_NEAR:
                final MyViewHolder holderN = (MyViewHolder) holder;
                final FeaturedList business = businessList.get(position);
                holderN.nearbusinessName.setText(business.getBusname());

                // The distance string is shown as given with a unit added, so "2.5" becomes "2.5
                // km".
                holderN.nearbusinessDistance.setText(business.getDistance() + " km");
                holderN.nearbusinessAddress.setText(business.getAddress()+" "+business.getCity()+" "+business.getProv());

                // Only the exact string "1" gets the singular "1 DEAL". Anything else, including
                // "0", reads as DEALS, for example "3 DEALS".
                if(business.getOffers().equals("1")) {
                    holderN.nearbusinessDeals.setText(business.getOffers() + " DEAL");
                } else {
                    holderN.nearbusinessDeals.setText(business.getOffers() + " DEALS");
                }

                holderN.nearbusinessRating.setText(business.getRating());
                holderN.nearbusinessRatingCount.setText("(" + business.getRedeemedsCnt() + ")");
                Glide.with(lcontext).load(business.getLogo()).placeholder(R.drawable.placeholder).into(holderN.nearbusinessImage);

                // The rating string must parse as a float. "4.5" fills four and a half stars,
                // while an empty or non-numeric value throws NumberFormatException and stops the
                // bind.
                holderN.nearratingBar.setRating(Float.parseFloat(business.getRating()));
                // Opens the map screen with this business's coordinates under the keys lat and
                // lon.
                holderN.arrow_location.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Activity) lcontext).startActivity(new Intent(lcontext, BusinessLocation.class).putExtra("lat", business.getLatitude())
                                .putExtra("lon", business.getLongitude()));
                    }
                });

                holderN.near_card_one.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println(business);
                        Intent intent = new Intent(lcontext, DealList.class);
                        intent.putExtra("businessData", business);
                        // The coordinates and device id are read from static fields on Featured
                        // when the card is tapped, not when it was bound.
                        intent.putExtra("latitude", Featured.latitude);
                        intent.putExtra("longitude", Featured.langitude);
                        intent.putExtra("deviceID", Featured.deviceID);
                        // Sends the position captured when this row was bound, as a string.
                        intent.putExtra("position",String.valueOf(position));
                        intent.putExtra("from","nearest");
                        // The transition names "profile" and "dealDetails" must match views in the
                        // DealList screen for the shared-element animation to connect.
                        Pair<View, String> p1 = Pair.create((View)holderN.nearbusinessImage, "profile");
                        Pair<View, String> p2 = Pair.create((View)holderN.deal_details, "dealDetails");
                        // create the shared-element transition animation
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) lcontext, p1, p2);

                        // start the new activity

                        lcontext.startActivity(intent,options.toBundle());
                    }
                });
                break;

            case AD_TYPE_NEAR:

                // An ad slot is filled only when Nearest reports a positive ad count. Otherwise
                // the holder is left as it was last bound.
                if (Nearest.adListCountNear>0){
                    // Wraps the rotation back to the first ad once every ad has been shown.
                    if(adcount==Nearest.adsListNear.size()){
                        adcount = 0;
                    }

                    // After the wrap, this fails only when adcount is above the list size, and
                    // then the ad card is hidden.
                    if(adcount<Nearest.adsListNear.size()) {
                        AdViewHolder holder1=(AdViewHolder)holder;
                        holder1.ad_card_one.setVisibility(View.VISIBLE);
                        final AdsModel ad =Nearest.adsListNear.get(adcount);
                        Glide.with(lcontext).load(ad.getImage()).placeholder(R.drawable.placeholder).into(holder1.adimage);
                        holder1.ad_title.setText(ad.getTitle());
                        holder1.ad_card_one.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openURL(ad.getURL());

                            }
                        });
                        // Advances the shared index so that the next ad slot bound shows the
                        // following ad.
                        adcount++;
                    }else {
                        ((AdViewHolder) holder).ad_card_one.setVisibility(View.GONE);

                    }
                }




                break;


            // Loading rows need no data from the list entry.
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
     * Holder for the item_loading row, which shows a progress bar while more entries are fetched.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }


    /**
     * The null check comes first, because an ad slot has no business id to read. An empty id marks
     * a loading row, and a null id would throw here.
     */
    @Override
    public int getItemViewType(int position) {
        if (businessList.get(position) == null) {
            return AD_TYPE_NEAR ;
        } else if(businessList.get(position)!=null  && businessList.get(position).getBusid().equals("")){
            return VIEW_TYPE_LOADING;
        }else {
            return CONTENT_TYPE_NEAR;
        }
    }
    /**
     * The count includes ad slots and loading rows, since they sit in the same list.
     */
    @Override
    public int getItemCount() {
        return businessList.size();
    }


}
