/*
 * Stand-in for the maker's square progress bar, which no registry serves: a square outline along
 * the view's edges, drawn in proportion to the progress (0 to 100).
 */
package es.nutsoftware.squareprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws only the outline in one paint; the library's view is a layout that also shows an image
 * inside the square.
 */
public class SquareProgressBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double mProgress;

    public SquareProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
        mPaint.setColor(Color.WHITE);
    }

    public void setProgress(double progress) {
        mProgress = progress;
        invalidate();
    }

    public double getProgress() {
        return mProgress;
    }

    public void setColorRGB(int r, int g, int b) {
        mPaint.setColor(Color.rgb(r, g, b));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mPaint.getStrokeWidth() / 2;
        Path square = new Path();
        square.addRect(inset, inset, getWidth() - inset, getHeight() - inset, Path.Direction.CW);
        PathMeasure measure = new PathMeasure(square, true);
        Path done = new Path();
        measure.getSegment(0, (float) (measure.getLength() * Math.min(mProgress, 100) / 100),
                done, true);
        canvas.drawPath(done, mPaint);
    }
}
