/*
 * Draws a map scale bar at the right edge of the view: a metric bar with its label and, when
 * enabled, a second imperial bar and label below it. updateScale clamps the zoom level and lazily
 * fetches the MapRenderer and its zoom-level range. It then picks a label and a distance from one
 * of two table sets, converts the distance to pixels and requests a redraw. onDraw lays out text
 * and bars from the stored widths, using a nine-patch image if one is set and otherwise stroking
 * the outline twice.
 */
package com.ellaza.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import com.ellaza.mapdal.ResourceManager;

/**
 * 比例尺控件
 */
public class ScaleView extends View {
	
	/**
	 * 定义对齐方式
	 */
	public static class Align {
		static final int center = 0;
		static final int right = 1;
		static final int left = 2;
	}
	
	private MapView mMapView = null;
	private Paint mPaint = null;
	private NinePatch mNinePatch = null;
	private Context mContext = null;	
	private int mScaleWidth = 0;
	private int mScaleWidthInch = 0;
	private int mScaleHeight = 6;
	private int mTextColor = Color.BLACK;
	private String mText = null;
	private String mTextInch = null;
	private int mTextSize = 19;
	private int mScaleSpace = 8;
	private int mScaleBorderColor = Color.BLACK;
	private int mScaleColor = Color.WHITE;
	private int mTextAlign = Align.center;
	private boolean mIsInchEnable = false;
	
	private MapRenderer mMapRenderer = null;
	private Vector2DF mZoomLevelRange = null;
	/**
	 * Labels used when the range's upper zoom bound is 14 or 17, index-aligned with SCALE_VALUE
	 * and SCALE_DESCS_INCH.
	 */
	private static final String[] SCALE_DESCS = new String[]{
		"500km", "250km", "100km", "50km", "25km", "10km", "5km", "2.5km", "1km",
		"500m" , "250m"	, "100m" , "50m" , "25m" , "10m" , "5m" , "1m" , "0.5m"
	};
	private static final String[] SCALE_DESCS_INCH = new String[]{
		"250mi", "125mi", "50mi", "25mi", "12.5mi", "5mi", "2.5mi", "1mi", "0.5mi",
					"1000ft", "500ft", "200ft"	, "100ft", "50ft" , "20ft", "10ft" , "2ft" , "1ft"
	};
	/**
	 * Distances used to size the bar, index-aligned with SCALE_DESCS; updateScale halves the
	 * derived pixel length, so 1000000 gives a bar for 500000 m, matching the "500km" label.
	 */
	private static final int[] SCALE_VALUE = new int[]{
						  1000000,	500000			,200000		,100000			,50000,
						    20000,	10000			,5000			,2000			,1000,
					      500,		200			,100			,50			,20,
					      10,		5			,2
	};
	private static final String[] SCALE_DESCS_N = new String[]{
		"1048km", "524km", "262km", "130km", "65km", "32km", "16km", "8km", "4km", "2km",
		"1km" , "512m"	, "256m" , "128m" , "64m" , "32m" , "16m" , "8m" , "4m" , "2m"
	};
	private static final int[] SCALE_VALUE_N = new int[]{
						  1048576,	524288			,262144		,131072			,65536,
						    32768,	16384			,8192		,4096			,2048,
					      1024,		512			,256			,128		,64,
					      32,		16			,8			,4		      ,2
	};
	private static final float Miles2TwoKm = 0.8050000f;
	private static final float In2Cm = 2.540000f;
	private static final float TwoFt2Meter = 0.6096000f;
	
	private Rect mClipRect = new Rect();
	private Rect mScaleRect = new Rect();
	private Rect mScaleLineRect = new Rect();
    private PointF mPoint1 = new PointF();
    private PointF mPoint2 = new PointF();
    private PointF mPoint3 = new PointF();
    private PointF mPoint4 = new PointF();
	
	/**
	 * 构造方法
	 * @param context 上下文
	 */
	public ScaleView (Context context) {
		super(context);
		init(context);
		mContext = context;
	}
	
	/**
	 * 构造方法
	 * @param context 上下文
	 * @param attrs 属性设置
	 */
	public ScaleView (Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		mContext = context;
	}
	
	private void init(Context context) {
		mPaint = new Paint();
	}
	
	/**
	 * 设置地图引用
	 * @param mapView 地图引用
	 */
	public void setMapView(MapView mapView) {
		mMapView = mapView;
	}
	
	/**
	 * 设置比例尺边框的颜色
	 * @param scaleBorderColor 比例尺边框的颜色
	 */
	public void setScaleBorderColor(int scaleBorderColor) {
		mScaleBorderColor = scaleBorderColor;
	}
	
	/**
	 * 设置比例尺内部填充的颜色
	 * @param scaleColor 比例尺内部填充的颜色
	 */
	public void setScaleColor(int scaleColor) {
		mScaleColor = scaleColor;
	}
	
	/**
	 * 设置文字对齐方式
	 * @param align 文字对齐方式{@link Align}
	 */
	public void setTextAlign(int align) {
		mTextAlign = align;
	}
	
	/**
	 * 设置是否显示英制比例尺
	 * @param enable true显示 false隐藏
	 */
	public void enableInchScale(boolean enable) {
		mIsInchEnable = enable;
	}
	
	/**
	 * 使用9.png作为比例尺背景，设置后不再绘制默认的比例尺线条
	 * @param resId 比例尺背景的资源ID; 0 clears it, and the default lines are drawn again
	 */
	public void setScaleResource(int resId) {
		Bitmap bmp = BitmapFactory.decodeResource(ResourceManager.getResources(), resId);
		mNinePatch = bmp == null ? null : new NinePatch(bmp, bmp.getNinePatchChunk(), null);
		invalidate();
	}
	
	/**
	 * 更新比例尺
	 * @param level 地图缩放值
	 */
	public void updateScale(float level) {
		
		if (mMapView == null) {
			return;
		}
		
		// Level is clamped to 0..17, the length of SCALE_DESCS, and then truncated to an int
		// index; for example, 3.7 selects index 3.
		if (level < 0) {
			level = 0;
		}
		
		if (level >= SCALE_DESCS.length) {
			level = SCALE_DESCS.length - 1;
		}
		
		if (mMapRenderer == null) {
			mMapRenderer = mMapView.getMapRenderer();
		}
		
		// getScaleDesc runs first and fills mZoomLevelRange, which the width branch below reads
		// directly; moving these calls after that branch would dereference a null range on the
		// first update.
		mText = getScaleDesc((int)level);
		mTextInch = getScaleDescInch((int)level);
		
		// The context given to the constructor must be an Activity, or this cast throws
		// ClassCastException.
		Activity activity = (Activity)mContext;
		Display display = activity.getWindowManager().getDefaultDisplay(); 
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// Bar length in pixels: the table distance divided by the renderer's traditional scale,
		// times 100, times dots per centimetre, halved. Index 8 of the 14/17 tables (2000) with a
		// float scale of 50000 at 320 dpi gives 4 * 125.98 / 2 ≈ 251.97, stored as 251.
		float width = getScale((int)level) / mMapRenderer.getTraditionalMapScale() * 100.0f * (dm.densityDpi / In2Cm) / 2;
		
		// A result of 400 px or more is dropped and the previous width is kept, which is 0 until a
		// smaller result arrives.
		if (width < 400) {
			mScaleWidth = (int)width;
		}
		if((mZoomLevelRange.getY() != 14.0f) && (mZoomLevelRange.getY() != 17.0f)){
			// This range has no imperial labels: the second bar shows the metric label, so it
			// keeps the metric length.
			mScaleWidthInch = mScaleWidth;
		}else if((int)level < 8){
			// For the 14/17 range, a metric width of 251 gives 202 px below index 8, 251 * 0.805 *
			// 0.8 = 161 px at index 8, and 251 * 0.6096 = 153 px above it.
			mScaleWidthInch = (int)(mScaleWidth * Miles2TwoKm);
		}else if((int)level == 8){
			mScaleWidthInch = (int)(mScaleWidth * Miles2TwoKm * 0.8);
		}else{
			mScaleWidthInch = (int)(mScaleWidth * TwoFt2Meter);
		}
		
		// postInvalidate only schedules a redraw, so updateScale may be called from a thread other
		// than the UI thread.
		postInvalidate();
		
	}
	
	/**
	 * 更新比例尺文字的颜色
	 * @param color 比例尺文字的颜色
	 */
	public void updateScaleTextColor(int color) {
		mTextColor = color;
		invalidate();
	}
	
	private String getScaleDesc(int i) {
		// The range is fetched once and cached; nothing here refreshes it if the renderer's range
		// changes later.
		if (mZoomLevelRange == null) {
			mZoomLevelRange = mMapRenderer.getZoomLevelRange();
		}
		// An exact float comparison against 14 and 17 selects the decimal tables; any other upper
		// bound selects the power-of-two tables.
		if((mZoomLevelRange.getY() == 14.0f) || (mZoomLevelRange.getY() == 17.0f)){
			return SCALE_DESCS[i];
		}else{
			return SCALE_DESCS_N[i];
		}
	}
	
	private String getScaleDescInch(int i) {
		if (mZoomLevelRange == null) {
			mZoomLevelRange = mMapRenderer.getZoomLevelRange();
		}
		if((mZoomLevelRange.getY() == 14.0f) || (mZoomLevelRange.getY() == 17.0f)){
			return SCALE_DESCS_INCH[i];
		}else{
			return SCALE_DESCS_N[i];
		}
	}
	
	private int getScale(int i) {
		if (mZoomLevelRange == null) {
			mZoomLevelRange = mMapRenderer.getZoomLevelRange();
		}
		if((mZoomLevelRange.getY() == 14.0f) || (mZoomLevelRange.getY() == 17.0f)){
			return SCALE_VALUE[i];
		}else{
			return SCALE_VALUE_N[i];
		}
		
	}

	@Override
	public void setBackgroundResource(int resId) {
		// Sends background resources to the scale bar image instead of the view background, so the
		// View's own background is not set through this method.
		setScaleResource(resId);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (mText == null) {
			return;
		}
		
		mPaint.setAntiAlias(true);
		mPaint.setColor(mTextColor);
		mPaint.setTextSize(mTextSize);
		mPaint.setTypeface(Typeface.create((String)null, Typeface.BOLD));//设置粗体
		
		canvas.getClipBounds(mClipRect);
		
		// The bar is right-aligned to the clip bounds. With the defaults, a 400 px clip and
		// mScaleWidth 251, mScaleRect is (149, 27, 400, 33).
		final int left = mClipRect.width() - mScaleWidth;
		final int top = mTextSize + mScaleSpace;
		mScaleRect.set(left, top, left + mScaleWidth, top + mScaleHeight);
		
		if (mTextAlign == Align.center) {
			mPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(mText, (mScaleRect.left + mScaleRect.right) / 2, mTextSize + 8, mPaint);
			
			if(mIsInchEnable){
				// The imperial baseline is bottom * 2 - top + 18, which is 57 in that example, and
				// the label's centre shifts by half the width difference between the two bars.
				canvas.drawText(mTextInch,(mScaleRect.left + mScaleRect.right + (mScaleWidthInch - mScaleWidth)) / 2, mScaleRect.bottom * 2 - mScaleRect.top + 18, mPaint);
			}
			
		} else if (mTextAlign == Align.left) {
			mPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(mText, mScaleRect.left + 20, mTextSize + 8, mPaint);
			
			if(mIsInchEnable){
				canvas.drawText(mTextInch,mScaleRect.left + 20, mScaleRect.bottom * 2 - mScaleRect.top + 18, mPaint);
			}
		
		} else {
			// Any align value other than center or left lands here and is drawn right-aligned.
			mPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(mText, mScaleRect.right - 20, mTextSize + 8, mPaint);
			
			if(mIsInchEnable){
				canvas.drawText(mTextInch,mScaleRect.right - 20 + (mScaleWidthInch - mScaleWidth), mScaleRect.bottom * 2 - mScaleRect.top + 18, mPaint);
			}
		}
		
		if (mNinePatch != null) {
			mNinePatch.draw(canvas, mScaleRect);
		}else{
			mPaint.setShadowLayer(0, 0, 0, Color.WHITE);//去掉阴影
			// The border pass strokes 2 px wider and 2 px taller than the fill pass drawn
			// afterwards, so about a pixel of border colour shows around the fill.
			float borderSize = 5.0f;
			mPaint.setColor(mScaleBorderColor);
			drawScale(canvas, mScaleRect, mScaleHeight + 2, borderSize + 2);
			
			if(mIsInchEnable){
				// drawScale and drawScaleDef read only left, top and right from a rectangle and
				// take the line length from their height argument.
				mScaleLineRect.set(mScaleRect.left, mScaleRect.bottom, mScaleRect.right + (mScaleWidthInch - mScaleWidth ), mScaleRect.bottom * 2 - mScaleRect.top - (int)borderSize);
				drawScaleDef(canvas, mScaleLineRect, mScaleHeight + 2, borderSize + 2);
			}
			
			mPaint.setColor(mScaleColor);
			mScaleLineRect.set(mScaleRect.left, mScaleRect.top + 1, mScaleRect.right - 1, mScaleRect.bottom);
			drawScale(canvas, mScaleLineRect, mScaleHeight + 1, borderSize);
			
			if(mIsInchEnable){
				mScaleLineRect.set(mScaleRect.left, mScaleRect.bottom, mScaleRect.right + (mScaleWidthInch - mScaleWidth) - 1, mScaleRect.bottom * 2 - mScaleRect.top);
				drawScaleDef(canvas, mScaleLineRect, mScaleHeight + 2, borderSize);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	private void drawScale(Canvas canvas,Rect rt,int height, float width){
		
		// Builds a U shape (left edge down, bottom across, right edge up); the right corners are
		// inset by half the stroke width so the stroke stays inside rt.right.
		mPoint1.set(rt.left,rt.top);
		mPoint2.set(rt.left,rt.top + height);	
		mPoint3.set(rt.right - width / 2,rt.top + height);	
		mPoint4.set(rt.right - width / 2,rt.top);
		
		mPaint.setStrokeWidth((int)width);
		canvas.drawLine(mPoint1.x,mPoint1.y,mPoint2.x,mPoint2.y + width / 2,mPaint);
		canvas.drawLine(mPoint2.x,mPoint2.y,mPoint3.x,mPoint3.y,mPaint);
		canvas.drawLine(mPoint3.x,mPoint3.y + width / 2,mPoint4.x,mPoint4.y,mPaint);
	}
	
	// 只绘制两侧竖线，不绘制底部横线
	private void drawScaleDef(Canvas canvas,Rect rt,int height, float width){
		
		mPoint1.set(rt.left,rt.top);
		mPoint2.set(rt.left,rt.top + height);	
		mPoint3.set(rt.right - width / 2,rt.top + height);	
		mPoint4.set(rt.right - width / 2,rt.top);
		
		mPaint.setStrokeWidth((int)width);
		canvas.drawLine(mPoint1.x,mPoint1.y,mPoint2.x,mPoint2.y + width / 2,mPaint);
		canvas.drawLine(mPoint3.x,mPoint3.y + width / 2,mPoint4.x,mPoint4.y,mPaint);
	}
	
}
