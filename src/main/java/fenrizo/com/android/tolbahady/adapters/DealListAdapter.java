/*
 * Binds DealListModel deals into deal_list_card rows showing the title, the offer, a last-chance
 * badge and an optional business logo. Tapping a row opens DealView for a result. It passes the
 * business data from the hosting DealList, the deal itself and the row position, so the context
 * must be a DealList. Two static fields are shared across all instances: the request code, and
 * openedDeal, which records the row view last tapped.
 */
package fenrizo.com.android.tolbahady.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import fenrizo.com.android.tolbahady.R;
import fenrizo.com.android.tolbahady.activity.DealList;
import fenrizo.com.android.tolbahady.activity.DealView;
import fenrizo.com.android.tolbahady.model.DealListModel;

import java.util.List;

public class DealListAdapter extends RecyclerView.Adapter<DealListAdapter.MyViewHolder> {

    Context lcontext;
    /**
     * A public static field, so other code can read the same value. This adapter uses it as the
     * request code for DealView.
     */
    public static int requestode = 1;
    /**
     * Static, so it keeps the view of the last tapped row across adapter instances until the next
     * tap replaces it.
     */
    public static LinearLayout openedDeal;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, offer;
        LinearLayout deal_open,last_chance;
        ImageView bus_logo;
        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            offer = (TextView) view.findViewById(R.id.offer);
            deal_open = (LinearLayout) view.findViewById(R.id.deal_open);
            last_chance = (LinearLayout) view.findViewById(R.id.last_chance);
            bus_logo =(ImageView) view.findViewById(R.id.bus_logo);
        }
    }


    private List<DealListModel> businessList;

    public DealListAdapter(List<DealListModel> businessList,Context context) {
        this.lcontext=context;
        this.businessList = businessList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.deal_list_card, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final DealListModel bm = businessList.get(position);


        holder.title.setText(bm.getTitle());
        holder.offer.setText(bm.getOffer());

        // Only "1" shows the badge. Both branches set visibility because recycled holders keep the
        // previous row's state.
        if(bm.getLastchance().equals("1")){
            holder.last_chance.setVisibility(View.VISIBLE);
        }
        else{
            holder.last_chance.setVisibility(View.GONE);
        }


        // A logo value of "0" means there is no logo, so the image is hidden. Any other value is
        // shown and loaded with a round placeholder.
        if(bm.getLogo().equals("0")){
            holder.bus_logo.setVisibility(View.GONE);
        }
        else {
            holder.bus_logo.setVisibility(View.VISIBLE);
            Glide.with(lcontext).load(bm.getLogo()).placeholder(R.drawable.round_placeholder).into(holder.bus_logo);
        }


        holder.deal_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded before the launch so it is set when the result returns.
                openedDeal=holder.deal_open;
                Intent intent = new Intent(lcontext, DealView.class);
                intent.putExtra("busDetails",((DealList)lcontext).getBusinessData());
                intent.putExtra("dealDetails",bm);
                // The position goes as a decimal string, e.g. "0" for the first row.
                intent.putExtra("position",String.valueOf(position));
                ((DealList) lcontext).startActivityForResult(intent,requestode);
            }
        });

    }

    @Override
    public int getItemCount() {
        return businessList.size();
    }
}
