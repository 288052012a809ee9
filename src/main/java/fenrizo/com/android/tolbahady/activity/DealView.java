/*
 * Shows one deal at one business location and runs the steal, redeem and rate steps for it.
 * onCreate reads a BusinessObject and a DealListModel from the intent and fills the views. If
 * CommonFunc holds a code redeemed for this same deal and location less than two minutes ago, it
 * restores the coupon view; in every case it then calls getRemainingDeals for the live count and
 * ratings. Stealing posts to the steal endpoint, stores the code and steal time through CommonFunc
 * and starts a 24 hour countdown; redeeming needs the saved location within 1.1 miles and starts a
 * two minute code countdown. Both countdowns share handlerCode and millisec, and the back button
 * returns stealdDone and rateDone flags to the caller.
 */
package fenrizo.com.android.tolbahady.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.loopeer.shadow.ShadowView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import fenrizo.com.android.tolbahady.R;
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
 * Every view reference, flag and server value lives in fields, because the nested click listeners,
 * HTTP callbacks and timers below all read and write the same state.
 */
public class DealView extends AppCompatActivity {
    //IMAGE
    ImageView back,first_star,second_star,third_star,four_star,five_star,rating_star;
    ImageView deal_banner,logo_deal;
    //TextView
    TextView last_chance,hours,minutes,seconds,seconds_second,millis,deal_bus_add,deal_bus_rating,deal_bus_ratingcnt,deal_bus_name;
    TextView deal_desc,deal_name,code_redeem,deal_restriction,count_remain,rate_deal,share_deal;
    /**
     * cdt counts the steal window from startCountDown and cdtCode the redeem window from
     * startReddemCountDown; the onFinish of either one closes the activity.
     */
    CountDownTimer cdt,cdtCode;
    /**
     * startCountDown sets it to the current wall-clock time, and each tick of cdt lowers it by
     * one.
     */
    long startTime;
    /**
     * The _code views show the redeem countdown; hours, minutes, seconds and millis show the steal
     * countdown.
     */
    TextView hours_code,minutes_code,seconds_code,millis_code;
    //DIALOG
    Dialog ratingDialog;
    /**
     * Tenths digit 0 to 9 that is shown under either countdown; both tenths runnables on
     * handlerCode advance this one counter.
     */
    int millisec = 0;
    //CHARACTER
    Character oldS = null;
    //RATINGBAR
    RatingBar del_bus_ratingBar;
    //LINEARLAYOUT
    LinearLayout stars,open_rate,active_deal_black,countdown_text,deal_data_view,learn_more,deal_open;
    LinearLayout redeem_bg,rating_anim_scale,rateLinear;
    //SHADOWVIEW
    ShadowView steal_it;
    //RELATIVELAYOUT
    RelativeLayout business_deatils,coupon_bg,steal_deal_bg,active_deal_gif;

    /**
     * Holds the star count from the last rating the server accepted.
     */
    int ratingCount = 0;

    /**
     * Star count picked in the rating dialog, 1 to 5, with 0 meaning nothing is picked; submit
     * refuses 0, and a successful rating resets it to 0.
     */
    int rcount = 0;
    /**
     * rated and stealed turn true only inside a successful rating or steal response, and back
     * reads them to choose which result flags to return.
     */
    Boolean rated;
    Boolean stealed;
    /**
     * Comes from the busDetails extra; the rating flow overwrites its rating and redeemed count,
     * and back returns those values.
     */
    BusinessObject busineeD;
    /**
     * Strings from the getRemainingDeals response: dealRating is avgRating, serverRatingCnt is
     * userRatedCnt and dealRatingCnt is NoofRatedByCnt. Each stays null until that request
     * succeeds.
     */
    String dealRating,serverRatingCnt,dealRatingCnt;
    /**
     * Rating count shown after a successful rating; it restarts from dealRatingCnt whenever that
     * value is known.
     */
    int newRatingCnt;
    TextView steal_deal_text;

    DealListModel dealD;
    /**
     * Starts true and turns false only when the deal's lastchance value is "0"; steal_it uses it
     * to pick which confirm dialog to show.
     */
    Boolean isLastChance = true;
    /**
     * Becomes true once the user asks for a GPS refresh from the too-far dialog; from then on,
     * redeem taps go through errorPopup, which takes a fresh fix first.
     */
    Boolean requesteOnceDeal = false;
    Boolean isRatedFromServer = false;
    // runs the tenths loops of both countdowns; cleared in onDestroy
    final android.os.Handler handlerCode = new android.os.Handler();
    /**
     * Binds the views and fills them from the intent extras. It picks the steal, redeem or coupon
     * state from the values stored through CommonFunc, wires every click handler and starts the
     * entry animations.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_view);

        // Sets a black window background on API 21 and above.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
        back = (ImageView) this.findViewById(R.id.back);
        steal_it = (ShadowView) this.findViewById(R.id.steal_it);
        steal_deal_bg = (RelativeLayout) this.findViewById(R.id.steal_deal_bg);
        redeem_bg = (LinearLayout) this.findViewById(R.id.redeem_bg);
        steal_deal_text = (TextView) this.findViewById(R.id.steal_deal_text);
        coupon_bg = (RelativeLayout) this.findViewById(R.id.coupon_bg);
        open_rate = (LinearLayout) this.findViewById(R.id.open_rate);
        last_chance = (TextView) this.findViewById(R.id.last_chance);

        hours = (TextView) this.findViewById(R.id.hours);
        minutes = (TextView) this.findViewById(R.id.minutes);

        active_deal_gif = (RelativeLayout) this.findViewById(R.id.active_deal_gif);
        active_deal_black = (LinearLayout) this.findViewById(R.id.active_deal_black);

        seconds = (TextView) this.findViewById(R.id.seconds);
        millis = (TextView) this.findViewById(R.id.millis);

        deal_data_view = (LinearLayout) this.findViewById(R.id.deal_data_view);
        business_deatils = (RelativeLayout) this.findViewById(R.id.business_deatils);
        logo_deal = (ImageView) this.findViewById(R.id.logo_deal);
        learn_more = (LinearLayout) this.findViewById(R.id.learn_more);
        seconds_second = (TextView) this.findViewById(R.id.seconds_second);
        share_deal = (TextView) this.findViewById(R.id.share_deal);
        deal_open = (LinearLayout) this.findViewById(R.id.deal_open);
        countdown_text = (LinearLayout) this.findViewById(R.id.countdown_text);

        minutes_code = (TextView) this.findViewById(R.id.minutes_code);
        seconds_code = (TextView) this.findViewById(R.id.seconds_code);
        millis_code = (TextView) this.findViewById(R.id.millis_code);

        deal_banner = (ImageView) this.findViewById(R.id.deal_banner);
        deal_bus_name = (TextView) this.findViewById(R.id.deal_bus_name);
        deal_bus_rating = (TextView) this.findViewById(R.id.deal_bus_rating);
        deal_bus_ratingcnt = (TextView) this.findViewById(R.id.deal_bus_ratingcnt);
        deal_bus_add = (TextView) this.findViewById(R.id.deal_bus_add);
        del_bus_ratingBar = (RatingBar) this.findViewById(R.id.del_bus_ratingBar);
        deal_restriction = (TextView) this.findViewById(R.id.deal_restriction);
        deal_name = (TextView) this.findViewById(R.id.deal_name);
        code_redeem = (TextView) this.findViewById(R.id.code_redeem);
        deal_desc = (TextView) this.findViewById(R.id.deal_desc);
        rating_star = (ImageView) this.findViewById(R.id.rating_star);
        rate_deal = (TextView) this.findViewById(R.id.rate_deal);
        count_remain = (TextView) this.findViewById(R.id.count_remain);



        // Share sends a plain text intent that recommends the app with its store listing link,
        // through a chooser. Any exception raised while doing so is swallowed.
        share_deal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(android.content.Intent.EXTRA_SUBJECT, "DealApp");

                    String sAux = "\nLet me recommend you this application\n\n";
                    sAux = sAux + "https://play.google.com/store/apps/details?id=" + "fenrizo.com.android.tolbahady" + "\n\n";
                    i.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(i, "choose one"));
                } catch (Exception e) {
                }
            }
        });

        // Both flags start false on every creation, so the result sent back only reflects actions
        // taken during this visit.
        rated = false;
        stealed =false;
        // All deal setup needs the busDetails extra; dealDetails is read alongside it with no
        // separate check. Without busDetails the views keep their layout defaults and no request
        // is sent.
        if(getIntent().hasExtra("busDetails")){

            Intent intent = getIntent();
            busineeD = (BusinessObject) intent.getSerializableExtra("busDetails");
            dealD = (DealListModel) intent.getSerializableExtra("dealDetails");


            // The business logo goes into the banner first; getRemainingDeals may replace it with
            // the logo the server returns.
            Glide.with(DealView.this)
                    .load(busineeD.getLogo())
                    .placeholder(R.drawable.placeholder).into(deal_banner);
            deal_bus_name.setText(busineeD.getBusname());
            deal_bus_rating.setText(busineeD.getRating());
            deal_bus_ratingcnt.setText("("+busineeD.getRedeemedsCnt()+")");
            deal_bus_add.setText(busineeD.getAddress()+" "+busineeD.getCity()+" "+busineeD.getProv());
            // The rating string must parse as a float; a value that doesn't parse throws
            // NumberFormatException out of onCreate.
            del_bus_ratingBar.setRating(Float.parseFloat(busineeD.getRating()));


            deal_restriction.setText(dealD.getRestrict());
            deal_name.setText(dealD.getTitle());
            deal_desc.setText(dealD.getOffer());
            System.out.println(busineeD);

            // A lastchance value of "0" hides the label and clears isLastChance; any other value
            // keeps the flag true and starts the label's animation.
            if(dealD.getLastchance().equals("0")){
                isLastChance = false;
                last_chance.setVisibility(View.INVISIBLE);
            }else{
                lastChanceAnim();
            }
            // Restores the coupon only when the stored coupon ID and location ID both match this
            // deal and location and the coupon flag that redeemIT sets is still true.
            if (CommonFunc.getCouponID(DealView.this).equals(dealD.getId()) && CommonFunc.getLocationID(DealView.this).equals(busineeD.getLocid()) && CommonFunc.getCouponDeal(DealView.this)) {
                // The current time is formatted with the same pattern that redeemIT used to store
                // the redeem time, so both strings can be parsed back the same way.
                String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());


                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date1 = null;
                Date date2 = null;

                try {
                    date1 = simpleDateFormat.parse(CommonFunc.getRedeemTime(DealView.this));
                    date2 = simpleDateFormat.parse(currentTime);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Both values are parsed as "yyyy-MM-dd HH:mm:ss", so a redeem on an earlier day
                // counts in full. For example, a redeem at 10:00:00 checked at 10:00:45 the same
                // day gives 45000 ms, and the countdown resumes with 120000 - 45000 = 75000 ms.
                long difference = date2.getTime() - date1.getTime();
                // a redeemed code stays valid for two minutes
                long divid = 120000;
                // Still inside the two minute window: hide the steal and redeem controls, show the
                // stored code and resume the countdown for the milliseconds that are left.
                if (divid > difference) {
                    steal_deal_bg.setVisibility(View.GONE);
                    redeem_bg.setVisibility(View.GONE);
                    coupon_bg.setVisibility(View.VISIBLE);
                    active_deal_gif.setBackground(getResources().getDrawable(R.drawable.half_circle_accent));

                    code_redeem.setText(CommonFunc.getCoupnCode(DealView.this));
                    startReddemCountDown((int) (divid - difference));
                } else {
                    // The window has passed, so the coupon flag is cleared and later visits skip
                    // this check; the steal control comes back.
                    CommonFunc.setCouponDeal(DealView.this, false);
                    steal_deal_bg.setVisibility(View.VISIBLE);
                    redeem_bg.setVisibility(View.GONE);
                    coupon_bg.setVisibility(View.GONE);
                }

            } else {
                // No matching redeem is stored, so only the steal control is shown.
                steal_deal_bg.setVisibility(View.VISIBLE);
                redeem_bg.setVisibility(View.GONE);
                coupon_bg.setVisibility(View.GONE);
            }



            // Asked for after the local state is chosen; its response overwrites the business
            // rating, the count and the banner shown above.
            getRemainingDeals();
        }


        // result is started on steal_deal_bg at the end of onCreate, and result_one and
        // result_first are added to the AnimationSet built there.
        Animation result=AnimationUtils.loadAnimation(this, R.anim.bottom_to_original);
        Animation result_first=AnimationUtils.loadAnimation(this, R.anim.top_bottom_repeat);
        Animation result_one=AnimationUtils.loadAnimation(this, R.anim.right_to_left_a);
        Animation result_two=AnimationUtils.loadAnimation(this, R.anim.left_to_right_a);
        Animation result_three=AnimationUtils.loadAnimation(this, R.anim.top_bottom);
        Animation result_four=AnimationUtils.loadAnimation(this, R.anim.top_to_orizinal);
        Animation result_five=AnimationUtils.loadAnimation(this, R.anim.top_bottom_fast);

        // Offsets are absolute pixels: a vertical move from -50 to 1 over one second that plays
        // once.
        TranslateAnimation animation
                = new TranslateAnimation(
                //fromX
                Animation.ABSOLUTE, 0,
                //toX
                Animation.ABSOLUTE, 0,
                //fromY
                Animation.ABSOLUTE, -50,
                //toY
                Animation.ABSOLUTE, 1f);
        animation.setDuration(1000);
        animation.setRepeatCount(0);

        TranslateAnimation animation_third
                = new TranslateAnimation(
                //fromX
                Animation.ABSOLUTE, 0,
                //toX
                Animation.ABSOLUTE, 0,
                //fromY
                Animation.ABSOLUTE, -50,
                //toY
                Animation.ABSOLUTE, 100);
        animation_third.setDuration(500);
        animation_third.setFillAfter(true);
        animation_third.setFillEnabled(true);
        animation_third.setFillBefore(true);
        animation_third.setRepeatCount(0);




        TranslateAnimation animation_five
                = new TranslateAnimation(
                //fromX
                Animation.ABSOLUTE, 0,
                //toX
                Animation.ABSOLUTE, 0,
                //fromY
                Animation.ABSOLUTE, -50,
                //toY
                Animation.ABSOLUTE, 100);
        animation_five.setDuration(300);
        animation_five.setFillAfter(true);
        animation_five.setFillEnabled(true);
        animation_five.setFillBefore(true);
        animation_five.setRepeatCount(0);

        // Each tap builds a new rating dialog. The star views are kept in fields so that the star
        // listeners, the submit handler and the delayed preselect all act on the views of the
        // current dialog.
        open_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ratingDialog = new Dialog(DealView.this);
                ratingDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                ratingDialog.setContentView(getLayoutInflater().inflate(R.layout.rate_popup,null));
                ratingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                ratingDialog.show();


                final ShadowView submit_rating = (ShadowView) ratingDialog.findViewById(R.id.submit_rating);
                final TextView cancel_rate = (TextView) ratingDialog.findViewById(R.id.cancel_ratepop);


                first_star = (ImageView) ratingDialog.findViewById(R.id.first_star);
                second_star = (ImageView) ratingDialog.findViewById(R.id.second_star);
                third_star = (ImageView) ratingDialog.findViewById(R.id.third_star);
                four_star = (ImageView) ratingDialog.findViewById(R.id.four_star);
                five_star = (ImageView) ratingDialog.findViewById(R.id.five_star);

                stars = (LinearLayout) ratingDialog.findViewById(R.id.stars);
                // The stars stay hidden until the delayed runnable below shows them, one second
                // after the card starts to fade in.
                stars.setVisibility(View.INVISIBLE);


                cancel_rate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ratingDialog.dismiss();
                    }
                });

                final CardView ratingCard = (CardView) ratingDialog.findViewById(R.id.card_one);

                // Each star sets rcount to its own position and tints stars 1 to n with
                // star_select and the rest with star_unselect. For example, the third star gives
                // rcount 3, three selected stars and two unselected ones.
                first_star.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rcount = 1;
                        first_star.setColorFilter(ContextCompat.getColor(DealView.this, R.color.star_select), PorterDuff.Mode.MULTIPLY);
                        second_star.setColorFilter(ContextCompat.getColor(DealView.this, R.color.star_unselect), PorterDuff.Mode.MULTIPLY);
                        third_star.setColorFilter(ContextCompat.getColor(DealView.this, R.color.star_unselect), PorterDuff.Mode.MULTIPLY);
                        four_star.setColorFilter(ContextCompat.getColor(DealView.this, R.color.star_unselect), PorterDuff.Mode.MULTIPLY);
                        five_star.setColorFilter(ContextCompat.getColor(DealView.this, R.color.star_unselect), PorterDuff.Mode.MULTIPLY);
                    }
                });
                second_star.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rcount = 2;
                        first_star.setColorFilter(ContextCompat.getColor(DealView.this, R.color.star_select), PorterDuff.Mode.MULTIPLY);
                        second_star.setColorFilter(ContextCompat.getColor(DealView.this, R.color.star_select), PorterDuff.Mode.MULTIPLY);
                        third_star.setColorFilter(ContextCompat.getColor(DealView.this, R.color.star_unselect), PorterDuff.Mode.MULTIPLY);
                        four_star.setColorFilter(ContextCompat.getColor(DealView.this, R.color.star_unselect), PorterDuff.Mode.MULTIPLY);
                        five_star.setColorFilter(ContextCompat.getColor(DealView.this, R.color.star_unselect), PorterDuff.Mode.MULTIPLY);
                    }
                });
                third_star.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rcount = 3;
                        first_star.setColorFilter(ContextCompat.getColor(DealView.this, R.color.star_select), PorterDuff.Mode.MULTIPLY);
                        second_star.setColorFilter(ContextCompat.getColor(DealView.this, R.color.star_select), PorterDuff.Mode.MULTIPLY);
                        third_star.setColorFilter(ContextCompat.getColor(DealView.this, R.color.star_select), PorterDuff.Mode.MULTIPLY);
                        four_star.setColorFilter(ContextCompat.getColor(DealView.this, R.color.star_unselect), PorterDuff.Mode.MULTIPLY);
                        five_star.setColorFilter(ContextCompat.getColor(DealView.this, R.color.star_unselect), PorterDuff.Mode.MULTIPLY);
                    }
                });
                four_star.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rcount = 4;
                        first_star.setColorFilter(ContextCompat.getColor(DealView.this, R.color.star_select), PorterDuff.Mode.MULTIPLY);
                        second_star.setColorFilter(ContextCompat.getColor(DealView.this, R.color.star_select), PorterDuff.Mode.MULTIPLY);
                        third_star.setColorFilter(ContextCompat.getColor(DealView.this, R.color.star_select), PorterDuff.Mode.MULTIPLY);
                        four_star.setColorFilter(ContextCompat.getColor(DealView.this, R.color.star_select), PorterDuff.Mode.MULTIPLY);
                        five_star.setColorFilter(ContextCompat.getColor(DealView.this, R.color.star_unselect), PorterDuff.Mode.MULTIPLY);
                    }
                });
                five_star.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rcount = 5;
                        first_star.setColorFilter(ContextCompat.getColor(DealView.this, R.color.star_select), PorterDuff.Mode.MULTIPLY);
                        second_star.setColorFilter(ContextCompat.getColor(DealView.this, R.color.star_select), PorterDuff.Mode.MULTIPLY);
                        third_star.setColorFilter(ContextCompat.getColor(DealView.this, R.color.star_select), PorterDuff.Mode.MULTIPLY);
                        four_star.setColorFilter(ContextCompat.getColor(DealView.this, R.color.star_select), PorterDuff.Mode.MULTIPLY);
                        five_star.setColorFilter(ContextCompat.getColor(DealView.this, R.color.star_select), PorterDuff.Mode.MULTIPLY);
                    }
                });


                submit_rating.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With no star picked, nothing is sent and a toast asks for stars.
                        if (rcount > 0) {
                            CommonFunc.showLoading(DealView.this);

                            RequestParams params = new RequestParams();
                            // The rating is posted with the business ID, location ID, device ID,
                            // star count and coupon ID.
                            params.add("BusinessID", busineeD.getBusid());
                            params.add("LocID", busineeD.getLocid());
                            params.add("sUUID", CommonFunc.getDeviceID(DealView.this));
                            params.add("Rating_Cnt", String.valueOf(rcount));
                            params.add("CouponID", dealD.getId());

                            AsyncHttpClient client = new AsyncHttpClient();
                            // Every request in this activity uses a 70 second timeout.
                            client.setTimeout(70000);

                            client.post(ApiUrl.stagingUrl + ApiUrl.dealRating, params, new AsyncHttpResponseHandler() {

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                    try {

                                        rating_star.setImageResource(R.drawable.av_star_red);


                                        double ratingNum =0;

                                        // rate_deal reading "RATED" means this user has rated
                                        // before, as set by checkRatingFromServer, checkRating or
                                        // an earlier success here. A first rating raises the count
                                        // by one; a repeat only recomputes the average.
                                        String changeCount= rate_deal.getText().toString();
                                        // dealRatingCnt is only set when getRemainingDeals
                                        // succeeds. Until then, the count starts from 0.
                                        if(dealRatingCnt!=null)
                                            newRatingCnt = Integer.parseInt(dealRatingCnt);
                                        if(!changeCount.equals("RATED")){

                                            rate_deal.setText("RATED");
                                            // For example, with NoofRatedByCnt "7" the label
                                            // becomes "(8)".
                                            newRatingCnt = newRatingCnt+1;
                                            deal_bus_ratingcnt.setText("("+String.valueOf(newRatingCnt)+")");
                                            // A business rating of 0 is replaced by the new stars;
                                            // otherwise the result is the mean of the old rating
                                            // and the new stars, rounded to one decimal. Example:
                                            // old 4.5 and 2 stars gives 6.5 / 2 = 3.25, and
                                            // Math.round(32.5) = 33 gives 3.3.
                                            ratingNum =  (Float.parseFloat(busineeD.getRating())==0) ? (Math.round((Float.parseFloat(busineeD.getRating())+rcount)/1*10.0))/10.0 : (Math.round(((Float.parseFloat(busineeD.getRating()))+rcount)/2*10.0))/10.0;
                                            busineeD.setRating(String.valueOf(ratingNum));
                                            // The redeemed count is raised as well; back returns
                                            // it as ratingCnt.
                                            busineeD.setRedeemedsCnt(String.valueOf(Integer.parseInt(busineeD.getRedeemedsCnt())+1));
                                        }
                                        else{
                                            // On a repeat rating the business average is still
                                            // recomputed the same way, but the count stays as it
                                            // is.
                                            ratingNum =  (Float.parseFloat(busineeD.getRating())==0) ? (Math.round((Float.parseFloat(busineeD.getRating())+rcount)/1*10.0))/10.0 : (Math.round(((Float.parseFloat(busineeD.getRating()))+rcount)/2*10.0))/10.0;
                                            busineeD.setRating(String.valueOf(ratingNum));

                                        }

                                        // The rating shown on screen comes from the deal's server
                                        // average, not from busineeD. It stays 1.0 when avgRating
                                        // was never received; otherwise it uses the same rule. For
                                        // example, an avgRating of "0" with 5 stars gives 5.0.
                                        ratingNum = 1.0;
                                        if(dealRating!=null)
                                            ratingNum =  (Float.parseFloat(dealRating)==0.0f) ? (Math.round((Float.parseFloat(dealRating)+rcount)/1*10.0))/10.0 : (Math.round(((Float.parseFloat(dealRating))+rcount)/2*10.0))/10.0;

                                        // Saved through CommonFunc as couponId@stars@locationId,
                                        // the format checkRating splits on "@".
                                        CommonFunc.addRatingString(dealD.getId()+"@"+String.valueOf(rcount)+"@"+busineeD.getLocid(), DealView.this);
                                        deal_bus_rating.setText(String.valueOf(ratingNum));

                                        del_bus_ratingBar.setRating(Float.parseFloat(String.valueOf(ratingNum)));
                                        ratingCount = rcount;
                                        String responseString = new String(response);

                                        CommonFunc.dismissLoading(DealView.this);
                                        ratingDialog.dismiss();
                                        // Resetting rcount means a reopened dialog starts with no
                                        // stars, unless the server preselect fills it again.
                                        rcount = 0;
                                        rated = true;
                                    } catch (Exception e) {
                                        CommonFunc.dismissLoading(DealView.this);
                                        ratingDialog.dismiss();
                                        System.out.println("e" + e);
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                    CommonFunc.dismissLoading(DealView.this);
                                    ratingDialog.dismiss();
                                    System.out.println(e);

                                }
                            });
                        } else {
                            Toast.makeText(DealView.this, "select stars", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // One rotate animation object is started on all five stars.
                final Animation animR = AnimationUtils.loadAnimation(DealView.this, R.anim.rotate_fast);

                // The card fades in from transparent over two seconds.
                AlphaAnimation cardAnim = new AlphaAnimation(0.0f, 1.0f);
                cardAnim.setDuration(2000);
                cardAnim.setRepeatCount(0);
                ratingCard.startAnimation(cardAnim);

                AlphaAnimation startAnim = new AlphaAnimation(0.0f, 1.0f);
                startAnim.setDuration(2000);
                startAnim.setRepeatCount(0);
                final Handler handlerStar = new Handler();


                // One second after opening, the stars appear and spin. If the server reported an
                // earlier rating from this user, the matching star is clicked in code, so that
                // rcount and the tints match what the user gave before.
                handlerStar.postDelayed(new Runnable() {
                    public void run() {
                        stars.setVisibility(View.VISIBLE);
                        first_star.startAnimation(animR);
                        second_star.startAnimation(animR);
                        third_star.startAnimation(animR);
                        four_star.startAnimation(animR);
                        five_star.startAnimation(animR);

                        // preselect the rating the user already gave on the server
                        if(serverRatingCnt!=null) {
                            // Only "1" to "5" match a case, so any other positive value preselects
                            // nothing.
                            if (Integer.parseInt(serverRatingCnt) > 0) {
                                switch (serverRatingCnt) {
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
                        }
                    }
                }, 1000);

                cardAnim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationEnd(Animation a) {

                    }



                    @Override
                    public void onAnimationRepeat(Animation a) {
                    }

                    @Override
                    public void onAnimationStart(Animation a) {
                    }
                });
            }
        });
        // Setting a listener makes the view clickable, so taps on it are handled here and do
        // nothing.
        active_deal_gif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Always finishes with RESULT_OK, string flags stealdDone and rateDone, and the position
        // extra from the launching intent. rating and ratingCnt carry the updated business values
        // only when rated is true.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(rated && stealed){
                    Intent intent = new Intent();
                    intent.putExtra("stealdDone","true");
                    intent.putExtra("rateDone","true");
                    intent.putExtra("rating",busineeD.getRating());
                    intent.putExtra("ratingCnt",busineeD.getRedeemedsCnt());
                    intent.putExtra("position",getIntent().getStringExtra("position"));
                    setResult(RESULT_OK, intent);
                    finish();
                }
                else if(stealed){
                    Intent intent = new Intent();
                    intent.putExtra("stealdDone","true");
                    intent.putExtra("rateDone","false");
                    // In the branches without a rating, rating is put as an int extra, while the
                    // rated branches put a String, so the receiver has to read it by type.
                    intent.putExtra("rating",0);
                    intent.putExtra("position",getIntent().getStringExtra("position"));
                    setResult(RESULT_OK, intent);
                    finish();
                }
                else if(rated){
                    Intent intent = new Intent();
                    intent.putExtra("stealdDone","false");
                    intent.putExtra("rateDone","true");
                    intent.putExtra("rating",busineeD.getRating());
                    intent.putExtra("ratingCnt",busineeD.getRedeemedsCnt());
                    intent.putExtra("position",getIntent().getStringExtra("position"));
                    setResult(RESULT_OK, intent);
                    finish();
                }
                else{
                    Intent intent = new Intent();
                    intent.putExtra("stealdDone","false");
                    intent.putExtra("rateDone","false");
                    intent.putExtra("rating",0);
                    intent.putExtra("position",getIntent().getStringExtra("position"));
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        });
        // The first taps check distance against the saved location. Once a GPS refresh has been
        // requested, errorPopup takes over and measures against a fresh fix.
        redeem_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(requesteOnceDeal){
                    errorPopup();
                }
                else {
                    // Miles between the business coordinates and the last device coordinates saved
                    // through CommonFunc; the business values must parse as doubles.
                    double distance = getDistance(Double.parseDouble(busineeD.getLatitude()), Double.parseDouble(busineeD.getLongitude()), CommonFunc.getLatitude(DealView.this), CommonFunc.getLongitude(DealView.this));
                    System.out.println(distance);
                    // Redeeming is only offered within 1.1 miles; farther away, a dialog offers to
                    // refresh GPS.
                    if (distance > 1.1) {

                        final Dialog refreshDialog = new Dialog(DealView.this);
                        refreshDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        refreshDialog.setContentView(getLayoutInflater().inflate(R.layout.refresh_gps_popup, null));
                        refreshDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        refreshDialog.show();

                        final ShadowView refresh_gps = (ShadowView) refreshDialog.findViewById(R.id.refresh_gps);
                        final TextView cancel_redeem = (TextView) refreshDialog.findViewById(R.id.cancel_redeempop);
                        cancel_redeem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                refreshDialog.dismiss();
                            }
                        });
                        refresh_gps.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The flag is set before the fix is read, so the next redeem tap
                                // goes through errorPopup even when no fix is obtained now.
                                requesteOnceDeal = true;
                                GPSTracker gps = new GPSTracker(DealView.this);
                                // A latitude of exactly 0 is treated as no fix, so the saved
                                // coordinates are only overwritten by a real reading.
                                if (gps.canGetLocation() && gps.getLatitude() != 0) {
                                    CommonFunc.setLatitude(DealView.this, gps.getLatitude());
                                    CommonFunc.setLongitude(DealView.this, gps.getLongitude());
                                }
                                refreshDialog.dismiss();
                            }
                        });
                    } else {
                        redeemPopup();
                    }
                }

            }
        });
        // Picks one of three confirm dialogs, each of which calls stealDeal on confirm. The first
        // shows when a steal or coupon is already active and the deal isn't last chance. The
        // second shows whenever isLastChance is true. The third covers the remaining case, a first
        // steal.
        steal_it.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if((CommonFunc.getStealDeal(DealView.this) || CommonFunc.getCouponDeal(DealView.this)) && !isLastChance) {

                    final Dialog settings = new Dialog(DealView.this);
                    settings.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    settings.setContentView(getLayoutInflater().inflate(R.layout.steal_confirm_popup, null));
                    settings.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    settings.show();
                    final ShadowView clear_previous_deal = (ShadowView) settings.findViewById(R.id.clear_previous_deal);
                    final TextView cancel_stealpop = (TextView) settings.findViewById(R.id.cancel_stealpop);


                    cancel_stealpop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            settings.dismiss();
                        }
                    });

                    clear_previous_deal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            stealDeal();
                            settings.dismiss();
                        }
                    });
                }
                else if(isLastChance){

                    final Dialog StealDailog = new Dialog(DealView.this);
                    StealDailog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    StealDailog.setContentView(getLayoutInflater().inflate(R.layout.steal_confirm_popup_one, null));
                    StealDailog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    StealDailog.show();

                    final ShadowView steal_deal = (ShadowView) StealDailog.findViewById(R.id.steal_deal);
                    final TextView cancel_popup = (TextView) StealDailog.findViewById(R.id.cancel_popup);

                    steal_deal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            stealDeal();
                            StealDailog.dismiss();

                        }
                    });
                    cancel_popup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            StealDailog.dismiss();
                        }
                    });
                }
                else{
                    final Dialog StealDailogFistTime = new Dialog(DealView.this);
                    StealDailogFistTime.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    StealDailogFistTime.setContentView(getLayoutInflater().inflate(R.layout.steal_confirm_popup_first_time, null));
                    StealDailogFistTime.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    StealDailogFistTime.show();

                    final ShadowView steal_first_deal = (ShadowView) StealDailogFistTime.findViewById(R.id.steal_first_deal);
                    final TextView cancel_steal_firstpop = (TextView) StealDailogFistTime.findViewById(R.id.cancel_steal_firstpop);

                    steal_first_deal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            stealDeal();
                            StealDailogFistTime.dismiss();

                        }
                    });
                    cancel_steal_firstpop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            StealDailogFistTime.dismiss();
                        }
                    });

                }

            }
        });
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new AccelerateInterpolator());
        set.addAnimation(result_one);
        set.addAnimation(result_first);

        // Slides the steal control into place.
        steal_deal_bg.startAnimation(result);

        // Opened from a banner: both sections start hidden, and animateLayout brings them in after
        // 700 ms.
        if(getIntent().hasExtra("from") && getIntent().getStringExtra("from").equals("banner")){
            business_deatils.setVisibility(View.INVISIBLE);
            deal_data_view.setVisibility(View.INVISIBLE);
            animateLayout();
        }
    }

    /**
     * Plays a slide in from the right together with a repeating vertical motion on the last chance
     * label. Because the set is built with true, both children run on the set's accelerate
     * interpolator.
     */
    private void lastChanceAnim() {
        Animation result_first=AnimationUtils.loadAnimation(this, R.anim.top_bottom_repeat);
        Animation result_one=AnimationUtils.loadAnimation(this, R.anim.right_to_left_a);
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new AccelerateInterpolator());

        set.addAnimation(result_one);
        set.addAnimation(result_first);

        last_chance.startAnimation(set);

    }

    /**
     * Posts the saved coordinates, device ID, an action string naming this coupon, the location ID
     * and a table name. A non-empty JSON reply supplies remaining, userRatedCnt, avgRating,
     * NoofRatedByCnt and logo; a missing key makes getString throw, and the catch only dismisses
     * the loading indicator.
     */
    private void getRemainingDeals(){
        CommonFunc.showLoading(DealView.this);

        RequestParams params = new RequestParams();
        params.add("Latitude", String.valueOf(CommonFunc.getLatitude(DealView.this)));
        params.add("Longitude", String.valueOf(CommonFunc.getLongitude(DealView.this)));
        params.add("sUUID", CommonFunc.getDeviceID(DealView.this));

        params.add("action","CouponInfo_"+dealD.getId());
        params.add("LID",busineeD.getLocid());
        params.add("table","tblCoupon");


        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(70000);

        client.post(ApiUrl.stagingUrl + ApiUrl.remain, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {

                    String responseString = new String(response);

                    JSONObject jsonObject = new JSONObject(responseString);

                    if (jsonObject.length() > 0) {

                        String remaining = jsonObject.getString("remaining");
                        serverRatingCnt = jsonObject.getString("userRatedCnt");
                        dealRating = jsonObject.getString("avgRating");
                        dealRatingCnt = jsonObject.getString("NoofRatedByCnt");

                        // The server's average and count replace the business values that onCreate
                        // showed.
                        deal_bus_rating.setText(jsonObject.getString("avgRating"));
                        deal_bus_ratingcnt.setText("("+jsonObject.getString("NoofRatedByCnt")+")");
                        del_bus_ratingBar.setRating(Float.parseFloat(jsonObject.getString("avgRating")));

                        // Marks the deal as rated when the server says this user rated it before.
                        checkRatingFromServer(serverRatingCnt);

                        // The banner is replaced only when the server logo differs from its
                        // default no-icon address.
                        if(!jsonObject.getString("logo").equals("http://www.dealapp.example/logos/noicon.png")) {
                            Glide.with(DealView.this)
                                    .load(jsonObject.getString("logo"))
                                    .placeholder(R.drawable.placeholder).into(deal_banner);
                        }

                        // UNLIMITED text is shown as it is. Otherwise the text from the first
                        // space up to "REMAINING" is bolded; for example, "ONLY 5 REMAINING"
                        // becomes "Only <b>  5  </b> Remaining". Without "REMAINING", substring
                        // throws and the catch below runs.
                        if(remaining.contains("UNLIMITED")){
                            count_remain.setText(remaining);
                        }
                        else{
                            String replaceRemaining= "Only <b> "+remaining.substring(remaining.indexOf(" "),remaining.indexOf("REMAINING"))+" </b> Remaining";
                            count_remain.setText(Html.fromHtml(replaceRemaining));
                        }
                    }
                    CommonFunc.dismissLoading(DealView.this);
                } catch (Exception e) {
                    CommonFunc.dismissLoading(DealView.this);
                    System.out.println("e" + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                CommonFunc.dismissLoading(DealView.this);
                System.out.println(e);

            }
        });
    }

    /**
     * A null or zero count leaves the label as it is; a positive count shows the red star and
     * "RATED".
     */
    private void checkRatingFromServer(String serverRatingCnt) {

        if(serverRatingCnt!=null) {
            if (Integer.parseInt(serverRatingCnt) > 0) {
                rating_star.setImageResource(R.drawable.av_star_red);
                rate_deal.setText("RATED");
            }
        }

    }

    /**
     * Walks the locally saved rating entries and marks the deal as rated when one matches both
     * this coupon ID and this location ID. Entries with fewer than three parts are skipped, and an
     * entry that can't be read is logged and skipped.
     */
    private void checkRating(JSONArray items) {

        if(items!=null){
            if(items.length()>0){
                for (int i = 0; i < items.length(); i++) {

                    try {
                        // entries look like couponId@rating@locationId
                        String ratingEntry = items.getString(i);
                        String couponID = ratingEntry.split("@")[0];
                        String locationId = null;
                        if (ratingEntry.split("@").length > 2) {
                            locationId = ratingEntry.split("@")[2];

                            if(dealD.getId().equals(couponID) && busineeD.getLocid().equals(locationId)){
                                rating_star.setImageResource(R.drawable.av_star_red);
                                rate_deal.setText("RATED");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }


        }
    }

    /**
     * Asks the server for its current time and counts down what is left of the 24 hours since the
     * stored steal time. Example: stolen at 10:00:00, server at 13:30:15, so 12615000 ms have
     * passed and 86400000 - 12615000 = 73785000 ms are left.
     */
    private void stealDealed() {
        CommonFunc.showLoading(DealView.this);

        RequestParams params = new RequestParams();
        params.add("BusinessID", busineeD.getBusid());
        params.add("locationID", busineeD.getLocid());
        params.add("sUUID", CommonFunc.getDeviceID(DealView.this));
        params.add("Rating_Cnt", String.valueOf(rcount));


        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(70000);

        client.post(ApiUrl.stagingUrl + ApiUrl.serverTimer, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {

                    String responseString = new String(response);

                    JSONObject jsonObject = new JSONObject(responseString);

                    String serverTime = jsonObject.getString("gDateTime");
                    String stDetails = CommonFunc.getStealTime(DealView.this);
                    String pattern = "yyyy-MM-dd HH:mm:ss";
                    SimpleDateFormat format = new SimpleDateFormat(pattern);
                    Date date1 = null;
                    try {
                        date1 = format.parse(serverTime);
                        Date date2 = format.parse(stDetails);


                        // Both times are parsed with the same pattern, so the difference counts
                        // whole days when the dates differ.
                        long difference = date1.getTime() - date2.getTime();

                        long secondsInMilli = 1000;
                        long minutesInMilli = secondsInMilli * 60;
                        long hoursInMilli = minutesInMilli * 60;
                        long daysInMilli = hoursInMilli * 24;

                        // Whole days are set aside and left out of the remaining time, so 25 hours
                        // elapsed gives 23 hours left, the same as 1 hour elapsed.
                        long elapsedDays = difference / daysInMilli;
                        difference = difference % daysInMilli;

                        long elapsedHours = difference / hoursInMilli;
                        difference = difference % hoursInMilli;

                        long elapsedMinutes = difference / minutesInMilli;
                        difference = difference % minutesInMilli;

                        long elapsedSeconds = difference / secondsInMilli;
                        // time left of the 24 hour steal window
                        difference = daysInMilli - (elapsedHours * 3600000 + elapsedMinutes * 60000 + elapsedSeconds * 1000);
                        startCountDown(difference);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    CommonFunc.dismissLoading(DealView.this);
                    // rcount is reset after the request, as in the rating flow.
                    rcount = 0;
                } catch (Exception e) {
                    CommonFunc.dismissLoading(DealView.this);
                    System.out.println("e" + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                CommonFunc.dismissLoading(DealView.this);
                System.out.println(e);

            }
        });
    }

    /**
     * Posts the saved coordinates, device ID, coupon ID, location ID and Activating "0". The
     * response body isn't read: the code shown is the one stealDeal stored.
     */
    private void redeemIT(){
        CommonFunc.showLoading(DealView.this);

        RequestParams params = new RequestParams();
        params.add("Latitude", String.valueOf(CommonFunc.getLatitude(DealView.this)));
        params.add("Longitude", String.valueOf(CommonFunc.getLongitude(DealView.this)));
        params.add("sUUID", CommonFunc.getDeviceID(DealView.this));
        params.add("CID", dealD.getId());
        params.add("LID", busineeD.getLocid());
        params.add("Activating","0");


        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(70000);

        client.post(ApiUrl.stagingUrl + ApiUrl.redeemIT, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // The last chance label is hidden both through visibility and through alpha.
                    last_chance.setVisibility(View.INVISIBLE);
                    last_chance.setAlpha(0.0f);
                    String responseString = new String(response);

                    String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());

                    redeem_bg.setVisibility(View.GONE);
                    coupon_bg.setVisibility(View.VISIBLE);
                    logo_deal.setVisibility(View.VISIBLE);
                    active_deal_gif.setBackground(getResources().getDrawable(R.drawable.half_circle_accent));

                    code_redeem.setText(CommonFunc.getCoupnCode(DealView.this));


                    CommonFunc.dismissLoading(DealView.this);
                    // These values, together with the coupon and location IDs saved by stealDeal,
                    // are what onCreate checks to restore the coupon view on reopen. The redeem
                    // time is stored as "yyyy-MM-dd HH:mm:ss", the format parsed in onCreate.
                    CommonFunc.setCouponDeal(DealView.this, true);
                    CommonFunc.setStealDeal(DealView.this, false);
                    CommonFunc.setRedeemTime(DealView.this, currentTime);
                    // The steal countdown is cancelled so that its onFinish can't close the
                    // activity while the code is shown.
                    if (cdt != null)
                        cdt.cancel();
                    // 120000 ms is the same two minute window that onCreate checks when it
                    // restores the coupon.
                    startReddemCountDown(120000);
                } catch (Exception e) {
                    CommonFunc.dismissLoading(DealView.this);
                    System.out.println("e" + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                CommonFunc.dismissLoading(DealView.this);
                System.out.println(e);

            }
        });
    }
    /**
     * Shows the remaining minutes and seconds each second and runs the tenths loop beside them.
     * When the time is up it zeroes the display, clears the steal flag and closes the activity.
     */
    private void startReddemCountDown(int millisUntilFinished){
        long startTime = System.currentTimeMillis();

        cdtCode = new CountDownTimer(millisUntilFinished, 1000) {

            public void onTick(long millisUntilFinished) {

                // Example: 75000 ms left gives 75 % 60 = 15 seconds and 75000 / 60000 = 1 minute,
                // shown as "01" and "15".
                int seconds = (int) (millisUntilFinished / 1000) % 60 ;
                if(seconds<10){
                    seconds_code.setText("0"+String.valueOf(seconds));
                }
                else {
                    seconds_code.setText(String.valueOf(seconds));
                }
                int minutes = (int) ((millisUntilFinished / (1000*60)) % 60);
                if(minutes<10){
                    minutes_code.setText("0"+String.valueOf(minutes));
                }
                else {
                    minutes_code.setText(String.valueOf(minutes));
                }
            }

            public void onFinish() {
                cdtCode.cancel();
                minutes_code.setText("00");
                seconds_code.setText("00");
                millis_code.setText("0");
                CommonFunc.setStealDeal(DealView.this,false);
                finish();
            }
        };
        cdtCode.start();


        // The runnable reposts itself every 100 ms until onDestroy removes it.


        // cycles the tenths digit every 100 ms
        handlerCode.postDelayed(new Runnable() {
            public void run() {
                millis_code.setText(String.valueOf(millisec));

                if(millisec ==9){
                    millisec = 0;
                }
                else{
                    millisec = millisec +1;
                }

                handlerCode.postDelayed(this, 100);
            }
        }, 100);
    }

    /**
     * Shows the remaining time as hh:mm:ss each second and runs the tenths loop, then closes the
     * activity when the time is up. Hours aren't wrapped at 24: a full 86400000 ms shows "24",
     * "00", "00".
     */
    public void startCountDown(final long millisUntilFinished){
        startTime = System.currentTimeMillis();

        // This loop uses the same handler and counter as the redeem loop, and only onDestroy stops
        // it.
        handlerCode.postDelayed(new Runnable() {
            public void run() {
                millis.setText(String.valueOf(millisec));

               if(millisec ==9){
                   millisec = 0;
               }
               else{
                   millisec = millisec +1;
               }

                handlerCode.postDelayed(this, 100);
            }
        }, 100);


        cdt= new CountDownTimer(millisUntilFinished,1000) {
            public void onTick(long millisUntilFinished) {
                startTime = startTime-1;
                Long spentTime = (millisUntilFinished-startTime)/1000;
                String hour = String.format("%02d",
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished));
                hours.setText(hour);

                // Minutes are the total minutes less whole hours. Example: 73785000 ms is 1229
                // minutes and 20 hours, so it shows 29, and seconds are 73785 - 1229 × 60 = 45.
                String minute = String.format("%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS
                                .toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)));
                minutes.setText(minute);

                String second = String.format("%02d",
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES
                                .toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                seconds.setText(second);

                String s= String.format("%d",  spentTime % 86400 % 3600 % 60 % 1000);

            }

            // When the steal window ends, the activity closes.
            public void onFinish() {
                cdt.cancel();
                System.out.println("finish");
                finish();
            }
        };
        cdt.start();

    }
    /**
     * Posts the coordinates, device ID, coupon ID, location ID and Activating "true". The reply
     * must hold redeemcode and stealItDateTime. On success it stores them with the IDs, swaps the
     * steal control for the redeem control, starts the animations and the 24 hour countdown, and
     * may open the Rating screen.
     */
    private void stealDeal(){
        CommonFunc.showLoading(DealView.this);

        RequestParams params = new RequestParams();
        params.add("Latitude", String.valueOf(CommonFunc.getLatitude(DealView.this)));
        params.add("Longitude", String.valueOf(CommonFunc.getLongitude(DealView.this)));
        params.add("sUUID", CommonFunc.getDeviceID(DealView.this));
        params.add("CID", dealD.getId());
        params.add("LID", busineeD.getLocid());
        params.add("Activating","true");


        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(70000);

        client.post(ApiUrl.stagingUrl + ApiUrl.stealIT, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    last_chance.setVisibility(View.INVISIBLE);
                    last_chance.setAlpha(0.0f);
                    // stealed is set before the body is parsed, so it stays true even if the
                    // parsing below throws.
                    stealed = true;
                    String responseString = new String(response);

                    JSONObject jsonObject = new JSONObject(responseString);

                    CommonFunc.setCoupnCode(DealView.this, jsonObject.getString("redeemcode"));
                    CommonFunc.setStealDeal(DealView.this, true);
                    // Clearing the coupon flag stops onCreate from restoring an older redeemed
                    // coupon once a new steal exists.
                    CommonFunc.setCouponDeal(DealView.this, false);
                    CommonFunc.setStealTime(DealView.this, jsonObject.getString("stealItDateTime"));
                    // onCreate compares the current deal against these stored IDs.
                    CommonFunc.setLocationID(DealView.this, busineeD.getLocid());
                    CommonFunc.setCouponID(DealView.this, dealD.getId());
                    System.out.println(jsonObject.get("redeemcode"));
                    steal_deal_bg.setVisibility(View.GONE);
                    redeem_bg.setVisibility(View.VISIBLE);
                    logo_deal.setVisibility(View.VISIBLE);
                    active_deal_black.setBackground(getResources().getDrawable(R.drawable.circle));
                    active_deal_gif.setBackground(getResources().getDrawable(R.drawable.half_circle));

                    Animation bounceAnim = AnimationUtils.loadAnimation(DealView.this, R.anim.bounce);
                    active_deal_black.startAnimation(bounceAnim);

                    Animation rotate = AnimationUtils.loadAnimation(DealView.this, R.anim.rotate_gif);
                    // The rotation repeats without end while the deal is active.
                    rotate.setRepeatCount(Animation.INFINITE);
                    active_deal_gif.startAnimation(rotate);


                    CommonFunc.dismissLoading(DealView.this);
                    CommonFunc.setStealBusiness(DealView.this, busineeD);
                    CommonFunc.setStealCouponDeal(DealView.this, dealD);
                    // 86400000 ms is the full 24 hour steal window.
                    startCountDown(86400000);
                    // The Rating screen opens two seconds after a steal, but only while
                    // CommonFunc.getRating returns false.
                    boolean checkRating = CommonFunc.getRating(DealView.this);
                    if(!checkRating){
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(new Intent(DealView.this, Rating.class).putExtra("from","deal"));
                            }
                        }, 2000);
                    }
                } catch (Exception e) {
                    CommonFunc.dismissLoading(DealView.this);
                    System.out.println("e" + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                CommonFunc.dismissLoading(DealView.this);
                System.out.println(e);

            }
        });
    }

    /**
     * Waits 700 ms, then slides the business section in with bottom_to_original_less and the deal
     * section with bottom_to_original, and makes both visible.
     */
    private void animateLayout(){


        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {


                Animation slide_in =
                        AnimationUtils.loadAnimation(DealView.this, R.anim.right_to_left_a);
                Animation fade_in = AnimationUtils.loadAnimation(DealView.this, R.anim.fade_in_deal);

                Animation busAnimation=AnimationUtils.loadAnimation(DealView.this, R.anim.bottom_to_original);
                Animation dealAnimation = AnimationUtils.loadAnimation(DealView.this, R.anim.bottom_to_original_less);
                business_deatils.startAnimation(dealAnimation);
                deal_data_view.startAnimation(busAnimation);
                business_deatils.setVisibility(View.VISIBLE);
                deal_data_view.setVisibility(View.VISIBLE);
            }
        }, 700);


    }

    /**
     * Shrinks the view's height from its measured value to zero, in step with the interpolated
     * time, and then hides it. Example: 300 px at density 2 gives a 150 ms animation.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the view is made GONE instead of being set to height 0.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            // Returning true tells the framework that the view's layout bounds change during the
            // animation.
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Collapse speed of 1dp/ms
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }


    /**
     * The hardware back key goes through the same path, so it returns the same result extras.
     */
    @Override
    public void onBackPressed() {

        back.performClick();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Removes every runnable posted on handlerCode, which includes both tenths loops, and cancels
     * both timers, so that no further tick or onFinish runs after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handlerCode.removeCallbacksAndMessages(null);
        if (cdt != null)
            cdt.cancel();
        if (cdtCode != null)
            cdtCode.cancel();
    }

    // great-circle distance in miles
    private double getDistance(double lat1, double lon1, double lat2, double lon2){
        // Uses the spherical law of cosines; one degree of arc is 60 nautical miles, and 1.1515
        // turns those into statute miles, about 69.09 miles per degree. If rounding pushes the
        // cosine above 1, acos gives NaN, and NaN > 1.1 is false.
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = radians2deg(dist);
        dist = dist * 60 * 1.1515;
        return dist;
    }

    private double deg2rad(double degrees)
    {
        return (degrees*Math.PI)/180.0;
    }
    private double radians2deg(double radians)
    {
        return (radians*180.0)/Math.PI;
    }

    /**
     * Confirm dialog for redeeming: confirm calls redeemIT and closes it, and cancel only closes
     * it.
     */
    private void redeemPopup() {
        final Dialog settings = new Dialog(DealView.this);
        settings.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        settings.setContentView(getLayoutInflater().inflate(R.layout.redeem_confirm_popup, null));
        settings.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        settings.show();
        final ShadowView clear_previous_deal = (ShadowView) settings.findViewById(R.id.clear_previous_deal);
        final TextView cancel_stealpop = (TextView) settings.findViewById(R.id.cancel_stealpop);


        cancel_stealpop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settings.dismiss();
            }
        });

        clear_previous_deal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redeemIT();
                settings.dismiss();
            }
        });
    }

    /**
     * Takes a fresh GPS fix. Without a fix, meaning none available or latitude 0, nothing is
     * shown. With one, it saves the fix and either offers the redeem confirmation within 1.1 miles
     * or a dialog whose labels are changed to "Report Error" and "Refresh GPS".
     */
    private void errorPopup() {
        GPSTracker gps = new GPSTracker(DealView.this);
        if(gps.canGetLocation() && gps.getLatitude()!=0){
            double distance = getDistance(Double.parseDouble(busineeD.getLatitude()),Double.parseDouble(busineeD.getLongitude()),gps.getLatitude(),gps.getLongitude());

            CommonFunc.setLatitude(this,gps.getLatitude());
            CommonFunc.setLongitude(this,gps.getLongitude());

            if(distance>1.1){

                final Dialog refreshDialog = new Dialog(DealView.this);
                refreshDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                refreshDialog.setContentView(getLayoutInflater().inflate(R.layout.refresh_gps_popup,null));
                refreshDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                refreshDialog.show();

                final ShadowView refresh_gps =(ShadowView)refreshDialog.findViewById(R.id.refresh_gps);
                TextView refresh_gps_text = (TextView) refreshDialog.findViewById(R.id.refresh_gps_text);
                refresh_gps_text.setText("Report Error");

                final TextView cancel_redeem =(TextView)refreshDialog.findViewById(R.id.cancel_redeempop);
                cancel_redeem.setText("Refresh GPS");

                // The button relabeled "Refresh GPS" saves a new fix when one exists and closes
                // the dialog.
                cancel_redeem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GPSTracker gps = new GPSTracker(DealView.this);
                        if(gps.canGetLocation() && gps.getLatitude()!=0) {
                            CommonFunc.setLatitude(DealView.this, gps.getLatitude());
                            CommonFunc.setLongitude(DealView.this, gps.getLongitude());
                        }
                        refreshDialog.dismiss();
                    }
                });
                // The button relabeled "Report Error" sends the report and closes the dialog.
                refresh_gps.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendErrorEmail();
                        refreshDialog.dismiss();
                    }
                });
            }
            else{
                redeemPopup();
            }
        }
    }

    /**
     * Posts a text message with the business name, address, deal title, saved coordinates and
     * device ID to the alert endpoint. The reply isn't read; only the loading indicator is
     * dismissed, whether the request succeeds or fails.
     */
    private void sendErrorEmail() {
        CommonFunc.showLoading(this);

        RequestParams params = new RequestParams();
        params.add("msg","Business: "+busineeD.getBusname()+"\n"+
                "location: "+busineeD.getAddress()+"\n"+
                "Deal: "+dealD.getTitle()+"\n"+
                "\n"+
                "Area: "+String.valueOf(CommonFunc.getLatitude(DealView.this))+"\n"+
                String.valueOf(CommonFunc.getLongitude(DealView.this))+"\n"+
                " UUID: "+CommonFunc.getDeviceID(DealView.this));



        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(70000);

        client.post(ApiUrl.stagingUrl + ApiUrl.alert, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {

                    String responseString = new String(response);
                    CommonFunc.dismissLoading(DealView.this);
                } catch (Exception e) {
                    CommonFunc.dismissLoading(DealView.this);
                    System.out.println("e" + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                CommonFunc.dismissLoading(DealView.this);
                System.out.println(e);

            }
        });
    }

    /**
     * Moves the view down by its own height and attaches a listener. When the view's animator
     * ends, the listener hides the view and resets its alpha and translation.
     */
    private static void slideUpNow(final View view) {
        view.setTranslationY(view.getHeight());

        view.animate()
                .setDuration(1000)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.GONE);
                        view.setAlpha(0.0f);
                        view.setTranslationY(0);
                    }
                });
    }

}
