/*
 * Reverses a ViewPager's pages in a right-to-left layout while callers keep their own positions.
 * setAdapter wraps the caller's adapter in ReversingAdapter and starts at the last reversed page,
 * which is the caller's page 0. getAdapter unwraps it, and getCurrentItem and the setCurrentItem
 * methods map positions through reverse. Each page change listener is wrapped in a
 * ReversingListener kept in mListeners, so removing the caller's listener removes its wrapper. The
 * layout direction is read from the configuration at each call.
 */
package sy.tatweer.dse.ui.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * A ViewPager whose page order follows the layout direction. In a right-to-left layout the pages
 * are held in reverse, so the first page sits on the right and the next one is reached by swiping
 * towards the right. Callers, tab layouts included, see the adapter, positions and page events in
 * their own order.
 */
public class RtlViewPager extends ViewPager {
    /**
     * Maps each caller's listener to its wrapper; adding the same listener again replaces its
     * entry, so only the latest wrapper is found on removal.
     */
    private final Map<OnPageChangeListener, ReversingListener> mListeners = new HashMap<>();

    public RtlViewPager(Context context) {
        super(context);
    }

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isRtl() {
        // Reads the resources' current configuration, not the view's own layout direction.
        return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    private int reverse(int position) {
        PagerAdapter adapter = super.getAdapter();
        // With 4 pages in RTL, caller page 0 is reversed page 3 and page 3 is page 0; with no
        // adapter, or in a left-to-right layout, the position is returned unchanged.
        return adapter == null || !isRtl() ? position : adapter.getCount() - 1 - position;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (adapter != null && isRtl()) {
            ReversingAdapter reversing = new ReversingAdapter(adapter);
            super.setAdapter(reversing);
            // Starting at index count - 1 shows the caller's first page; super is called because
            // this class's setCurrentItem would reverse the index a second time.
            super.setCurrentItem(reversing.getCount() - 1, false);
        } else {
            super.setAdapter(adapter);
        }
    }

    @Override
    public PagerAdapter getAdapter() {
        PagerAdapter adapter = super.getAdapter();
        // Callers get back the adapter they set, not the wrapper.
        return adapter instanceof ReversingAdapter ? ((ReversingAdapter) adapter).mAdapter : adapter;
    }

    @Override
    public int getCurrentItem() {
        return reverse(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(reverse(item));
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(reverse(item), smoothScroll);
    }

    @Override
    public void addOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        // Every listener is wrapped, even in a left-to-right layout; the wrapper passes events
        // unchanged when the adapter is not reversed.
        ReversingListener reversing = new ReversingListener(listener);
        mListeners.put(listener, reversing);
        super.addOnPageChangeListener(reversing);
    }

    @Override
    public void removeOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        ReversingListener reversing = mListeners.remove(listener);
        // A listener that was never added here has no wrapper and is passed on as it is.
        super.removeOnPageChangeListener(reversing != null ? reversing : listener);
    }

    /**
     * Page events from the reversed pages, told in the caller's order. A scroll between reversed
     * pages p and p + 1 is a scroll between the caller's pages n - 2 - p and n - 1 - p.
     */
    private class ReversingListener implements OnPageChangeListener {
        private final OnPageChangeListener mListener;

        ReversingListener(OnPageChangeListener listener) {
            mListener = listener;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Scroll events are remapped only while the installed adapter is a ReversingAdapter.
            if (RtlViewPager.super.getAdapter() instanceof ReversingAdapter) {
                if (positionOffset > 0) {
                    // With 4 pages, reversed page 2 at offset 0.25 lies between reversed pages 2
                    // and 3, which are caller pages 1 and 0. reverse(2) - 1 gives 0, and the
                    // offset becomes 0.75, measured from caller page 0; the pixel offset is
                    // likewise taken from the width.
                    mListener.onPageScrolled(reverse(position) - 1, 1 - positionOffset,
                            getWidth() - positionOffsetPixels);
                } else {
                    // At rest the offset is 0, so only the position needs mapping.
                    mListener.onPageScrolled(reverse(position), 0, 0);
                }
            } else {
                mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Selected positions are mapped the same way as in getCurrentItem.
            mListener.onPageSelected(reverse(position));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Scroll states carry no position, so they pass through unchanged.
            mListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * The caller's adapter with its pages in reverse order.
     */
    private static class ReversingAdapter extends PagerAdapter {
        private final PagerAdapter mAdapter;

        ReversingAdapter(PagerAdapter adapter) {
            mAdapter = adapter;
            // Relays the wrapped adapter's notifyDataSetChanged to this wrapper, so the pager sees
            // changes made to the caller's adapter.
            mAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        private int reverse(int position) {
            // Uses the wrapped adapter's current count, so the mapping follows pages being added
            // or removed.
            return getCount() - 1 - position;
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            return mAdapter.instantiateItem(container, reverse(position));
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            mAdapter.destroyItem(container, reverse(position), object);
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            mAdapter.setPrimaryItem(container, reverse(position), object);
        }

        @Override
        public void startUpdate(@NonNull ViewGroup container) {
            mAdapter.startUpdate(container);
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            mAdapter.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return mAdapter.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            int position = mAdapter.getItemPosition(object);
            // Negative results such as POSITION_UNCHANGED (-1) and POSITION_NONE (-2) are flags,
            // not positions, so they pass through unreversed.
            return position < 0 ? position : reverse(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab layouts read the titles in reversed order, matching the reversed pages.
            return mAdapter.getPageTitle(reverse(position));
        }

        @Override
        public Parcelable saveState() {
            // Saved state is the wrapped adapter's own, kept in its own positions.
            return mAdapter.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            mAdapter.restoreState(state, loader);
        }
    }
}
