/*
 * Displays the apply details for one business; the back arrow only finishes the activity.
 */
package fenrizo.com.android.tolbahady.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import fenrizo.com.android.tolbahady.R;
import fenrizo.com.android.tolbahady.model.BusinessObject;

/**
 * Shows the business name from the "businessObj" extra and the "applyDesc" text.
 */
public class ApplyNow extends AppCompatActivity {
    ImageView back;
    TextView apply_busname, apply_desc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_now);
        back = (ImageView) findViewById(R.id.back);
        apply_busname = (TextView) findViewById(R.id.apply_busname);
        apply_desc = (TextView) findViewById(R.id.apply_desc);
        // Finishing returns to whichever screen started this one.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The caller must supply a BusinessObject under "businessObj"; without it this is null and
        // the next line throws.
        BusinessObject businessObject = (BusinessObject) getIntent().getSerializableExtra("businessObj");
        apply_busname.setText(businessObject.getBusname());
        apply_desc.setText(getIntent().getStringExtra("applyDesc"));
    }
}
