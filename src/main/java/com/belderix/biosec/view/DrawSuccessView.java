/*
 * Draws an animated result badge: an arc that closes into a circle as progress rises, then a tick
 * or a cross stroked inside it. A caller sets the target with setProgress and the outcome with
 * setFigure. Each onDraw moves the shown progress and stroke lengths forward a few pixels and
 * reposts itself every 10 ms until the second stroke passes maxLineIncrement. All geometry comes
 * from the width parsed in the two-argument constructor.
 */
package com.belderix.biosec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.belderix.biosec.R;
import com.belderix.biosec.utils.DisplayUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DrawSuccessView extends View {
    Paint paint;
    RectF rectF;
    int center;
    int radius;

    int checkStartX;
    int line1StartX;
    int line2StartX;
    int lineStartY;

    private boolean isSuccess = false;
    private int mProgress = 0;
    /**
     * Shown progress; onDraw moves it toward mProgress, so the arc trails the target set from
     * outside.
     */
    private int progress = 0;
    /**
     * Each frame a stroke grows by step + fast, which is 5 px in x and in y with these values.
     */
    int fast = 3;
    private int line1X = 0;
    private int line1Y = 0;
    private int line2X = 0;
    private int line2Y = 0;
    int step = 2;
    private int lineThick = 4;
    int maxLineIncrement;
    float totalWidth;
    /**
     * Lets the tick's second stroke copy the first stroke's end once, so it starts where the first
     * stopped.
     */
    boolean secLineInited = false;

    public DrawSuccessView(Context context) {
        super(context);
    }

    public DrawSuccessView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Takes the leading digits of android:layout_width, so "120dp" gives 120, read as dp; a
        // width with none (match_parent, wrap_content, a dimen resource) leaves it 0.
        Pattern p = Pattern.compile("^\\d+");
        Matcher m = p.matcher(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_width"));
        if (m.find()) {
            totalWidth = Float.valueOf(m.group());//得到数字
        }
        totalWidth = DisplayUtils.INSTANCE.dp2px(context, totalWidth);
        // A 300 px width gives 120: where the first cross stroke stops and past which the second
        // ends the redraw loop.
        maxLineIncrement = (int) (totalWidth * 2 / 5);
        init();
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }

    void init() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.colorMain));
        paint.setStrokeWidth(lineThick);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        // For 300 px: center 150, radius 146, stroke starts at x 90 or 210, cross top at y 90, arc
        // bounds 4 to 296.
        center = (int) (totalWidth / 2.0f);
        radius = (int) (totalWidth / 2.0f) - lineThick;
        checkStartX = (int) (center - totalWidth / 5);
        line1StartX = (int) (center + totalWidth / 5);
        lineStartY = (int) (center - totalWidth / 5);
        line2StartX = (int) (center - totalWidth / 5);
        rectF = new RectF(center - radius, center - radius, center + radius, center + radius);
    }

    public void setFigure(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public DrawSuccessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Moves only while not past the target, so a jump of mProgress to 100 is caught up 2 units
        // per frame.
        if (progress < 100 && progress <= mProgress) {
            progress += step;
        }

        // The negative sweep runs counterclockwise from 235 degrees; integer math gives -180 at
        // progress 50.
        canvas.drawArc(rectF, 235, -360 * progress / 100, false, paint);
        if (progress >= 100) {
            if (isSuccess) {
                // With radius 146 the limit is 48, so the first tick stroke stops at 50 after ten
                // frames.
                if (line1X < radius / 3) {
                    line1X += step + fast;
                    line1Y += step + fast;
                }
                canvas.drawLine(checkStartX, center, checkStartX + line1X, center + line1Y, paint);

                if (line1X >= radius / 3) {
                    if (!secLineInited) {
                        line2X = line1X;
                        line2Y = line1Y;
                        secLineInited = true;
                    }
                    line2X += step + fast;
                    line2Y -= step + fast;

                    // Starts half a stroke width back so the two tick strokes meet without a gap.
                    canvas.drawLine(checkStartX + line1X - lineThick / 2, center + line1Y, checkStartX + line2X, center + line2Y, paint);
                }
            } else {//fail draw the 'x' lines
                // In the 300 px case this stroke runs down-left from (210, 90) and stops at 120
                // after 24 frames.
                if (line1X < maxLineIncrement) {
                    line1X += step + fast;
                    line1Y += step + fast;
                }
                canvas.drawLine(line1StartX, lineStartY, line1StartX - line1X, lineStartY + line1Y, paint);

                if (line1X >= maxLineIncrement) {
                    line2X += step + fast;
                    line2Y += step + fast;
                    canvas.drawLine(line2StartX, lineStartY, line2StartX + line2X, lineStartY + line2Y, paint);
                }
            }
        }

        // Also true before any stroke starts, since line2X is still 0; the cross ends once line2X
        // reaches 125.
        if (line2X <= maxLineIncrement) {
            postInvalidateDelayed(10);//再次循环调用onDraw重绘
        }
    }
}
