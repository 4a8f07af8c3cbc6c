/*
 * Supplies a three-tab pager of international indices, with one InternationalRecyclerFragment per
 * region built from the matching list of the response passed in. Titles come from string
 * resources. The tab order is fixed: position 0 is Arab, 1 is Europe and 2 is America, and getItem
 * and getPageTitle must keep the same mapping.
 */
package sy.tatweer.dse.ui.adapters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import sy.tatweer.dse.R;
import sy.tatweer.dse.helpers.DataConstants;
import sy.tatweer.dse.models.InternationalIndicesResponse;
import sy.tatweer.dse.ui.fragments.InternationalRecyclerFragment;

public class InternationalPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private InternationalIndicesResponse mResponse;

    public InternationalPagerAdapter(Context context, FragmentManager fm,
                                     InternationalIndicesResponse response) {
        super(fm);
        this.context = context;
        this.mResponse = response;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment exists yet for a position, so the
        // response given to the constructor is read when the fragment is created. Positions
        // outside 0 to 2 return null, but a count of 3 keeps the pager from asking for them.
        switch (position) {
            case 0:
                return InternationalRecyclerFragment.newInstance(mResponse.getmArabIndices(), DataConstants.TAB_ARAB);
            case 1:
                return InternationalRecyclerFragment.newInstance(mResponse.getmEuropeIndices(), DataConstants.TAB_EUROPE);
            case 2:
                return InternationalRecyclerFragment.newInstance(mResponse.getmAmericaIndices(), DataConstants.TAB_AMERICA);
        }
        return null;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.international_arab);
            case 1:
                return context.getString(R.string.international_europe);
            case 2:
                return context.getString(R.string.international_america);
        }
        return null;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
