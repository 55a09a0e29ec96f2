/*
 * Draws a circular progress ring: a light full circle with a blue arc on top whose sweep grows
 * from 0 to 359 degrees and then wraps. start() runs a background thread that sends a new angle
 * every few milliseconds to a main-looper Handler. The Handler stores the angle in degree and
 * invalidates, so onDraw repaints on the UI thread. The volatile runFlag is shared by both
 * threads: stop() clears it so the loop ends, and any later draw with the flag clear starts a new
 * thread.
 */
package com.dorrobex.UIPullRefreshDrop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

public class MProgressBar extends ImageView {
    private Paint circlePaint;
    private Paint arcPaint;
    private int degree  =  0;
    int offset = 0;
    int strokeWidth = 0;
    /**
     * 在onMeasure使用
     */
    private int size;

    /**
     * Derives geometry from size with integer division: size 70 gives offset 10 and stroke width
     * 7. Both are set before init reads strokeWidth.
     */
    public MProgressBar(Context context, int size) {
        super(context);
        this.size = size;
        offset = size / 7;
        strokeWidth = size / 10;

        init(context);
    }

    /**
     * Runs on the main looper, so degree is written and invalidate() is called on the UI thread,
     * not on the worker.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            degree = msg.what;
            invalidate();
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs, so the view is always size by size pixels whatever its
        // layout params say.
        setMeasuredDimension(size, size);
    }

    @Override protected void onDraw(Canvas canvas) {
        // Insets the oval by half the offset (offset 10 gives 5) so the stroke is not clipped at
        // the view's edges.
        float left = offset / 2;
        float top = offset / 2;

        canvas.drawArc(
                new RectF(left, top, getWidth() - left, getHeight() - top),
                0,
                360,
                false,
                circlePaint);

        canvas.drawArc(
                new RectF(left, top, getWidth() - left, getHeight() - top),
                0,
                degree,
                false,
                arcPaint);

        if(!runFlag) {
            start();
        }
    }

    private volatile boolean runFlag = false;
    public void start()  {
        runFlag = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                while(runFlag) {
                    try {
                        Thread.sleep(3);
                        i++;
                        Message msg = new Message();
                        // Wraps at 360 so the sweep drops back to 0 after each full turn; with a 3
                        // ms sleep a turn takes at least about 1.08 s.
                        msg.what = i % 360;
                        mHandler.sendMessage(msg);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public void stop() {
        runFlag = false;
    }

    private void init(Context mContext) {
        circlePaint = new Paint();
        arcPaint = new Paint();
        circlePaint.setColor(0xFFEEEEEE);
        arcPaint.setColor(0xFF0000FF);
        circlePaint.setStrokeWidth(strokeWidth);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE); // 设置空心
        arcPaint.setStrokeWidth(strokeWidth);  // 笔画宽度
        arcPaint.setAntiAlias(true);  // 抗锯齿
        arcPaint.setStyle(Paint.Style.STROKE); // 设置空心
    }
}
