/*
 * Shows a vertical pair of zoom buttons that step a map renderer's zoom level up or down by
 * mZoomStep, clamped to the renderer's zoom range and animated. At either end of the range the
 * matching button is disabled and shown with its disabled image, and the opposite button is
 * re-enabled. Other code reports the current level through updateZoomLevel. From a thread other
 * than the main one, that call goes through a handler holding only a weak reference, so updateZoom
 * runs on the handler's thread. Button images for each state come from resource ids or asset
 * paths, and onLayout sizes a button only once its normal image is set.
 */
package com.ellaza.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ZoomButton;

import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NativeEnv;
import com.ellaza.mapdal.ResourceManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class ZoomView extends LinearLayout
{
	//zoomStep: ZoomView control MapView zoom level by this value.
	private float mZoomStep = 1;

	private static final String TAG = "[ZoomView]";
	private Context mContext = null;

	private Handler mHandler = null;

	private MapView mMapView = null;

	/**
	 * Holds the minimum zoom level in x and the maximum in y. It is fetched from the renderer on
	 * the first setZoom or updateZoom and then reused, so later changes to the renderer's range
	 * are not seen.
	 */
	private Vector2DF mZoomLevelRange = null;

	protected ZoomButton zoomOutButton = null;
	
	protected ZoomButton zoomInButton = null;

	private Drawable mZoomInNormalImg = null;
	private Drawable mZoomInDisableImg = null;
	private Drawable mZoomInClickedImg = null;
	private Drawable mZoomOutNormalImg = null;
	private Drawable mZoomOutDisableImg = null;
	private Drawable mZoomOutClickedImg = null;

	/**
	 * Holds the last level passed to updateZoomLevel; updateZoom may read it on the handler's
	 * thread rather than the caller's.
	 */
	private float mZoomLevel = 0f;

	/**
	 * These state codes serve both as the entries of the types arrays in setZoom*Background and as
	 * the argument of setZoom*BackgroundImg.
	 */
	public final class Type {
		public static final int pressed = 0;
		public static final int disabled = 1;
		public static final int normal = 2;
	}

	public ZoomView(Context context) {
		super(context);
		init(context);
	}

	public ZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		
		mContext = context;
		zoomInButton = new ZoomButton(context);
		zoomOutButton = new ZoomButton(context);
		// A ZoomButton repeats its click while held, so holding a button keeps stepping the zoom
		// at this interval.
		zoomInButton.setZoomSpeed(100);
		zoomOutButton.setZoomSpeed(100);
		
		zoomInButton.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		zoomOutButton.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		setOrientation(VERTICAL);

		setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT));

		setGravity(Gravity.RIGHT);
		
		addView(zoomInButton);
		addView(zoomOutButton);
		
		zoomInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setZoom(true);
			}
		});
		
		zoomOutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setZoom(false);
			}
		});
		
		// Swaps in the pressed image while the finger is down. Returning false leaves the event to
		// the button, so its click listener still fires.
		zoomInButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (mZoomInClickedImg != null) {
						zoomInButton.setImageDrawable(mZoomInClickedImg);
					}
					break;
				case MotionEvent.ACTION_UP:
					if (mZoomInClickedImg != null) {
						zoomInButton.setImageDrawable(mZoomInNormalImg);
					}
					break;
				}
				return false;
			}
		});
		
		zoomOutButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					zoomOutButton.setImageDrawable(mZoomOutClickedImg);
					break;
				case MotionEvent.ACTION_UP:
					zoomOutButton.setImageDrawable(mZoomOutNormalImg);
					break;
				}
				return false;
			}
		});

		mHandler = new ZoomViewHandler(this);
	}

	/**
	 * Does nothing until setMapView has been called. Example with range (3, 18) and step 1:
	 * zooming in from 17.5 gives 18.5, which is clamped to 18 and disables zoom-in. Zooming out
	 * from 18 gives 17 and re-enables zoom-in.
	 */
	private void setZoom(boolean isZoomIn) {

		if (mMapView == null) {
			return;
		}

		MapRenderer mapRenderer = mMapView.getMapRenderer();

		float currentZoomLevel = mapRenderer.getZoomLevel();

		if (mZoomLevelRange == null) {
			mZoomLevelRange = mapRenderer.getZoomLevelRange();
		}

		float zoomLevel;

		if (isZoomIn) {
			zoomLevel = currentZoomLevel + mZoomStep;
			if (zoomLevel >= mZoomLevelRange.getY()) {
				zoomLevel = mZoomLevelRange.getY();
				setZoomInBackgroundImg(Type.disabled);
			}

			// The enabled flag set by setZoomOutBackgroundImg records that the other limit was
			// reached earlier, so it is cleared as soon as the level moves away.
			if (!zoomOutButton.isEnabled()) {
				setZoomOutBackgroundImg(Type.normal);
			}
			
		} else {
			zoomLevel = currentZoomLevel - mZoomStep;
			if (zoomLevel <= mZoomLevelRange.getX()) {
				zoomLevel = mZoomLevelRange.getX();
				setZoomOutBackgroundImg(Type.disabled);
			}

			if (!zoomInButton.isEnabled()) {
				setZoomInBackgroundImg(Type.normal);
			}
		}

		mapRenderer.beginAnimations();
		mapRenderer.setZoomLevel(zoomLevel);
		mapRenderer.commitAnimations(300, MapRenderer.Animation.linear);
	}

	public void setMapView(MapView mapView) {
		mMapView = mapView;
	}

	public void setZoomStep(float step) {
		mZoomStep = step;
	}

	public ZoomButton getZoomInButton() {
		
		return zoomInButton;
	}

	/**
	 * Only the field is replaced; the new button is not added to this layout and gets none of the
	 * listeners set in init.
	 */
	public void setZoomInButton(ZoomButton zoomInButton) {
		
		this.zoomInButton = zoomInButton;
	}

	public ZoomButton getZoomOutButton() {
		
		return zoomOutButton;
	}

	public void setZoomOutButton(ZoomButton zoomOutButton) {
		
		this.zoomOutButton = zoomOutButton;
	}

	/**
	 * Needs exactly three ids with three matching types, otherwise it logs and changes nothing.
	 * types[i] picks the slot filled from resId[i]; unknown type codes are skipped, and a repeated
	 * type keeps the last id. The normal image is shown at once.
	 */
	public void setZoomInBackground(int[] resId, int[] types) {

		if (resId == null || types == null || types.length != resId.length 
				|| types.length != 3) {
			Logger.e(TAG, "[setZoomInBackground] -> " 
			+ "set background resources failed");
			return;
		}

		for (int i = 0; i < types.length; ++i) {
			switch (types[i]) {
				case Type.disabled:
					mZoomInDisableImg = ResourceManager.getDrawable(resId[i]);
					break;
				case Type.normal:
					mZoomInNormalImg = ResourceManager.getDrawable(resId[i]);
					zoomInButton.setImageDrawable(mZoomInNormalImg);
					break;
				case Type.pressed:
					mZoomInClickedImg = ResourceManager.getDrawable(resId[i]);
					break;
			}
		}
	}

	public void setZoomOutBackground(int[] resId, int[] types) {

		if (resId == null || types == null || resId.length != types.length 
				|| resId.length != 3) {
			Logger.e(TAG, "[setZoomOutBackground] -> " 
			+ "set background resources failed");
			return;
		}

		for (int i = 0; i < types.length; ++i) {
			switch (types[i]) {
				case Type.disabled:
					mZoomOutDisableImg = ResourceManager.getDrawable(resId[i]);
					break;
				case Type.normal:
					mZoomOutNormalImg = ResourceManager.getDrawable(resId[i]);
					zoomOutButton.setImageDrawable(mZoomOutNormalImg);
					break;
				case Type.pressed:
					mZoomOutClickedImg = ResourceManager.getDrawable(resId[i]);
					break;
			}
		}
	}

	/**
	 * Each path is opened from the app's assets and closed by try-with-resources after decoding.
	 * An IOException on one path is printed and the remaining paths are still loaded.
	 */
	void setZoomOutBackground(String[] paths, int[] types) {

		if (paths == null || types == null || paths.length != types.length 
				|| paths.length != 3) {
			Logger.e(TAG, "[setZoomOutBackground] -> " 
					+ "set background failed");
			return;
		}

		for (int i = 0; i < paths.length; ++i) {
			try (InputStream is = mContext.getAssets().open(paths[i])) {
				switch (types[i]) {
					case Type.disabled:
						mZoomOutDisableImg = Drawable.createFromStream(is, 
						paths[i]);
						break;
					case Type.normal:
						mZoomOutNormalImg = 
										Drawable.createFromStream(is, paths[i]);
						zoomOutButton.setImageDrawable(mZoomOutNormalImg);
						break;
					case Type.pressed:
						mZoomOutClickedImg = 
										Drawable.createFromStream(is, paths[i]);
						break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	void setZoomInBackground(String[] paths, int[] types) {

		if (paths == null || types == null || paths.length != types.length 
				|| paths.length != 3) {
			Logger.e(TAG, "[setZoomInBackground] -> set background failed");
			return;
		}

		for (int i = 0; i < paths.length; ++i) {
			try (InputStream is = mContext.getAssets().open(paths[i])) {

				switch (types[i]) {
					case Type.disabled:
						mZoomInDisableImg = Drawable.createFromStream(is, 
								paths[i]);
						break;
					case Type.normal:
						mZoomInNormalImg = Drawable.createFromStream(is, 
								paths[i]);
						zoomInButton.setImageDrawable(mZoomInNormalImg);
						break;
					case Type.pressed:
						mZoomInClickedImg = Drawable.createFromStream(is, 
								paths[i]);
						break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The level is stored before the thread check, so both paths see it. Any thread other than the
	 * one NativeEnv reports as main posts message 0, and updateZoom then runs through the handler.
	 */
	public void updateZoomLevel(float zoomLevel) {

		mZoomLevel = zoomLevel;

		if (Thread.currentThread().getId() != NativeEnv.getMainThreadId()) {
			mHandler.sendEmptyMessage(0);
		} else {
			updateZoom();
		}
	}

	/**
	 * Requires setMapView to have been called if the range is not yet cached, since mMapView is
	 * used without a check. With range (3, 18), a level of 18 disables zoom-in, 3 disables
	 * zoom-out and 10 re-enables both. If the minimum equals the maximum, only zoom-in is disabled
	 * because the first branch wins.
	 */
	private void updateZoom() {

		if (mZoomLevelRange == null) {
			mZoomLevelRange = mMapView.getMapRenderer().getZoomLevelRange();
		}

		if (mZoomLevel >= mZoomLevelRange.getY()) {
			setZoomInBackgroundImg(Type.disabled);
		} else if (mZoomLevel <= mZoomLevelRange.getX()) {
			setZoomOutBackgroundImg(Type.disabled);
		} else {
			if (!zoomInButton.isEnabled()) {
				setZoomInBackgroundImg(Type.normal);
			}
			if (!zoomOutButton.isEnabled()) {
				setZoomOutBackgroundImg(Type.normal);
			}
		}
	}

	/**
	 * Disabled and normal also set the button's enabled flag, which setZoom and updateZoom read
	 * back as the limit state. Pressed only swaps the image while the button is enabled. A missing
	 * image leaves the current drawable in place.
	 */
	private void setZoomInBackgroundImg(int type) {

		switch (type) {
			case Type.disabled:
				zoomInButton.setEnabled(false);
				if (mZoomInDisableImg != null) {
					zoomInButton.setImageDrawable(mZoomInDisableImg);
				}
				break;
			case Type.normal:
				zoomInButton.setEnabled(true);
				if (mZoomInNormalImg != null) {
					zoomInButton.setImageDrawable(mZoomInNormalImg);
				}
				break;
			case Type.pressed:
				if (mZoomInClickedImg != null && zoomInButton.isEnabled()) {
					zoomInButton.setImageDrawable(mZoomInClickedImg);
				}
				break;
		}
	}

	private void setZoomOutBackgroundImg(int type) {

		switch (type) {
			case Type.disabled:
				zoomOutButton.setEnabled(false);
				if (mZoomOutDisableImg != null) {
					zoomOutButton.setImageDrawable(mZoomOutDisableImg);
				}
				break;
			case Type.normal:
				zoomOutButton.setEnabled(true);
				if (mZoomOutNormalImg != null) {
					zoomOutButton.setImageDrawable(mZoomOutNormalImg);
				}
				break;
			case Type.pressed:
				if (mZoomOutClickedImg != null && zoomOutButton.isEnabled()) {
					zoomOutButton.setImageDrawable(mZoomOutClickedImg);
				}
				break;
		}
	}

	/**
	 * Applies the same visibility to both buttons as well as to this layout.
	 */
	@Override
	public void setVisibility(int visible) {
		
		super.setVisibility(visible);
		zoomInButton.setVisibility(visible);
		zoomOutButton.setVisibility(visible);
	}

	/**
	 * Sets both buttons to the given flag, overriding the limit-based states until the next
	 * setZoom or updateZoom.
	 */
	@Override
	public void setEnabled(boolean clickable) {
		
		super.setEnabled(clickable);

		zoomInButton.setEnabled(clickable);
		zoomOutButton.setEnabled(clickable);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Runs only when the bounds changed. The button side is 44 density-independent pixels, for
	 * example 44 * 320 / 160 = 88 px at 320 dpi. A button whose normal image is unset collapses to
	 * 0 by 0.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		if (!changed) {
			return;
		}

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float densityDpi = metrics.densityDpi;
		int size = (int) (44f * densityDpi / DisplayMetrics.DENSITY_DEFAULT);

		LayoutParams layoutParams = 
				(LayoutParams) zoomOutButton.getLayoutParams();
		layoutParams.height = 0;
		layoutParams.width = 0;

		if (mZoomOutNormalImg != null) {
			layoutParams.width = size;
			layoutParams.height = size;
		}
		zoomOutButton.setLayoutParams(layoutParams);

		layoutParams = 
				(LayoutParams) zoomInButton.getLayoutParams();
		layoutParams.height = 0;
		layoutParams.width = 0;

		if (mZoomInNormalImg != null) {
			layoutParams.width = size;
			layoutParams.height = size;
			// In a horizontal layout zoom-in gets 10 dp of right margin and 15 dp of bottom
			// margin; in a vertical one it gets only the bottom margin.
			if (getOrientation() == HORIZONTAL) {
				layoutParams.setMargins(0, 0, (int) (10f * densityDpi / DisplayMetrics.DENSITY_DEFAULT),
						(int) (15f * densityDpi / DisplayMetrics.DENSITY_DEFAULT));
			} else {
				layoutParams.setMargins(0, 0, 0, (int) (15f * densityDpi / DisplayMetrics.DENSITY_DEFAULT));
			}
		}

		Logger.d(2, TAG, "ZoomInView, width = " 
				+ layoutParams.width + ", height = " + layoutParams.height);

		zoomInButton.setLayoutParams(layoutParams);
	}

	/**
	 * Static and holding a weak reference, so a queued message does not keep a detached view in
	 * memory. It is created in init, so it uses the looper of the thread that built the view.
	 */
	static class ZoomViewHandler extends Handler {

		private WeakReference<ZoomView> mZoomView;

		public ZoomViewHandler(ZoomView zoomView) {
			mZoomView = new WeakReference<ZoomView>(zoomView);
		}

		@Override
		public void handleMessage(Message msg) {
			// get() returns null once the view has been collected; the message is dropped then.
			ZoomView zoomView = mZoomView.get();
			if (zoomView != null)
				zoomView.updateZoom();
		}
	}
}
