package com.ellaza.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NativeEnv;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Image view that rotates opposite to the map heading and, by default, fades out and hides once
 * the map points north.
 */
public class CompassView extends ImageView {

	public static final int ROTATION_ANIMATION_DURATION = 400;
	public static final int ALPHA_ANIMATION_DURATION = 400;

	private MapView mMapView = null;
	private OnClickListener mOnClickListener = null;

	private float mOldHeading = 0.0f;
	private float mNewHeading = 0.0f;

	private Context mContext = null;
	private Handler mHandler = null;
	private RotateAnimation mAnimation = null;
	private AlphaAnimation mAlphaAnimation = null;

	private boolean mEnableGoneUnderNorthMode = true;

	/**
	 * Fades the compass out only when the gone-under-north mode is on and the heading is exactly
	 * north (0 or 360).
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// Posted from the rotation end callback, so the fade starts after that callback
			// returns rather than inside it.
			if (mEnableGoneUnderNorthMode)
				if (mNewHeading == 360 || mNewHeading == 0) {
					mAlphaAnimation.reset();
					startAnimation(mAlphaAnimation);
				}
		}
	};

	/** log info */
	private static final String TAG = "[CompassView]";

	public CompassView(Context context) {
		super(context);
		init(context);
	}

	public CompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mOldHeading = 0.0f;
		mContext = context;
		
		/* Initial alpha animation of compass view. */
		mAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		mAlphaAnimation.setDuration(ALPHA_ANIMATION_DURATION);
		mAlphaAnimation.setInterpolator(new DecelerateInterpolator());
		mAlphaAnimation.setFillAfter(true);
		mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// The heading may have left north between posting and starting the fade, so the
				// fade is cancelled instead of hiding a compass that is needed again.
				if (mNewHeading != 360 && mNewHeading != 0) {
					mAlphaAnimation.cancel();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				if (mNewHeading != 360 && mNewHeading != 0) {
					mAlphaAnimation.cancel();
				}
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hide only if the heading is still north when the fade ends, since a later update
				// may have rotated it away.
				if (mNewHeading == 360 || mNewHeading == 0) {
					setVisibility(GONE);
				}
			}
		});

		/* CompassView on click listener to turn the map back to north. */
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Does nothing when no map view is set or the compass already shows north; the
				// custom listener runs only after the turn back to north has been started.
				if (mMapView != null && mOldHeading != 0) {
					mMapView.getMapRenderer().beginAnimations();
					mMapView.getMapRenderer().setHeading(0);
					/* Set heading and elevation suitably to ensure north cursor. */
					mMapView.getMapRenderer().setElevation(90);
					mMapView.getMapRenderer().commitAnimations(ROTATION_ANIMATION_DURATION,
							MapRenderer.Animation.linear);
					if (mOnClickListener != null) {
						mOnClickListener.onClick(view);
					}
				}
			}
		});

		// Rotation updates from other threads go through this handler so animations always start
		// on the thread that owns the view.
		mHandler = new CompassViewHandler(this);
	}

	/**
	 * Enable or disable hiding the compass view when the map points north.
	 * 
	 * @param enable
	 *            Default is true(enable).
	 */
	public void enableGoneUnderNorthMode(boolean enable) {
		mEnableGoneUnderNorthMode = enable;
	}

	/**
	 * Set custom on click listener to CompassView. By default, clicking
	 * CompassView turns the MapView back to north; after that, the custom
	 * listener will be invoked.
	 * 
	 * @param listener
	 *            Default is null.
	 */
	public void setCustomOnClickListener(OnClickListener listener) {
		mOnClickListener = listener;
	}

	/**
	 * Get custom on click listener of CompassView.
	 * 
	 * @return Custom listener. or null.
	 */
	public OnClickListener getCustomOnClickListener() {
		return mOnClickListener;
	}

	/**
	 * Set MapView that CompassView turns back to north when clicked.
	 * 
	 * @param mapView
	 *            Map view to control.
	 */
	public void setMapView(MapView mapView) {
		mMapView = mapView;
	}

	/**
	 * Update heading of CompassView.
	 * 
	 * @param newHeading
	 *            New heading of map.
	 */
	public void updateHeading(float newHeading) {
		// Updates are ignored while hidden as INVISIBLE; showing the view again resets the old
		// heading to 0 so the next rotation starts from north. A compass gone after the north fade
		// is shown again by the rotation.
		if (getVisibility() == View.INVISIBLE) {
			return;
		}
		// The image turns against the map. For example, a map heading of 90 gives an image
		// rotation of 270.
		mNewHeading = 360 - newHeading;
		if (Thread.currentThread().getId() != NativeEnv.getMainThreadId()) {
			/* Keep only the latest pending update in the message queue. */
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessage(0);
		} else {
			startRotationAnimation();
		}
	}

	@Override
	public void setVisibility(int visibility) {
		// Hiding clears any running rotation or fade so the view does not keep drawing with a
		// stale transform.
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			clearAnimation();
		} else {/* View.VISIBLE */
			// A cleared animation leaves the image unrotated, so the stored start angle must
			// return to 0 to match it.
			mOldHeading = 0.0f;
		}
		super.setVisibility(visibility);
	}

	private void startRotationAnimation() {
		/* Only reset rotation animation when the rotation angle is large enough. */
		if (Math.abs(mOldHeading - mNewHeading) < Math.pow(10, -7)) {
			return;
		}

		if (mAnimation != null) {
			if (!mAnimation.hasEnded())
				mAnimation.cancel();
		}

		// Restores full opacity in case a north fade has left the view transparent.
		setAlpha(255);
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
		}

		float toDegrees = mNewHeading;
		float fromDegrees = mOldHeading;

		/*
		 * If mOldHeading is larger than 315 degrees and mNewHeading is smaller
		 * than 45 degrees, then set mNewHeading 360 plus.
		 */
		if ((mOldHeading > 315 && mOldHeading <= 360) && (mNewHeading < 45)) {
			toDegrees = mNewHeading + 360;
		} else if ((mOldHeading < 45) && (mNewHeading > 315 && mNewHeading <= 360)) {
			fromDegrees = mOldHeading + 360;
		}

		mAnimation = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Only a rotation that ends exactly at north starts the fade-out.
				if (mNewHeading == 360 || mNewHeading == 0) {
					mHandler.post(mRunnable);
				}
			}

		});
		// The target is stored before the animation starts, so the next update begins from this
		// heading even if this animation is cancelled.
		mOldHeading = mNewHeading;
		// The 50 ms duration is kept short so frequent heading updates can follow each other
		// closely. Fill-after keeps the final angle once it ends.
		mAnimation.setDuration(50);
		mAnimation.setFillAfter(true);
		startAnimation(mAnimation);
		invalidate();
	}

	/**
	 * Set view background with an image file from assets.
	 * 
	 * @param imageFile
	 *            Image file name under assets.
	 */
	public void setBackground(String imageFile) {
		// A missing or unreadable asset only prints the exception and leaves the current image
		// unchanged.
		try (InputStream is = mContext.getAssets().open(imageFile)) {
			setImageDrawable(Drawable.createFromStream(is, imageFile));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		/* 48dp by default. */
		Drawable d = getDrawable();
		// Falls back to the background drawable, so either an image or a background gives the view
		// a size.
		if (d == null) {
			d = getBackground();
		}
		if (d == null) {
			// With no drawable at all, the view takes no space.
			setMeasuredDimension(0, 0);
			Logger.i(2, TAG, "[onMeasure] -> Background drawable is null");
		} else {
			final int sizeDp = 48;
			// Converts 48 dp to pixels. For example, densityDpi 480 gives 48 × 480 / 160 = 144 px
			// square.
			int size = (int) (sizeDp * getResources().getDisplayMetrics().densityDpi
					/ (float) DisplayMetrics.DENSITY_DEFAULT);
			setMeasuredDimension(size, size);
		}
	}

	/**
	 * Holds the view through a weak reference so queued messages do not keep a detached view
	 * alive.
	 */
	private static class CompassViewHandler extends Handler {

		private WeakReference<CompassView> mCompassView = null;

		public CompassViewHandler(CompassView compassView) {
			mCompassView = new WeakReference<CompassView>(compassView);
		}

		@Override
		public void handleMessage(Message msg) {
			CompassView compassView = mCompassView.get();
			if (compassView != null)
				compassView.startRotationAnimation();
		}
	}
}
