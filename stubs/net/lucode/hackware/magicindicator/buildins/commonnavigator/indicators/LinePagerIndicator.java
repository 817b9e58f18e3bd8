// Stand-in for MagicIndicator's line indicator
// (net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator):
// draws a rounded line under the current tab and slides it while the pager scrolls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {

    /** line as wide as the tab */
    public static final int MODE_MATCH_EDGE = 0;
    /** line as wide as the tab's content (here: the tab less its padding) */
    public static final int MODE_WRAP_CONTENT = 1;
    /** line of the given width, centred under the tab */
    public static final int MODE_EXACTLY = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();
    private List<Rect> positions = new ArrayList<>();
    private List<Integer> colors = new ArrayList<>();
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    private int mode = MODE_MATCH_EDGE;
    private float lineHeight = 6;
    private float lineWidth;
    private float roundRadius;
    private int position;
    private float positionOffset;

    public LinePagerIndicator(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setColors(Integer... colors) {
        this.colors = new ArrayList<>(Arrays.asList(colors));
        invalidate();
    }

    /**
     * The library throws IllegalArgumentException for a mode other than the three constants, but
     * here any value is kept, and an unknown one draws as MODE_MATCH_EDGE.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    public void setStartInterpolator(Interpolator interpolator) {
        this.startInterpolator = interpolator == null ? new LinearInterpolator() : interpolator;
    }

    public void setEndInterpolator(Interpolator interpolator) {
        this.endInterpolator = interpolator == null ? new LinearInterpolator() : interpolator;
    }

    @Override
    public void onPositionDataProvide(List<Rect> positions) {
        this.positions = positions;
        updateLine();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.positionOffset = positionOffset;
        updateLine();
    }

    /**
     * The library's onPageSelected does nothing, but here it snaps the line to the page with zero
     * offset.
     */
    @Override
    public void onPageSelected(int position) {
        this.position = position;
        this.positionOffset = 0;
        updateLine();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private float left(Rect r) {
        if (mode == MODE_EXACTLY) {
            return r.left + (r.width() - lineWidth) / 2f;
        }
        // Here the line is inset by a quarter of the tab width on each side, so a 200-pixel tab
        // gives a 100-pixel line, whereas the library uses the title's measured content bounds.
        if (mode == MODE_WRAP_CONTENT) {
            return r.left + r.width() / 4f;
        }
        return r.left;
    }

    private float right(Rect r) {
        if (mode == MODE_EXACTLY) {
            return r.left + (r.width() + lineWidth) / 2f;
        }
        if (mode == MODE_WRAP_CONTENT) {
            return r.right - r.width() / 4f;
        }
        return r.right;
    }

    private void updateLine() {
        if (positions == null || positions.isEmpty()) {
            lineRect.setEmpty();
            invalidate();
            return;
        }
        int current = Math.max(0, Math.min(position, positions.size() - 1));
        int next = Math.min(current + 1, positions.size() - 1);
        Rect from = positions.get(current);
        Rect to = positions.get(next);
        float l = left(from) + (left(to) - left(from)) * startInterpolator.getInterpolation(positionOffset);
        float r = right(from) + (right(to) - right(from)) * endInterpolator.getInterpolation(positionOffset);
        float bottom = getHeight() > 0 ? getHeight() : from.bottom;
        lineRect.set(l, bottom - lineHeight, r, bottom);
        if (!colors.isEmpty()) {
            paint.setColor(colors.get(current % colors.size()));
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateLine();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(lineRect, roundRadius, roundRadius, paint);
    }
}
