/*
 * Shows a mixed feed of featured businesses, ad slots and a loading footer in one RecyclerView.
 * getItemViewType classifies each entry of businessList, onCreateViewHolder inflates the matching
 * card, and onBindViewHolder fills it. Business cards get text, a logo, a rating and two click
 * handlers, while ad slots take ads in turn from HappyHours.adsListTop through the shared adcount
 * cursor. Clicking a business opens DealList with the business plus Featured's stored location and
 * device id. Clicking an ad opens its URL with ACTION_VIEW. The Context must be an Activity for
 * the casts in the handlers.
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
import fenrizo.com.android.tolbahady.Fragment.HappyHours;
import fenrizo.com.android.tolbahady.R;
import fenrizo.com.android.tolbahady.activity.BusinessLocation;
import fenrizo.com.android.tolbahady.activity.DealList;
import fenrizo.com.android.tolbahady.model.AdsModel;
import fenrizo.com.android.tolbahady.model.FeaturedList;

import java.util.List;

public class TopDealsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    /**
     * The three type codes are distinct, so getItemViewType and onCreateViewHolder agree on which
     * card each entry needs.
     */
    private final int VIEW_TYPE_LOADING =3;
    static final int AD_TYPE_TOP = 1;
    static final int CONTENT_TYPE_TOP = 2;
    /**
     * Must be an Activity, because the location click casts it and makeSceneTransitionAnimation
     * needs one.
     */
    Context lcontext;
    /**
     * Null entries mark ad slots, so this list holds placeholders as well as businesses. Adapter
     * positions index it directly.
     */
    private List<FeaturedList> businessList;
    // Index of the next ad to show, cycled through HappyHours.adsListTop
    int adcount=0;

    public TopDealsAdapter(List<FeaturedList> businessList, Context context) {
        this.lcontext = context;
        this.businessList = businessList;

    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView topbusinessName, topbusinessDistance, topbusinessAddress, topbusinessDeals, topbusinessRating, topbusinessRatingCount;
        ImageView topbusinessImage;
        RatingBar topratingBar;
        ImageView arrow_location;
        CardView top_card_one;
        LinearLayout top_deal_details;

        public MyViewHolder(View view) {
            super(view);
            topbusinessName = (TextView) view.findViewById(R.id.topbusinessName);
            topbusinessDistance = (TextView) view.findViewById(R.id.topbusinessDistance);
            topbusinessAddress = (TextView) view.findViewById(R.id.topbusinessAddress);
            topbusinessDeals = (TextView) view.findViewById(R.id.topbusinessDeals);
            topbusinessImage = (ImageView) view.findViewById(R.id.topbusinessImage);
            topbusinessRating = (TextView) view.findViewById(R.id.topbusinessRating);
            topbusinessRatingCount = (TextView) view.findViewById(R.id.topbusinessRatingCount);
            topratingBar = (RatingBar) view.findViewById(R.id.topratingBar);
            arrow_location = (ImageView) view.findViewById(R.id.arrow_location);
            top_card_one = (CardView) view.findViewById(R.id.top_card_one);
            top_deal_details = (LinearLayout) view.findViewById(R.id.top_deal_details);


        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {
        public TextView  ad_title;
        ImageView  adimage;
        CardView ad_card_one;

        public AdViewHolder(View view) {

            super(view);
            ad_title = (TextView) view.findViewById(R.id.ad_title);
            adimage = (ImageView) view.findViewById(R.id.adimage);
            ad_card_one = (CardView) view.findViewById(R.id.ad_card_one);



        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Picks the layout from the code returned by getItemViewType. Any code other than the
        // three defined falls through to a business card.
        if (viewType == AD_TYPE_TOP)
        {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ad_list_card, parent, false);
            return new AdViewHolder(itemView);
        }
        else if(viewType==CONTENT_TYPE_TOP)
        {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.businesstop_list_card, parent, false);

            return new MyViewHolder(itemView);
        }
        else if (viewType == VIEW_TYPE_LOADING)
        {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_loading, parent, false);

            return new LoadingViewHolder(itemView);
        }

        else
        {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.businesstop_list_card, parent, false);

            return new MyViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        switch (getItemViewType(position)) {

            case AD_TYPE_TOP:

                // When adListCountTop is zero, the ad holder is bound with nothing and the card
                // stays as inflated or as last bound.
                if(HappyHours.adListCountTop>0) {
                    // adcount is shared by every ad slot and advances once per bind, so ads rotate
                    // in bind order rather than by position. With three ads, slots bound in
                    // sequence show ads 0, 1 and 2, and the fourth wraps back to 0. Scrolling back
                    // rebinds a slot and advances the cursor further.
                    if(adcount==HappyHours.adsListTop.size())
                    { adcount=0;}

                    // After the wrap, this test fails only when adsListTop is empty, and then the
                    // card is hidden.
                    if(adcount<HappyHours.adsListTop.size())
                    {
                        final AdViewHolder adViewHolder=(AdViewHolder) holder;

                        final AdsModel ad = HappyHours.adsListTop.get(adcount);
                        // The holder may have been hidden when it was bound with no ad to show.
                        adViewHolder.ad_card_one.setVisibility(View.VISIBLE);
                        Glide.with(lcontext).load(ad.getImage()).placeholder(R.drawable.placeholder).into(adViewHolder.adimage);
                        adViewHolder.ad_title.setText(ad.getTitle());
                        adViewHolder.ad_card_one.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The URL is read on click from the ad captured at bind time.
                                openURL(ad.getURL());

                            }
                        });
                        adcount++;

                    }
                    else
                    {
                      ((AdViewHolder)holder).ad_card_one.setVisibility(View.GONE);
                    }
                }
                break;

            case CONTENT_TYPE_TOP:
                final MyViewHolder myViewHolder = (MyViewHolder) holder;
                // Content entries use the same adapter position as the ad slots around them, so
                // businessList holds every row, ads included.
                final FeaturedList business = businessList.get(position);

                myViewHolder.topbusinessName.setText(business.getBusname());
                myViewHolder.topbusinessDistance.setText(business.getDistance() + " km");
                // Unlike the search card, this address omits the province.
                myViewHolder.topbusinessAddress.setText(business.getAddress() + " " + business.getCity());
                // Only the exact string "1" reads as singular "DEAL"; any other count, such as "0"
                // or "4", gets "DEALS".
                if (business.getOffers().equals("1")) {
                    myViewHolder.topbusinessDeals.setText(business.getOffers() + " DEAL");
                } else {
                    myViewHolder.topbusinessDeals.setText(business.getOffers() + " DEALS");
                }

                myViewHolder.topbusinessRating.setText(business.getRating());
                myViewHolder.topbusinessRatingCount.setText("(" + business.getRedeemedsCnt() + ")");
                Glide.with(lcontext).load(business.getLogo())
                        .placeholder(R.drawable.placeholder).into(myViewHolder.topbusinessImage);
                // getRating must hold a numeric string, or Float.parseFloat throws
                // NumberFormatException.
                myViewHolder.topratingBar.setRating(Float.parseFloat(business.getRating()));

                myViewHolder.arrow_location.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Activity) lcontext).startActivity(new Intent(lcontext,BusinessLocation.class).
                                putExtra("lat",business.getLatitude())
                                .putExtra("lon",business.getLongitude()));
                    }
                });

            myViewHolder.top_card_one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                        Intent intent = new Intent(lcontext, DealList.class);
                        // The business goes in under "businessData" along with Featured's static
                        // latitude, longitude and device id. "from" marks the origin as
                        // "topDeals".
                        intent.putExtra("businessData", business);
                        intent.putExtra("latitude", Featured.latitude);
                        intent.putExtra("longitude", Featured.langitude);
                        intent.putExtra("deviceID", Featured.deviceID);
                        // Position is sent as a String, not an int, so the receiver must read it
                        // with getStringExtra.
                        intent.putExtra("position", String.valueOf(position));
                        intent.putExtra("from", "topDeals");


                    Pair<View, String> p1 = Pair.create((View) myViewHolder.topbusinessImage, "profile");
                    Pair<View, String> p2 = Pair.create((View) myViewHolder.top_deal_details, "dealDetails");

                    ActivityOptionsCompat oc2 = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) lcontext, p1, p2);

                    // Started without a result, unlike the search card, which uses
                    // startActivityForResult.
                    lcontext.startActivity(intent,oc2.toBundle());

                }
            });

                break;
            case VIEW_TYPE_LOADING:
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
                break;

        }

    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }
    private void openURL(String urlString) {

        Intent tolIntent = new Intent(Intent.ACTION_VIEW);
        Uri webpage=Uri.parse(urlString);
        if(!urlString.startsWith("http://") && !urlString.startsWith("https://"))
        {
            webpage=Uri.parse("http://" + urlString);
        }
        tolIntent.setData(webpage);
        // Throws ActivityNotFoundException if no installed app handles the URI.
        lcontext.startActivity(tolIntent);
    }


    // A null entry is an ad slot; an entry with an empty business id is the loading footer
    @Override
    public int getItemViewType(int position) {
        // The null test must come first, because getBusid can only be called on non-null entries.
        if(businessList.get(position)==null)
        {
            return AD_TYPE_TOP;
        } else if ( (businessList.get(position)!=null && businessList.get(position).getBusid().equals(""))) {
            return VIEW_TYPE_LOADING;
        }
        else
        {
            return CONTENT_TYPE_TOP;
        }

    }


    @Override
    public int getItemCount() {
        return businessList.size();
    }

    private void showLoadingView(LoadingViewHolder holder, int position) {}
}
