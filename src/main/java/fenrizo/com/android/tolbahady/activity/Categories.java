/*
 * Shows the category tiles and opens CateogoriesList for the tapped one, passing that tile's code
 * as the string extra cat. Each of the five wired tiles maps to a fixed code from "1" to "5".
 */
package fenrizo.com.android.tolbahady.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import fenrizo.com.android.tolbahady.R;

public class Categories extends Fragment {
    ImageView back,eat_cat,groceries_cat,shop_cat,service_cat,fun_cat,image_six;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to container, as onCreateView requires,
        // because the fragment manager adds the returned view itself.
        View view=inflater.inflate(R.layout.activity_categories,container,false);
        eat_cat=view.findViewById(R.id.eat_cat);
        groceries_cat=view.findViewById(R.id.groceries_cat);
        shop_cat=view.findViewById(R.id.shop_cat);
        service_cat=view.findViewById(R.id.service_cat);
        fun_cat=view.findViewById(R.id.fun_cat);
        // For example, a tap on the groceries tile starts CateogoriesList with cat set to "4". The
        // codes are strings, not ints, so the receiver must read them with a String getter.
        groceries_cat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(),CateogoriesList.class).putExtra("cat","4"));
            }
        });
        shop_cat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(),CateogoriesList.class).putExtra("cat","2"));
            }
        });
        service_cat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(),CateogoriesList.class).putExtra("cat","3"));
            }
        });
        fun_cat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(),CateogoriesList.class).putExtra("cat","5"));
            }
        });
        eat_cat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(),CateogoriesList.class).putExtra("cat","1"));
            }
        });
        return view;
    }
}
