/*
 * Builds one tab view per pager page, from either a custom layout or a padded default TextView,
 * into a TabStrip that is the scroll view's only child. A PageListener registered in setViewPager
 * passes each swipe's page index and fraction to the strip, which slides and recolours its
 * indicator. The same listener scrolls the row so the current tab stays visible and moves the
 * selected state when a page settles. Tab clicks drive the pager, and the pager in turn drives the
 * strip.
 */
package rocks.keyless.app.android.view.TabView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.Utility;

/**
 * Row of tabs for a ViewPager, one a page, titled by the adapter's getPageTitle. A tap selects the
 * page; the strip follows swipes, draws an indicator under the current tab and scrolls it into
 * view. The tabs are built in setViewPager, so setDistributeEvenly and setCustomTabView must be
 * called before it.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Colour of the indicator under the tab at a position.
     */
    public interface TabColorizer {
        /**
         * Called on every indicator draw for the current position and, during a swipe, for the
         * next one as well.
         */
        int getIndicatorColor(int position);
    }

    private TabStrip tabStrip;
    private ViewPager viewPager;
    private boolean distributeEvenly;
    /**
     * Zero means no custom layout was set, so populateTabStrip falls back to default TextView
     * tabs.
     */
    private int tabViewLayoutId;
    private int tabViewTextViewId;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch to the full width when the tabs are spread evenly.
        setFillViewport(true);
        setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
        tabStrip = new TabStrip(context);
        // HorizontalScrollView takes a single child, so every tab goes into this strip and never
        // into the scroll view itself.
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Each tab is inflated from layoutResId and its title set on the TextView textViewId inside
     * it.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        this.tabViewLayoutId = layoutResId;
        this.tabViewTextViewId = textViewId;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        // Only the indicator colour depends on this, so it can be changed after the tabs exist;
        // the strip redraws at once.
        tabStrip.setTabColorizer(tabColorizer);
    }

    public void setViewPager(ViewPager viewPager) {
        // Clears the previous tabs so that calling this again rebuilds the row instead of
        // appending to it.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new PageListener());
            // A null pager leaves an empty strip.
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        // A pager without an adapter gets no tabs until setViewPager is called again.
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView tabTitleView = null;
            // With a custom layout the title goes on the view with the given id, but only if that
            // view is a TextView; otherwise the check below tries the root view.
            if (tabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
                View title = tabView.findViewById(tabViewTextViewId);
                if (title instanceof TextView) {
                    tabTitleView = (TextView) title;
                }
            } else {
                tabView = createDefaultTabView();
            }
            // Covers a default tab and a custom layout whose root is itself a TextView; a tab with
            // no TextView at all is added without a title.
            if (tabTitleView == null && tabView instanceof TextView) {
                tabTitleView = (TextView) tabView;
            }
            if (tabTitleView != null) {
                tabTitleView.setText(adapter.getPageTitle(i));
                // White is applied after inflation, so it overrides any text colour set in a
                // custom layout.
                tabTitleView.setTextColor(Color.WHITE);
            }

            // MATCH_PARENT height lets each tab fill the strip's height, and by default its width
            // wraps the title.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            if (distributeEvenly) {
                // Zero width with weight 1 makes LinearLayout share the width equally; for
                // example, three tabs in a 360px strip get 120px each.
                lp.width = 0;
                lp.weight = 1;
            }
            tabView.setLayoutParams(lp);

            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tabView);
            // Marks only the pager's current page as selected when the row is first built.
            tabView.setSelected(i == viewPager.getCurrentItem());
        }
        // Places the indicator under the current tab at once, without waiting for the pager's
        // first scroll callback.
        tabStrip.onPageScrolled(viewPager.getCurrentItem(), 0f);
    }

    private TextView createDefaultTabView() {
        TextView textView = new TextView(getContext());
        int padding = Utility.convertDpToPixel(12, getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(padding, padding, padding, padding);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return textView;
    }

    /**
     * Scrolls so the tab at position, moved by the fraction of the swipe, is in view.
     */
    private void scrollToTab(int position, float offset) {
        if (position < 0 || position >= tabStrip.getChildCount()) {
            return;
        }
        View tab = tabStrip.getChildAt(position);
        // Scroll target is the tab's left edge plus the swiped fraction of its width; for example,
        // a tab at x=300 and 100px wide at offset 0.5 gives 350.
        int target = tab.getLeft() + Math.round(offset * tab.getWidth());
        int margin = Utility.convertDpToPixel(24, getContext());
        // The margin keeps part of the previous tab in sight. The first tab at rest skips it so
        // the row sits at its start.
        if (position > 0 || offset > 0) {
            target -= margin;
        }
        scrollTo(target, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        // Brings the current tab into view when the layout is attached, using whatever tab
        // positions exist at that moment.
        super.onAttachedToWindow();
        if (viewPager != null) {
            scrollToTab(viewPager.getCurrentItem(), 0f);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        /**
         * The last state reported by the pager. onPageSelected uses it to tell a tap-driven page
         * change from a drag.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Every intermediate offset goes to both the strip and the scroll position, so the
            // indicator and the row follow the finger.
            tabStrip.onPageScrolled(position, positionOffset);
            scrollToTab(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // A tap (no drag) moves the indicator straight to the new tab.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onPageScrolled(position, 0f);
                scrollToTab(position, 0f);
            }
            // Exactly one tab, the new page's, ends up selected.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(i == position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }
    }

    /**
     * The row holding the tab views; it draws the indicator under the current tab, sliding it
     * toward the next one while a swipe is in progress.
     */
    private static class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();
        private final int indicatorHeight;
        /**
         * Index of the tab the indicator starts from; selectionOffset, from 0 to 1, is how far it
         * has moved toward the next tab.
         */
        private int selectedPosition;
        private float selectionOffset;
        private TabColorizer tabColorizer;
        private final int defaultIndicatorColor;

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            // LinearLayout skips onDraw by default, and the indicator is drawn there, so drawing
            // is switched on.
            setWillNotDraw(false);
            indicatorHeight = Utility.convertDpToPixel(3, context);
            defaultIndicatorColor = ContextCompat.getColor(context, R.color.colorAccent);
        }

        void setTabColorizer(TabColorizer tabColorizer) {
            this.tabColorizer = tabColorizer;
            invalidate();
        }

        void onPageScrolled(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        private int getIndicatorColor(int position) {
            return tabColorizer != null ? tabColorizer.getIndicatorColor(position) : defaultIndicatorColor;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int count = getChildCount();
            // Nothing to draw before the tabs exist or when the pager reports a position with no
            // tab.
            if (count == 0 || selectedPosition < 0 || selectedPosition >= count) {
                return;
            }
            View selected = getChildAt(selectedPosition);
            int left = selected.getLeft();
            int right = selected.getRight();
            int color = getIndicatorColor(selectedPosition);

            // The last tab has no successor, so an offset there leaves the indicator in place.
            if (selectionOffset > 0f && selectedPosition < count - 1) {
                View next = getChildAt(selectedPosition + 1);
                // Linear interpolation of each edge; for example, a left edge of 0, a next left
                // edge of 100 and an offset of 0.25 give 25.
                left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
                right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
                int nextColor = getIndicatorColor(selectedPosition + 1);
                if (nextColor != color) {
                    color = blendColors(nextColor, color, selectionOffset);
                }
            }
            indicatorPaint.setColor(color);
            // A bar indicatorHeight (3dp) tall along the strip's bottom edge, from the
            // interpolated left to the interpolated right.
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
        }

        /**
         * ratio 1 gives color1, ratio 0 gives color2.
         */
        private static int blendColors(int color1, int color2, float ratio) {
            // Each channel is mixed separately; for example, with ratio 0.25, a red of 200 in
            // color1 and 0 in color2 give 50. Color.rgb makes the result fully opaque whatever the
            // inputs' alpha.
            float inverse = 1f - ratio;
            float r = Color.red(color1) * ratio + Color.red(color2) * inverse;
            float g = Color.green(color1) * ratio + Color.green(color2) * inverse;
            float b = Color.blue(color1) * ratio + Color.blue(color2) * inverse;
            return Color.rgb((int) r, (int) g, (int) b);
        }
    }
}
