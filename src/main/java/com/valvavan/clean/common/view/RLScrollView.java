/*
 * ScrollView that passes each scroll position change to one optional listener, after the
 * superclass has handled it. Setting a listener replaces the previous one, and null stops
 * forwarding.
 */
package com.valvavan.clean.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class RLScrollView extends ScrollView {

    private OnScrollListener scrollListener;

    /**
     * The constructors chain down to the three-argument one with null attributes and default style
     * 0.
     */
    public RLScrollView(Context context) {
        this(context, null);
    }

    public RLScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RLScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener != null) {
            scrollListener.onScroll(l, t, oldl, oldt);
        }
    }

    public interface OnScrollListener {
        /**
         * Receives the new offsets (l, t) and the previous ones (oldl, oldt), in pixels.
         */
        void onScroll(int l, int t, int oldl, int oldt);
    }

}
