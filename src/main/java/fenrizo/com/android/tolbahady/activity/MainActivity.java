package fenrizo.com.android.tolbahady.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import fenrizo.com.android.tolbahady.Fragment.ActiveDeals;
import fenrizo.com.android.tolbahady.Fragment.Business;
import fenrizo.com.android.tolbahady.Fragment.Favorites;
import fenrizo.com.android.tolbahady.R;

/**
 * The screen Splash opens. It hosts the Business, Categories, Favorites and ActiveDeals fragments
 * in frame_container and owns the loading overlay the Business tabs use.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The live instance. It is set before super.onCreate, because fragments restored there may
     * already read it.
     */
    public static MainActivity mainActivity;
    public static double mainlatitude, mainlangitude;

    private static final int REQUEST_LOCATION = 99;

    Button nav_deals, nav_categories, nav_search, nav_favorites, nav_active, nav_rate;
    /**
     * The overlay this activity opened through CommonFunc.showLoading, or null when none is up.
     */
    Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mainActivity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        nav_deals = (Button) findViewById(R.id.nav_deals);
        nav_categories = (Button) findViewById(R.id.nav_categories);
        nav_search = (Button) findViewById(R.id.nav_search);
        nav_favorites = (Button) findViewById(R.id.nav_favorites);
        nav_active = (Button) findViewById(R.id.nav_active);
        nav_rate = (Button) findViewById(R.id.nav_rate);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
        }
        // The fragments read the stored location at once, and parsing the empty default throws,
        // so a value (0 when there is no fix) is stored before any fragment loads.
        GPSTracker gpsTracker = new GPSTracker(this);
        mainlatitude = gpsTracker.getLatitude();
        mainlangitude = gpsTracker.getLongitude();
        CommonFunc.setLatitude(this, mainlatitude);
        CommonFunc.setLongitude(this, mainlangitude);
        CommonFunc.storePreviousFav(this);

        // After a recreation the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            loadFragment(new Business(), false);
        }

        nav_deals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFragment(new Business(), false);
            }
        });
        nav_categories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFragment(new Categories(), true);
            }
        });
        nav_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Search.class));
            }
        });
        nav_favorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFragment(new Favorites(), true);
            }
        });
        nav_active.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFragment(new ActiveDeals(), true);
            }
        });
        nav_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Rating.class).putExtra("from", "main"));
            }
        });
    }

    /**
     * Business is home and is not put on the back stack; the other fragments are, so Back returns
     * to the screen shown before them.
     */
    private void loadFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Back on home (Business) leaves the app. A Business shown through ActiveDeals' own replace is
     * not on the back stack, so popping there would bring back an older screen on top of it.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof Business) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows the loading_popup overlay through CommonFunc.showLoading. While this activity's overlay
     * is up a second call does nothing.
     */
    public void showLoading() {
        if (loadingDialog != null) {
            return;
        }
        CommonFunc.showLoading(this);
        loadingDialog = CommonFunc.settingsDialog;
    }

    /**
     * Closes the overlay showLoading opened, the way CommonFunc.dismissLoading does, but on this
     * activity's own dialog: CommonFunc's fields may meanwhile point at a popup another screen
     * opened. Does nothing when no overlay is up.
     */
    public void dismissLoading() {
        if (loadingDialog == null) {
            return;
        }
        final Dialog dialog = loadingDialog;
        loadingDialog = null;
        LinearLayout halfCircle = (LinearLayout) dialog.findViewById(R.id.load_circle);
        TextView loadingT = (TextView) dialog.findViewById(R.id.loading_text);
        RelativeLayout loading_black_bg = (RelativeLayout) dialog.findViewById(R.id.loading_black_bg);
        ImageView logo = (ImageView) dialog.findViewById(R.id.load_logo);
        halfCircle.clearAnimation();
        halfCircle.setVisibility(View.INVISIBLE);
        loadingT.setVisibility(View.INVISIBLE);
        loading_black_bg.setVisibility(View.INVISIBLE);
        Animation zoomout = AnimationUtils.loadAnimation(this, R.anim.zoom_out);
        logo.startAnimation(zoomout);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 1000);
    }

    /**
     * Adapters start DealList for a result from this activity, so the result is handed on to the
     * fragment in frame_container (Favorites expects request 1 there).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
