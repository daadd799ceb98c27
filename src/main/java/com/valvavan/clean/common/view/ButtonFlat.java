package com.valvavan.clean.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valvavan.clean.R;

/**
 * Flat variant of RippleButton that draws only the ripple over a transparent background drawable.
 */
public class ButtonFlat extends RippleButton {

    public ButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // rippleX of -1 means no ripple is in progress.
        if (rippleX != -1) {
            Paint paint =  new Paint();
            paint.setAntiAlias(true);

            // rippleColor can be null, which falls back to the translucent light grey.
            if (rippleColor == null) {
                paint.setColor(Color.parseColor("#88DDDDDD"));
            } else {
                paint.setColor(rippleColor);
            }

            //Draw the ripple circle
            canvas.drawCircle(rippleX, rippleY, rippleRadius, paint);

            //If the animation is going on, add + gap to the radius to increase it
            if (rippleRadius > getHeight() / rippleSize) rippleRadius += rippleSpeed;

            //If animation finished, position and radius go to default
            if (rippleRadius >= getWidth()) {
                rippleX = -1;
                rippleRadius = -1;
                rippleRadius = getHeight() / rippleSize;

                //If animation is finished we can launch the action of the button
                if (isEnabled() && clickAfterRipple && clickListener != null) clickListener.onClick(this);
            }
        }
        // Invalidating on every draw schedules the next frame that grows the ripple.
        invalidate();
    }

    @Override
    protected void initView() {
        textButton = new TextView(getContext());
        minHeight = 36;
        minWidth = 88;
        rippleSpeed = 6.0f;
        backgroundColor = Color.parseColor("#1E88E5");
        backgroundResId = R.drawable.background_transparent;
        rippleColor = Color.parseColor("#88DDDDDD");
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        // An explicitly set ripple color survives background changes. Otherwise it is reset to the
        // default grey.
        if (!customRippleColor) {
            rippleColor = Color.parseColor("#88DDDDDD");
        }
    }

}
