/*
 * Supplies a four-tab pager of market performance lists. Each tab is a PerformanceRecyclerFragment
 * built from one list of the response: most active by value, most active by volume, top gainers
 * and top losers, in that order. Titles come from string resources in the same order.
 */
package sy.tatweer.dse.ui.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import sy.tatweer.dse.R;
import sy.tatweer.dse.models.PerformanceResponse;
import sy.tatweer.dse.ui.fragments.PerformanceRecyclerFragment;

public class MarketPerformancePagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private PerformanceResponse mResponse;

    public MarketPerformancePagerAdapter(Context context, FragmentManager fm, PerformanceResponse response) {
        super(fm);
        this.context = context;
        this.mResponse = response;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // The tab position is passed as the fragment's second argument, so each fragment
                // receives its index 0 to 3.
                return PerformanceRecyclerFragment.newInstance(mResponse.getMost_active_by_value(), position);
            case 1:
                return PerformanceRecyclerFragment.newInstance(mResponse.getMost_active_by_volume(), position);
            case 2:
                return PerformanceRecyclerFragment.newInstance(mResponse.getTop_gainers(), position);
            case 3:
                return PerformanceRecyclerFragment.newInstance(mResponse.getTop_loser(), position);
        }
        // Reached only for positions beyond 3, which a count of 4 keeps the pager from requesting.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.performance_most_value);
            case 1:
                return context.getString(R.string.performance_most_volume);
            case 2:
                return context.getString(R.string.performance_top_gainers);
            case 3:
                return context.getString(R.string.performance_top_losers);
        }
        return null;
    }

    @Override
    public int getCount() {
        return 4;
    }
}
