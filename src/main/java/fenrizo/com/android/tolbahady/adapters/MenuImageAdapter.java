/*
 * Shows a list of menu images, and tapping one opens a borderless dialog that holds every image
 * from the same list. Binding loads each row's image URL with Glide. The tap handler builds one
 * ImageView per list entry inside the dialog's card_one container and keeps the one at the tapped
 * position.
 */
package fenrizo.com.android.tolbahady.adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import fenrizo.com.android.tolbahady.R;
import fenrizo.com.android.tolbahady.model.MenuImageModel;

import java.util.List;

public class MenuImageAdapter extends RecyclerView.Adapter<MenuImageAdapter.MyViewHolder> {

    Context lcontext;
    private List<MenuImageModel> businessList;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView menu_image;

        public MyViewHolder(View view) {
            super(view);
            menu_image = (ImageView) view.findViewById(R.id.menu_image);


        }

    }


    public MenuImageAdapter(List<MenuImageModel> businessList, Context lcontext) {

        this.lcontext = lcontext;
        this.businessList = businessList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.menu_image_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final MenuImageModel business = businessList.get(position);
        Glide.with(lcontext).load(business.getUrl()).into(holder.menu_image);

        holder.menu_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // requestFeature has to come before setContentView, because Android rejects window
                // features once content has been added.
                final Dialog nagDialog = new Dialog(lcontext);
                nagDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                nagDialog.setContentView(R.layout.menu_popup);
                ImageView selectedimg = null;
                LinearLayout card = (LinearLayout) nagDialog.findViewById(R.id.card_one);
                HorizontalScrollView hs = (HorizontalScrollView) nagDialog.findViewById(R.id.horizontal_scroll);
                // Each entry gets a new ImageView whose id is its list index, full width and 500
                // pixels tall, with 22 pixels of left padding; for example, a list of four images
                // adds four views to card_one.
                for (int i = 0; i < businessList.size(); i++) {
                    ImageView imageView = new ImageView(lcontext);
                    imageView.setId(i);
                    Glide.with(lcontext).load(businessList.get(i).getUrl()).placeholder(R.drawable.placeholder)
                            .into(imageView);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 500);
                    imageView.setPadding(22, 2, 2, 2);
                    imageView.setLayoutParams(param);
                    card.addView(imageView);
                    // Only the view at the tapped position is kept, and it is the one made
                    // focusable after the loop.
                    if(position==i)

                        selectedimg = imageView;

                }
                selectedimg.setFocusable(true);


                // A transparent window background lets the popup layout show without the default
                // dialog frame.
                nagDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                nagDialog.show();

            }

        });
    }

    @Override
    public int getItemCount() {
        return businessList.size();
    }

}
