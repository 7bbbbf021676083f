/*
 * A row of dot images that mirrors a ViewPager's selected page and lets a tap on a dot switch
 * pages. The constructors inflate the layout and create the dot list; setViewPager then registers
 * this view as the pager's page-change listener and draws the first state. Each page selection
 * syncs the dot count with the adapter and marks one dot active, and all three page events are
 * passed on to an optional client listener.
 */
package au.com.elrovik.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import nz.co.obretor.ondemand.phone.android.R;

public class SimpleViewPagerIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    public final Context context;
    public ViewPager viewPager;
    public LinearLayout indicatorContainer;
    public ArrayList indicators;

    /**
     * Receives each page event after this view has handled it; null turns forwarding off.
     */
    public ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Each dot's tag is set to its page index when it is created, so a tap moves the pager to that
     * page.
     */
    public final OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            viewPager.setCurrentItem(position);
        }
    };

    public SimpleViewPagerIndicator(Context context) {
        super(context);
        this.context = context;
        inflateIndicator();
    }

    public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateIndicator();
    }

    public SimpleViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflateIndicator();

    }

    // Marks the indicator of the selected page as active and all others as inactive.
    private void setCurrentItem(int itemIndex) {
        // Before setViewPager has run, or while the pager has no adapter, nothing is drawn.
        if(viewPager != null && viewPager.getAdapter() != null) {
            int size = viewPager.getAdapter().getCount();
            // Indicators are added here until there is one per adapter page; null entries are
            // skipped.
            while (indicators.size() < size) {
                ImageView dot = new ImageView(context);
                dot.setTag(indicators.size());
                dot.setOnClickListener(itemClickListener);
                indicatorContainer.addView(dot);
                indicators.add(dot);
            }
            // Only the first size dots are visited, so dots left over after the adapter shrinks
            // keep their last image; an itemIndex outside 0 to size-1 leaves every visited dot
            // inactive.
            for (int i = 0; i < size; i++) {
                ImageView indicator =(ImageView) indicators.get(i);
                if (indicator != null) {
                    if (i == itemIndex) {
                        indicator.setImageResource(R.drawable.ellipse_active);
                    } else {
                        indicator.setImageResource(R.drawable.ellipse_inactive);
                    }
                }
            }
        }
    }

    /**
     * Inflating with this as root attaches the layout to this view; if no inflater is returned,
     * indicatorContainer and indicators stay null.
     */
    public final void inflateIndicator() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View view = inflater.inflate(R.layout.view_pager_indicator, this);
            indicatorContainer = (LinearLayout) view.findViewById(R.id.pager_indicator_container);
            indicators = new ArrayList();
        }
    }

    public ViewPager.OnPageChangeListener getOnPageChangeListener() {
        return pageChangeListener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        pageChangeListener = onPageChangeListener;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    /**
     * Dots are updated first, then the client listener is called.
     */
    @Override
    public final void onPageSelected(int position) {
        setCurrentItem(position);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    /**
     * setOnPageChangeListener replaces the pager's single listener; if the adapter is already set,
     * the first setCurrentItem creates the dots, otherwise they appear at the first page
     * selection.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        this.viewPager.setOnPageChangeListener(this);
        setCurrentItem(this.viewPager.getCurrentItem());
    }
}
