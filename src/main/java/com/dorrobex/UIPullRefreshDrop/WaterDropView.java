/*
 * Draws the pull-to-refresh drop from one progress value: updateComleteState stores share and
 * invalidates, and onDraw rebuilds a single reused Path on every frame from share and the dp-based
 * radius, stretch and padding. onMeasure reserves room below the top circle for the tail as it
 * sinks.
 */
package com.dorrobex.UIPullRefreshDrop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.uzmap.pkg.uzkit.UZUtility;

/**
 * 下拉时的水滴: a round top and a smaller round tail that sinks as the pull grows, joined by a
 * filled body.
 */
public class WaterDropView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path body = new Path();
    private final int radius = UZUtility.dipToPix(14);
    private final int stretch = UZUtility.dipToPix(24);
    private final int padding = UZUtility.dipToPix(2);
    /**
     * 下拉进度, 0 to 0.83 as onScrollY computes it.
     */
    private float share;

    public WaterDropView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        setDropColor(0xFF9BA2AC);
    }

    public void setDropColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void updateComleteState(float share) {
        this.share = share;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is one full circle plus padding on both sides; the extra stretch in height is room
        // for the tail centre, which onDraw moves down by stretch * share.
        setMeasuredDimension(2 * (radius + padding), 2 * (radius + padding) + stretch);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float topY = padding + radius;
        // Worked case: at share 0.5 the top radius is 0.875 of radius, the tail radius 0.7 of it,
        // and the tail centre sits half of stretch below the top centre; at share 0 both circles
        // coincide.
        float topRadius = radius * (1 - 0.25f * share);
        float tailRadius = radius * (1 - 0.6f * share);
        float tailY = topY + stretch * share;
        body.reset();
        body.moveTo(cx - topRadius, topY);
        // Each side curves from the top circle's edge down to the tail circle's edge, its control
        // point level with the midpoint; the circles drawn after the path round off both ends.
        body.quadTo(cx - tailRadius, (topY + tailY) / 2, cx - tailRadius, tailY);
        body.lineTo(cx + tailRadius, tailY);
        body.quadTo(cx + tailRadius, (topY + tailY) / 2, cx + topRadius, topY);
        body.close();
        canvas.drawPath(body, paint);
        canvas.drawCircle(cx, topY, topRadius, paint);
        canvas.drawCircle(cx, tailY, tailRadius, paint);
    }
}
