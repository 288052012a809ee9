/*
 * Shows the device's current deal and moves it through its lifecycle: a stolen deal counts down to
 * its one-day expiry and offers a redeem button, and a redeemed coupon shows its code with a
 * two-minute countdown. The state lives in CommonFunc, where two stored flags pick the branch in
 * onCreateView, next to the stored business, deal, coupon code, steal time, redeem time, device
 * coordinates and saved ratings. A stolen deal's remaining time comes from the server clock
 * through stealDealed, which calls startCountDown and setView; redeeming goes through a distance
 * check, redeemPopup and redeemIT, which saves the redeem time and starts startReddemCountDown.
 * When either countdown ends it clears both flags and leaves this screen, while starClick's rating
 * dialog posts a rating and saves it as an "id@rating" string that checkRating reads back. Both
 * countdowns share one Handler and the millisec field for their tenths digits, and onDestroyView
 * stops them.
 */
package fenrizo.com.android.tolbahady.Fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.loopeer.shadow.ShadowView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import fenrizo.com.android.tolbahady.R;
import fenrizo.com.android.tolbahady.activity.CommonFunc;
import fenrizo.com.android.tolbahady.activity.GPSTracker;
import fenrizo.com.android.tolbahady.api.ApiUrl;
import fenrizo.com.android.tolbahady.model.BusinessObject;
import fenrizo.com.android.tolbahady.model.DealListModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the views bound in onCreateView, plus the loaded business and deal and the countdown state
 * that the click handlers and network callbacks read later.
 */
public class ActiveDeals extends Fragment {
    RelativeLayout coupon_bg;
    LinearLayout redeem_bg;
    ImageView deal_banner;
    TextView deal_bus_name, deal_bus_rating, deal_bus_ratingcnt, deal_bus_add, deal_restriction, deal_name, deal_desc, share_deal,rate_deal;
    LinearLayout active_deal_black,open_rate,stars;
    RelativeLayout active_deal_gif,steal_deal_bg;
    ImageView featured_deals, new_deals, top_deals, near_deals,rating_star;
    TextView hours, minutes, seconds, millis;
    TextView code_redeem, minutes_code, seconds_code, millis_code;
    /**
     * Set only in onCreateView, and only when CommonFunc has a stored business; otherwise it stays
     * null. The redeem, rating, error-report and steal-timer requests all read its ids,
     * coordinates or counts.
     */
    BusinessObject busineeD;
    /**
     * Loaded together with busineeD; its id is the key for the saved ratings and is sent as CID
     * when redeeming.
     */
    DealListModel dealD;
    /**
     * cdt is the one-day steal countdown from startCountDown and cdtCode is the two-minute redeem
     * countdown from startReddemCountDown; each stays null until its method runs, which is why the
     * cancel calls check for null.
     */
    CountDownTimer cdt, cdtCode;
    // Runs the tenths digits of both countdowns, so that they stop with this view.
    Handler handler = new Handler();
    /**
     * Exactly one of these two containers is made visible by each branch of onCreateView and by
     * setView: the deal panels or the empty state.
     */
    ScrollView active_deals, no_active_deals;
    /**
     * millisec is the 0 to 9 tenths digit shared by both countdown runnables; ratingCount keeps
     * the last submitted rating; rcount is the star picked in the rating dialog, where 0 means
     * none, and it is reset after a successful submit and after the steal timer reply.
     */
    int millisec = 0,ratingCount=0,rcount=0;
    RatingBar del_bus_ratingBar;
    /**
     * rated is a boxed Boolean, so it is null until a rating succeeds and sets it true.
     * requestedOnce turns true on the first Refresh GPS tap, and from then on a redeem tap goes to
     * errorPopup instead of using the stored coordinates.
     */
    Boolean rated,requestedOnce=false;
    /**
     * These start as the fragment layout's stars, but starClick repoints them to the stars of each
     * rating dialog it opens.
     */
    ImageView first_star,second_star,third_star,four_star,five_star;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_active_deals, container, false);
        {
            // setNestedScrollingEnabled exists on View only from API 21, hence the version guard.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                view.setNestedScrollingEnabled(false);
            }
            active_deals = view.findViewById(R.id.active_deals);
            no_active_deals = view.findViewById(R.id.no_active_deals);
            steal_deal_bg = view.findViewById(R.id.steal_deal_bg);
            redeem_bg = view.findViewById(R.id.redeem_bg);
            coupon_bg = view.findViewById(R.id.coupon_bg);
            active_deal_gif = view.findViewById(R.id.active_deal_gif);
            code_redeem = view.findViewById(R.id.code_redeem);
            deal_banner = view.findViewById(R.id.deal_banner);
            deal_bus_name = view.findViewById(R.id.deal_bus_name);
            deal_bus_rating = view.findViewById(R.id.deal_bus_rating);
            deal_bus_ratingcnt = view.findViewById(R.id.deal_bus_ratingcnt);
            deal_bus_add = view.findViewById(R.id.deal_bus_add);
            deal_restriction = view.findViewById(R.id.deal_restriction);
            deal_name = view.findViewById(R.id.deal_name);
            deal_desc = view.findViewById(R.id.deal_desc);
            del_bus_ratingBar = view.findViewById(R.id.del_bus_ratingBar);
            hours = view.findViewById(R.id.hours);
            minutes = view.findViewById(R.id.minutes);
            seconds = view.findViewById(R.id.seconds);
            millis = view.findViewById(R.id.millis);
            millis_code = view.findViewById(R.id.millis_code);
            seconds_code = view.findViewById(R.id.seconds_code);
            minutes_code = view.findViewById(R.id.minutes_code);
            active_deal_black = view.findViewById(R.id.active_deal_black);
            open_rate = view.findViewById(R.id.open_rate);
            first_star = view.findViewById(R.id.first_star);
            second_star = view.findViewById(R.id.second_star);
            third_star = view.findViewById(R.id.third_star);
            four_star = view.findViewById(R.id.four_star);
            five_star = view.findViewById(R.id.five_star);
            stars = view.findViewById(R.id.stars);
            share_deal = view.findViewById(R.id.share_deal);
            near_deals = view.findViewById(R.id.near_deals);
            featured_deals = view.findViewById(R.id.featured_deals);
            new_deals = view.findViewById(R.id.new_deals);
            top_deals = view.findViewById(R.id.top_deals);
            rating_star = view.findViewById(R.id.rating_star);
            rate_deal = view.findViewById(R.id.rate_deal);

            share_deal.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Sends a plain-text recommendation made of a fixed sentence, a store link
                        // and the app's package id through the system chooser; any exception is
                        // dropped, so a failure leaves the screen as it was.
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.putExtra(Intent.EXTRA_SUBJECT, "MobileBandit");
                        String subject = "\nLet me recommend you this application\n\n";
                        String link = "https://play.google.com/store/apps/details?id=";
                        i.putExtra(Intent.EXTRA_TEXT, subject + link + "fenrizo.com.android.tolbahady" + "\n\n");

                        startActivity(Intent.createChooser(i, "choose one"));
                    } catch (Exception ignored) {
                    }
                }
            });

            // Each of the four category buttons replaces this fragment with Business and passes a
            // tab index under "open": 0 featured, 1 near, 2 new, 3 top.
            near_deals.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadFragmentBack(1);
                }
            });

            featured_deals.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadFragmentBack(0);
                }
            });
            new_deals.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadFragmentBack(2);
                }
            });
            top_deals.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadFragmentBack(3);
                }
            });

            // Every panel starts hidden, so only the branch below decides what shows; the steal
            // branch shows nothing until the server reply reaches setView.
            active_deals.setVisibility(View.GONE);
            no_active_deals.setVisibility(View.GONE);
            redeem_bg.setVisibility(View.GONE);
            coupon_bg.setVisibility(View.GONE);
            steal_deal_bg.setVisibility(View.GONE);

            // The business and deal details are filled only when a stolen business is stored; with
            // none stored, busineeD and dealD stay null.
            if (CommonFunc.getStealBusiness(getContext()) != null) {
                busineeD = CommonFunc.getStealBusiness(getContext());
                dealD = CommonFunc.getStealCopunDeal(getContext());

                Glide.with(getContext())
                        .load(busineeD.getLogo()).placeholder(R.drawable.placeholder)
                        .into(deal_banner);

                deal_bus_name.setText(busineeD.getBusname());
                deal_bus_rating.setText(busineeD.getRating());
                deal_bus_ratingcnt.setText("(" + busineeD.getRedeemedsCnt() + ")");
                deal_bus_add.setText(busineeD.getAddress());
                // The rating string is parsed as a float for the bar, so "4.5" shows four and a
                // half stars, while the text view shows the same string unchanged.
                del_bus_ratingBar.setRating(Float.parseFloat(busineeD.getRating()));

                deal_restriction.setText(dealD.getRestrict());
                deal_name.setText(dealD.getTitle());
                deal_desc.setText(dealD.getOffer());
            }


            // The coupon flag is tested before the steal flag, so when both are set the coupon
            // branch wins.
            if (CommonFunc.getCouponDeal(getContext())) {
                active_deals.setVisibility(View.VISIBLE);
                no_active_deals.setVisibility(View.GONE);

                // The date and time are kept, matching the pattern used when the redeem time was
                // saved here or in DealView.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The current time is formatted and then parsed back with the same pattern, so
                // both dates lose their milliseconds and the difference below is a whole number of
                // seconds times 1000.
                String currentDateandTime = sdf.format(Calendar.getInstance().getTime());
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                Date date1 = null, date2 = null;
                try {
                    date1 = format.parse(CommonFunc.getRedeemTime(getContext()));
                    date2 = format.parse(currentDateandTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // A redeemed coupon stays valid for two minutes
                long difference = date2.getTime() - date1.getTime();
                // Both times carry the date, so a redeem on an earlier day counts in full. The
                // coupon counts as live only when the difference is strictly between 0 and
                // 120000. For example, redeemed at 14:05:30 and opened at 14:06:10 gives 40000,
                // leaving an 80000 ms countdown; redeemed at 23:59:30 and opened at 00:00:10 the
                // next day gives the same. Zero, a negative value or 120000 and above fall to the
                // else branch and clear both flags.
                if(120000 > difference && difference > 0) {
                    {
                        steal_deal_bg.setVisibility(View.GONE);

                        redeem_bg.setVisibility(View.GONE);
                        coupon_bg.setVisibility(View.VISIBLE);
                        active_deal_black.setBackground(getResources().getDrawable(R.drawable.circle));
                        active_deal_gif.setBackground(getResources().getDrawable(R.drawable.half_circle_accent));

                        Animation bounce = AnimationUtils.loadAnimation(getContext(), R.anim.bounce);
                        active_deal_black.startAnimation(bounce);

                        Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_gif);
                        rotate.setRepeatCount(Animation.INFINITE);
                        active_deal_gif.startAnimation(rotate);

                        code_redeem.setText(CommonFunc.getCoupnCode(getContext()));
                        // The countdown gets only what is left of the two minutes, so reopening
                        // the screen continues it instead of restarting it; the int cast is safe
                        // because the value is below 120000 here.
                        startReddemCountDown((int) (120000 - difference));

                        // Wires the rating dialog and restores the "RATED" label from the saved
                        // ratings for this deal.
                        starClick();
                        checkRating(CommonFunc.getRatings(getContext()));

                    }

                }else {
                    // Both flags are cleared, so the next open goes straight to the empty state
                    // without reparsing the redeem time.
                    CommonFunc.setCouponDeal(getContext(), false);
                    CommonFunc.setStealDeal(getContext(), false);

                    active_deals.setVisibility(View.GONE);
                    no_active_deals.setVisibility(View.VISIBLE);

                    redeem_bg.setVisibility(View.GONE);
                    coupon_bg.setVisibility(View.GONE);
                    steal_deal_bg.setVisibility(View.GONE);
                }

            } else if (CommonFunc.getStealDeal(getContext())) {


                // stealDealed is asynchronous: the panels stay hidden until its reply calls
                // setView, while the rating wiring and label are set at once.
                stealDealed();
                starClick();
                checkRating(CommonFunc.getRatings(getContext()));

            } else {
                // Neither flag is set, so only the empty state shows.
                active_deals.setVisibility(View.GONE);
                no_active_deals.setVisibility(View.VISIBLE);

                redeem_bg.setVisibility(View.GONE);
                coupon_bg.setVisibility(View.GONE);
                steal_deal_bg.setVisibility(View.GONE);
            }}


        // The first redeem tap measures against the stored device coordinates; once Refresh GPS
        // has been tapped, requestedOnce sends later taps to errorPopup, which reads a fresh GPS
        // fix.
        redeem_bg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if(requestedOnce){
                    errorPopup();
                }else {
                // Business coordinates are stored as strings and parsed here; the result is in
                // miles, as computed by distance below.
                double distance = distance(Double.parseDouble(busineeD.getLatitude()),Double.parseDouble(busineeD.getLongitude()),
                        CommonFunc.getLatitude(getContext()),CommonFunc.getLongitude(getContext()));

                System.out.println(distance);

                // 1.1 miles is the limit: at 1.5 miles the Refresh GPS dialog opens, and at 0.8
                // miles the redeem confirmation opens.
                if(distance > 1.1){
                   final Dialog settingsDialog = new Dialog(getContext());
                    settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    settingsDialog.setContentView(getLayoutInflater()
                            .inflate(R.layout.refresh_gps_popup, null));
                    settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    settingsDialog.show();

                    ShadowView refresh_gps = settingsDialog.findViewById(R.id.refresh_gps);

                    TextView cancel_redeem = settingsDialog.findViewById(R.id.cancel_redeempop);
                    cancel_redeem.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            settingsDialog.dismiss();
                        }
                    });

                    refresh_gps.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The flag is set before the GPS read, so the next redeem tap goes to
                            // errorPopup even when no fix was obtained.
                            requestedOnce = true;
                            GPSTracker gpsTracker = new GPSTracker(getContext());
                            if (gpsTracker.canGetLocation()) {
                                // A latitude of exactly 0 is taken as no fix, and then the stored
                                // coordinates are left unchanged.
                                if (gpsTracker.getLatitude() != 0) {
                                    CommonFunc.setLatitude(getContext(), gpsTracker.getLatitude());
                                    CommonFunc.setLongitude(getContext(), gpsTracker.getLongitude());


                                }
                            }
                            settingsDialog.dismiss();
                        }
                    });
                }else {
                    redeemPopup();
                }}
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The countdowns and their tenths digits stop with this view; the next onCreateView starts
        // them again from the stored times.
        if (cdt != null) {
            cdt.cancel();
        }
        if (cdtCode != null) {
            cdtCode.cancel();
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Confirmation dialog for redeeming; confirming calls redeemIT and closes the dialog at once,
     * while the request finishes later and updates the panels itself.
     */
    private void redeemPopup() {

        final Dialog settingsDialog = new Dialog(getContext());
        settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        settingsDialog.setContentView(getLayoutInflater()
                .inflate(R.layout.redeem_confirm_popup, null));
        settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        settingsDialog.show();

        ShadowView clear_previous_deal = settingsDialog.findViewById(R.id.clear_previous_deal);

        TextView cancel_stealpop = settingsDialog.findViewById(R.id.cancel_stealpop);
        cancel_stealpop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsDialog.dismiss();
            }
        });

        clear_previous_deal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                redeemIT();
                settingsDialog.dismiss();
            }
        });
    }

    /**
     * Reads a fresh GPS fix and saves it before the distance check; without a fix, or with
     * latitude 0, the tap shows nothing. Within 1.1 miles it moves on to redeemPopup, and beyond
     * that it reuses the GPS dialog layout with its buttons relabelled.
     */
    private void errorPopup() {

        GPSTracker gpsTracker = new GPSTracker(getContext());
        if (gpsTracker.canGetLocation()) {
            if (gpsTracker.getLatitude() != 0) {
                double distance = distance(Double.parseDouble(busineeD.getLatitude()),Double.parseDouble(busineeD.getLongitude()),
                        gpsTracker.getLatitude(),gpsTracker.getLongitude());

                CommonFunc.setLatitude(getContext(), gpsTracker.getLatitude());
                CommonFunc.setLongitude(getContext(), gpsTracker.getLongitude());

                if(distance > 1.1){
                    final Dialog settingsDialog = new Dialog(getContext());
                    settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    settingsDialog.setContentView(getLayoutInflater()
                            .inflate(R.layout.refresh_gps_popup, null));
                    settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    settingsDialog.show();

                    ShadowView refresh_gps = settingsDialog.findViewById(R.id.refresh_gps);
                    ((TextView) settingsDialog.findViewById(R.id.refresh_gps_text)).setText("Report Error");
                    TextView cancel_redeem = settingsDialog.findViewById(R.id.cancel_redeempop);
                    cancel_redeem.setText("Refresh GPS");
                    cancel_redeem.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            GPSTracker gpsTracker = new GPSTracker(getContext());
                            if (gpsTracker.canGetLocation()) {
                                if (gpsTracker.getLatitude() != 0) {
                                    CommonFunc.setLatitude(getContext(), gpsTracker.getLatitude());
                                    CommonFunc.setLongitude(getContext(), gpsTracker.getLongitude());
                                }
                            }
                            settingsDialog.dismiss();
                        }
                    });

                    refresh_gps.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sendErrorEmail();
                            settingsDialog.dismiss();
                        }
                    });
                }else {
                    redeemPopup();
                }
            }
        }

    }

    /**
     * Posts one text message to the alert endpoint with the business name, address, deal title,
     * stored coordinates and device id; success and failure both just dismiss the loading
     * indicator, and the response body is not read.
     */
    private void sendErrorEmail() {
        CommonFunc.showLoading(getContext());

        RequestParams params = new RequestParams();

        params.add("msg", "Business: " + busineeD.getBusname() + "\n" +
                "location: " + busineeD.getAddress() + "\n" +
                "Deal: " + dealD.getTitle() + "\n\n" +
                "Area: " + CommonFunc.getLatitude(getContext()) + "\n" + CommonFunc.getLongitude(getContext()) + "\n" +
                " UUID: " + CommonFunc.getDeviceID(getContext()));

        AsyncHttpClient client = new AsyncHttpClient();
        // 70000 ms is the timeout used for every request in this class.
        client.setTimeout(70000);
        client.post(ApiUrl.stagingUrl + ApiUrl.alert, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody);

                    CommonFunc.dismissLoading(getContext());

                } catch (Exception e) {
                    CommonFunc.dismissLoading(getContext());

                    System.out.println("e" + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {

                CommonFunc.dismissLoading(getContext());

                System.out.println(e);
            }
        });
    }

    /**
     * Replaces this fragment in frame_container with Business opened at the given tab; no
     * back-stack entry is added, so Back does not return here.
     */
    private void loadFragmentBack(int position) {
        Fragment newFragment = new Business();
        Bundle bundle = new Bundle();
        bundle.putInt("open", position);
        newFragment.setArguments(bundle);

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_container, newFragment);
        transaction.commit();
    }

    /**
     * Only attaches the open_rate listener; a new rating dialog and new star handlers are built on
     * every tap.
     */
    private void starClick() {
        open_rate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                final Dialog settingsDialog = new Dialog(getContext());
                settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                settingsDialog.setContentView(getLayoutInflater()
                        .inflate(R.layout.rate_popup, null));

                settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                settingsDialog.show();

                ShadowView submit_rating = settingsDialog.findViewById(R.id.submit_rating);
                ((TextView) settingsDialog.findViewById(R.id.cancel_ratepop)).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        settingsDialog.dismiss();
                    }
                });

                // From here on the star fields point to this dialog's stars, which the star
                // handlers, the submit handler's reset and the delayed runnable below all use.
                first_star = settingsDialog.findViewById(R.id.first_star);
                second_star = settingsDialog.findViewById(R.id.second_star);
                third_star = settingsDialog.findViewById(R.id.third_star);
                four_star = settingsDialog.findViewById(R.id.four_star);
                five_star = settingsDialog.findViewById(R.id.five_star);
                stars = settingsDialog.findViewById(R.id.stars);
                // The stars stay hidden until the delayed runnable 1000 ms later shows and spins
                // them.
                stars.setVisibility(View.INVISIBLE);


                CardView card_one = settingsDialog.findViewById(R.id.card_one);

                // Each star handler sets rcount to its position and tints every star up to it with
                // star_select and the rest with star_unselect; picking 3 colours stars one to
                // three and greys four and five.
                first_star.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rcount = 1;

                        first_star.setColorFilter(ContextCompat.getColor(getContext(), R.color.star_select), PorterDuff.Mode.MULTIPLY);
                        second_star.setColorFilter(ContextCompat.getColor(getContext(), R.color.star_unselect), PorterDuff.Mode.MULTIPLY);
                        third_star.setColorFilter(ContextCompat.getColor(getContext(), R.color.star_unselect), PorterDuff.Mode.MULTIPLY);
                        four_star.setColorFilter(ContextCompat.getColor(getContext(), R.color.star_unselect), PorterDuff.Mode.MULTIPLY);
                        five_star.setColorFilter(ContextCompat.getColor(getContext(), R.color.star_unselect), PorterDuff.Mode.MULTIPLY);
                    }
                });

                second_star.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rcount = 2;

                        first_star.setColorFilter(ContextCompat.getColor(getContext(), R.color.star_select), PorterDuff.Mode.MULTIPLY);
                        second_star.setColorFilter(ContextCompat.getColor(getContext(), R.color.star_select), PorterDuff.Mode.MULTIPLY);
                        third_star.setColorFilter(ContextCompat.getColor(getContext(), R.color.star_unselect), PorterDuff.Mode.MULTIPLY);
                        four_star.setColorFilter(ContextCompat.getColor(getContext(), R.color.star_unselect), PorterDuff.Mode.MULTIPLY);
                        five_star.setColorFilter(ContextCompat.getColor(getContext(), R.color.star_unselect), PorterDuff.Mode.MULTIPLY);   }
                });

                third_star.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rcount = 3;

                        first_star.setColorFilter(ContextCompat.getColor(getContext(), R.color.star_select), PorterDuff.Mode.MULTIPLY);
                        second_star.setColorFilter(ContextCompat.getColor(getContext(), R.color.star_select), PorterDuff.Mode.MULTIPLY);
                        third_star.setColorFilter(ContextCompat.getColor(getContext(), R.color.star_select), PorterDuff.Mode.MULTIPLY);
                        four_star.setColorFilter(ContextCompat.getColor(getContext(), R.color.star_unselect), PorterDuff.Mode.MULTIPLY);
                        five_star.setColorFilter(ContextCompat.getColor(getContext(), R.color.star_unselect), PorterDuff.Mode.MULTIPLY);
                    }
                });

                four_star.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rcount = 4;

                        first_star.setColorFilter(ContextCompat.getColor(getContext(), R.color.star_select), PorterDuff.Mode.MULTIPLY);
                        second_star.setColorFilter(ContextCompat.getColor(getContext(), R.color.star_select), PorterDuff.Mode.MULTIPLY);
                        third_star.setColorFilter(ContextCompat.getColor(getContext(), R.color.star_select), PorterDuff.Mode.MULTIPLY);
                        four_star.setColorFilter(ContextCompat.getColor(getContext(), R.color.star_select), PorterDuff.Mode.MULTIPLY);
                        five_star.setColorFilter(ContextCompat.getColor(getContext(), R.color.star_unselect), PorterDuff.Mode.MULTIPLY);
                    }
                });

                five_star.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rcount = 5;

                        first_star.setColorFilter(ContextCompat.getColor(getContext(), R.color.star_select), PorterDuff.Mode.MULTIPLY);
                        second_star.setColorFilter(ContextCompat.getColor(getContext(), R.color.star_select), PorterDuff.Mode.MULTIPLY);
                        third_star.setColorFilter(ContextCompat.getColor(getContext(), R.color.star_select), PorterDuff.Mode.MULTIPLY);
                        four_star.setColorFilter(ContextCompat.getColor(getContext(), R.color.star_select), PorterDuff.Mode.MULTIPLY);
                        five_star.setColorFilter(ContextCompat.getColor(getContext(), R.color.star_select), PorterDuff.Mode.MULTIPLY);
                    }
                });

                // Sends the business id, location id, device id and rcount; with no star picked,
                // rcount 0 is sent as "0".
                submit_rating.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        CommonFunc.showLoading(getContext());
                        RequestParams params = new RequestParams();
                        params.add("BusinessID", busineeD.getBusid());
                        params.add("locationID", busineeD.getLocid());
                        params.add("sUUID", CommonFunc.getDeviceID(getContext()));
                        params.add("Rating_Cnt", String.valueOf(rcount));

                        AsyncHttpClient client = new AsyncHttpClient();
                        client.setTimeout(70000);
                        client.post(ApiUrl.stagingUrl + ApiUrl.rating, params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                try {

                                    rating_star.setImageResource(R.drawable.av_star_red);

                                    // The count label is raised by one only while the label does
                                    // not yet read "RATED", so rating again does not raise it
                                    // again; it always shows the stored count plus one, since
                                    // busineeD is not updated.
                                    String sa= rate_deal.getText().toString();
                                    int s = Integer.parseInt(busineeD.getRedeemedsCnt());

                                    if(!sa.equals("RATED")) {
                                        rate_deal.setText("RATED");
                                        deal_bus_ratingcnt.setText("(" +String.valueOf(s+1)+ ")");
                                    }

                                    // New average including this rating
                                    int c = Integer.parseInt(busineeD.getRedeemedsCnt());
                                    float ft = Float.parseFloat(busineeD.getRating());
                                    int ind = rcount;
                                    int nd = c+1;

                                    // ind + c*ft is a float, so Math.round gives an int: with 10
                                    // earlier ratings averaging 4.2 and a new 5, (5 + 42) / 11 =
                                    // 4.27, shown as 4 on the text and the bar.
                                    int rat = Math.round((ind+(c*ft))/nd);
                                    // Adds "dealId@rating" to the stored ratings; checkRating and
                                    // the dialog's preselect split on "@". A repeat rating adds
                                    // another entry for the same deal.
                                    CommonFunc.addRatingString(dealD.getId()+"@"+String.valueOf(rcount),getContext());
                                    deal_bus_rating.setText(String.valueOf(rat));
                                    del_bus_ratingBar.setRating(rat);
                                    ratingCount = rcount;
                                    String response = new String(responseBody);
                                    rated=true;
                                    CommonFunc.dismissLoading(getContext());
                                    settingsDialog.dismiss();
                                    // Reset so the next dialog starts with no star picked.
                                    rcount = 0;
                                } catch (Exception e) {
                                    CommonFunc.dismissLoading(getContext());
                                    settingsDialog.dismiss();
                                    System.out.println("e" + e);

                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                                CommonFunc.dismissLoading(getContext());
                                settingsDialog.dismiss();

                                System.out.println(e);
                            }
                        });
                    }
                });

                // One rotation animation is shared by all five stars, so they spin together.
                final Animation animRotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_fast);

                AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setDuration(2000);
                fadeIn.setRepeatCount(0);
                card_one.startAnimation(fadeIn);

                AlphaAnimation fadeOut = new AlphaAnimation(0, 1);
                fadeOut.setDuration(2000);
                fadeOut.setRepeatCount(0);

                // Show the stars after a delay and preselect this deal's saved rating
                final Handler handlert = new Handler();
                handlert.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stars.setVisibility(View.VISIBLE);
                        first_star.startAnimation(animRotate);
                        second_star.startAnimation(animRotate);
                        third_star.startAnimation(animRotate);
                        four_star.startAnimation(animRotate);
                        five_star.startAnimation(animRotate);

                        // Walks every saved entry, so when a deal has several entries the last
                        // match decides the preselected star; performClick runs that star's
                        // handler, setting rcount and the tints. A rating outside "1" to "5"
                        // matches no case.
                        JSONArray j = CommonFunc.getRatings(getContext());

                        if (j != null && j.length() > 0) {
                            for (int a = 0; a < j.length(); a++) {
                                try {
                                    String p = j.getString(a);
                                    String sp = p.split("@")[0];
                                    if (dealD.getId().equals(sp)) {
                                        String ra = p.split("@")[1];

                                        switch (ra) {
                                            case "1":
                                                first_star.performClick();
                                                break;
                                            case "2":
                                                second_star.performClick();
                                                break;
                                            case "3":
                                                third_star.performClick();
                                                break;
                                            case "4":
                                                four_star.performClick();
                                                break;
                                            case "5":
                                                five_star.performClick();
                                                break;
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }, 1000);
                fadeIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        });
    }

    /**
     * Posts the stored coordinates, device id, deal id as CID and location id with Activating "0".
     * On success it swaps the steal panel for the coupon panel with the stored code, saves both
     * flags and the redeem time, and starts the two-minute countdown; on failure only the loading
     * indicator goes away.
     */
    private void redeemIT() {
        CommonFunc.showLoading(getContext());
        RequestParams params = new RequestParams();
        params.add("Latitude", String.valueOf(CommonFunc.getLatitude(getContext())));
        params.add("Longitude", String.valueOf(CommonFunc.getLongitude(getContext())));
        params.add("sUUID", CommonFunc.getDeviceID(getContext()));
        params.add("CID", dealD.getId());
        params.add("LID", busineeD.getLocid());

        params.add("Activating", "0");
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(70000);
        client.post(ApiUrl.stagingUrl + ApiUrl.redeemIT, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody);

                    // Taken before the request succeeds is recorded, and saved as yyyy-MM-dd HH:mm:ss
                    // for the two-minute check in onCreateView.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // The timestamp is taken after the response arrives, so the two minutes run
                    // from the moment of success.
                    String currentDateandTime = sdf.format(Calendar.getInstance().getTime());

                    redeem_bg.setVisibility(View.GONE);
                    coupon_bg.setVisibility(View.VISIBLE);
                    active_deal_black.setBackground(getResources().getDrawable(R.drawable.circle));
                    active_deal_gif.setBackground(getResources().getDrawable(R.drawable.half_circle_accent));

                    Animation bounce = AnimationUtils.loadAnimation(getContext(), R.anim.bounce);
                    active_deal_black.startAnimation(bounce);

                    Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_gif);
                    rotate.setRepeatCount(Animation.INFINITE);
                    active_deal_gif.startAnimation(rotate);

                    code_redeem.setText(CommonFunc.getCoupnCode(getContext()));

                    CommonFunc.dismissLoading(getContext());

                    // With the coupon flag set and the steal flag cleared, the next onCreateView
                    // takes the coupon branch and checks this redeem time.
                    CommonFunc.setCouponDeal(getContext(), true);
                    CommonFunc.setStealDeal(getContext(), false);
                    CommonFunc.setRedeemTime(getContext(), currentDateandTime);

                    // Stops the steal countdown and its tenths digit before the redeem countdown
                    // starts. Otherwise its onFinish would later clear both flags and call
                    // onBackPressed while the coupon is still live.
                    if (cdt != null) {
                        cdt.cancel();
                    }
                    handler.removeCallbacksAndMessages(null);
                    startReddemCountDown(120000);


                } catch (Exception e) {
                    CommonFunc.dismissLoading(getContext());

                    System.out.println("e" + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {

                CommonFunc.dismissLoading(getContext());

                System.out.println(e);
            }
        });
    }

    /**
     * Marks the deal as rated when any saved entry's part before "@" equals the deal id exactly;
     * "12" does not match "123@4", since the split gives "123".
     */
    private void checkRating(JSONArray j) {
        if (j != null && j.length() > 0) {
            for (int a = 0; a < j.length(); a++) {
                try {
                    String p = j.getString(a);
                    String sp = p.split("@")[0];
                    if (dealD.getId().equals(sp)) {


                        rating_star.setImageResource(R.drawable.av_star_red);
                        rate_deal.setText("RATED");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Asks the server for its current time and measures the stored steal time against it, so the
     * remaining time depends on the server clock and not the device clock.
     */
    private void stealDealed() {
        CommonFunc.showLoading(getContext());

        RequestParams params = new RequestParams();
        params.add("BusinessID", busineeD.getBusid());
        params.add("locationID", busineeD.getLocid());
        params.add("sUUID", CommonFunc.getDeviceID(getContext()));

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(70000);
        client.post(ApiUrl.stagingUrl + ApiUrl.serverTimer, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {

                    String response = new String(responseBody);

                    JSONObject z = new JSONObject(response);

                    // Both the server's gDateTime and the stored steal time must be in yyyy-MM-dd
                    // HH:mm:ss for the parse below.
                    String servertime = z.getString("gDateTime");
                    String starttime = CommonFunc.getStealTime(getContext());

                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    try {
                        Date date1 = format.parse(servertime);
                        Date date2 = format.parse(starttime);
                        long difference = date1.getTime() - date2.getTime();

                        // Taken at 10:00:00 and checked at 15:30:20 the same day gives 19820000
                        // ms: 20 s, 30 min, 5 h and 0 days, so actual is also 19820000.
                        long diffSeconds = difference / 1000 % 60;
                        long diffMinutes = difference / (60 * 1000) % 60;
                        long diffHours = difference / (60 * 60 * 1000) % 24;
                        long diffDays = difference / (24 * 60 * 60 * 1000);
                        // actual is rebuilt from seconds, minutes and hours, dropping whole days;
                        // since one day or more goes to setView(0), the countdown only runs when
                        // actual equals the full difference.
                        long actual = diffSeconds * 1000 + diffMinutes * 60 * 1000 + diffHours * 60 * 60 * 1000;

                        // A stolen deal expires one day after it was taken
                        if (diffDays >= 1) {
                            // At one day or more, setView(0) shows the empty state and clears both
                            // flags.
                            setView(0);
                        } else {
                            // Continuing the example, 86400000 - 19820000 = 66580000 ms, an
                            // 18:29:40 countdown, and then the redeem panel is shown.
                            startCountDown(86400000 - actual);
                            setView(1);
                        }


                    } catch (Exception exception) {
                        // A parse failure only prints the trace; the panels stay hidden and the
                        // loading indicator is still dismissed below.
                        exception.printStackTrace();
                    }

                    CommonFunc.dismissLoading(getContext());

                    // Clears any star left from an earlier rating dialog.
                    rcount = 0;

                } catch (Exception e) {
                    CommonFunc.dismissLoading(getContext());

                    System.out.println("e" + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {

                CommonFunc.dismissLoading(getContext());

                System.out.println(e);
            }
        });
    }

    /**
     * 0 shows the empty state and clears both flags; any other value shows the steal panel with
     * its redeem button.
     */
    private void setView(int value) {

        if (value == 0) {
            active_deals.setVisibility(View.GONE);
            no_active_deals.setVisibility(View.VISIBLE);

            redeem_bg.setVisibility(View.GONE);
            coupon_bg.setVisibility(View.GONE);
            steal_deal_bg.setVisibility(View.GONE);

            CommonFunc.setStealDeal(getContext(), false);
            CommonFunc.setCouponDeal(getContext(), false);

        } else {
            // The steal panel uses half_circle behind the spinning ring, while the coupon panel
            // uses half_circle_accent.
            active_deals.setVisibility(View.VISIBLE);
            no_active_deals.setVisibility(View.GONE);

            steal_deal_bg.setVisibility(View.GONE);
            redeem_bg.setVisibility(View.VISIBLE);
            coupon_bg.setVisibility(View.GONE);
            active_deal_black.setBackground(getResources().getDrawable(R.drawable.circle));
            active_deal_gif.setBackground(getResources().getDrawable(R.drawable.half_circle));

            Animation bounce = AnimationUtils.loadAnimation(getContext(), R.anim.bounce);
            active_deal_black.startAnimation(bounce);

            Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_gif);
            rotate.setRepeatCount(Animation.INFINITE);
            active_deal_gif.startAnimation(rotate);
        }

    }

    /**
     * Posts the stored coupon id, stored coordinates, device id and location id to the steal
     * endpoint with Activating "false"; a successful reply is parsed as a JSON object and nothing
     * else is done with it.
     */
    private void activeDeals() {
        CommonFunc.showLoading(getContext());
        RequestParams params = new RequestParams();
        params.add("Latitude", String.valueOf(CommonFunc.getLatitude(getContext())));
        params.add("Longitude", String.valueOf(CommonFunc.getLongitude(getContext())));
        params.add("sUUID", CommonFunc.getDeviceID(getContext()));
        params.add("CID", CommonFunc.getCouponID(getContext()));
        params.add("LID", busineeD.getLocid());
        params.add("Activating", "false");
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(70000);
        client.post(ApiUrl.stagingUrl + ApiUrl.stealIT, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody);

                    JSONObject j = new JSONObject(response);

                } catch (Exception e) {
                    CommonFunc.dismissLoading(getContext());

                    System.out.println("e" + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {

                CommonFunc.dismissLoading(getContext());

                System.out.println(e);
            }
        });
    }

    /**
     * Counts down the given milliseconds in one-second ticks, showing minutes and seconds; when it
     * ends it zeroes the digits, clears both flags and opens Business on the featured tab.
     */
    private void startReddemCountDown(int value) {

        cdtCode = new CountDownTimer(value, 1000) {


            public void onTick(long millisUntilFinished) {


                // With 80000 ms left, 80000 / 1000 = 80 and 80 % 60 = 20 seconds, and 80000 /
                // 60000 = 1 minute, so the screen reads 01:20.
                int mis = (int) ((millisUntilFinished / 1000) % 60);
                if (mis < 10) {
                    seconds_code.setText("0" + String.valueOf(mis));
                } else {
                    seconds_code.setText(String.valueOf(mis));
                }

                int min = (int) ((millisUntilFinished / (60 * 1000) % 60));
                if (min < 10) {
                    minutes_code.setText("0" + String.valueOf(min));
                } else {
                    minutes_code.setText(String.valueOf(min));
                }


            }

            // The flags are cleared before leaving, so reopening the screen shows the empty state.
            public void onFinish() {
                cdtCode.cancel();
                minutes_code.setText("00");
                seconds_code.setText("00");
                millis_code.setText("0");
                CommonFunc.setStealDeal(getContext(), false);
                CommonFunc.setCouponDeal(getContext(), false);
                loadFragmentBack(0);


            }
        }.start();


        // Cycles the tenths digit every 100 ms
        // Shares millisec with the steal countdown's runnable. The digit is cosmetic and does not
        // track the remaining time. The runnable reposts itself each run until onDestroyView.
        final Runnable r = new Runnable() {
            public void run() {
                millis_code.setText(String.valueOf(millisec));
                if (millisec == 9) {
                    millisec = 0;

                } else {
                    millisec++;
                }
                handler.postDelayed(this, 100);
            }
        };
        handler.postDelayed(r, 100);
    }

    /**
     * Starts the tenths-digit runnable on the shared handler and a one-day countdown ticking every
     * second that shows hours, minutes and seconds; when it ends it clears both flags and sends
     * Back to the activity.
     */
    public void startCountDown(long time) {

        // Runs on the same handler and millisec as the redeem runnable, so if both run the digit
        // advances twice as fast; this digit is cosmetic too.
        final Runnable r = new Runnable() {
            public void run() {
                millis.setText(String.valueOf(millisec));
                if (millisec == 9) {
                    millisec = 0;

                } else {
                    millisec++;
                }
                handler.postDelayed(this, 100);
            }
        };

        handler.postDelayed(r, 100);

        cdt = new CountDownTimer(time, 1000) {

            public void onTick(long millisUntilFinished) {

                // With 66580000 ms left, toHours gives 18, toMinutes gives 1109 minus 1080 = 29,
                // and toSeconds gives 66580 minus 66540 = 40, so it reads 18:29:40. Hours are not
                // wrapped at 24, but the time passed in stays at most 86400000.
                String hoursText = String.format("%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished));
                hours.setText(hoursText);
                String minutesText = String.format("%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)));
                minutes.setText(minutesText);
                String secondsText = String.format("%02d",
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                seconds.setText(secondsText);
            }

            public void onFinish() {
                cdt.cancel();
                CommonFunc.setStealDeal(getContext(), false);
                CommonFunc.setCouponDeal(getContext(), false);
                System.out.println("finish");
                // Leaves this screen through the activity's Back handling instead of replacing it
                // with Business as the redeem countdown does.
                getActivity().onBackPressed();
            }
        }.start();
    }


    // Great-circle distance in statute miles
    private double distance(double lat1, double lon1, double lat2, double lon2) {
        // Uses the spherical law of cosines: the sum is the cosine of the central angle between
        // the two points, acos turns it into radians, and those become degrees.
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1))
                * Math.sin(deg2rad(lat2))
                + Math.cos(deg2rad(lat1))
                * Math.cos(deg2rad(lat2))
                * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        // Each degree is 60 nautical miles, and 1.1515 turns them into statute miles: two points
        // on the equator one degree of longitude apart give cos(1°), then 1°, then 60 × 1.1515 =
        // 69.09 miles.
        dist = dist * 60 * 1.1515;
        return (dist);
    }


    /**
     * Converts degrees to radians for Math.sin and Math.cos.
     */
    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }


    /**
     * Converts the acos result back to degrees so the per-degree mileage above applies.
     */
    private double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

}
