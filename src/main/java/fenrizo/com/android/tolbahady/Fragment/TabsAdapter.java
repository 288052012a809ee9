package fenrizo.com.android.tolbahady.Fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Pages of the Business tabs: 0 Featured, 1 Nearest, 2 Newest, 3 Top Deals (HappyHours). Uses
 * BEHAVIOR_SET_USER_VISIBLE_HINT because the pages start loading in setUserVisibleHint.
 */
public class TabsAdapter extends FragmentStatePagerAdapter {
    private int numOfTabs;

    public TabsAdapter(FragmentManager fm, int numOfTabs) {
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.numOfTabs = numOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new Featured();
            case 1:
                return new Nearest();
            case 2:
                return new Newest();
            default:
                return new HappyHours();
        }
    }

    @Override
    public int getCount() {
        return numOfTabs;
    }
}
