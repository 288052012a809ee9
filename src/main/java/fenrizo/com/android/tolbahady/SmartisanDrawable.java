/*
 * Draws a bitmap loading indicator for PullRefreshLayout. It scales with the pull fraction from
 * setPercent and sits halfway down the gap summed from offsetTopAndBottom. It spins through a
 * self-reposting Runnable on the main looper. start and stop add and remove that Runnable; draw
 * reads all of this state.
 */
package fenrizo.com.android.tolbahady;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

/**
 * Draws one image (the app's loading image) centred in the gap the pulled content leaves, growing
 * with the pull and turning while refreshing.
 */
public class SmartisanDrawable extends RefreshDrawable {

    private Bitmap bitmap;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Matrix matrix = new Matrix();
    private Handler handler = new Handler(Looper.getMainLooper());
    // Size of the image at a full pull.
    private float size;
    private float percent;
    /**
     * Running sum of the layout's deltas, equal to the child's current pull in px.
     */
    private int offset;
    private float angle;
    private boolean running;

    /**
     * Adds 10 degrees and reposts every 16 ms, so a turn takes 36 steps (about 0.58 s) until stop
     * removes it.
     */
    private Runnable rotate = new Runnable() {
        @Override
        public void run() {
            angle = (angle + 10) % 360;
            invalidateSelf();
            handler.postDelayed(this, 16);
        }
    };

    public SmartisanDrawable(Context context, PullRefreshLayout layout, int drawableRes) {
        super(context, layout);
        bitmap = BitmapFactory.decodeResource(context.getResources(), drawableRes);
        size = 40 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void setPercent(float percent) {
        this.percent = percent;
        invalidateSelf();
    }

    @Override
    public void setColorSchemeColors(int[] colorSchemeColors) {
    }

    @Override
    public void offsetTopAndBottom(int offset) {
        this.offset += offset;
        invalidateSelf();
    }

    @Override
    public void start() {
        running = true;
        // Removing first keeps repeated starts from running two loops at double speed.
        handler.removeCallbacks(rotate);
        handler.post(rotate);
    }

    @Override
    public void stop() {
        running = false;
        handler.removeCallbacks(rotate);
        // Resets the angle, so the next pull shows the image upright.
        angle = 0;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The longest side becomes percent times size. Example: size 80px at density 2, a 160px
        // bitmap and percent 0.5 give scale 0.25, so 40px.
        float scale = percent * size / Math.max(bitmap.getWidth(), bitmap.getHeight());
        matrix.reset();
        // The order matters: centre on the origin, scale, rotate about the image's own centre,
        // then move to the middle of the gap.
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postScale(scale, scale);
        matrix.postRotate(angle);
        matrix.postTranslate(bounds.exactCenterX(), bounds.top + offset / 2f);
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}
