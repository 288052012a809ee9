// Stand-in for com.loopeer.shadow.ShadowView of the "shadow" library (com.loopeer.lib:shadow),
// which no registry serves. A plain stand-in: a FrameLayout drawn as a raised button (rounded
// solid background plus elevation); none of the library's shadow drawing or XML attributes.
package com.loopeer.shadow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShadowView extends FrameLayout {

    public ShadowView(Context context) {
        this(context, null);
    }

    public ShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // A background given in the layout XML is kept.
        if (getBackground() == null) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.parseColor("#FF5722"));
            background.setCornerRadius(8 * density);
            setBackground(background);
        }
        setElevation(4 * density);
    }
}
