/*
 * Collects a 1-to-5 star rating and, on submit, sends the user either to this app's Play Store
 * page or to a feedback email, depending on the score and on where the screen was opened from. The
 * five star listeners write one shared value, rcount, and the submit listener reads it; rcount
 * stays 0 until a star is tapped. The "from" intent extra picks the rules: "main" sends any score
 * below 4, including no score, to email, while "deal" requires a tap first. CommonFunc.setRating
 * records a given rating before the store or mail screen opens.
 */
package fenrizo.com.android.tolbahady.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.loopeer.shadow.ShadowView;

import fenrizo.com.android.tolbahady.R;

public class Rating extends AppCompatActivity {
    ShadowView submit_rating;
    TextView cancel_ratepop;
    ImageView first_star, second_star, third_star, four_star, five_star;
    /**
     * Selected star count, 0 for none and otherwise 1 to 5, set only by the star listeners.
     */
    int rcount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);
        submit_rating = (ShadowView) findViewById(R.id.submit_rating);
        cancel_ratepop = (TextView) findViewById(R.id.cancel_ratepop);
        first_star = (ImageView) findViewById(R.id.first_star);
        second_star = (ImageView) findViewById(R.id.second_star);
        third_star = (ImageView) findViewById(R.id.third_star);
        four_star = (ImageView) findViewById(R.id.four_star);
        five_star = (ImageView) findViewById(R.id.five_star);

        first_star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rcount = 1;
                // MULTIPLY tints each star image by the colour; every listener sets stars up to
                // its own index to star_select and the rest to star_unselect, so tapping a lower
                // star after a higher one clears the higher ones. Example: tapping the second star
                // gives rcount 2, stars one and two selected, three to five unselected.
                first_star.setColorFilter(ContextCompat.getColor(Rating.this, R.color.star_select), android.graphics.PorterDuff.Mode.MULTIPLY);
                second_star.setColorFilter(ContextCompat.getColor(Rating.this, R.color.star_unselect), android.graphics.PorterDuff.Mode.MULTIPLY);
                third_star.setColorFilter(ContextCompat.getColor(Rating.this, R.color.star_unselect), android.graphics.PorterDuff.Mode.MULTIPLY);
                four_star.setColorFilter(ContextCompat.getColor(Rating.this, R.color.star_unselect), android.graphics.PorterDuff.Mode.MULTIPLY);
                five_star.setColorFilter(ContextCompat.getColor(Rating.this, R.color.star_unselect), android.graphics.PorterDuff.Mode.MULTIPLY);
            }
        });

        second_star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rcount = 2;
                first_star.setColorFilter(ContextCompat.getColor(Rating.this, R.color.star_select), android.graphics.PorterDuff.Mode.MULTIPLY);
                second_star.setColorFilter(ContextCompat.getColor(Rating.this, R.color.star_select), android.graphics.PorterDuff.Mode.MULTIPLY);
                third_star.setColorFilter(ContextCompat.getColor(Rating.this, R.color.star_unselect), android.graphics.PorterDuff.Mode.MULTIPLY);
                four_star.setColorFilter(ContextCompat.getColor(Rating.this, R.color.star_unselect), android.graphics.PorterDuff.Mode.MULTIPLY);
                five_star.setColorFilter(ContextCompat.getColor(Rating.this, R.color.star_unselect), android.graphics.PorterDuff.Mode.MULTIPLY);
            }
        });

        third_star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rcount = 3;
                first_star.setColorFilter(ContextCompat.getColor(Rating.this, R.color.star_select), android.graphics.PorterDuff.Mode.MULTIPLY);
                second_star.setColorFilter(ContextCompat.getColor(Rating.this, R.color.star_select), android.graphics.PorterDuff.Mode.MULTIPLY);
                third_star.setColorFilter(ContextCompat.getColor(Rating.this, R.color.star_select), android.graphics.PorterDuff.Mode.MULTIPLY);
                four_star.setColorFilter(ContextCompat.getColor(Rating.this, R.color.star_unselect), android.graphics.PorterDuff.Mode.MULTIPLY);
                five_star.setColorFilter(ContextCompat.getColor(Rating.this, R.color.star_unselect), android.graphics.PorterDuff.Mode.MULTIPLY);
            }
        });

        four_star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rcount = 4;
                first_star.setColorFilter(ContextCompat.getColor(Rating.this, R.color.star_select), android.graphics.PorterDuff.Mode.MULTIPLY);
                second_star.setColorFilter(ContextCompat.getColor(Rating.this, R.color.star_select), android.graphics.PorterDuff.Mode.MULTIPLY);
                third_star.setColorFilter(ContextCompat.getColor(Rating.this, R.color.star_select), android.graphics.PorterDuff.Mode.MULTIPLY);
                four_star.setColorFilter(ContextCompat.getColor(Rating.this, R.color.star_select), android.graphics.PorterDuff.Mode.MULTIPLY);
                five_star.setColorFilter(ContextCompat.getColor(Rating.this, R.color.star_unselect), android.graphics.PorterDuff.Mode.MULTIPLY);
            }
        });

        five_star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rcount = 5;
                first_star.setColorFilter(ContextCompat.getColor(Rating.this, R.color.star_select), android.graphics.PorterDuff.Mode.MULTIPLY);
                second_star.setColorFilter(ContextCompat.getColor(Rating.this, R.color.star_select), android.graphics.PorterDuff.Mode.MULTIPLY);
                third_star.setColorFilter(ContextCompat.getColor(Rating.this, R.color.star_select), android.graphics.PorterDuff.Mode.MULTIPLY);
                four_star.setColorFilter(ContextCompat.getColor(Rating.this, R.color.star_select), android.graphics.PorterDuff.Mode.MULTIPLY);
                five_star.setColorFilter(ContextCompat.getColor(Rating.this, R.color.star_select), android.graphics.PorterDuff.Mode.MULTIPLY);
            }
        });

        cancel_ratepop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without recording a rating or opening anything.
                finish();
            }
        });

        submit_rating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a from extra, or with a value other than main or deal, submit does
                // nothing and the screen stays open.
                if (getIntent().hasExtra("from")) {
                    if (getIntent().getStringExtra("from").equals("main")) {
                        // Only 4 or 5 stars lead to the store; 0 to 3 lead to email, and on this
                        // path only the store branch records the rating as given.
                        if (rcount > 3) {
                            CommonFunc.setRating(Rating.this, true);
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                                    .setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                            startActivity(goToMarket);
                            finish();
                        } else {
                            final Intent mailIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("mailto:" + getResources().getString(R.string.app_email)));
                            mailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                            mailIntent.putExtra(Intent.EXTRA_TEXT, "");
                            startActivity(mailIntent);
                            finish();
                        }
                    } else if (getIntent().getStringExtra("from").equals("deal")) {
                        // From deal a star must be tapped; with rcount 0 a toast asks for a rating
                        // and the screen stays open.
                        if (rcount > 0) {
                            // Here the rating is recorded for every score from 1 to 5, before the
                            // same 4-or-more split between store and email as above.
                            CommonFunc.setRating(Rating.this, true);
                            if (rcount > 3) {
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                                        .setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                                startActivity(goToMarket);
                                finish();
                            } else {
                                final Intent mailIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("mailto:" + getResources().getString(R.string.app_email)));
                                mailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                                mailIntent.putExtra(Intent.EXTRA_TEXT, "");
                                startActivity(mailIntent);
                                finish();
                            }
                        } else {
                            Toast.makeText(Rating.this, "Select rating", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }
}
