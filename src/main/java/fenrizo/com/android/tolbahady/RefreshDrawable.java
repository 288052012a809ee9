package fenrizo.com.android.tolbahady;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

/**
 * The indicator a {@link PullRefreshLayout} shows above its content. The layout reports how far
 * the content is pulled ({@link #setPercent}, {@link #offsetTopAndBottom}) and starts / stops the
 * drawable around a refresh. Subclasses draw it.
 */
public abstract class RefreshDrawable extends Drawable implements Animatable {

    protected PullRefreshLayout refreshLayout;
    private Context context;

    public RefreshDrawable(Context context, PullRefreshLayout layout) {
        this.context = context;
        this.refreshLayout = layout;
    }

    public Context getContext() {
        return context;
    }

    // Declared again with a nullable Canvas: the Kotlin subclass mbloading overrides draw(Canvas?),
    // which the platform's @NonNull draw(Canvas) alone would not accept.
    @Override
    public abstract void draw(@Nullable Canvas canvas);

    /** Pull distance as a fraction of the refresh threshold, 0 to 1. */
    public abstract void setPercent(float percent);

    public abstract void setColorSchemeColors(int[] colorSchemeColors);

    /** The content moved down by offset px (negative: up). */
    public abstract void offsetTopAndBottom(int offset);

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
