// Stand-in for com.sdsmdg.harjot.rotatingtext.RotatingTextWrapper of the RotatingText library,
// which no registry serves. A plain stand-in: only the type is used (an unused field in Nearest),
// so this is an empty RelativeLayout with no rotating text.
package com.sdsmdg.harjot.rotatingtext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RotatingTextWrapper extends RelativeLayout {

    public RotatingTextWrapper(Context context) {
        super(context);
    }

    public RotatingTextWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
