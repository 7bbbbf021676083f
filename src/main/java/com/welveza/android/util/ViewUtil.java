package com.welveza.android.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import androidx.annotation.AttrRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.welveza.R;
import com.welveza.android.async.ResultCallback;

import java.lang.reflect.Field;
import java.util.Locale;

@SuppressWarnings("unused")
public class ViewUtil {

	private static final String TAG = ViewUtil.class.getSimpleName();

	public static final int ALPHA_INT_MAX = 255;

	private static long lastClickTime;

	private ViewUtil() {
		// not instantiable
	}

	public static void applyViewAttributes(@NonNull View view, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
		// Don't attempt to apply any attributes if we're in edit mode
		if (view.isInEditMode()) {
			return;
		}
		// Attributes are null, so only values from the default style attribute and style resource
		// apply.
		final TypedArray a = view.getContext().obtainStyledAttributes(null, R.styleable.View, defStyleAttr, defStyleRes);

		final Drawable background = a.getDrawable(R.styleable.View_android_background);
		if (background != null) {
			setBackground(view, background);
		}

		int padding;
		// -1 marks an absent attribute. A uniform padding value overrides all per-side values.
		if ((padding = a.getDimensionPixelSize(R.styleable.View_android_padding, -1)) != -1) {
			view.setPadding(padding, padding, padding, padding);
		} else {
			int paddingLeft = a.getDimensionPixelSize(R.styleable.View_android_paddingLeft, -1);
			int paddingTop = a.getDimensionPixelSize(R.styleable.View_android_paddingTop, -1);
			int paddingRight = a.getDimensionPixelSize(R.styleable.View_android_paddingRight, -1);
			int paddingBottom = a.getDimensionPixelSize(R.styleable.View_android_paddingBottom, -1);

			// Sides with no styled value keep the view's current padding.
			paddingLeft = (paddingLeft < 0) ? view.getPaddingLeft() : paddingLeft;
			paddingTop = (paddingTop < 0) ? view.getPaddingTop() : paddingTop;
			paddingRight = (paddingRight < 0) ? view.getPaddingRight() : paddingRight;
			paddingBottom = (paddingBottom < 0) ? view.getPaddingBottom() : paddingBottom;

			view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		}

		// Always applied, so a style without these attributes resets both minimums to 0.
		final int minHeight = a.getDimensionPixelSize(R.styleable.View_android_minHeight, 0);
		final int minWidth = a.getDimensionPixelSize(R.styleable.View_android_minWidth, 0);
		view.setMinimumHeight(minHeight);
		view.setMinimumWidth(minWidth);

		a.recycle();
	}

	public static void applyMaxWidthToView(View view, AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
		if (view.isInEditMode()) {
			return;
		}
		// This overload does read the XML attributes, unlike applyViewAttributes.
		final TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.View, defStyleAttr, defStyleRes);
		final int maxWidth = a.getDimensionPixelSize(R.styleable.View_maxWidth, 0);
		a.recycle();

		applyMaxWidthToView(view, maxWidth);
	}

	public static void applyMaxWidthToView(final View view, final int maxWidth) {
		// A maxWidth of 0 or less means no limit, and nothing is scheduled.
		if (maxWidth > 0) {
			getViewSize(view, new ResultCallback<Point>() {
				@Override
				public void onResult(Point input) {
					applyWidthLimit(input);
				}
				public void applyWidthLimit(Point input) {
					// Applied asynchronously once the size is known, so layout params must exist
					// by then. Example: measured width 600 with max 400 gives a fixed width of
					// 400. A measured width of 300 fixes the width at 300.
					view.getLayoutParams().width = Math.min(input.x, maxWidth);
					view.requestLayout();
				}
			});
		}
	}

	public static float calcFontSizeToFitWidth(TextView label, int width) {
		return calcFontSizeToFitWidth(label, label.getText().toString(), width);
	}

	public static float calcFontSizeToFitWidth(TextView label, String text, int width) {
		final float fontSize = label.getTextSize();
		final float testWidth = label.getPaint().measureText(text);
		// Scales the current size by how far the measured text overflows or underfills the width.
		// Example: a 20px size measuring 200px wide, fitted into 100px, gives 20 * 100 / 200 =
		// 10px. Empty text measures 0, so the float division yields infinity.
		return width / testWidth * fontSize;
	}

	public static boolean debounceOnClick() {
		return debounceOnClick(300L);
	}

	/**
	 * Prevents rapid clicks on views so button's onClick functionality is not
	 * triggered by accident.
	 */
	public static boolean debounceOnClick(long delay) {
		// Uses elapsedRealtime so changes to the wall clock cannot block or release clicks.
		long now = SystemClock.elapsedRealtime();
		// A single static timestamp is shared by every caller, so a click on any view blocks
		// clicks on all others within the delay. Example with 300ms: accepted at 1000, rejected at
		// 1200 (only 200 elapsed), accepted at 1301. Rejected clicks do not move the timestamp.
		if (now - lastClickTime > delay) {
			lastClickTime = now;
			return true;
		}
		return false;
	}

	public static <T extends View> T debounceOnClick(final T button, final View.OnClickListener listener) {
		// A listener that already debounces is used as is, so it is not gated twice.
		final View.OnClickListener debounceWrappedListener
				= listener instanceof DebounceOnClickListener ?
				listener
				: new DebounceOnClickListener() {
			@Override
			protected void doOnClick(View v) {
				listener.onClick(v);
			}
		};
		button.setOnClickListener(debounceWrappedListener);
		return button;
	}


	public static <T extends View> T findView(@NonNull Activity activity, @IdRes int id) {
		return (T) activity.findViewById(id);
	}

	public static <T extends View> T findView(@NonNull Fragment fragment, @IdRes int id) {
		final View view = fragment.getView();
		if (view == null) {
			throw new IllegalStateException("Can only be called after onCreateView()");
		}
		return findView(view, id);
	}

	public static <T extends View> T findView(@NonNull View parent, @IdRes int id) {
		return (T) parent.findViewById(id);
	}

	/**
	 * Adds the left and top of each ancestor up to, but not including, stopParent. With no match it
	 * goes up to the root. Scroll offsets and translations are not included. Parents that are not
	 * ViewGroups are skipped but still walked through.
	 */
	public static Point getCoords(View v, ViewParent stopParent) {
		Point p = new Point(v.getLeft(), v.getTop());
		ViewParent parent = v.getParent();
		while (parent != null && parent != stopParent) {
			if (parent instanceof ViewGroup) {
				ViewGroup vp = (ViewGroup) parent;
				int parentLeft = vp.getLeft();
				int parentTop = vp.getTop();
				p.x += parentLeft;
				p.y += parentTop;
			}
			parent = parent.getParent();
		}
		return p;
	}

	public static Point getCoords(View v, int stopId) {
		Point p = new Point(v.getLeft(), v.getTop());
		ViewParent parent = v.getParent();
		// Stops at the first ancestor whose id equals stopId, or at the first parent that is not a
		// View.
		while (parent != null && parent instanceof View && (((View) parent).getId() != stopId)) {
			if (parent instanceof ViewGroup) {
				ViewGroup vp = (ViewGroup) parent;
				int parentLeft = vp.getLeft();
				int parentTop = vp.getTop();
				p.x += parentLeft;
				p.y += parentTop;
			}
			parent = parent.getParent();
		}
		return p;
	}

	public static Point getLocationInWindow(View view) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		return new Point(location[0], location[1]);
	}

	public static Point getLocationOnScreen(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return new Point(location[0], location[1]);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static boolean getFitsSystemWindows(View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			return view.getFitsSystemWindows();
		}
		try {
			// Before API 16 there is no public getter, so a private flag field is read by
			// reflection. Any reflection failure is reported as false.
			Field field = View.class.getDeclaredField("mViewFlags");
			field.setAccessible(true);
			int flags = field.getInt(view);
			if ((flags & (1 << 1)) == (1 << 1))
				return true;
		} catch (Exception ex) {
			return false;
		}
		return false;
	}

	public static void getViewSize(final View view, final ResultCallback<Point> callback) {
		// Only a view with both sides zero is treated as not yet laid out.
		final boolean zeroView = view.getWidth() == 0 && view.getHeight() == 0;
		if (zeroView) {
			final ViewTreeObserver vto = view.getViewTreeObserver();
			// Waits for the next layout pass, then removes itself so the callback runs once.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					removeOnGlobalLayoutListener(view, this);
					callback.onResult(new Point(view.getWidth(), view.getHeight()));
				}
			});
		} else {
			// View's dimensions already exist
			view.post(new Runnable() {
				@Override
				public void run() {
					callback.onResult(new Point(view.getWidth(), view.getHeight()));
				}
			});
		}
	}

	@SuppressLint("NewApi")
	public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// The older method name is the only one available before API 16.
			view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
		} else {
			view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
		}
	}

	/**
	 * Generates a {@link Bitmap} of the given view by either retrieving the view's
	 * existing drawing cache, or measuring and laying out the view to build one,
	 * and returns a copy of it.
	 *
	 * @param view the view to render
	 * @return the view rendered to a bitmap, or null if it could not be created
	 */
	@Nullable
	public static Bitmap renderViewToBitmap(final View view) {
		// Check current state of the drawing cache
		final boolean currentCacheEnabled = view.isDrawingCacheEnabled();

		// Enable the drawing cache
		view.setDrawingCacheEnabled(true);

		// Attempt to retrieve the view's drawing cache
		Bitmap bitmap = view.getDrawingCache();

		// If the drawing cache could not be retrieved, measure and lay out
		// the view unconstrained and try again
		if (bitmap == null) {
			// Unspecified specs let the view take its own preferred size, since it may never have
			// been laid out.
			view.measure(
					View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

			bitmap = view.getDrawingCache(true);
		}

		// Finally, create a copy of the drawing cache bitmap for
		// processing
		if (bitmap != null) {
			// The drawing cache belongs to the view and is released when the cache is disabled
			// below, so the caller gets an independent copy.
			bitmap = Bitmap.createBitmap(bitmap);
		}

		// Restore the drawing cache state from before this call
		view.setDrawingCacheEnabled(currentCacheEnabled);

		return bitmap;
	}

	public static void setTextAlpha(int alpha, TextView tv) {
		if (tv != null) {
			tv.setTextColor(tv.getTextColors().withAlpha(alpha));
		}
	}

	@SuppressLint("NewApi")
	public static void setBackground(View view, Drawable drawable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}

	public static void setEnabled(boolean enabled, View... views) {
		// Order does not matter here. A null element throws.
		for (int i = views.length - 1; i >= 0; i--) {
			views[i].setEnabled(enabled);
		}
	}

	public static void setVisibility(boolean visible, View... views) {
		setVisibility(visible ? View.VISIBLE : View.GONE, views);
	}

	public static void setVisibility(int visibility, View... views) {
		for (int i = views.length - 1; i >= 0; i--) {
			views[i].setVisibility(visibility);
		}
	}

	/**
	 * If the view is currently visible, it's hidden, and vice versa.
	 *
	 * @param view to toggle
	 * @return true if view is visible, false if gone
	 */
	public static boolean toggleVisibility(View view) {
		return toggleVisibility(view, View.GONE);
	}

	/**
	 * If the view is currently visible, it's hidden by setting its visibility to
	 * the invisibility value, and vice versa.
	 *
	 * @param view to toggle
	 * @param invisibility one of {@link View#INVISIBLE} or {@link View#GONE}
	 * @return true if view is visible, false if invisible
	 */
	public static boolean toggleVisibility(View view, int invisibility) {
		// Both INVISIBLE and GONE count as hidden and become VISIBLE.
		int visibility = view.getVisibility() != View.VISIBLE ? View.VISIBLE : invisibility;
		setVisibility(visibility, view);
		return visibility == View.VISIBLE;
	}



	public static Drawable getCompoundDrawableLeft(TextView view) {
		// Indices follow the left, top, right, bottom order of getCompoundDrawables.
		return view.getCompoundDrawables()[DRAWABLE_LEFT];
	}

	public static Drawable getCompoundDrawableRight(TextView view) {
		return view.getCompoundDrawables()[DRAWABLE_RIGHT];
	}

	public static Drawable getCompoundDrawableTop(TextView view) {
		return view.getCompoundDrawables()[DRAWABLE_TOP];
	}

	public static Drawable getCompoundDrawableBottom(TextView view) {
		return view.getCompoundDrawables()[DRAWABLE_BOTTOM];
	}

	/**
	 * Convenience method for retrieving a {@link Drawable} from the given resource and
	 * passing it to {@link #setCompoundDrawableLeft(TextView, Drawable, boolean)}.
	 *
	 * @param view TextView to update
	 * @param drawableId resource id of the new Drawable for the left
	 */
	public static void setCompoundDrawableLeft(TextView view, @DrawableRes int drawableId) {
		// A non-positive id clears that side instead of loading a drawable.
		setCompoundDrawableLeft(view, drawableId > 0 ? ResourceUtil.getDrawable(view.getContext(), drawableId) : null, true);
	}

	public static void setCompoundDrawableLeft(TextView view, Drawable drawable, boolean applyIntrinsicBounds) {
		// setCompoundDrawables uses the drawable's bounds as they are, so bounds are set from its
		// intrinsic size first.
		if (applyIntrinsicBounds && drawable != null) {
			ImageUtil.setDrawableIntrinsicBounds(drawable);
		}
		// The other three sides are read back and passed unchanged, so only one side is replaced.
		view.setCompoundDrawables(
				drawable,
				getCompoundDrawableTop(view),
				getCompoundDrawableRight(view),
				getCompoundDrawableBottom(view));
	}

	/**
	 * Convenience method for retrieving a {@link Drawable} from the given resource and
	 * passing it to {@link #setCompoundDrawableRight(TextView, Drawable, boolean)}.
	 *
	 * @param view TextView to update
	 * @param drawableId resource id of the new Drawable for the right
	 */
	public static void setCompoundDrawableRight(TextView view, @DrawableRes int drawableId) {
		setCompoundDrawableRight(view, drawableId > 0 ? ResourceUtil.getDrawable(view.getContext(), drawableId) : null, true);
	}

	public static void setCompoundDrawableRight(TextView view, Drawable drawable, boolean applyIntrinsicBounds) {
		if (applyIntrinsicBounds && drawable != null) {
			ImageUtil.setDrawableIntrinsicBounds(drawable);
		}
		view.setCompoundDrawables(
				getCompoundDrawableLeft(view),
				getCompoundDrawableTop(view),
				drawable,
				getCompoundDrawableBottom(view));
	}

	/**
	 * Convenience method for retrieving a {@link Drawable} from the given resource and
	 * passing it to {@link #setCompoundDrawableTop(TextView, Drawable, boolean)}.
	 *
	 * @param view TextView to update
	 * @param drawableId resource id of the new Drawable for the top
	 */
	public static void setCompoundDrawableTop(TextView view, @DrawableRes int drawableId) {
		setCompoundDrawableTop(view, drawableId > 0 ? ResourceUtil.getDrawable(view.getContext(), drawableId) : null, true);
	}

	public static void setCompoundDrawableTop(TextView view, Drawable drawable, boolean applyIntrinsicBounds) {
		if (applyIntrinsicBounds && drawable != null) {
			ImageUtil.setDrawableIntrinsicBounds(drawable);
		}
		view.setCompoundDrawables(getCompoundDrawableLeft(view), drawable, getCompoundDrawableRight(view), getCompoundDrawableBottom(view));
	}

	/**
	 * Convenience method for retrieving a {@link Drawable} from the given resource and
	 * passing it to {@link #setCompoundDrawableBottom(TextView, Drawable, boolean)}.
	 *
	 * @param view TextView to update
	 * @param drawableId resource id of the new Drawable for the bottom
	 */
	public static void setCompoundDrawableBottom(TextView view, @DrawableRes int drawableId) {
		setCompoundDrawableBottom(view, drawableId > 0 ? ResourceUtil.getDrawable(view.getContext(), drawableId) : null, true);
	}

	public static void setCompoundDrawableBottom(TextView view, Drawable drawable, boolean applyIntrinsicBounds) {
		if (applyIntrinsicBounds && drawable != null) {
			ImageUtil.setDrawableIntrinsicBounds(drawable);
		}
		view.setCompoundDrawables(getCompoundDrawableLeft(view), getCompoundDrawableTop(view), getCompoundDrawableRight(view), drawable);
	}

	/**
	 * Removes the drawable to the left of the text in the given view by setting its value to {@code null}.
	 *
	 * @param view TextView to update
	 */
	public static void removeCompoundDrawableLeft(TextView view) {
		setCompoundDrawableLeft(view, null, false);
	}

	/**
	 * Removes the drawable to the right of the text in the given view by setting its value to {@code null}.
	 *
	 * @param view TextView to update
	 */
	public static void removeCompoundDrawableRight(TextView view) {
		setCompoundDrawableRight(view, null, false);
	}

	/**
	 * Removes the drawable above the text in the given view by setting its value to {@code null}.
	 *
	 * @param view TextView to update
	 */
	public static void removeCompoundDrawableTop(TextView view) {
		setCompoundDrawableTop(view, null, false);
	}

	/**
	 * Removes the drawable below the text in the given view by setting its value to {@code null}.
	 *
	 * @param view TextView to update
	 */
	public static void removeCompoundDrawableBottom(TextView view) {
		setCompoundDrawableBottom(view, null, false);
	}

	public static Spacing getMargins(View view) {
		// Views without margin-capable params report all-zero margins rather than failing.
		if (view.getLayoutParams() != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			return new Spacing((ViewGroup.MarginLayoutParams) view.getLayoutParams());
		} else {
			return new Spacing();
		}
	}

	public static void setMargins(View view, Spacing margins) {
		// Unlike getMargins, this throws for views without margin params. Because of that,
		// setMarginLeft and the similar setters also throw on such views.
		if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			setMargins((ViewGroup.MarginLayoutParams) view.getLayoutParams(), margins);
			view.requestLayout();
		} else {
			throw new UnsupportedOperationException(
					view.getLayoutParams() == null ?
							"View has no layout params" :
							view.getLayoutParams() + " does not support margins");
		}
	}

	public static void setMargins(ViewGroup.MarginLayoutParams params, Spacing margins) {
		params.topMargin = margins.top;
		params.leftMargin = margins.left;
		params.bottomMargin = margins.bottom;
		params.rightMargin = margins.right;
	}

	public static void setMarginLeft(View v, int left) {
		// getMargins returns a new Spacing, so the change reaches the view only through
		// setMargins.
		ViewUtil.setMargins(v, ViewUtil.getMargins(v).setLeft(left));
	}

	public static void setMarginRight(View v, int right) {
		ViewUtil.setMargins(v, ViewUtil.getMargins(v).setRight(right));
	}

	public static void setMarginTop(View v, int top) {
		ViewUtil.setMargins(v, ViewUtil.getMargins(v).setTop(top));
	}

	public static void setMarginBottom(View v, int bottom) {
		ViewUtil.setMargins(v, ViewUtil.getMargins(v).setBottom(bottom));
	}

	public static void setHorizontalMargin(View v, int horizontalMargin) {
		ViewUtil.setMargins(v, ViewUtil.getMargins(v).setLeft(horizontalMargin).setRight(horizontalMargin));
	}

	public static void setVerticalMargin(View v, int verticalMargin) {
		ViewUtil.setMargins(v, ViewUtil.getMargins(v).setTop(verticalMargin).setBottom(verticalMargin));
	}

	public static void setMargins(View view, int horizontalMargin, int verticalMargin) {
		setMargins(view, new Spacing(horizontalMargin, verticalMargin));
	}

	public static void setMargins(View view, int margins) {
		setMargins(view, new Spacing(margins));
	}

	public static Spacing getPadding(View view) {
		return new Spacing(view);
	}

	public static void setPadding(View view, Spacing padding) {
		view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
	}

	public static void setPadding(View view, int padding) {
		view.setPadding(padding, padding, padding, padding);
	}

	public static void setPaddingLeft(View view, int left) {
		ViewUtil.setPadding(view, ViewUtil.getPadding(view).setLeft(left));
	}

	public static void setPaddingRight(View view, int right) {
		ViewUtil.setPadding(view, ViewUtil.getPadding(view).setRight(right));
	}

	public static void setPaddingTop(View view, int top) {
		ViewUtil.setPadding(view, ViewUtil.getPadding(view).setTop(top));
	}

	public static void setPaddingBottom(View view, int bottom) {
		ViewUtil.setPadding(view, ViewUtil.getPadding(view).setBottom(bottom));
	}

	public static void setHorizontalPadding(View view, int horizontalPadding) {
		ViewUtil.setPadding(view, ViewUtil.getPadding(view).setLeft(horizontalPadding).setRight(horizontalPadding));
	}

	public static void setVerticalPadding(View view, int verticalPadding) {
		ViewUtil.setPadding(view, ViewUtil.getPadding(view).setTop(verticalPadding).setBottom(verticalPadding));
	}

	public static void setPadding(View view, int horizontalPadding, int verticalPadding) {
		setPadding(view, new Spacing(horizontalPadding, verticalPadding));
	}

	/**
	 * Mutable holder for four edge sizes. Setters return this so edits can be chained.
	 */
	public static class Spacing {

		public Spacing() {
		}

		public Spacing(int all) {
			this.left = this.right = this.top = this.bottom = all;
		}

		public Spacing(int horizontal, int vertical) {
			this.left = this.right = horizontal;
			this.top = this.bottom = vertical;
		}

		/**
		 * Copies the rect's four fields directly, so right and bottom are taken as sizes, not
		 * coordinates.
		 */
		public Spacing(Rect rect) {
			left = rect.left;
			right = rect.right;
			top = rect.top;
			bottom = rect.bottom;
		}

		public Spacing(ViewGroup.MarginLayoutParams params) {
			left = params.leftMargin;
			right = params.rightMargin;
			top = params.topMargin;
			bottom = params.bottomMargin;
		}

		public Spacing(View view) {
			left = view.getPaddingLeft();
			right = view.getPaddingRight();
			top = view.getPaddingTop();
			bottom = view.getPaddingBottom();
		}

		public int getLeft() {
			return left;
		}

		public Spacing setLeft(int left) {
			this.left = left;
			return this;
		}

		public int getRight() {
			return right;
		}

		public Spacing setRight(int right) {
			this.right = right;
			return this;
		}

		public int getTop() {
			return top;
		}

		public Spacing setTop(int top) {
			this.top = top;
			return this;
		}

		public int getBottom() {
			return bottom;
		}

		public Spacing setBottom(int bottom) {
			this.bottom = bottom;
			return this;
		}

		@Override
		public String toString() {
			return String.format(Locale.ENGLISH, "l: %d, t: %d, r: %d, b: %d", left, top, right, bottom);
		}

		public int left, right, top, bottom;
	}

	public static int alphaFloatToInt(float alpha) {
		// Truncates rather than rounds. Example: 0.5 gives 127. Values outside 0 to 1 are not
		// clamped.
		return (int) (alpha * ALPHA_INT_MAX);
	}

	public static float alphaIntToFloat(int alpha) {
		// Example: 128 gives about 0.502.
		return (float) alpha / ALPHA_INT_MAX;
	}

	/**
	 * Index order matches the array returned by TextView.getCompoundDrawables.
	 */
	public static final int DRAWABLE_LEFT = 0;
	public static final int DRAWABLE_TOP = 1;
	public static final int DRAWABLE_RIGHT = 2;
	public static final int DRAWABLE_BOTTOM = 3;

	/**
	 * Base listener whose clicks pass through the shared static debounce before reaching
	 * doOnClick.
	 */
	public static abstract class DebounceOnClickListener implements View.OnClickListener {

		private final long delayMillis;

		protected DebounceOnClickListener() {
			this(300L);
		}

		public DebounceOnClickListener(long delayMillis) {
			this.delayMillis = delayMillis;
		}

		/**
		 * Final so subclasses cannot skip the debounce check.
		 */
		@Override
		public final void onClick(View v) {
			if (ViewUtil.debounceOnClick(delayMillis)) {
				doOnClick(v);
			}
		}

		protected abstract void doOnClick(View v);
	}

}
