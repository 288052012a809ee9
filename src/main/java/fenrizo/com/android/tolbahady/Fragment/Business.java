/*
 * Builds a four-tab screen in which a ViewPager of child pages from TabsAdapter and a TabLayout
 * follow each other both ways: swiping moves the tab indicator, and tapping a tab moves the pager.
 * An optional "open" argument picks the first page shown. After the tabs exist, their labels are
 * restyled with a font loaded from the app's assets. The view's context is also stored in a static
 * field for other code to read.
 */
package fenrizo.com.android.tolbahady.Fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import fenrizo.com.android.tolbahady.R;

public class Business extends Fragment {

    /**
     * Reassigned on every onCreateView, so it holds the context of the most recently created view.
     */
    public static Context businessContext;
    ViewPager viewPager;
    TabLayout tabLayout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_business, container, false);
        businessContext = v.getContext();

        tabLayout = (TabLayout)v.findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Featured"));
        tabLayout.addTab(tabLayout.newTab().setText("Nearest"));
        tabLayout.addTab(tabLayout.newTab().setText("Newest"));
        tabLayout.addTab(tabLayout.newTab().setText("Top Deals"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabRippleColor(null);

        viewPager = (ViewPager)v.findViewById(R.id.pager);
        // The page count comes from the four tabs just added, so adding or removing a tab changes
        // how many pages TabsAdapter is asked for.
        final TabsAdapter adapter = new TabsAdapter
                (getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // ViewPager treats any limit below 1 as 1, so one page on each side of the current one is
        // still kept alive.
        viewPager.setOffscreenPageLimit(0);

        // This listener only prints positions and states. It is called alongside the TabLayout
        // listener added below, not instead of it.
        viewPager.setOnPageChangeListener
                (
                        new ViewPager.OnPageChangeListener()
                        {
                            @Override
                            public void onPageScrolled(int pos,float posOffset,int posOffsetPixels)
                            {
                                System.out.println(pos);
                            }

                            @Override
                            public void onPageSelected(int pos)
                            {
                                System.out.println(pos);
                            }

                            @Override
                            public void onPageScrollStateChanged(int state)
                            {
                                System.out.println(state);
                            }
                        }
                );
        // This is the pager-to-tab half of the sync: as the user swipes, the tab selection and
        // indicator move with the pages.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // This is the tab-to-pager half: selecting a tab shows the page at the same index, which
        // relies on tabs and pages being in the same order.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The page index defaults to 0 when the argument bundle has no "open" key.
            int whichPage = bundle.getInt("open", 0) ;
            viewPager.setCurrentItem(whichPage);
        }
        // Must run after the addTab calls, because it styles the tab views those calls created.
        setCustomFont();
        return v;
    }
    private void setCustomFont() {
        // Relies on TabLayout's first child being a strip with one ViewGroup per tab, each holding
        // that tab's TextView among its children.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                // Only TextView children are styled, and the font asset is loaded again for each
                // label; setAllCaps(false) keeps the labels as written, e.g. "Top Deals" rather
                // than all capitals.
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Avenir-Medium.ttf"));
                    ((TextView) tabViewChild).setAllCaps(false);
                }
            }
        }
    }
}
