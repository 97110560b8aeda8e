/*
 * An ImageView whose drawing is clipped to a rounded rectangle the size of the view. The corner
 * radii come from attributes or the two setters.
 */
package com.drasalin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.drasalin.R;

/**
 * 圆角图片：四个角按roundWidth×roundHeight（像素）的椭圆弧裁掉
 */
public class ConnerImageView extends ImageView {

	private int roundWidth;
	private int roundHeight;
	private final Path path = new Path();
	private final RectF rect = new RectF();

	/**
	 * The radii stay 0 here, so drawing is unclipped until the setters are used.
	 */
	public ConnerImageView(Context context) {
		super(context);
	}

	public ConnerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
		// Pixel values. If either is left at 0, clipping is off.
		roundWidth = a.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundWidth, 0);
		roundHeight = a.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundHeight, 0);
		a.recycle();
	}

	public void setRoundWidth(int roundWidth) {
		this.roundWidth = roundWidth;
		invalidate();
	}

	public void setRoundHeight(int roundHeight) {
		this.roundHeight = roundHeight;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (roundWidth <= 0 || roundHeight <= 0) {
			super.onDraw(canvas);
			return;
		}
		// Uses the full view bounds, padding included.
		rect.set(0, 0, getWidth(), getHeight());
		path.reset();
		path.addRoundRect(rect, roundWidth, roundHeight, Path.Direction.CW);
		// The clip is undone after the image is drawn, so the rest of the view's drawing is not
		// cut.
		int save = canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
