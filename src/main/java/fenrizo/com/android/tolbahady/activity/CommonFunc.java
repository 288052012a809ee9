/*
 * Static helpers that keep the app's small persistent state and drive a shared loading popup. Most
 * values live in the "BANDIT_FAV" preferences file as strings, booleans, Gson JSON or JSON-array
 * lists; setters write with apply(), and getters fall back to "", false or null. Each list helper
 * reads the array text, skips duplicates, appends and writes it back. storePreviousFav moves
 * favorites from a serialized, letter-encoded value in "MyPref" into that list through
 * deserialize, decodeBytes and addFav. showLoading fills static view fields that dismissLoading
 * reads later, so the two must be called in that order.
 */
package fenrizo.com.android.tolbahady.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import fenrizo.com.android.tolbahady.R;
import fenrizo.com.android.tolbahady.model.BusinessObject;
import fenrizo.com.android.tolbahady.model.DealListModel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Every member is static, so every caller in the process shares the fields below, including the
 * loading views and the last dialog.
 */
public class CommonFunc {
    /**
     * Replaced by each showLoading call; dismissLoading captures whatever it holds at the moment
     * it runs.
     */
    static Dialog settingsDialog;
    /**
     * Set by storePreviousFav and kept after that call returns; nothing else in this class reads
     * it.
     */
    static ArrayList<Integer> favoritesarray;

    /**
     * Reads the platform's ANDROID_ID secure setting through the application context's content
     * resolver rather than the caller's.
     */
    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    /**
     * A null context or no active network gives false; a network that is still connecting already
     * counts as online.
     */
    public static boolean isOnline(Context context) {
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * The value is stored as text, for example 30.5 becomes "30.5", and getLatitude parses it
     * back; apply() writes to disk in the background, but later reads in this process already see
     * the new value.
     */
    public static void setLatitude(Context ctx, double latitude) {

        SharedPreferences gpsPreferences = ctx.getSharedPreferences("BANDIT_FAV", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = gpsPreferences.edit();
        editor.putString("storeLatitude", String.valueOf(latitude));
        editor.apply();
    }

    /**
     * Expects setLatitude to have run first: with nothing stored, the empty default goes to
     * Double.parseDouble, which throws NumberFormatException.
     */
    public static double getLatitude(Context ctx) {
        SharedPreferences gpsPreferences = ctx.getSharedPreferences("BANDIT_FAV", Context.MODE_PRIVATE);
        return Double.parseDouble((gpsPreferences.getString("storeLatitude", "")));
    }

    public static void setLongitude(Context ctx, double longitude) {
        SharedPreferences gpsPreferences = ctx.getSharedPreferences("BANDIT_FAV", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = gpsPreferences.edit();
        editor.putString("storeLongitude", String.valueOf(longitude));
        editor.apply();
    }

    /**
     * Same precondition as getLatitude: setLongitude must have stored a value before this parse.
     */
    public static double getLongitude(Context ctx) {
        SharedPreferences gpsPreferences = ctx.getSharedPreferences("BANDIT_FAV", Context.MODE_PRIVATE);
        return Double.parseDouble((gpsPreferences.getString("storeLongitude", "")));
    }

    public static void setFirebaseID(Context ctx, String firebaseId) {
        SharedPreferences gpsPreferences = ctx.getSharedPreferences("BANDIT_FAV", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = gpsPreferences.edit();
        editor.putString("firebaseID", firebaseId);
        editor.apply();
    }

    /**
     * Pairs with setFirebaseID under the key "firebaseID" and returns an empty string until a
     * value is stored.
     */
    public static String getFirebseID(Context ctx) {
        SharedPreferences gpsPreferences = ctx.getSharedPreferences("BANDIT_FAV", Context.MODE_PRIVATE);
        return (gpsPreferences.getString("firebaseID", ""));
    }

    public static void setCoupnCode(Context ctx, String copunCode) {
        SharedPreferences gpsPreferences = ctx.getSharedPreferences("BANDIT_FAV", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = gpsPreferences.edit();
        editor.putString("coupnCode", copunCode);
        editor.apply();
    }

    /**
     * Returns whatever setCoupnCode last stored, or an empty string if it never ran.
     */
    public static String getCoupnCode(Context ctx) {
        SharedPreferences gpsPreferences = ctx.getSharedPreferences("BANDIT_FAV", Context.MODE_PRIVATE);
        return (gpsPreferences.getString("coupnCode", ""));
    }

    /**
     * putBoolean takes a primitive, so a null dealStatus fails when it is unboxed; callers must
     * pass TRUE or FALSE.
     */
    public static void setStealDeal(Context ctx, Boolean dealStatus) {
        SharedPreferences gpsPreferences = ctx.getSharedPreferences("BANDIT_FAV", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = gpsPreferences.edit();
        editor.putBoolean("stealDeal", dealStatus);
        editor.apply();
    }

    /**
     * A flag that was never stored reads as false, like a stored false.
     */
    public static Boolean getStealDeal(Context ctx) {
        SharedPreferences gpsPreferences = ctx.getSharedPreferences("BANDIT_FAV", Context.MODE_PRIVATE);
        return (gpsPreferences.getBoolean("stealDeal", false));
    }

    /**
     * Stored under the key "rateApp"; dealStatus must not be null, for the same unboxing reason as
     * setStealDeal.
     */
    public static void setRating(Context ctx, Boolean dealStatus) {
        SharedPreferences gpsPreferences = ctx.getSharedPreferences("BANDIT_FAV", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = gpsPreferences.edit();
        editor.putBoolean("rateApp", dealStatus);
        editor.apply();
    }

    public static Boolean getRating(Context ctx) {
        SharedPreferences gpsPreferences = ctx.getSharedPreferences("BANDIT_FAV", Context.MODE_PRIVATE);
        return (gpsPreferences.getBoolean("rateApp", false));
    }

    /**
     * Stored under "couponDeal", separate from the "stealDeal" flag.
     */
    public static void setCouponDeal(Context ctx, Boolean dealStatus) {
        SharedPreferences gpsPreferences = ctx.getSharedPreferences("BANDIT_FAV", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = gpsPreferences.edit();
        editor.putBoolean("couponDeal", dealStatus);
        editor.apply();
    }

    public static Boolean getCouponDeal(Context ctx) {
        SharedPreferences gpsPreferences = ctx.getSharedPreferences("BANDIT_FAV", Context.MODE_PRIVATE);
        return (gpsPreferences.getBoolean("couponDeal", false));
    }


    /**
     * The text is stored as given; no time format is checked or parsed here.
     */
    public static void setStealTime(Context ctx, String stealTime) {
        SharedPreferences gpsPreferences = ctx.getSharedPreferences("BANDIT_FAV", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = gpsPreferences.edit();
        editor.putString("stealTime", stealTime);
        editor.apply();
    }

    public static String getStealTime(Context ctx) {
        SharedPreferences gpsPreferences = ctx.getSharedPreferences("BANDIT_FAV", Context.MODE_PRIVATE);
        return (gpsPreferences.getString("stealTime", ""));
    }

    public static void setRedeemTime(Context ctx, String redeemTime) {
        SharedPreferences gpsPreferences = ctx.getSharedPreferences("BANDIT_FAV", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = gpsPreferences.edit();
        editor.putString("redeemTime", redeemTime);
        editor.apply();
    }

    /**
     * Returns an empty string until setRedeemTime has stored a value.
     */
    public static String getRedeemTime(Context ctx) {
        SharedPreferences gpsPreferences = ctx.getSharedPreferences("BANDIT_FAV", Context.MODE_PRIVATE);
        return (gpsPreferences.getString("redeemTime", ""));
    }


    /**
     * Plain string storage under "locationID"; getLocationID returns "" until it is set.
     */
    public static void setLocationID(Context ctx, String locationID) {
        SharedPreferences gpsPreferences = ctx.getSharedPreferences("BANDIT_FAV", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = gpsPreferences.edit();
        editor.putString("locationID", locationID);
        editor.apply();
    }

    public static String getLocationID(Context ctx) {
        SharedPreferences gpsPreferences = ctx.getSharedPreferences("BANDIT_FAV", Context.MODE_PRIVATE);
        return (gpsPreferences.getString("locationID", ""));
    }


    /**
     * Plain string storage under "couponID"; getCouponID returns "" until it is set.
     */
    public static void setCouponID(Context ctx, String couponID) {
        SharedPreferences gpsPreferences = ctx.getSharedPreferences("BANDIT_FAV", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = gpsPreferences.edit();
        editor.putString("couponID", couponID);
        editor.apply();
    }

    public static String getCouponID(Context ctx) {
        SharedPreferences gpsPreferences = ctx.getSharedPreferences("BANDIT_FAV", Context.MODE_PRIVATE);
        return (gpsPreferences.getString("couponID", ""));
    }


    /**
     * Gson turns the whole object into JSON text under "busOBJ", so only fields Gson can serialize
     * survive the round trip through getStealBusiness.
     */
    public static void setStealBusiness(Context ctx, BusinessObject busobj) {
        SharedPreferences gpsPreferences = ctx.getSharedPreferences("BANDIT_FAV", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = gpsPreferences.edit();
        Gson gson = new Gson();
        String mBusObj = gson.toJson(busobj);
        editor.putString("busOBJ", mBusObj);
        editor.apply();
    }

    /**
     * With nothing stored, Gson gets the empty default and returns null, so callers must handle a
     * null business.
     */
    public static BusinessObject getStealBusiness(Context ctx) {
        SharedPreferences gpsPreferences = ctx.getSharedPreferences("BANDIT_FAV", Context.MODE_PRIVATE);
        String storedJson = gpsPreferences.getString("busOBJ", "");
        Gson gson = new Gson();
        BusinessObject busobj = gson.fromJson(storedJson, BusinessObject.class);
        return busobj;
    }

    /**
     * Serialized the same way as setStealBusiness but under its own key, "dealOBJ".
     */
    public static void setStealCouponDeal(Context ctx, DealListModel dealobj) {
        SharedPreferences gpsPreferences = ctx.getSharedPreferences("BANDIT_FAV", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = gpsPreferences.edit();
        Gson gson = new Gson();
        String mDealObj = gson.toJson(dealobj);
        editor.putString("dealOBJ", mDealObj);
        editor.apply();
    }

    /**
     * Returns null when nothing was stored, as Gson yields null for the empty default.
     */
    public static DealListModel getStealCopunDeal(Context ctx) {
        SharedPreferences gpsPreferences = ctx.getSharedPreferences("BANDIT_FAV", Context.MODE_PRIVATE);
        String storedJson = gpsPreferences.getString("dealOBJ", "");
        Gson gson = new Gson();
        DealListModel dealobj = gson.fromJson(storedJson, DealListModel.class);
        return dealobj;
}


    /**
     * From API 28 the LocationManager answers directly; below that, any LOCATION_MODE other than
     * OFF, such as battery-saving mode, counts as enabled, and a missing setting reads as OFF.
     */
    public static Boolean isLocationEnabled(Context ctx) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            return lm.isLocationEnabled();
        } else {
            // This is Deprecated in API 28
            int mode = Settings.Secure.getInt(ctx.getContentResolver(), Settings.Secure.LOCATION_MODE,
                    Settings.Secure.LOCATION_MODE_OFF);
            return (mode != Settings.Secure.LOCATION_MODE_OFF);

        }
    }

    /**
     * Copies favorite ids from the "favorites" value in "MyPref" into the "favorite" list; the old
     * value is left in place, and addFav skips ids already present, so running this twice adds
     * nothing new.
     */
    public static void storePreviousFav(Context ctx){
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        if (sharedPreferences.contains("favorites") && !sharedPreferences.getString("favorites", "").equals("")) {
            try {
                // deserialize catches its own failures and returns null, so undecodable text ends
                // up in the null check below rather than in this catch.
                favoritesarray = (ArrayList<Integer>) deserialize(sharedPreferences.getString("favorites", ""));
                if(favoritesarray!=null&&favoritesarray.size()>0){
                    for(int i=0; i<favoritesarray.size();i++){
                        // Each addFav call reads and applies its own edit; because apply() updates
                        // memory at once, the next call sees the id just added.
                        addFav(favoritesarray.get(i),ctx);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns null both when no list is stored and when the text is not valid JSON; a stored "[]"
     * gives an empty array instead.
     */
    public static JSONArray getFavList(Context ctx) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("BANDIT_FAV", Context.MODE_PRIVATE);
        String sharedReference = sharedPreferences.getString("favorite", "");
        try {
            if (!sharedReference.equals("")) {
                return new JSONArray(sharedReference);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * With "[3,7]" stored, addFav(7) returns before apply() and writes nothing, while addFav(9)
     * stores "[3,7,9]"; an empty value starts a new one-element array.
     */
    public static void addFav(int favID, Context ctx) {
        SharedPreferences sPreferences = ctx.getSharedPreferences("BANDIT_FAV", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPreferences.edit();
        try {
            String sharedReference = sPreferences.getString("favorite", "");

            if (!sharedReference.equals("")) {
                JSONArray jsonArray = new JSONArray(sharedReference);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A non-numeric entry makes getInt throw; the catch below logs it and apply()
                    // then commits an empty edit, leaving the list unchanged.
                    int idd = jsonArray.getInt(i);
                    if (idd == favID) {
                        return;
                    }
                }
                jsonArray.put(favID);
                editor.putString("favorite", jsonArray.toString());
            } else {

                JSONArray jsonArray = new JSONArray();
                jsonArray.put(favID);

                editor.putString("favorite", jsonArray.toString());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after either branch or a caught exception; the duplicate path returns earlier
        // and skips it.
        editor.apply();
    }


    /**
     * Same contract as getFavList but for "seenInterstital": null when nothing is stored or the
     * text fails to parse.
     */
    public static JSONArray getInterstitalist(Context ctx) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("BANDIT_FAV", Context.MODE_PRIVATE);
        String sharedReference = sharedPreferences.getString("seenInterstital", "");
        try {
            if (!sharedReference.equals("")) {
                return new JSONArray(sharedReference);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same duplicate-skipping append as addFav, applied to the seen-interstitial ids.
     */
    public static void addSeenInterstital(int interstitialId, Context ctx) {
        SharedPreferences sPreferences = ctx.getSharedPreferences("BANDIT_FAV", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPreferences.edit();
        try {
            String sharedReference = sPreferences.getString("seenInterstital", "");

            if (!sharedReference.equals("")) {
                JSONArray jsonArray = new JSONArray(sharedReference);
                for (int i = 0; i < jsonArray.length(); i++) {
                    int idd = jsonArray.getInt(i);
                    if (idd == interstitialId) {
                        return;
                    }
                }
                jsonArray.put(interstitialId);
                editor.putString("seenInterstital", jsonArray.toString());
            } else {

                JSONArray jsonArray = new JSONArray();
                jsonArray.put(interstitialId);

                editor.putString("seenInterstital", jsonArray.toString());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.apply();
    }

    /**
     * Overwrites the seen list with "[]", so getInterstitalist then returns an empty array rather
     * than null, and addSeenInterstital takes its existing-list branch.
     */
    public  static  void initializeInterstital(Context ctx){
        SharedPreferences sPreferences = ctx.getSharedPreferences("BANDIT_FAV", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPreferences.edit();
        JSONArray jsonArray = new JSONArray();
        editor.putString("seenInterstital", jsonArray.toString());
        editor.apply();
    }

    /**
     * Removes entries equal to favID and rewrites the list even when nothing matched; with no
     * stored list nothing is written.
     */
    public static void delFav(int favID, Context ctx) {

        SharedPreferences sPreferences = ctx.getSharedPreferences("BANDIT_FAV", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPreferences.edit();
        try {
            String sharedReference = sPreferences.getString("favorite", "");

            if (!sharedReference.equals("")) {
                JSONArray jsonArray = new JSONArray(sharedReference);
                for (int i = 0; i < jsonArray.length(); i++) {
                    int idd = jsonArray.getInt(i);
                    if (idd == favID) {
                        // JSONArray.remove exists only from API 19, and it shifts later entries
                        // down by one.
                        jsonArray.remove(i);
                    }
                }
                editor.putString("favorite", jsonArray.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.apply();
    }

    /**
     * Duplicates, compared with case-sensitive equals, are skipped; once the array holds more than
     * 20 entries, new strings are dropped.
     */
    public static void addSearchString(String searchString, Context ctx) {
        SharedPreferences sPreferences = ctx.getSharedPreferences("BANDIT_FAV", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPreferences.edit();
        try {
            String sharedReference = sPreferences.getString("searchString", "");

            if (!sharedReference.equals("")) {
                JSONArray jsonArray = new JSONArray(sharedReference);
                // The test is strictly greater than 20, so a list of 20 still grows to 21; only
                // after that does every call return early.
                if(jsonArray.length()>20){
                    return;
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    String idd = jsonArray.getString(i);
                    if (idd.equals(searchString)) {
                        return;
                    }
                }
                jsonArray.put(searchString);

                editor.putString("searchString", jsonArray.toString());
            } else {

                JSONArray jsonArray = new JSONArray();
                jsonArray.put(searchString);

                editor.putString("searchString", jsonArray.toString());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.apply();
    }

    public static JSONArray getSearches(Context ctx) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("BANDIT_FAV", Context.MODE_PRIVATE);
        String sharedReference = sharedPreferences.getString("searchString", "");
        try {
            if (!sharedReference.equals("")) {
                return new JSONArray(sharedReference);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Entries take the form "key@rest", and a new string replaces any entry with the same part
     * before '@'; a string with no '@' uses its whole text as the key.
     */
    public static void addRatingString(String ratingString, Context ctx) {
        SharedPreferences sPreferences = ctx.getSharedPreferences("BANDIT_FAV", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPreferences.edit();
        try {
            String sharedReference = sPreferences.getString("ratingString", "");
            if (!sharedReference.equals("")) {
                JSONArray jsonArray = new JSONArray(sharedReference);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String idd = jsonArray.getString(i);
                    if (idd.equals(ratingString)) {
                        return;
                    }else if(jsonArray.getString(i).split("@")[0].equals(ratingString.split("@")[0])){
                        // Below KitKat the old entry is not removed, so both ratings for the key
                        // stay in the list.
                        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
                            jsonArray.remove(i);
                        }

                    }
                }
                jsonArray.put(ratingString);

                editor.putString("ratingString", jsonArray.toString());
            } else {

                JSONArray jsonArray = new JSONArray();
                jsonArray.put(ratingString);

                editor.putString("ratingString", jsonArray.toString());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.apply();
    }

    /**
     * Returns the stored rating list, or null when it is missing or cannot be parsed.
     */
    public static JSONArray getRatings(Context ctx) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("BANDIT_FAV", Context.MODE_PRIVATE);
        String sharedReference = sharedPreferences.getString("ratingString", "");
        try {
            if (!sharedReference.equals("")) {
                return new JSONArray(sharedReference);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * These views belong to the dialog from the most recent showLoading; dismissLoading reads them
     * and fails if showLoading never ran.
     */
    static LinearLayout halfCircle;
    static TextView loadingT;
    static RelativeLayout loading_black_bg;
    static ImageView logo;

    /**
     * Each call builds a new dialog and overwrites the shared fields, so dismissLoading always
     * acts on the latest one.
     */
    public static void showLoading(Context context) {
        settingsDialog = new Dialog(context);
        // The platform requires window features to be requested before content is set, which is
        // why this comes before setContentView.
        settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        settingsDialog.setContentView(R.layout.loading_popup);
        // A transparent window background leaves only the popup layout visible over the screen.
        settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        settingsDialog.show();
        // Touches outside the popup no longer close it; the views are looked up only after show()
        // has set up the content.
        settingsDialog.setCanceledOnTouchOutside(false);
        halfCircle = (LinearLayout)settingsDialog.findViewById(R.id.load_circle);
        loadingT = (TextView)settingsDialog.findViewById(R.id.loading_text);
        loading_black_bg=(RelativeLayout)settingsDialog.findViewById(R.id.loading_black_bg);
        logo=(ImageView)settingsDialog.findViewById(R.id.load_logo);
        Animation rotateA = AnimationUtils.loadAnimation(context,
                R.anim.rotate_gif);

        // The offsets are absolute pixels: x stays at 0 while y moves from -20 to 40.
        Animation jelA = new TranslateAnimation(Animation.ABSOLUTE,
                0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, -20.0f,
                Animation.ABSOLUTE, 40.0f);

        jelA.setDuration(800);
        jelA.setFillAfter(true);
        jelA.setFillEnabled(true);
        jelA.setFillBefore(true);
        // REVERSE with INFINITE repeats makes the logo bounce between -20 and 40 every 800 ms
        // until it is cleared or replaced.
        jelA.setRepeatMode(TranslateAnimation.REVERSE);
        jelA.setRepeatCount(Animation.INFINITE);
        logo.startAnimation(jelA);
        // Overrides the duration from the rotate_gif resource, so one turn takes 300 ms and
        // repeats with no end.
        rotateA.setDuration(300);
        rotateA.setRepeatCount(Animation.INFINITE);
        halfCircle.startAnimation(rotateA);
    }

    /**
     * Null or empty input returns null; all other failures inside are caught too, so despite the
     * throws clause it returns null rather than throwing.
     */
    public static Object deserialize(String s) throws IOException {
        if (s == null || s.length() == 0) return null;
        Object o = null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(decodeBytes(s));
            // Reads the bytes as one Java-serialized object; the caller casts the result to the
            // type it expects.
            ObjectInputStream ois = new ObjectInputStream(bis);
            o = ois.readObject();
        } catch (Exception e) {
        }
        return o;
    }

    // Each pair of letters 'a'..'p' encodes one byte: high nibble then low nibble.
    public static byte[] decodeBytes(String s) {
        // An odd-length string makes charAt(i + 1) run past the end on the last pair; deserialize
        // catches that and returns null.
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < s.length(); i += 2) {
            // Keeping the high nibble from 'b' gives 1 << 4 = 16, and "bc" then adds 2 to give 18;
            // values of 128 or more wrap to negative bytes, but the bit pattern stays right.
            bytes[i / 2] = (byte) ((s.charAt(i) - 'a') << 4);
            bytes[i / 2] += (s.charAt(i + 1) - 'a');
        }
        return bytes;
    }

    /**
     * Hides the spinner, the text and the dark background at once, then plays zoom_out on the
     * logo. The dialog is dismissed only after 1000 ms, so the zoom-out stays visible; it is the
     * popup shown now, not one that showLoading opens in the meantime.
     */
    public static void dismissLoading(Context mcontext) {
        // The views come from the static fields, so this must follow a showLoading call.
        halfCircle.clearAnimation();
        halfCircle.setVisibility(View.INVISIBLE);
        loadingT.setVisibility(View.INVISIBLE);
        loading_black_bg.setVisibility(View.INVISIBLE);
        Animation zoomout = AnimationUtils.loadAnimation(mcontext, R.anim.zoom_out);
        logo.startAnimation(zoomout);
        final Dialog shownDialog = settingsDialog;
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, normally the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                shownDialog.dismiss();
            }
        }, 1000);

    }
}
