/*
 * Draws its solid color drawable clipped to a rectangle whose width is progress/10000 of the
 * view's width, moving progress toward a target in steps posted as message 42 every 40 ms.
 * setProgress sets the target, the handler advances and redraws, and onLayout rescales the
 * rectangle when the size changes.
 */
package com.uzmap.pkg.uzmodules.browser.webview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

public class ProgressBar2 extends ImageView {

	private Handler progressHandler;
	private Rect clipRect;
	private int progress;
	private int target;
	private int step;

	ProgressBar2(Context context, int color) {
		super(context);
		init(color);
	}

	private void init(int color) {
		if (0 == color) {
			color = 0xFF45C01A;
		}
		this.setImageDrawable(new ColorDrawable(color));
		clipRect = new Rect(0, 0, 0, 0);
		progress = 0;
		target = 0;
		// Bound to the constructing thread's looper, so the bar must be created on a thread that
		// has one.
		progressHandler = new Handler(Looper.myLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 42) {
					// min keeps progress from passing the target. A lower target is reached at
					// once: from 5000 toward 1000 with step 1 gives min(1000, 5001) = 1000.
					progress = Math.min(target, progress + step);
					clipRect.right = (getWidth() * progress / 10000);
					invalidate();
					if (progress < target) {
						sendMessageDelayed(progressHandler.obtainMessage(42),
								40L);
					}
				}
			}
		};
	}

	@Override
	public void onLayout(boolean changed, int left, int top,
			int right, int bottom) {
		clipRect.left = 0;
		clipRect.right = ((right - left) * progress / 10000);
		clipRect.top = 0;
		clipRect.bottom = (bottom - top);
	}

	public void setColor(int color) {
		if (0 == color) {
			color = 0xFF45C01A;
		}
		this.setImageDrawable(new ColorDrawable(color));
	}

	/**
	 * The bar first jumps to the old target; e.g. going from 0 to 3700 the step is 370, filling in
	 * ten 40 ms ticks.
	 */
	public void setProgress(int value) {
		// animate from the previous target towards the new one in ten steps, at least 1 each
		progress = target;
		target = value;
		step = Math.max(1, (target - progress) / 10);
		progressHandler.removeMessages(42);
		progressHandler.sendEmptyMessage(42);
	}

	@Override
	public void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		drawable.setBounds(clipRect);
		drawable.draw(canvas);
	}
}
