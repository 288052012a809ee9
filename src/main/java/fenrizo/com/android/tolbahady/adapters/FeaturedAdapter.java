/*
 * Binds a mixed business list to a RecyclerView, where the form of each entry decides its row. A
 * null entry is an ad slot, an entry whose business ID is empty is a loading row, and any other
 * entry is a business card. Business cards open the map or, for a result, the deal list. Ad rows
 * cycle through the static ad list on Featured and open the ad's URL in a browser. Which ad
 * appears depends on how many ad rows have been bound so far, not on row position, and the context
 * must be an Activity for the navigation casts.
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
import fenrizo.com.android.tolbahady.R;
import fenrizo.com.android.tolbahady.activity.BusinessLocation;
import fenrizo.com.android.tolbahady.activity.DealList;
import fenrizo.com.android.tolbahady.model.AdsModel;
import fenrizo.com.android.tolbahady.model.FeaturedList;

import java.util.List;

public class FeaturedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    static final int AD_TYPE = 1;
    static final int CONTENT_TYPE = 2;
    private final int VIEW_TYPE_LOADING = 3;
    Context lcontext;
    /**
     * Index of the next ad to show. It advances on every ad row bound, wraps to 0, and lives as
     * long as the adapter, so all ad rows share it.
     */
    int adcount = 0;
    Featured fragment;
    /**
     * Held by reference; null entries and entries with an empty business ID are the markers that
     * getItemViewType reads.
     */
    private List<FeaturedList> businessList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView businessName, businessDistance, businessAddress, businessDeals,businessRating,businessRatingCount;
        ImageView businessImage,arrow_location;
        RatingBar ratingBar;
        LinearLayout deal_details;
        CardView feat_card_one;

        public MyViewHolder(View view) {
            super(view);
            businessName = view.findViewById(R.id.businessName);
            businessDistance = view.findViewById(R.id.businessDistance);
            businessAddress = view.findViewById(R.id.businessAddress);
            businessDeals = view.findViewById(R.id.businessDeals);
            businessImage = view.findViewById(R.id.businessImage);
            businessRating = view.findViewById(R.id.businessRating);
            businessRatingCount = view.findViewById(R.id.businessRatingCount);
            ratingBar = view.findViewById(R.id.ratingBar);
            arrow_location = view.findViewById(R.id.arrow_location);
            deal_details = view.findViewById(R.id.deal_details);
            feat_card_one = view.findViewById(R.id.feat_card_one);

        }

    }

    private void showLoadingView(LoadingViewHolder viewHolder, int position) {
    }

    /**
     * Holder for the item_loading row, which carries only a progress bar.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }

    /**
     * Holder for an ad row. ad_card_one is both the click target and the part hidden when no ad
     * can be shown.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        public TextView ad_title;
        ImageView adimage;
        CardView ad_card_one;


        public AdViewHolder(View view) {
            super(view);
            ad_title = view.findViewById(R.id.ad_title);
            adimage = view.findViewById(R.id.adimage);
            ad_card_one = view.findViewById(R.id.ad_card_one);

        }
    }


    public FeaturedAdapter(List<FeaturedList> businessList, Context lcontext, Featured fragment) {
        this.fragment = fragment;
        this.lcontext = lcontext;
        this.businessList = businessList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Maps the type from getItemViewType to a layout, and any unrecognised type falls back to
        // the business card.
        if (viewType == AD_TYPE) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ad_list_card, parent, false);

            return new AdViewHolder(itemView);
        } else if (viewType == CONTENT_TYPE) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.business_list_card, parent, false);
            return new MyViewHolder(itemView);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_loading, parent, false);

            return new LoadingViewHolder(itemView);
        }
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.business_list_card, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The type is read again from the entry, the same way onCreateViewHolder chose the holder,
        // so the cast in each case below matches.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case CONTENT_TYPE:
                final MyViewHolder menuItemHolder = (MyViewHolder) holder;

                final FeaturedList business = businessList.get(position);

                menuItemHolder.businessName.setText(business.getBusname());
                menuItemHolder.businessDistance.setText(business.getDistance() + " km");
                menuItemHolder.businessAddress.setText(business.getAddress() + " " + business.getCity() + " " + business.getProv());
                // Only the exact string "1" takes the singular: "1 DEAL", but "2 DEALS".
                if (business.getOffers().equals("1")) {
                    menuItemHolder.businessDeals.setText(business.getOffers() + " DEAL");
                } else {
                    menuItemHolder.businessDeals.setText(business.getOffers() + " DEALS");
                }

                menuItemHolder.businessRating.setText(business.getRating());
                menuItemHolder.businessRatingCount.setText("(" + business.getRedeemedsCnt() + ")");
                Glide.with(lcontext).load(business.getLogo()).placeholder(R.drawable.placeholder).into(menuItemHolder.businessImage);
                // The rating string must parse as a float; for example, "3.5" fills three and a
                // half stars.
                menuItemHolder.ratingBar.setRating(Float.parseFloat(business.getRating()));

                menuItemHolder.arrow_location.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Activity) lcontext).startActivity(new Intent(lcontext, BusinessLocation.class).putExtra("lat", business.getLatitude()).putExtra("lon", business.getLongitude()));

                    }
                });


                // The whole card opens DealList for a result with request code 1. The model goes
                // under the businessData key, and an extra "from" set to "featured" is added.
                menuItemHolder.feat_card_one.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        System.out.println(business);

                        Intent i = new Intent(lcontext, DealList.class);
                        i.putExtra("businessData", business);
                        i.putExtra("latitude", Featured.latitude);
                        i.putExtra("longitude", Featured.langitude);
                        i.putExtra("deviceID", Featured.deviceID);
                        i.putExtra("position", String.valueOf(position));
                        i.putExtra("from", "featured");

                        Pair<View, String> p1 = Pair.create((View)menuItemHolder.businessImage, "profile");
                        Pair<View, String> p2 = Pair.create((View)menuItemHolder.deal_details, "dealDetails");
                        // Shared-element transition for the logo and the details block
                        ActivityOptionsCompat options = ActivityOptionsCompat.
                                makeSceneTransitionAnimation((Activity)lcontext, p1, p2);

                        // Start the Intent
                        ((Activity) lcontext).startActivityForResult(i, 1,options.toBundle());
                    }
                });
                break;

            case VIEW_TYPE_LOADING:
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
                showLoadingView(loadingViewHolder, position);
                break;

            case AD_TYPE:
                // Ads are filled in only when Featured reports a positive ad count; otherwise the
                // ad row keeps whatever it showed when last bound.
                if (Featured.adListCountF > 0) {
                    // Wrap-around: with three ads, ad rows bound one after another show ads 0, 1,
                    // 2, 0, 1 and so on. Binding order follows scrolling, so a row scrolled back
                    // into view can show a different ad than before.
                    if (adcount == Featured.adsList.size()) {
                        adcount = 0;
                    }
                    if (adcount < Featured.adsList.size()) {
                        AdViewHolder adViewHolder = (AdViewHolder) holder;
                        adViewHolder.ad_card_one.setVisibility(View.VISIBLE);
                        final AdsModel ad = Featured.adsList.get(adcount);
                        Glide.with(lcontext).load(ad.getImage()).placeholder(R.drawable.placeholder).into(adViewHolder.adimage);
                        adViewHolder.ad_title.setText(ad.getTitle());
                        adViewHolder.ad_card_one.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openURL(ad.getURL());
                            }
                        });

                        adcount++;
                    } else {
                        AdViewHolder adViewHolder = (AdViewHolder) holder;

                        adViewHolder.ad_card_one.setVisibility(View.GONE);

                    }
                }
            default:
                break;
        }


    }

    private void openURL(String url) {
        Intent myAppIntent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);

        if(!url.startsWith("http://") && !url.startsWith("https://"))
            uri = Uri.parse("http://" + url);

        myAppIntent.setData(uri);
        lcontext.startActivity(myAppIntent);
    }

    @Override
    public int getItemViewType(final int position) {

        // The null check has to come first, so getBusid is never called on a null ad entry.
        if (businessList.get(position) == null) {
            return AD_TYPE;
        } else if (businessList.get(position) != null && businessList.get(position).getBusid().equals("")) {
            return VIEW_TYPE_LOADING;
        } else {
            return CONTENT_TYPE;
        }

    }

    @Override
    public int getItemCount() {
        return businessList.size();
    }

}
