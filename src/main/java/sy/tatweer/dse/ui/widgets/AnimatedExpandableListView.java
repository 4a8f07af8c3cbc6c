/*
 * Extends ExpandableListView with fading expand and collapse. expandGroupWithAnimation marks the
 * group in the adapter and expands it; the adapter's getChildView then starts a fade-in on each
 * child it builds for that group and clears the mark at the last child. collapseGroupWithAnimation
 * fades out that group's child rows on screen and collapses the group after ANIMATION_DURATION.
 * With an adapter that is not an AnimatedExpandableListAdapter, expanding has no fade.
 */
package sy.tatweer.dse.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose groups open and close with a short fade of their children. A group
 * opens at once and its children fade in; a closing group's children fade out, then it closes.
 */
public class AnimatedExpandableListView extends ExpandableListView {
    /**
     * In milliseconds, this is both the length of each fade and the delay before a closing group
     * collapses, so the fade-out ends as the group closes.
     */
    private static final int ANIMATION_DURATION = 300;
    private AnimatedExpandableListAdapter mAdapter;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // Any other adapter type leaves mAdapter null, which turns off the fade-in when a group
        // expands.
        mAdapter = adapter instanceof AnimatedExpandableListAdapter ? (AnimatedExpandableListAdapter) adapter : null;
    }

    public boolean expandGroupWithAnimation(int groupPos) {
        if (mAdapter != null)
            mAdapter.mFadingInGroup = groupPos;
        // The mark is set before expandGroup, so the child views built for the opening group
        // already see it.
        return expandGroup(groupPos);
    }

    public boolean collapseGroupWithAnimation(final int groupPos) {
        // The children on screen fade out; the group closes when the fade is over.
        long packedGroup = getPackedPositionForGroup(groupPos);
        // getChildCount counts only the rows on screen, and first + i turns a row index into a
        // flat list position; for example, with first = 5, on-screen row 2 is flat position 7.
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            long packed = getExpandableListPosition(first + i);
            if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD
                    && getPackedPositionGroup(packed) == getPackedPositionGroup(packedGroup)) {
                // Only child rows of this group fade; group headers and other groups' children are
                // left alone.
                getChildAt(i).startAnimation(fade(1, 0));
            }
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                collapseGroup(groupPos);
            }
        }, ANIMATION_DURATION);
        // Returns true at once, before the group has actually collapsed.
        return true;
    }

    private static Animation fade(float from, float to) {
        Animation animation = new AlphaAnimation(from, to);
        animation.setDuration(ANIMATION_DURATION);
        // A fade-out keeps its final alpha of 0, so the rows stay hidden until collapseGroup
        // removes them; a fade-in does not hold its end state.
        animation.setFillAfter(to == 0);
        return animation;
    }

    /**
     * Subclasses give their children through getRealChildView and getRealChildrenCount; the
     * children of a group that has just been opened fade in.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {
        /**
         * -1 marks that no group is fading in; group positions are never negative, so it matches
         * no group.
         */
        private int mFadingInGroup = -1;

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                              View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                       View convertView, ViewGroup parent) {
            View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            if (groupPosition == mFadingInGroup) {
                view.startAnimation(fade(0, 1));
                // The mark clears at the last child, so later rebinds of the group, such as on
                // scroll, do not fade again; if the last child is never built, the mark stays set.
                if (isLastChild)
                    mFadingInGroup = -1;
            } else {
                // Views come back through convertView, so an animation left over from another
                // group is cleared here.
                view.clearAnimation();
            }
            return view;
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            // Passes straight through to getRealChildrenCount; like getChildView it is final, so
            // subclasses implement the real methods instead.
            return getRealChildrenCount(groupPosition);
        }
    }
}
