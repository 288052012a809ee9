/*
 * Supplies a ViewPager with three banner pages, one for each drawable in images. instantiateItem
 * inflates slider_image_layout, sets the banner and adds the view to the pager. It returns the
 * view itself as the page key, which isViewFromObject matches by identity and destroyItem removes.
 */
package fenrizo.com.android.tolbahady.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import fenrizo.com.android.tolbahady.R;

public class SliderPagerAdapter extends PagerAdapter
{
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Page order follows this array. getCount is its length, so positions run from 0 to 2.
     */
    private Integer[] images={R.drawable.bannerone, R.drawable.bannertwo, R.drawable.bannerthree};

    public SliderPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount()
    {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o)
    {
        return view== o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view=layoutInflater.inflate(R.layout.slider_image_layout,null);
        ImageView imageView=view.findViewById(R.id.imageView);

        imageView.setImageResource(images[position]);

        ViewPager vp = (ViewPager) container;
        vp.addView(view, 0);
        // The returned view is both the child just added and the key that ViewPager later passes
        // back to isViewFromObject and destroyItem.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewPager vpager = (ViewPager) container;
        View view = (View) object;
        vpager.removeView(view);
    }
}
