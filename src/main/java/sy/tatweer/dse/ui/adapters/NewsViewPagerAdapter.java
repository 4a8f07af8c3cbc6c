/*
 * Supplies a two-tab pager of news lists, where each page is a MarketNewsFragment made for one
 * news type and each tab title is read from string resources. Position 0 is company news and
 * position 1 is market news, in both getItem and getPageTitle.
 */
package sy.tatweer.dse.ui.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import sy.tatweer.dse.R;
import sy.tatweer.dse.helpers.DataConstants;
import sy.tatweer.dse.ui.fragments.MarketNewsFragment;

public class NewsViewPagerAdapter extends FragmentPagerAdapter {

    Context mContext;

    public NewsViewPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions other than 0 and 1 return null, but getCount limits the pager to those two.
        Fragment fragment = null;
        if (position==0) {
            fragment = MarketNewsFragment.newInstance(DataConstants.NEWS_TYPE_COMPANY);
        } else if (position == 1) {
            fragment = MarketNewsFragment.newInstance(DataConstants.NEWS_TYPE_MARKET);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return mContext.getResources().getString(R.string.tab_company_news);
        } else if (position == 1) {
            return mContext.getResources().getString(R.string.tab_market_news);
        }
        // Titles exist only for the two pages.
        return null;
    }
}
