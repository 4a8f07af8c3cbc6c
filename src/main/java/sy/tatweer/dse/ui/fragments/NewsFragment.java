/*
 * Hosts the news section as tabs: it sets the action bar title, makes the activity's shared tab
 * strip visible in fixed mode and binds it to an RtlViewPager whose pages come from
 * NewsViewPagerAdapter.
 */
package sy.tatweer.dse.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import sy.tatweer.dse.R;
import sy.tatweer.dse.ui.activities.MainActivity;
import sy.tatweer.dse.ui.adapters.NewsViewPagerAdapter;
import sy.tatweer.dse.ui.widgets.RtlViewPager;

public class NewsFragment extends Fragment {

    private TabLayout mTabLayout;
    RtlViewPager viewPager;
	NewsViewPagerAdapter viewPagerAdapter;

	public NewsFragment() {
		// Required empty public constructor
	}

    @Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_news, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.drawer_item_news));

		init(view);
	}

	private void init(View view) {
        mTabLayout = getActivity().findViewById(R.id.tab_layout);
        // Other screens hide this shared strip, so it has to be shown again each time this view is
        // created.
        mTabLayout.setVisibility(View.VISIBLE);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);

		viewPager = view.findViewById(R.id.viewPager);
		// The child fragment manager is used because the pages are fragments nested inside this
		// one.
		viewPagerAdapter = new NewsViewPagerAdapter(getChildFragmentManager(), getActivity());
		viewPager.setAdapter(viewPagerAdapter);
        mTabLayout.setupWithViewPager(viewPager);
	}
}
