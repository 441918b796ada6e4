package net.melronex.appcore.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.json.ImageViewAttrs;
import app.ui.CircleImageView;
import app.ui.RoundedImageView;
import app.web.request.WebsiteConnector;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;

import net.melronex.breakapp.R;

/**
 * This is an image view which can load remote images using a {@link WebsiteConnector}
 * in the background. It also shows a loader meanwhile.
 * 
 */
public class LoadingImageView extends FrameLayout {
	/**
	 * Current scale type.
	 */
	protected ImageView.ScaleType scaleType;

	/**
	 * Bitmap.
	 */
	protected Bitmap bitmap;

	/**
	 * Image ratio if always based on width.
	 */
	protected float ratio;

	/**
	 * Whether to force size based on height rather than width.
	 */
	protected boolean ratioForceVertical;

	/**
	 * Image view.
	 */
	protected ImageView imageView;

	/**
	 * Progress bar.
	 */
	protected ProgressBar progressBar;

	/**
	 * Related URL.
	 */
	protected String imageUrl;

	/**
	 * Date of the related image.
	 */
	protected Date imageDate;

	/**
	 * Lock object for synchronized blocks.
	 * 
	 * The object's type isn't relevant in this case.
	 */
	protected final Object lock = new Object();
	
	/**
	 * Local context.
	 */
	protected Context context;
	
	/**
	 * Local filename.
	 */
	protected String localFilename;

	/**
	 * Constructor.
	 */
	public LoadingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Get attributes.
		TypedArray a = context.obtainStyledAttributes(attrs, ImageViewAttrs.loadingImageView, 0, 0);
		// Attribute indexes refer to positions in ImageViewAttrs.loadingImageView; a ratio of 0
		// means no forced aspect ratio.
		float ratio = a.getFloat(9, 0);
		boolean ratioForceVertical = a.getBoolean(10, false);
		boolean circular = a.getBoolean(11, false);
		boolean round = a.getBoolean(12, false);

		// Save context.
		this.context = context;
		
		// Create inner image view.
		if (circular) {
			// CircleImageView.
			if (round) {
				// A CircleImageView is used only when both circular and round are set; circular
				// alone gives a plain ImageView.
				this.imageView = new CircleImageView(context);
			}
			else {
				// Passing a null AttributeSet means this child does not inherit the parent's XML
				// attributes.
				this.imageView = new ImageView(context, null);
			}
		}
		else {
			// RoundedImageView.
			this.imageView = new RoundedImageView(context, null);
		}
		// Render the image view in software.
		this.imageView.setLayerType(ImageView.LAYER_TYPE_SOFTWARE, null);

		// Read attributes.
		this.ratio = ratio;
		// A vertical ratio makes the width follow the height; otherwise the height follows the
		// width.
		this.ratioForceVertical = ratioForceVertical;

		// Create progress bar.
		this.progressBar = new ProgressBar(context, null);

		// Configure image view.
		if (circular) {
			// Scale type.
			int scaleTypeId = a.getInt(0, ImageView.ScaleType.CENTER.ordinal());
			// The attribute holds an enum ordinal; a value matching no constant leaves the scale
			// type unset, so scaleType stays null.
			for (ImageView.ScaleType scaleType : ImageView.ScaleType.values()) {
				if (scaleType.ordinal() == scaleTypeId) {
					// Apply this scale type.
					this.imageView.setScaleType(scaleType);
					this.scaleType = scaleType;
					break;
				}
			}
			
			// Configure image view size.
			if (attrs != null && attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "adjustViewBounds", true)) {
				// Without the attribute the default true applies.
				this.imageView.setAdjustViewBounds(true);
			}
			else {
				// Disable auto-adjustment.
				this.imageView.setAdjustViewBounds(false);
			}
		}
		else {
			// General corner radius.
			((RoundedImageView) this.imageView).setCornerRadius(a.getDimension(2, 0));
			
			// Directed corner radii.
			((RoundedImageView) this.imageView).setCornerRadiusBottomLeft(a.getDimension(3, -1));
			((RoundedImageView) this.imageView).setCornerRadiusBottomRight(a.getDimension(4, -1));
			((RoundedImageView) this.imageView).setCornerRadiusTopLeft(a.getDimension(5, -1));
			((RoundedImageView) this.imageView).setCornerRadiusTopRight(a.getDimension(6, -1));
			
			// Configure image view size.
			if (attrs != null && attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "adjustViewBounds", true)) {
				((RoundedImageView) this.imageView).setAdjustViewBounds(true);
			}
			else {
				// Disable auto-adjustment.
				((RoundedImageView) this.imageView).setAdjustViewBounds(false);
			}
		}

		// Free attributes list.
		a.recycle();

		// Layout the image view.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT
				);
		// The width and height below repeat the constructor values and change nothing.
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
		layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
		// Only plain and circle image views get this; RoundedImageView keeps its own clipping for
		// the corners.
		if (!(imageView instanceof RoundedImageView)) {
			// Disable clipping to view boundaries.
			this.imageView.setClipToOutline(false);
		}
		// The image is added first and the progress bar second, so the spinner draws on top.
		this.addView(this.imageView, layoutParams);

		// Layout the progress bar.
		layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT
				);
		layoutParams.gravity = Gravity.CENTER;
		this.addView(this.progressBar, layoutParams);
	}

	/**
	 * React to size changes.
	 * 
	 * @param width New width.
	 * @param height New height.
	 * @param oldWidth Previous width.
	 * @param oldHeight Previous height.
	 */
	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		// Propagate size change.
		if (this.imageView != null) {
			// When the view grows larger than the loaded bitmap, the image is reloaded at a
			// resolution fit for the new size.
			this.imageView.requestLayout();

			// Holding the lock makes the URL check, clearing and reloading one step with respect
			// to other locked callers.
			synchronized (LoadingImageView.this.lock) {
				Drawable drawable = LoadingImageView.this.imageView.getDrawable();

				// Reload if the current image is smaller than the view.
				if (
						LoadingImageView.this.imageUrl != null &&
								drawable != null &&
								(drawable.getIntrinsicWidth() < width || drawable.getIntrinsicHeight() < height)
						) {
					// Keep current image and date.
					String imageUrl = LoadingImageView.this.imageUrl;
					// Copied before clearImage sets the fields to null.
					Date imageDate = LoadingImageView.this.imageDate;

					// Clear image.
					LoadingImageView.this.clearImage(true);

					// Activate image reload.
					LoadingImageView.this.loadImage(imageUrl, imageDate, null, true);
				}
			}
		}
	}

	/**
	 * Recycle bitmap.
	 */
	public void recycleBitmap() {
		// Safe to call more than once; a second call finds bitmap null and does nothing.
		if (this.bitmap != null) {
			// Recycle old bitmap.
			if (!this.bitmap.isRecycled()) {
				this.bitmap.recycle();
			}
			this.bitmap = null;

			// Force garbage collection.
			System.gc();
		}
	}

	/**
	 * Bind null to view.
	 * 
	 * @param instant Whether to skip locking.
	 */
	public void clearImage(boolean instant) {
		// Setup new image.
		if (!instant) {
			// Without instant, the lock is taken; the instant form is for callers that already
			// hold it.
			synchronized (this.lock) {
				// Drawable.
				this.imageView.setImageDrawable(null);

				// Related URL.
				this.imageUrl = null;
				this.imageDate = null;

				// Reset filename.
				this.localFilename = null;

				// Get rid of bitmap.
				this.recycleBitmap();
			}
		}
		else {
			// Drawable.
			this.imageView.setImageDrawable(null);

			// Related URL.
			this.imageUrl = null;
			this.imageDate = null;

			// Reset filename.
			this.localFilename = null;

			// Get rid of bitmap.
			this.recycleBitmap();
		}
	}

	/**
	 * Apply bitmap.
	 * 
	 * @param bitmap Bitmap.
	 * @param instant Whether to skip locking.
	 */
	protected void applyBitmap(Bitmap bitmap, boolean instant) {
		// The caller chooses instant only when it already holds the lock; both branches do the
		// same steps.
		if (instant) {
			// Reset filename.
			this.localFilename = null;

			// Apply loaded image.
			this.imageView.setImageBitmap(bitmap);

			// Get rid of old bitmap.
			this.recycleBitmap();

			// Save new bitmap.
			this.bitmap = bitmap;

			// Hide progress bar if a valid bitmap has been set.
			this.progressBar.setVisibility(bitmap != null ? View.GONE : View.VISIBLE);
		}
		else {
			// Same steps as the instant branch, taken under the lock.
			synchronized (this.lock) {
				// Reset filename.
				this.localFilename = null;

				// Apply loaded image.
				this.imageView.setImageBitmap(bitmap);

				// Get rid of old bitmap.
				this.recycleBitmap();

				// Save new bitmap.
				this.bitmap = bitmap;

				// Hide progress bar if a valid bitmap has been set.
				this.progressBar.setVisibility(bitmap != null ? View.GONE : View.VISIBLE);
			}
		}
	}

	/**
	 * Apply drawable.
	 * 
	 * @param drawable Drawable.
	 * @param instant Whether to skip locking.
	 */
	protected void applyDrawable(Drawable drawable, boolean instant) {
		// Unlike applyBitmap, this also clears the URL and date, so a later loadImage with the
		// same URL starts a new download.
		if (instant) {
			// Reset filename.
			this.localFilename = null;

			// Apply loaded image.
			this.imageView.setImageDrawable(drawable);

			// Get rid of old bitmap.
			this.imageUrl = null;
			// The bitmap field is not replaced with the drawable, so the previously held bitmap is
			// freed here.
			this.recycleBitmap();
			this.imageDate = null;

			// Hide progress bar if a valid bitmap has been set.
			this.progressBar.setVisibility(drawable != null ? View.GONE : View.VISIBLE);
		}
		else {
			// Synchronized block for safely accessing bitmap data.
			synchronized (this.lock) {
				// Reset filename.
				this.localFilename = null;

				// Apply loaded image.
				this.imageView.setImageDrawable(drawable);

				// Get rid of old bitmap.
				this.imageUrl = null;
				// Same steps as the instant branch, taken under the lock.
				this.recycleBitmap();
				this.imageDate = null;

				// Hide progress bar if a valid bitmap has been set.
				this.progressBar.setVisibility(drawable != null ? View.GONE : View.VISIBLE);
			}
		}
	}

	/**
	 * Load image.
	 * 
	 * @param url Image URL.
	 * @param date Last modification date of the image.
	 * @param listener Download listener or null.
	 * @param instant Whether to skip locking.
	 */
	public void loadImage(
			final String url,
			final Date date,
			final WebsiteConnector.DownloadListener listener,
			boolean instant) {
		// Flag indicating if loading is necessary.
		boolean necessary = false;

		// Configure new content.
		if (instant) {
			// Check if load is necessary.
			if (this.imageUrl == null || this.imageUrl.compareTo(url) != 0) {
				// Reset image and filename.
				this.setImageDrawable(null);
				// setImageDrawable above has already cleared the URL, so imageUrl must be set
				// after it.
				this.localFilename = null;

				// Set new URL.
				this.imageUrl = url;
				// A null url is stored here yet never downloaded, because of the url != null check
				// below.
				this.imageDate = date;
				necessary = true;
			}
		}
		else {
			// Unlike the instant path, an empty view also forces a reload even when the URL
			// matches.
			synchronized (this.lock) {
				// Check if load is necessary.
				if (this.imageUrl == null || this.imageUrl.compareTo(url) != 0 || this.getDrawable() == null) {
					// Reset image and filename.
					this.setImageDrawable(null);
					this.localFilename = null;

					// Set new URL.
					this.imageUrl = url;
					this.imageDate = date;
					necessary = true;
				}
			}
		}

		// Try to load image from server - but not if URL is empty.
		if (necessary && url != null) {
			// The listener callbacks may run on a background thread; onStart posts to the main
			// thread, but onComplete updates the views directly.
			WebsiteConnector.getInstance().downloadFile(
					this.context,
					url,
					date,
					new WebsiteConnector.DownloadListener() {
						@Override
						public void onStart() {
							// Setup update task structure.
							Handler handler = new Handler(
									Looper.getMainLooper()
									);

							// Dispatch on UI thread.
							handler.post(new Runnable() {
								@Override
								public void run() {
									// Set content to null.
									LoadingImageView.this.imageView.setImageDrawable(null);

									// Set progress bar visibility.
									WebsiteConnector connector = WebsiteConnector.getInstance();
									// The spinner shows only when the cache is stale, so cached
									// images appear without a loading flash.
									if (!connector.isCacheFresh(
											LoadingImageView.this.context,
											url,
											date)) {
										// File isn't cached and needs to be downloaded.
										LoadingImageView.this.progressBar.setVisibility(
												View.VISIBLE);
									}
								}
							});
						}

						@Override
						public void onComplete(
								String error,
								String filename) {
							// Check whether an error occurred.
							if (error == null) {
								// Read image into bitmap.
								try (FileInputStream boundsStream = LoadingImageView.this.context.openFileInput(filename)) {
									// Read the bitmap dimensions only.
									BitmapFactory.Options options =
											new BitmapFactory.Options();
									// First pass reads only the size; no pixel memory is allocated
									// and the returned bitmap is null.
									options.inJustDecodeBounds = true;
									Bitmap bitmap = BitmapFactory.decodeStream(
											boundsStream,
											null,
											options
											);

									// Check bitmap dimensions.
									if (options.outHeight > 0 && options.outWidth > 0) {
										// Width of this view or screen.
										int width = LoadingImageView.this.getMeasuredWidth();
										// Before the first measure the width is 0, so the screen
										// width is used as the target size.
										if (width == 0) {
											Log.d(
													// Tag.
													LoadingImageView.TAG,
													// Message.
													"Image view width is zero - using screen dimensions as image size indicator"
													);

											// Rely on screen size instead.
											WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
											Point size = new Point();
											// This call discards its result; the next line reads
											// the size.
											wm.getDefaultDisplay();
											wm.getDefaultDisplay().getSize(size);
											width = size.x;
										}

										// Check if the image is in landscape or portrait format.
										if (options.outWidth <= options.outHeight) {
											// Portrait - normalize according to height.
											width = (int) (((float) options.outWidth / (float) options.outHeight) * (float) width);
										}

										// Sample size is the smallest power of two that brings the
										// width to the target or below, for example 4000 px down
										// to 1080 gives log ratio 1.89, rounded up to 2, so the
										// scale is 4.
										int scale = 1;
										if (options.outWidth > width) {
											// Sample size is the power of two needed to
											// bring the image width down to the target width.
											scale = (int) Math.pow(
													2,
													(int) Math.ceil(Math.log(
															(double) width / options.outWidth
															) / Math.log(0.5))
													);
										}

										// Scale by 1/scale if required.
										options.inBitmap = bitmap;
										// inBitmap receives the null from the bounds pass, so no
										// buffer is reused.
										options.inDither = false;
										options.inJustDecodeBounds = false;
										options.inPreferredConfig = Bitmap.Config.ARGB_8888;
										// inPurgeable is ignored on current Android versions.
										options.inPurgeable = true;
										options.inSampleSize = scale;
										options.inScaled = false;
										// The file is opened again because the stream from the
										// first pass has already been read.
										try (FileInputStream stream = LoadingImageView.this.context.openFileInput(filename)) {
											bitmap = BitmapFactory.decodeStream(
													stream,
													null,
													options
													);
										}

										// Hide progress indicator.
										LoadingImageView.this.progressBar.setVisibility(
												View.GONE);

										// Synchronized block for safely accessing bitmap data.
										synchronized (LoadingImageView.this.lock) {
											// Final check whether url still matches.
											if (LoadingImageView.this.imageUrl != null &&
													LoadingImageView.this.imageUrl.compareTo(url) == 0) {
												// Load bitmap into image view.
												LoadingImageView.this.applyBitmap(bitmap, true);

												// Save filename.
												LoadingImageView.this.localFilename =
														LoadingImageView.this.context.getFileStreamPath(
																filename).
																getAbsolutePath();

												// Apply scale type.
												if (LoadingImageView.this.scaleType != null) {
													// Applied again after the bitmap is set, so the
													// configured scale type holds for the new content.
													LoadingImageView.this.imageView.setScaleType(LoadingImageView.this.scaleType);
												}

												// Request layout updates.
												LoadingImageView.this.requestLayout();
												LoadingImageView.this.imageView.requestLayout();

												// The caller's listener is told only when the URL
												// still matches; a load for a URL that has since
												// been replaced reports nothing.
												if (listener != null) {
													// Signal success.
													listener.onComplete(
															null,
															filename);
												}
											}
										}
									}
									else {
										// Hide progress indicator.
										LoadingImageView.this.progressBar.setVisibility(
												View.GONE);

										// Output error.
										Log.w(
												// Tag.
												LoadingImageView.TAG,
												// Message.
												LoadingImageView.this.context.getString(
														R.string.connector_fileDownloadError,
														"No bitmap dimensions"
														)
												);

										// Failure is passed to the caller with the same message as
										// the log line.
										if (listener != null) {
											// Signal failure.
											listener.onComplete(
													LoadingImageView.this.context.getString(
															R.string.connector_fileDownloadError,
															"No bitmap dimensions"
															),
													null);
										}
									}
								}
								catch (IOException exc) {
									// Hide progress indicator.
									LoadingImageView.this.progressBar.setVisibility(
											View.GONE);

									// Output error.
									Log.w(
											// Tag.
											LoadingImageView.TAG,
											// Message.
											LoadingImageView.this.context.getString(
													R.string.connector_fileDownloadError,
													exc.toString()
													)
											);

									// Failure is passed to the caller with the same message as the
									// log line.
									if (listener != null) {
										// Signal failure.
										listener.onComplete(
												LoadingImageView.this.context.getString(
														R.string.connector_fileDownloadError,
														exc.toString()
														),
												null);
									}
								}
							}
							else {
								// Hide progress indicator.
								LoadingImageView.this.progressBar.setVisibility(
										View.GONE);

								// Output error.
								Log.w(
										// Tag.
										LoadingImageView.TAG,
										// Message.
										LoadingImageView.this.context.getString(
												R.string.connector_fileDownloadError,
												error
												)
										);

								// Failure is passed to the caller with the same message as the log
								// line.
								if (listener != null) {
									// Signal failure.
									listener.onComplete(
											LoadingImageView.this.context.getString(
													R.string.connector_fileDownloadError,
													error
													),
											null);
								}
							}
						}
					}
					);
		}
	}

	/**
	 * Get drawable.
	 */
	public Drawable getDrawable() {
		// The outer view shows no image of its own; it reports whatever the inner view holds.
		return this.imageView.getDrawable();
	}

	/**
	 * Get image URL.
	 * 
	 * @return Image URL.
	 */
	public String getImageUrl() {
		return this.imageUrl;
	}

	/**
	 * Get image view.
	 * 
	 * @return Inner image view.
	 */
	public ImageView getImageView() {
		return this.imageView;
	}

	/**
	 * Get local filename the image is loaded from.
	 * 
	 * @return Local filename.
	 */
	public String getLocalFilename() {
		return this.localFilename;
	}

	/**
	 * Removing from window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		// The bitmap is detached before being recycled, so a view that is attached again never
		// draws a freed bitmap.
		super.onDetachedFromWindow();

		// Safely get rid of bitmap.
		if (this.bitmap != null && !this.bitmap.isRecycled()) {
			// Free image.
			this.imageView.setImageDrawable(null);

			// Recycle bitmap.
			this.recycleBitmap();
		}
	}

	/**
	 * Force ratio on layouting.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Is there a ratio?
		if (this.ratio > 0) {
			// Region.
			int width = View.MeasureSpec.getSize(widthMeasureSpec);
			// Only the size part is used; the measure mode from the parent is ignored.
			int height = View.MeasureSpec.getSize(heightMeasureSpec);

			// This call has no effect.
			this.getLayoutParams();

			// Measuring.
			if (this.ratioForceVertical) {
				// Vertical size.
				int ratioWidth = (int) (height * this.ratio);

				// Check if width exceeds the given spec.
				if (width > 0 && ratioWidth > width) {
					// Scale height down.
					heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height * width / ratioWidth, View.MeasureSpec.EXACTLY);
				}
				else {
					// Used only when the ratio width fits; otherwise the height shrinks and the
					// width spec is left as given.
					widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(ratioWidth, View.MeasureSpec.EXACTLY);
				}
			}
			else {
				// Horizontal size.
				height = (int) (width / this.ratio);

				// Check if height exceeds the given spec.
				if (View.MeasureSpec.getSize(heightMeasureSpec) <= 0 || height <= View.MeasureSpec.getSize(heightMeasureSpec)) {
					// The ratio is width over height, for example 1080 px at 1.5 gives a height of
					// 720.
					heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
				}
				else {
					// Scale width down.
					widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width * View.MeasureSpec.getSize(heightMeasureSpec) / height, View.MeasureSpec.EXACTLY);
				}
			}

			// Configure size.
			this.setMeasuredDimension(
					View.MeasureSpec.getSize(widthMeasureSpec),
					View.MeasureSpec.getSize(heightMeasureSpec)
					);
			// Children must be measured by hand, since super.onMeasure is skipped on this path.
			int childCount = this.getChildCount();
			for (int i = 0; i < childCount; i++) {
				// Get child.
				View child = this.getChildAt(i);

				// Determine how stuff should be measured.
				if (child != this.progressBar) {
					// Normal view.
					child.measure(widthMeasureSpec, heightMeasureSpec);
				}
				else {
					// Progress bar wants to be self defined.
					child.measure(
							widthMeasureSpec,
							View.MeasureSpec.makeMeasureSpec(
									height,
									View.MeasureSpec.AT_MOST
									)
							);
				}
			}
		}
		else {
			// Default.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Set rounding radius.
	 * 
	 * @param radius Radius.
	 */
	public void setCornerRadius(float radius) {
		// Set.
		if (imageView instanceof RoundedImageView) {
			((RoundedImageView) this.imageView).setCornerRadius(radius);
		}
	}

	/**
	 * Set content bitmap.
	 * 
	 * @param bitmap Bitmap.
	 */
	public void setImageBitmap(Bitmap bitmap) {
		// Delegate.
		this.applyBitmap(bitmap, false);
	}

	/**
	 * Set content drawable.
	 * 
	 * @param drawable Drawable.
	 */
	public void setImageDrawable(Drawable drawable) {
		// Delegate.
		this.applyDrawable(drawable, false);
	}

	/**
	 * Set content URL.
	 * 
	 * @param imageUrl Image URL.
	 */
	public void setImageUrl(String imageUrl) {
		// Load image.
		this.loadImage(imageUrl, null, null, false);
	}

	/**
	 * Set content ratio.
	 * 
	 * @param ratio Image ratio (width by height).
	 */
	public void setRatio(float ratio) {
		// Save value.
		this.ratio = ratio;

		// Measure again with the new ratio.
		this.requestLayout();
	}

	/**
	 * Set ratio force vertical mode.
	 * 
	 * @param enabled true to scale size based on height, false for width.
	 */
	public void setRatioForceVertical(boolean enabled) {
		// Save value.
		this.ratioForceVertical = enabled;

		// Measure again with the new mode.
		this.requestLayout();
	}

	/**
	 * Set resource drawable.
	 * 
	 * @param resourceId Resource ID.
	 */
	public void setResourceDrawable(int resourceId) {
		// The lock is taken here, so applyDrawable runs in instant mode to avoid locking again.
		synchronized (this.lock) {
			Drawable drawable = this.getResources().getDrawable(
					resourceId,
					this.context.getTheme()
					);

			// Reset filename.
			this.localFilename = null;

			// Apply loaded image.
			this.applyDrawable(drawable, true);

			// Get rid of old bitmap.
			this.recycleBitmap();
		}
	}

	/**
	 * Set scale type.
	 * 
	 * @param scaleType Scale type.
	 */
	public void setScaleType(ImageView.ScaleType scaleType) {
		// Save & forward.
		this.scaleType = scaleType;
		// Stored as well, so it is applied again after each remote load finishes.
		this.imageView.setScaleType(scaleType);
	}

	/**
	 * Log tag
	 */
	private final static String TAG = LoadingImageView.class.getName();
}
