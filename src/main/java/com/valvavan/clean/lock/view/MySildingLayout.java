package com.valvavan.clean.lock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Layout that is its own touch listener: its content follows an upward drag, and a drag of more
 * than a third of its height is reported as a finished slide; a shorter one springs back.
 */
public class MySildingLayout extends RelativeLayout implements View.OnTouchListener {
    private OnSildingFinishListener onSildingFinishListener;
    private float downY;

    public MySildingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSildingFinishListener(OnSildingFinishListener listener) {
        onSildingFinishListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int distance = (int) Math.max(0, downY - event.getRawY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                scrollTo(0, distance);
                break;
            case MotionEvent.ACTION_UP:
                scrollTo(0, 0);
                if (distance > getHeight() / 3 && onSildingFinishListener != null) {
                    onSildingFinishListener.onSildingFinish();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                scrollTo(0, 0);
                break;
        }
        return true;
    }

    public interface OnSildingFinishListener {
        void onSildingFinish();
    }
}
