/*
 * Draws a line chart of integer values with labelled horizontal grid lines, a translucent filled
 * area under the line and a label for each point, and lets a tap select one point. Callers fill
 * data through addData and set the grid through setLineValeAndSpacint. onDraw lays everything out
 * from the view size on each pass and stores each point's x position and the column width in
 * touchPoint and widthSpace. onTouchEvent reads those to turn a short tap into clickedValue, which
 * the next onDraw highlights and then resets to -1, so a selection lasts for one draw.
 */
package com.lanbevex.android.framework.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class TrendView extends View {
	/**
	 * Pixel gap placed between the axis labels, the grid lines and the point labels under the
	 * axis.
	 */
	private final int TEXT_PADDING = 20;

	public TrendView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TrendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TrendView(Context context) {
		super(context);
		init();
	}

	/**
	 * One chart point: value is plotted on the same scale as the grid values, and label is written
	 * under its column.
	 */
	public static class TrendValue {
		public int value;

		public String label;

		public TrendValue(int value, String label) {
			this.value = value;
			this.label = label;
		}
	}

	private Paint mPaintLine;
	private Paint mPaintText;// 数轴数据画笔
	private Paint mPaintDataText;// 折线数据文字画笔
	private Paint mPaintClickText;
	private Paint mPaintCoverPoint;// 覆盖折线下方的区域画笔
	/**
	 * Grid values from bottom to top (0, spacing, 2*spacing, ...); the last entry is the top value
	 * that onDraw uses as MAX_VALUE.
	 */
	private int[] baseLineValue;
	private int baseSpacing;
	private int resourceStar = -1;

	public final ArrayList<TrendValue> data = new ArrayList<TrendValue>();

	private void init() {
		mPaintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintLine.setColor(Color.parseColor("#cecece"));
		mPaintLine.setStyle(Style.STROKE);

		mPaintText = new Paint();
		mPaintText.setColor(Color.BLACK);
		mPaintText.setStyle(Style.FILL);
		mPaintText.setStrokeWidth(2);
		mPaintText.setTextSize(35);
		mPaintText.setTextAlign(Paint.Align.CENTER);

		mPaintDataText = new Paint();
		mPaintDataText.setColor(Color.BLACK);
		mPaintDataText.setStyle(Style.FILL);
		mPaintDataText.setStrokeWidth(2);
		mPaintDataText.setTextSize(25);
		mPaintDataText.setTextAlign(Paint.Align.CENTER);

		mPaintClickText = new Paint();
		mPaintClickText.setColor(Color.BLACK);
		mPaintClickText.setTextAlign(Paint.Align.LEFT);
		mPaintClickText.setTextSize(25);
		mPaintDataText.setStyle(Style.FILL);

		mPaintCoverPoint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintCoverPoint.setTextSize(30);
		mPaintCoverPoint.setTextAlign(Paint.Align.CENTER);
		mPaintCoverPoint.setColor(Color.parseColor("#805dcccc"));
		mPaintCoverPoint.setStrokeWidth(2);

		// Default grid of 12 lines, 0 to 55 in steps of 5.
		setLineValeAndSpacint(12, 5);
	}

	/**
	 * Replaces the contents of data with a copy of the list; an empty list clears data and returns
	 * before postInvalidate is called.
	 */
	public void addData(ArrayList<TrendView.TrendValue> data) {
		this.data.clear();
		if (data.isEmpty()) {
			return;
		}
		this.data.addAll(data);
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		FontMetrics fm = mPaintText.getFontMetrics();
		int MAX_VALUE = baseLineValue[baseLineValue.length - 1];
		// Measuring the top grid value reserves a label column as wide as the widest axis label.
		int TEXT_WIDTH = (int) mPaintText.measureText(String.valueOf(MAX_VALUE));
		int TEXT_HEIGHT = (int) Math.ceil(fm.descent - fm.ascent);

		int width = getWidth();
		int height = getHeight();

		// The bottom sixth is kept for point labels; grid and points use 0..baseY. For example,
		// height 600 gives baseY 500, and 12 lines give spaceY 41.
		int baseY = height - (height * 1 / 6);
		int spaceY = baseY / baseLineValue.length;

		int mStartPX = TEXT_PADDING + TEXT_WIDTH / 2;
		// Length of each grid line. If TEXT_WIDTH were 40 at width 1080: mStartPX 40, mEndPX
		// 1080-20-40-20-40-20 = 940, and lines run from originX 100 to 1040.
		int mEndPX = width - TEXT_PADDING - mStartPX - TEXT_PADDING - TEXT_WIDTH - TEXT_PADDING;

		int j = 0;
		final int _LENGTH = baseLineValue.length;
		for (int i = _LENGTH; i > 0; i--, j++) {
			float ptY = baseY - j * spaceY;
			canvas.drawText(baseLineValue[j] + "", mStartPX, ptY + TEXT_HEIGHT / 3, // use
																					// 1/3
																					// height
																					// for
																					// shaping
																					// baseline
					mPaintText);

			canvas.drawLine(mStartPX + TEXT_WIDTH + TEXT_PADDING, ptY, mStartPX + TEXT_WIDTH + TEXT_PADDING + mEndPX, ptY,
					mPaintLine);
		}
		int _SIZE = data.size();
		if (_SIZE == 0) {
			return;
		}
		// There are size+1 gaps, and point i sits at originX + widthSpace*(i+1). For example, 940
		// with 4 points gives 188, so the points sit at originX+188 through originX+752.
		widthSpace = mEndPX / (_SIZE + 1);// 按打点数量分屏
		// Pair layout: baseline under the first point, then every data point, baseline under the
		// last point, and a copy of the start that closes the polygon.
		float[] xy = new float[(_SIZE + 3) * 2];// 末尾连接两个点，所有 + 2点
		int originX = mStartPX + TEXT_WIDTH + TEXT_PADDING;
		xy[0] = widthSpace + originX;
		xy[1] = baseY;
		int t = 2;
		float stopX = xy[0];
		float stopY = xy[1];

		touchPoint = new float[data.size()];
		// draw text values
		for (int i = 0; i < _SIZE; i++) {
			stopX = originX + (widthSpace * (i + 1));
			touchPoint[i] = stopX;
			// The newest (last) label is tinted with the area color and circled; the radius is
			// capped at half a column so that neighbouring circles stay apart.
			if (i == _SIZE - 1) {
				int color = mPaintDataText.getColor();
				mPaintDataText.setColor(mPaintCoverPoint.getColor());
				canvas.drawText(data.get(i).label, stopX, baseY + TEXT_HEIGHT + TEXT_PADDING, mPaintDataText);
				mPaintDataText.setStyle(Style.STROKE);
				canvas.drawCircle(stopX, baseY + TEXT_HEIGHT + TEXT_PADDING - TEXT_HEIGHT / 3, Math.min(
						widthSpace / 2, TEXT_HEIGHT), mPaintDataText);
				mPaintDataText.setStyle(Style.FILL);
				mPaintDataText.setColor(color);
			} else {
				canvas.drawText(data.get(i).label, stopX, baseY + TEXT_HEIGHT + TEXT_PADDING, mPaintDataText);
			}
			stopY = baseY - data.get(i).value * baseY / (baseSpacing + MAX_VALUE);
			xy[t++] = (stopX);
			xy[t++] = (stopY);
		}

		// The tapped label is redrawn as white text on a filled circle over the label already
		// drawn.
		if (clickedValue != -1) {
			for (int i = 0; i < _SIZE; i++) {
				if (clickedValue == i) {
					int pointX = originX + (widthSpace * (i + 1));
					int color = mPaintDataText.getColor();
					mPaintDataText.setColor(mPaintCoverPoint.getColor());
					canvas.drawCircle(pointX, baseY + TEXT_HEIGHT + TEXT_PADDING - TEXT_HEIGHT / 3, Math.min(
							widthSpace / 2, TEXT_HEIGHT), mPaintDataText);
					mPaintDataText.setColor(Color.WHITE);
					canvas.drawText(data.get(i).label, pointX, baseY + TEXT_HEIGHT + TEXT_PADDING, mPaintDataText);
					mPaintDataText.setColor(color);
				}
			}
		}

		xy[t++] = (stopX);
		xy[t++] = (baseY);
		xy[t] = (xy[0]);
		xy[(t + 1)] = (xy[1]);

		mPaintCoverPoint.setStyle(Style.FILL);
		// setAlpha replaces the alpha of the paint's color, so after one draw the alpha left at
		// 255 below is what getColor returns in the label tinting above.
		mPaintCoverPoint.setAlpha(100);
		Path mPath = new Path();
		mPath.moveTo(xy[0], xy[1]);
		j = 2;
		for (int i = 0; i < _SIZE; i++) {
			mPath.lineTo(xy[(j++)], xy[(j++)]);
		}
		mPath.lineTo(xy[(j++)], xy[(j++)]);
		mPath.lineTo(xy[(j++)], xy[(j++)]);
		mPath.lineTo(xy[0], xy[1]);
		mPath.close();
		canvas.drawPath(mPath, mPaintCoverPoint);

		mPaintCoverPoint.setStyle(Style.STROKE);
		mPaintCoverPoint.setAlpha(255);
		// The outline reuses the same points; close() draws the final edge back to the start.
		mPath.reset();
		mPath.moveTo(xy[0], xy[1]);
		j = 2;
		for (int i = 0; i < _SIZE; i++) {
			mPath.lineTo(xy[(j++)], xy[(j++)]);
		}
		mPath.lineTo(xy[(j++)], xy[(j++)]);
		mPath.lineTo(xy[(j++)], xy[(j++)]);
		mPath.close();
		canvas.drawPath(mPath, mPaintCoverPoint);

		mPaintCoverPoint.setStyle(Style.STROKE);
		Paint mPaintRing = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintRing.setStyle(Style.FILL);
		mPaintRing.setColor(Color.WHITE);

		// White discs followed by stroked rings of the same radius give hollow dots that cover the
		// line ends.
		j = 2;
		for (int i = 0; i < _SIZE; i++) {
			canvas.drawCircle(xy[(j++)], xy[(j++)], 7, mPaintRing);
		}

		j = 2;
		for (int i = 0; i < _SIZE; i++) {
			canvas.drawCircle(xy[(j++)], xy[(j++)], 7, mPaintCoverPoint);
		}
		if (clickedValue != -1) {
			FontMetrics fm_button = mPaintClickText.getFontMetrics();
			int TEXT_HEIGHT_button = (int) Math.ceil(fm_button.descent - fm_button.ascent);
			j = 2;
			for (int i = 0; i < _SIZE; i++) {
				if (clickedValue == i) {
					// The value text starts at the point and sits TEXT_PADDING above it; the
					// optional bitmap ends at the point's x and is centered on the text height.
					float pointX = xy[(j++)];
					float pointY = xy[(j++)];
					if (resourceStar != -1) {
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resourceStar);
						canvas.drawText(String.valueOf(data.get(i).value), pointX, pointY - TEXT_PADDING,
								mPaintClickText);
						canvas.drawBitmap(bitmap, pointX - bitmap.getWidth(), pointY - TEXT_PADDING
								- TEXT_HEIGHT_button / 3 - bitmap.getHeight() / 2, null);
					} else {
						canvas.drawText(String.valueOf(data.get(i).value), pointX, pointY - TEXT_PADDING,
								mPaintClickText);
					}
				} else {
					// Skips the x,y pair of a point that is not selected so that j stays aligned
					// with i.
					j++;
					j++;
				}
			}
			// Clearing here means any later redraw drops the highlight.
			clickedValue = -1;
		}

	}

	/**
	 * Index of the tapped point, or -1 when nothing is selected.
	 */
	private int clickedValue = -1;

	/**
	 * X positions of the points from the last draw that had data; they are hit-tested against
	 * taps.
	 */
	private float[] touchPoint;

	/**
	 * -1 means that no tap is pending.
	 */
	private float touchDownX = -1;
	private float touchDownY = -1;

	private int widthSpace;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (touchPoint != null && touchPoint.length > 0) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touchDownX = event.getX();
				touchDownY = event.getY();
				return true;
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE) {// 小范围内移动
				if (touchDownX == -1) {
					return super.onTouchEvent(event);
				}
				// Only rightward or downward moves larger than one column cancel the tap.
				if ((event.getX() - touchDownX > widthSpace) || (event.getY() - touchDownY > widthSpace)) {// 移动距离超过一格宽度，取消点击
					touchDownX = -1;
				}
				return super.onTouchEvent(event);
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {// 小范围内抬起视为点击
				if (touchDownX == -1) {
					return super.onTouchEvent(event);
				}
				// The release counts as a tap if the x or the y offset from the down position is
				// under one column.
				if ((event.getX() - touchDownX < widthSpace) || (event.getY() - touchDownY < widthSpace)) {
					afterClick();
					touchDownX = -1;
					return super.onTouchEvent(event);
				}
			}
			if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				touchDownX = -1;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Only the down x is tested: the first point within half a column of it wins. For example,
	 * with widthSpace 188 (half is 94) and a point at 288, x values between 194 and 382 select it.
	 */
	private void afterClick() {
		int length = touchPoint.length;
		for (int i = 0; i < length; i++) {
			if ((touchPoint[i] - widthSpace / 2 < touchDownX) && (touchPoint[i] + widthSpace / 2 > touchDownX)) {
				clickedValue = i;
				break;
			}
		}
		// A selection triggers one redraw; the miss case leaves clickedValue at -1 and draws
		// nothing.
		if (clickedValue != -1) {
			postInvalidate();
		}
	}

	public void setCoverPointColor(int color) {
		mPaintCoverPoint.setColor(color);
		postInvalidate();
	}

	public void setDataTextColor(int color) {
		mPaintDataText.setColor(color);
		postInvalidate();
	}

	/**
	 * Sizes both the point labels and the selected value text.
	 */
	public void setDataTextSize(int textSize) {
		mPaintDataText.setTextSize(textSize);
		mPaintClickText.setTextSize(textSize);
		postInvalidate();
	}

	/**
	 * count must be at least 1, because index 0 is written unconditionally and onDraw reads the
	 * last entry and divides by the length.
	 */
	public void setLineValeAndSpacint(int count, int spacing) {
		baseLineValue = new int[count];
		baseSpacing = spacing;

		int length = baseLineValue.length;
		baseLineValue[0] = 0;

		int sum = 0;
		for (int i = 1; i < length; i++) {
			sum += baseSpacing;
			baseLineValue[i] = sum;
		}
		postInvalidate();
	}

	public void setNameTextColor(int color) {
		mPaintText.setColor(color);
		postInvalidate();
	}

	public void setNameTextSize(int textSize) {
		mPaintText.setTextSize(textSize);
		postInvalidate();
	}

	/**
	 * Asks for no redraw; the resource is decoded on each draw that shows a selection, and -1
	 * turns the star off.
	 */
	public void setStarRes(int resource) {
		resourceStar = resource;
	}

}
