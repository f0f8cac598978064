/*
 * Zoomable, pannable, rotatable image view: the zoom, pan, rotation, scale-level and tap work is
 * handed to a PhotoViewAttacher held in the attacher field. Each public override logs, asks
 * DexBridge.isSDKEnabled whether the SDK key is on, and if so wraps a call to its matching
 * safedk_PhotoView_ body in a StartTimeStats start/stop pair; the body forwards to the attacher.
 * When the check fails, the method either falls back to the plain ImageView behaviour, does
 * nothing, or returns a default value. The attacher is created by initAttacher from the
 * constructor chain and again on window attach, and cleaned up on detach. A scale type set before
 * any attacher exists waits in pendingScaleType until initAttacher applies it.
 */
package com.naver.plug.cafe.ui.widget.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * Implements PhotoViewImplementation on top of ImageView; the attacher itself is also returned as
 * a PhotoViewImplementation by getIPhotoViewImplementation, so both expose the same operations.
 */
public class PhotoView extends ImageView implements PhotoViewImplementation {

	/**
	 * Body run by initAttacher when the SDK check passes. It builds a new attacher for this view
	 * if there is none, or if the existing one returns null from getImageView. It then replays any
	 * scale type stored while no attacher existed.
	 */
	protected void safedk_PhotoView_b_feae960a346871c7af3304e13d0b3d30() {
		if (this.attacher == null || this.attacher.getImageView() == null) {
			this.attacher = new PhotoViewAttacher(this);
		}

		// setScaleType here goes through the public override; because attacher is now non-null,
		// the value reaches attacher.setScaleType rather than being parked again. Clearing the
		// field afterwards means a stored value is replayed once only. Example:
		// setScaleType(CENTER_CROP) with no attacher stores CENTER_CROP; the next initAttacher
		// applies it and resets the field to null.
		if (this.pendingScaleType != null) {
			setScaleType(this.pendingScaleType);
			this.pendingScaleType = null;
		}
	}

	/**
	 * Forwards to setRotationTo, the same call the setRotationTo body makes, so both public
	 * rotation setters behave identically and set an absolute angle in degrees.
	 */
	public void safedk_PhotoView_setPhotoViewRotation_3d59ee05e9cd9ba89a466339d3e9159f(float rotationDegree) {
		this.attacher.setRotationTo(rotationDegree);
	}

	public void safedk_PhotoView_setRotationTo_3329d52d820e801b0c5fdaf9ebfab95a(float rotationDegree) {
		this.attacher.setRotationTo(rotationDegree);
	}

	/**
	 * Unlike the two setters above, this forwards to setRotationBy, which applies the angle
	 * relative to the attacher's current rotation.
	 */
	public void safedk_PhotoView_setRotationBy_a4e2fd5b1bfbdf9a2b2c96c399338885(float rotationDegree) {
		this.attacher.setRotationBy(rotationDegree);
	}

	/**
	 * Returns the attacher's zoom flag unchanged; the public isZoomable wraps it in the SDK check
	 * and timing.
	 */
	public boolean safedk_PhotoView_a_1ad342f5d0893567a28afb161189b250() {
		return this.attacher.isZoomable();
	}

	/**
	 * The displayed image's rectangle comes entirely from the attacher; this view keeps no
	 * geometry of its own.
	 */
	public RectF safedk_PhotoView_getDisplayRect_4e8db63e6ac44fae94fd8cc157ba1f84() {
		return this.attacher.getDisplayRect();
	}

	public Matrix safedk_PhotoView_getDisplayMatrix_079852d351669cf4609503cb1556d466() {
		return this.attacher.getDisplayMatrix();
	}

	/**
	 * Returns whatever boolean the attacher's setDisplayMatrix reports for the given matrix.
	 */
	public boolean safedk_PhotoView_a_68e4e0b75ed82867f89cd0a2795e99e5(Matrix finalRectangle) {
		return this.attacher.setDisplayMatrix(finalRectangle);
	}

	/**
	 * Deprecated alias that goes back through the public getMinimumScale, so the call passes the
	 * SDK check and starts a second, nested measurement inside the one opened by getMinScale.
	 */
	@Deprecated
	public float safedk_PhotoView_getMinScale_6e74f9bbfd8dd0d259104b7242b3f95c() {
		return getMinimumScale();
	}

	/**
	 * Deprecated alias routed through the public setMinimumScale, which repeats the SDK check and
	 * nests a measurement as the getter does.
	 */
	@Deprecated
	public void safedk_PhotoView_setMinScale_a7af52df466eadea4c98d09c3d24135b(float minScale) {
		setMinimumScale(minScale);
	}

	/**
	 * Minimum scale is stored only in the attacher; this and the setter below read and write that
	 * single value.
	 */
	public float safedk_PhotoView_getMinimumScale_5205cae58c63288ec4cfc6bd8e550187() {
		return this.attacher.getMinimumScale();
	}

	public void safedk_PhotoView_setMinimumScale_930b42dcbc93db1718b81ae56cc25a54(float minimumScale) {
		this.attacher.setMinimumScale(minimumScale);
	}

	/**
	 * Deprecated alias routed through the public getMediumScale, with a nested SDK check and
	 * measurement.
	 */
	@Deprecated
	public float safedk_PhotoView_getMidScale_bdeffb555fb6f1dc46688fc6b2b502c5() {
		return getMediumScale();
	}

	/**
	 * Deprecated alias routed through the public setMediumScale, with a nested SDK check and
	 * measurement.
	 */
	@Deprecated
	public void safedk_PhotoView_setMidScale_000733454479a2298d6d5db484d6e1b7(float midScale) {
		setMediumScale(midScale);
	}

	/**
	 * Medium scale is held by the attacher; the getter and setter here forward to it directly.
	 */
	public float safedk_PhotoView_getMediumScale_bbfb35465faecb7393dcce6fed852a3b() {
		return this.attacher.getMediumScale();
	}

	public void safedk_PhotoView_setMediumScale_4e38f30603dbbda8658a02c329403dcb(float mediumScale) {
		this.attacher.setMediumScale(mediumScale);
	}

	/**
	 * Deprecated alias routed through the public getMaximumScale, with a nested SDK check and
	 * measurement.
	 */
	@Deprecated
	public float safedk_PhotoView_getMaxScale_21768eb70b06ef7b82582eeb9ce275fd() {
		return getMaximumScale();
	}

	/**
	 * Deprecated alias routed through the public setMaximumScale, with a nested SDK check and
	 * measurement.
	 */
	@Deprecated
	public void safedk_PhotoView_setMaxScale_e4eeda3e3a101c79ec819fd6a3580232(float maxScale) {
		setMaximumScale(maxScale);
	}

	/**
	 * Maximum scale is held by the attacher; the getter and setter here forward to it directly.
	 */
	public float safedk_PhotoView_getMaximumScale_642f18e3ed12c877971d05e56d813ce1() {
		return this.attacher.getMaximumScale();
	}

	public void safedk_PhotoView_setMaximumScale_0554e8fe899f68fa0850c9d38aa2c89f(float maximumScale) {
		this.attacher.setMaximumScale(maximumScale);
	}

	/**
	 * Current zoom factor as the attacher computes it.
	 */
	public float safedk_PhotoView_getScale_eedc690846300d1246ed059d4c16ae9e() {
		return this.attacher.getScale();
	}

	/**
	 * One-argument form; the attacher's own overload decides how the change is applied.
	 */
	public void safedk_PhotoView_setScale_7c4238f42bc122811926d365d1263f9c(float scale) {
		this.attacher.setScale(scale);
	}

	/**
	 * Reports the attacher's scale type, not the ImageView field, which the constructor sets to
	 * MATRIX.
	 */
	public ScaleType safedk_PhotoView_getScaleType_188a01c33fb231a4e6bde86b18370121() {
		return this.attacher.getScaleType();
	}

	/**
	 * Only scale-type body that checks for a null attacher. With no attacher yet, the value is
	 * kept in pendingScaleType for initAttacher to apply later instead of being dropped.
	 */
	public void safedk_PhotoView_setScaleType_0c4ba238f420b2e3ee2ae8fcd0fdd40f(ScaleType scaleType) {
		if (null != this.attacher)
			this.attacher.setScaleType(scaleType);
		else
			this.pendingScaleType = scaleType;
	}

	/**
	 * The flag is passed through to the attacher as given.
	 */
	public void safedk_PhotoView_setAllowParentInterceptOnEdge_9ff5c9f169483cf391472e0a6c60f044(boolean allowParentIntercept) {
		this.attacher.setAllowParentInterceptOnEdge(allowParentIntercept);
	}

	/**
	 * Sends all three levels to the attacher in a single call rather than through the three
	 * separate setters.
	 */
	public void safedk_PhotoView_setScaleLevels_d4156a54fbbb2956b564ba26d97042b4(float minimumScale, float mediumScale, float maximumScale) {
		this.attacher.setScaleLevels(minimumScale, mediumScale, maximumScale);
	}

	/**
	 * Sets the image on ImageView first so that attacher.update works from the new drawable. The
	 * null check covers calls made while no attacher exists; for example, the ImageView super
	 * constructor can set an image from layout attributes before initAttacher has run.
	 */
	public void safedk_PhotoView_setImageDrawable_72849d25c70ba2c45ae0a43e4b846b33(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (null != this.attacher)
			this.attacher.update();
	}

	/**
	 * Same order as setImageDrawable: load the resource into ImageView first, then let an existing
	 * attacher update.
	 */
	public void safedk_PhotoView_setImageResource_31a223625103c18628c744b2aa2af4d6(int resId) {
		super.setImageResource(resId);
		if (null != this.attacher)
			this.attacher.update();
	}

	/**
	 * Same order again: ImageView resolves the URI first, then an existing attacher updates.
	 */
	public void safedk_PhotoView_setImageURI_2c5396fcbb3278623cdb1deab21219aa(Uri uri) {
		super.setImageURI(uri);
		if (null != this.attacher)
			this.attacher.update();
	}

	/**
	 * The listener is stored by the attacher; this view keeps no reference to it.
	 */
	public void safedk_PhotoView_setOnMatrixChangeListener_848d736ae77cea041bbb10dd25dd214a(PhotoViewAttacher.OnMatrixChangeListener listener) {
		this.attacher.setOnMatrixChangeListener(listener);
	}

	/**
	 * Hands the long-click listener to the attacher instead of View's own listener slot, so while
	 * the SDK check passes, View.setOnLongClickListener is never reached from here.
	 */
	public void safedk_PhotoView_setOnLongClickListener_13d7e8d5a1d03791a893ee993c91562d(View.OnLongClickListener listener) {
		this.attacher.setOnLongClickListener(listener);
	}

	/**
	 * Returns the listener the attacher currently holds, which may be whatever was last set
	 * through setOnPhotoTapListener.
	 */
	public PhotoViewAttacher.OnPhotoTapListener safedk_PhotoView_getOnPhotoTapListener_8321cff88d636861ecaff62f862cfa8b() {
		return this.attacher.getOnPhotoTapListener();
	}

	public void safedk_PhotoView_setOnPhotoTapListener_3051bed1858392deffeb07a95996f181(PhotoViewAttacher.OnPhotoTapListener listener) {
		this.attacher.setOnPhotoTapListener(listener);
	}

	/**
	 * Returns the view-tap listener held by the attacher.
	 */
	public PhotoViewAttacher.OnViewTapListener safedk_PhotoView_getOnViewTapListener_f59712cf6606c29718c1ccdd9d0a8815() {
		return this.attacher.getOnViewTapListener();
	}

	public void safedk_PhotoView_setOnViewTapListener_84874b6ad19f632b709a8ed9915c1c42(PhotoViewAttacher.OnViewTapListener listener) {
		this.attacher.setOnViewTapListener(listener);
	}

	/**
	 * Two-argument form; the animate flag is passed to the attacher unchanged.
	 */
	public void safedk_PhotoView_setScale_1659140af5180bbb9e7c0cdceed91498(float scale, boolean animate) {
		this.attacher.setScale(scale, animate);
	}

	/**
	 * Four-argument form; focalX and focalY are passed through to the attacher as given, along
	 * with the animate flag.
	 */
	public void safedk_PhotoView_setScale_b7cda4cb0b14b929ef8b4337d7d1af44(float scale, float focalX, float focalY, boolean animate) {
		this.attacher.setScale(scale, focalX, focalY, animate);
	}

	/**
	 * The attacher keeps the zoomable flag that isZoomable later reads back.
	 */
	public void safedk_PhotoView_setZoomable_1f1d97f5a6ea0f2f2aa653ee4670038b(boolean zoomable) {
		this.attacher.setZoomable(zoomable);
	}

	/**
	 * The bitmap comes wholly from the attacher.
	 */
	public Bitmap safedk_PhotoView_getVisibleRectangleBitmap_47d4c875a446ac21984746698303d016() {
		return this.attacher.getVisibleRectangleBitmap();
	}

	/**
	 * Duration in milliseconds, passed through unchanged.
	 */
	public void safedk_PhotoView_setZoomTransitionDuration_0240713128ea8e7e370a03ba25eec6f6(int milliseconds) {
		this.attacher.setZoomTransitionDuration(milliseconds);
	}

	/**
	 * Hands out the attacher itself. Calls made on the returned object go straight to the attacher
	 * and skip this class's SDK check and timing.
	 */
	public PhotoViewImplementation safedk_PhotoView_getIPhotoViewImplementation_1b1010ccc8310afda74d2db24cfe9c23() {
		return this.attacher;
	}

	/**
	 * The double-tap listener is stored by the attacher.
	 */
	public void safedk_PhotoView_setOnDoubleTapListener_352d16fe4045dedd131589b59bc4fd70(GestureDetector.OnDoubleTapListener onDoubleTapListener) {
		this.attacher.setOnDoubleTapListener(onDoubleTapListener);
	}

	/**
	 * The scale-change listener is stored by the attacher.
	 */
	public void safedk_PhotoView_setOnScaleChangeListener_684a822b59009c5965ee326f924e6a16(PhotoViewAttacher.OnScaleChangeListener onScaleChangeListener) {
		this.attacher.setOnScaleChangeListener(onScaleChangeListener);
	}

	/**
	 * Cleans up the attacher before ImageView's own detach handling. The attacher field is left in
	 * place; onAttachedToWindow checks it again through initAttacher.
	 */
	protected void safedk_PhotoView_onDetachedFromWindow_7eb06148dab1b49892645f40f267f4d5() {
		this.attacher.cleanup();
		super.onDetachedFromWindow();
	}

	/**
	 * Runs initAttacher before the superclass attach, so an attacher with no image view is rebuilt
	 * and any pending scale type is applied before the view is attached again.
	 */
	protected void safedk_PhotoView_onAttachedToWindow_fb4004b40fae203b03fa0455b1628b51() {
		initAttacher();
		super.onAttachedToWindow();
	}

	/**
	 * Private overloads differ from the public ones only by the unused StartTimeStats parameter,
	 * which makes each public constructor able to call its private twin. This one delegates to the
	 * public two-argument constructor with null attributes.
	 */
	private PhotoView(Context context, StartTimeStats startTimeStats) {
		// Trace for new PhotoView(ctx): this line leads to PhotoView(ctx, null), then to the
		// private three-argument form, then to PhotoView(ctx, null, 0), and finally to the private
		// four-argument form that calls super. The log and measure lines then run innermost first.
		this(context, (AttributeSet) null);
		Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;-><init>(Landroid/content/Context;)V");
		// Runs only after the whole inner chain has finished; its boolean result is ignored here.
		DexBridge.startMeasureIfSDKEnabled("com.naver|Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;-><init>(Landroid/content/Context;)V");
	}

	private PhotoView(Context context, AttributeSet attr, StartTimeStats startTimeStats) {
		// Fills in defStyle 0 and continues through the public three-argument constructor.
		this(context, attr, 0);
		Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
		DexBridge.startMeasureIfSDKEnabled("com.naver|Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
	}

	/**
	 * The only constructor that calls the ImageView super constructor; every public constructor
	 * ends up here.
	 */
	private PhotoView(Context ctx, AttributeSet attr, int defStyle, StartTimeStats startTimeStats) {
		super(ctx, attr, defStyle);
		Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
		// without the SDK the view stays a plain ImageView
		if (!DexBridge.startMeasureIfSDKEnabled("com.naver|Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V")) {
			// Leaves attacher null and the ImageView scale type as built by the superclass.
			return;
		}

		// Calls the superclass setter directly so that MATRIX is set on ImageView itself and does
		// not go through the override into the attacher or pendingScaleType. ImageView draws with
		// its image matrix only in MATRIX mode.
		super.setScaleType(ScaleType.MATRIX);

		// Builds the attacher once the scale type is set; initAttacher repeats the SDK check.
		initAttacher();
	}

	/**
	 * Public entry: the private twin runs the full chain, then this stopMeasure closes the timing
	 * for this constructor.
	 */
	public PhotoView(Context context) {
		this(context, StartTimeStats.getInstance());
		Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;-><init>(Landroid/content/Context;)V");
		StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;-><init>(Landroid/content/Context;)V");
	}

	/**
	 * Used when the view is inflated from layout attributes; follows the same chain, then stops
	 * the timing for this overload.
	 */
	public PhotoView(Context context, AttributeSet attr) {
		this(context, attr, StartTimeStats.getInstance());
		Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
		StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
	}

	/**
	 * Reached directly, or through the shorter public constructors; stops the timing for the
	 * three-argument overload after the private four-argument form returns.
	 */
	public PhotoView(Context context, AttributeSet attr, int defStyle) {
		this(context, attr, defStyle, StartTimeStats.getInstance());
		Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
		StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
	}

	/**
	 * Null until initAttacher runs with the SDK check passing. Most forwarding bodies dereference
	 * it without a null check, so they expect an attacher to exist; only the scale-type and
	 * image-setting bodies check for null.
	 */
	private PhotoViewAttacher attacher;

	/**
	 * Holds a scale type set while attacher was null; initAttacher applies it once and resets it
	 * to null.
	 */
	private ScaleType pendingScaleType;

	/**
	 * Pattern shared by the public overrides below: log the call, check the SDK key, then time the
	 * matching safedk_PhotoView_ body between startMeasure and stopMeasure using the same key
	 * string. When the check fails, this one reports false, that is, not zoomable.
	 */
	@Override
	public boolean isZoomable() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->a()Z");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->a()Z");
            boolean zoomable = safedk_PhotoView_a_1ad342f5d0893567a28afb161189b250();
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->a()Z");
            return zoomable;
        }
        return false;
    }

	/**
	 * Forwards the matrix to the attacher when the SDK check passes; otherwise returns false
	 * without touching any matrix.
	 */
	@Override
	public boolean setDisplayMatrix(Matrix finalRectangle) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->a(Landroid/graphics/Matrix;)Z");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->a(Landroid/graphics/Matrix;)Z");
            boolean result = safedk_PhotoView_a_68e4e0b75ed82867f89cd0a2795e99e5(finalRectangle);
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->a(Landroid/graphics/Matrix;)Z");
            return result;
        }
        return false;
    }

	/**
	 * Called from the private four-argument constructor and from the onAttachedToWindow body. When
	 * the SDK check fails, it does nothing, so attacher and pendingScaleType stay as they are.
	 */
	protected void initAttacher() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->b()V");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->b()V");
            safedk_PhotoView_b_feae960a346871c7af3304e13d0b3d30();
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->b()V");
        }
    }

	/**
	 * Returns the attacher's matrix when the SDK check passes; otherwise returns whatever
	 * DexBridge.generateEmptyObject gives for the Matrix descriptor.
	 */
	@Override
	public Matrix getDisplayMatrix() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->getDisplayMatrix()Landroid/graphics/Matrix;");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->getDisplayMatrix()Landroid/graphics/Matrix;");
            Matrix matrix = safedk_PhotoView_getDisplayMatrix_079852d351669cf4609503cb1556d466();
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->getDisplayMatrix()Landroid/graphics/Matrix;");
            return matrix;
        }
        return (Matrix) DexBridge.generateEmptyObject("Landroid/graphics/Matrix;");
    }

	/**
	 * Returns the attacher's display rectangle when the SDK check passes; otherwise returns the
	 * object DexBridge.generateEmptyObject builds for the RectF descriptor.
	 */
	@Override
	public RectF getDisplayRect() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->getDisplayRect()Landroid/graphics/RectF;");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->getDisplayRect()Landroid/graphics/RectF;");
            RectF rect = safedk_PhotoView_getDisplayRect_4e8db63e6ac44fae94fd8cc157ba1f84();
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->getDisplayRect()Landroid/graphics/RectF;");
            return rect;
        }
        return (RectF) DexBridge.generateEmptyObject("Landroid/graphics/RectF;");
    }

	/**
	 * Returns the attacher itself when the SDK check passes and null otherwise, so callers must
	 * handle null.
	 */
	@Override
	public PhotoViewImplementation getIPhotoViewImplementation() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->getIPhotoViewImplementation()Lcom/naver/plug/cafe/ui/widget/photoview/c;");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->getIPhotoViewImplementation()Lcom/naver/plug/cafe/ui/widget/photoview/c;");
            PhotoViewImplementation implementation = safedk_PhotoView_getIPhotoViewImplementation_1b1010ccc8310afda74d2db24cfe9c23();
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->getIPhotoViewImplementation()Lcom/naver/plug/cafe/ui/widget/photoview/c;");
            return implementation;
        }
        return null;
    }

	/**
	 * Deprecated getter: when the SDK check passes, the body calls getMaximumScale, which runs its
	 * own check and timing inside this one; otherwise returns 0.0f.
	 */
	@Override
	@Deprecated
	public float getMaxScale() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->getMaxScale()F");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->getMaxScale()F");
            float scale = safedk_PhotoView_getMaxScale_21768eb70b06ef7b82582eeb9ce275fd();
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->getMaxScale()F");
            return scale;
        }
        return 0.0f;
    }

	/**
	 * Maximum scale from the attacher when the SDK check passes, 0.0f otherwise.
	 */
	@Override
	public float getMaximumScale() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->getMaximumScale()F");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->getMaximumScale()F");
            float scale = safedk_PhotoView_getMaximumScale_642f18e3ed12c877971d05e56d813ce1();
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->getMaximumScale()F");
            return scale;
        }
        return 0.0f;
    }

	/**
	 * Medium scale from the attacher when the SDK check passes, 0.0f otherwise.
	 */
	@Override
	public float getMediumScale() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->getMediumScale()F");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->getMediumScale()F");
            float scale = safedk_PhotoView_getMediumScale_bbfb35465faecb7393dcce6fed852a3b();
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->getMediumScale()F");
            return scale;
        }
        return 0.0f;
    }

	/**
	 * Deprecated getter that nests through getMediumScale when the SDK check passes; otherwise
	 * returns 0.0f.
	 */
	@Override
	@Deprecated
	public float getMidScale() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->getMidScale()F");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->getMidScale()F");
            float scale = safedk_PhotoView_getMidScale_bdeffb555fb6f1dc46688fc6b2b502c5();
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->getMidScale()F");
            return scale;
        }
        return 0.0f;
    }

	/**
	 * Deprecated getter that nests through getMinimumScale when the SDK check passes; otherwise
	 * returns 0.0f.
	 */
	@Override
	@Deprecated
	public float getMinScale() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->getMinScale()F");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->getMinScale()F");
            float scale = safedk_PhotoView_getMinScale_6e74f9bbfd8dd0d259104b7242b3f95c();
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->getMinScale()F");
            return scale;
        }
        return 0.0f;
    }

	/**
	 * Minimum scale from the attacher when the SDK check passes, 0.0f otherwise.
	 */
	@Override
	public float getMinimumScale() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->getMinimumScale()F");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->getMinimumScale()F");
            float scale = safedk_PhotoView_getMinimumScale_5205cae58c63288ec4cfc6bd8e550187();
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->getMinimumScale()F");
            return scale;
        }
        return 0.0f;
    }

	/**
	 * Returns the attacher's photo-tap listener when the SDK check passes, null otherwise.
	 */
	@Override
	public PhotoViewAttacher.OnPhotoTapListener getOnPhotoTapListener() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->getOnPhotoTapListener()Lcom/naver/plug/cafe/ui/widget/photoview/d$d;");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->getOnPhotoTapListener()Lcom/naver/plug/cafe/ui/widget/photoview/d$d;");
            PhotoViewAttacher.OnPhotoTapListener listener = safedk_PhotoView_getOnPhotoTapListener_8321cff88d636861ecaff62f862cfa8b();
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->getOnPhotoTapListener()Lcom/naver/plug/cafe/ui/widget/photoview/d$d;");
            return listener;
        }
        return null;
    }

	/**
	 * Returns the attacher's view-tap listener when the SDK check passes, null otherwise.
	 */
	@Override
	public PhotoViewAttacher.OnViewTapListener getOnViewTapListener() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->getOnViewTapListener()Lcom/naver/plug/cafe/ui/widget/photoview/d$f;");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->getOnViewTapListener()Lcom/naver/plug/cafe/ui/widget/photoview/d$f;");
            PhotoViewAttacher.OnViewTapListener listener = safedk_PhotoView_getOnViewTapListener_f59712cf6606c29718c1ccdd9d0a8815();
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->getOnViewTapListener()Lcom/naver/plug/cafe/ui/widget/photoview/d$f;");
            return listener;
        }
        return null;
    }

	/**
	 * Current scale from the attacher when the SDK check passes. A caller gets 0.0f otherwise,
	 * which is not a usable zoom factor, so results should be read only while the check holds.
	 */
	@Override
	public float getScale() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->getScale()F");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->getScale()F");
            float scale = safedk_PhotoView_getScale_eedc690846300d1246ed059d4c16ae9e();
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->getScale()F");
            return scale;
        }
        return 0.0f;
    }

	/**
	 * When the SDK check passes, the attacher's scale type is returned, not ImageView's MATRIX.
	 */
	@Override
	public ScaleType getScaleType() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->getScaleType()Landroid/widget/ImageView$ScaleType;");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->getScaleType()Landroid/widget/ImageView$ScaleType;");
            ScaleType scaleType = safedk_PhotoView_getScaleType_188a01c33fb231a4e6bde86b18370121();
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->getScaleType()Landroid/widget/ImageView$ScaleType;");
            return scaleType;
        }
        super.getScaleType();
        // Result built by DexBridge.generateEmptyObject for the ScaleType descriptor.
        return (ScaleType) DexBridge.generateEmptyObject("Landroid/widget/ImageView$ScaleType;");
    }

	/**
	 * Returns the attacher's bitmap when the SDK check passes; otherwise returns the object
	 * DexBridge.generateEmptyObject builds for the Bitmap descriptor.
	 */
	@Override
	public Bitmap getVisibleRectangleBitmap() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->getVisibleRectangleBitmap()Landroid/graphics/Bitmap;");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->getVisibleRectangleBitmap()Landroid/graphics/Bitmap;");
            Bitmap bitmap = safedk_PhotoView_getVisibleRectangleBitmap_47d4c875a446ac21984746698303d016();
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->getVisibleRectangleBitmap()Landroid/graphics/Bitmap;");
            return bitmap;
        }
        return (Bitmap) DexBridge.generateEmptyObject("Landroid/graphics/Bitmap;");
    }

	/**
	 * When the SDK check passes, the body calls initAttacher and then super.onAttachedToWindow
	 * itself.
	 */
	@Override
	protected void onAttachedToWindow() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->onAttachedToWindow()V");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->onAttachedToWindow()V");
            safedk_PhotoView_onAttachedToWindow_fb4004b40fae203b03fa0455b1628b51();
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->onAttachedToWindow()V");
            // Returning here keeps super.onAttachedToWindow from running a second time, since the
            // body has already called it.
            return;
        }
        super.onAttachedToWindow();
    }

	/**
	 * When the SDK check passes, the body cleans up the attacher and then calls
	 * super.onDetachedFromWindow itself.
	 */
	@Override
	protected void onDetachedFromWindow() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->onDetachedFromWindow()V");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->onDetachedFromWindow()V");
            safedk_PhotoView_onDetachedFromWindow_7eb06148dab1b49892645f40f267f4d5();
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->onDetachedFromWindow()V");
            // Returning here keeps the superclass detach from running twice.
            return;
        }
        super.onDetachedFromWindow();
    }

	/**
	 * Not logged or timed. With the SDK check failing, the view reports a measured size of zero by
	 * zero and takes no layout space; otherwise ImageView measures it as usual.
	 */
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!DexBridge.isSDKEnabled("com.naver")) {
            setMeasuredDimension(0, 0);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

	/**
	 * No-op when the SDK check fails, since without an attacher there is nowhere to store the
	 * flag.
	 */
	@Override
	public void setAllowParentInterceptOnEdge(boolean allow) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setAllowParentInterceptOnEdge(Z)V");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setAllowParentInterceptOnEdge(Z)V");
            safedk_PhotoView_setAllowParentInterceptOnEdge_9ff5c9f169483cf391472e0a6c60f044(allow);
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setAllowParentInterceptOnEdge(Z)V");
        }
    }

	/**
	 * Unlike most setters, this keeps the image working when the SDK check fails by falling back
	 * to ImageView's setImageDrawable.
	 */
	@Override
	public void setImageDrawable(Drawable drawable) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setImageDrawable(Landroid/graphics/drawable/Drawable;)V");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setImageDrawable(Landroid/graphics/drawable/Drawable;)V");
            safedk_PhotoView_setImageDrawable_72849d25c70ba2c45ae0a43e4b846b33(drawable);
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setImageDrawable(Landroid/graphics/drawable/Drawable;)V");
            // Returning here keeps the drawable from being set twice, since the body has already
            // called super.setImageDrawable.
            return;
        }
        super.setImageDrawable(drawable);
    }

	/**
	 * Same shape as setImageDrawable: the body loads the resource and updates the attacher, or,
	 * when the SDK check fails, ImageView alone loads it.
	 */
	@Override
	public void setImageResource(int resId) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setImageResource(I)V");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setImageResource(I)V");
            safedk_PhotoView_setImageResource_31a223625103c18628c744b2aa2af4d6(resId);
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setImageResource(I)V");
            return;
        }
        super.setImageResource(resId);
    }

	/**
	 * Same shape again for a URI: attacher update when the SDK check passes, plain ImageView
	 * loading otherwise.
	 */
	@Override
	public void setImageURI(Uri uri) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setImageURI(Landroid/net/Uri;)V");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setImageURI(Landroid/net/Uri;)V");
            safedk_PhotoView_setImageURI_2c5396fcbb3278623cdb1deab21219aa(uri);
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setImageURI(Landroid/net/Uri;)V");
            return;
        }
        super.setImageURI(uri);
    }

	/**
	 * Deprecated setter: nests through setMaximumScale when the SDK check passes, ignored
	 * otherwise.
	 */
	@Override
	@Deprecated
	public void setMaxScale(float defaultMaxScale) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setMaxScale(F)V");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setMaxScale(F)V");
            safedk_PhotoView_setMaxScale_e4eeda3e3a101c79ec819fd6a3580232(defaultMaxScale);
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setMaxScale(F)V");
        }
    }

	/**
	 * Sets the attacher's maximum scale only when the SDK check passes; otherwise the value is
	 * dropped.
	 */
	@Override
	public void setMaximumScale(float maxScale) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setMaximumScale(F)V");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setMaximumScale(F)V");
            safedk_PhotoView_setMaximumScale_0554e8fe899f68fa0850c9d38aa2c89f(maxScale);
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setMaximumScale(F)V");
        }
    }

	/**
	 * Sets the attacher's medium scale only when the SDK check passes; otherwise the value is
	 * dropped.
	 */
	@Override
	public void setMediumScale(float defaultMidScale) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setMediumScale(F)V");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setMediumScale(F)V");
            safedk_PhotoView_setMediumScale_4e38f30603dbbda8658a02c329403dcb(defaultMidScale);
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setMediumScale(F)V");
        }
    }

	/**
	 * Deprecated setter: nests through setMediumScale when the SDK check passes, ignored
	 * otherwise.
	 */
	@Override
	@Deprecated
	public void setMidScale(float midScale) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setMidScale(F)V");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setMidScale(F)V");
            safedk_PhotoView_setMidScale_000733454479a2298d6d5db484d6e1b7(midScale);
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setMidScale(F)V");
        }
    }

	/**
	 * Deprecated setter: nests through setMinimumScale when the SDK check passes, ignored
	 * otherwise.
	 */
	@Override
	@Deprecated
	public void setMinScale(float defaultMinScale) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setMinScale(F)V");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setMinScale(F)V");
            safedk_PhotoView_setMinScale_a7af52df466eadea4c98d09c3d24135b(defaultMinScale);
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setMinScale(F)V");
        }
    }

	/**
	 * Sets the attacher's minimum scale only when the SDK check passes; otherwise the value is
	 * dropped.
	 */
	@Override
	public void setMinimumScale(float minScale) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setMinimumScale(F)V");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setMinimumScale(F)V");
            safedk_PhotoView_setMinimumScale_930b42dcbc93db1718b81ae56cc25a54(minScale);
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setMinimumScale(F)V");
        }
    }

	/**
	 * Stores the listener on the attacher when the SDK check passes; otherwise it is dropped, with
	 * no ImageView fallback.
	 */
	@Override
	public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener newOnDoubleTapListener) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setOnDoubleTapListener(Landroid/view/GestureDetector$OnDoubleTapListener;)V");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setOnDoubleTapListener(Landroid/view/GestureDetector$OnDoubleTapListener;)V");
            safedk_PhotoView_setOnDoubleTapListener_352d16fe4045dedd131589b59bc4fd70(newOnDoubleTapListener);
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setOnDoubleTapListener(Landroid/view/GestureDetector$OnDoubleTapListener;)V");
        }
    }

	/**
	 * Two routes: when the SDK check passes, the listener goes to the attacher; when it fails,
	 * View's own setOnLongClickListener receives it. Either way it is registered in only one
	 * place.
	 */
	@Override
	public void setOnLongClickListener(View.OnLongClickListener l) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setOnLongClickListener(Landroid/view/View$OnLongClickListener;)V");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setOnLongClickListener(Landroid/view/View$OnLongClickListener;)V");
            safedk_PhotoView_setOnLongClickListener_13d7e8d5a1d03791a893ee993c91562d(l);
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setOnLongClickListener(Landroid/view/View$OnLongClickListener;)V");
            return;
        }
        super.setOnLongClickListener(l);
    }

	/**
	 * Stores the listener on the attacher when the SDK check passes; otherwise it is dropped.
	 */
	@Override
	public void setOnMatrixChangeListener(PhotoViewAttacher.OnMatrixChangeListener listener) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setOnMatrixChangeListener(Lcom/naver/plug/cafe/ui/widget/photoview/d$c;)V");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setOnMatrixChangeListener(Lcom/naver/plug/cafe/ui/widget/photoview/d$c;)V");
            safedk_PhotoView_setOnMatrixChangeListener_848d736ae77cea041bbb10dd25dd214a(listener);
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setOnMatrixChangeListener(Lcom/naver/plug/cafe/ui/widget/photoview/d$c;)V");
        }
    }

	/**
	 * Stores the listener on the attacher when the SDK check passes; otherwise it is dropped, so
	 * getOnPhotoTapListener would also return null.
	 */
	@Override
	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setOnPhotoTapListener(Lcom/naver/plug/cafe/ui/widget/photoview/d$d;)V");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setOnPhotoTapListener(Lcom/naver/plug/cafe/ui/widget/photoview/d$d;)V");
            safedk_PhotoView_setOnPhotoTapListener_3051bed1858392deffeb07a95996f181(listener);
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setOnPhotoTapListener(Lcom/naver/plug/cafe/ui/widget/photoview/d$d;)V");
        }
    }

	/**
	 * Stores the listener on the attacher when the SDK check passes; otherwise it is dropped.
	 */
	@Override
	public void setOnScaleChangeListener(PhotoViewAttacher.OnScaleChangeListener listener) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setOnScaleChangeListener(Lcom/naver/plug/cafe/ui/widget/photoview/d$e;)V");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setOnScaleChangeListener(Lcom/naver/plug/cafe/ui/widget/photoview/d$e;)V");
            safedk_PhotoView_setOnScaleChangeListener_684a822b59009c5965ee326f924e6a16(listener);
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setOnScaleChangeListener(Lcom/naver/plug/cafe/ui/widget/photoview/d$e;)V");
        }
    }

	/**
	 * Stores the listener on the attacher when the SDK check passes; otherwise it is dropped.
	 */
	@Override
	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setOnViewTapListener(Lcom/naver/plug/cafe/ui/widget/photoview/d$f;)V");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setOnViewTapListener(Lcom/naver/plug/cafe/ui/widget/photoview/d$f;)V");
            safedk_PhotoView_setOnViewTapListener_84874b6ad19f632b709a8ed9915c1c42(listener);
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setOnViewTapListener(Lcom/naver/plug/cafe/ui/widget/photoview/d$f;)V");
        }
    }

	/**
	 * When the SDK check passes, the body reaches the attacher's setRotationTo, so this has the
	 * same effect as setRotationTo with the same angle.
	 */
	@Override
	public void setPhotoViewRotation(float rotationDegree) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setPhotoViewRotation(F)V");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setPhotoViewRotation(F)V");
            safedk_PhotoView_setPhotoViewRotation_3d59ee05e9cd9ba89a466339d3e9159f(rotationDegree);
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setPhotoViewRotation(F)V");
        }
    }

	/**
	 * Relative rotation: when the SDK check passes, the attacher adds the given degrees to its
	 * current rotation; otherwise the call does nothing.
	 */
	@Override
	public void setRotationBy(float rotationDegree) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setRotationBy(F)V");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setRotationBy(F)V");
            safedk_PhotoView_setRotationBy_a4e2fd5b1bfbdf9a2b2c96c399338885(rotationDegree);
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setRotationBy(F)V");
        }
    }

	/**
	 * Absolute rotation in degrees, applied by the attacher only when the SDK check passes.
	 */
	@Override
	public void setRotationTo(float rotationDegree) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setRotationTo(F)V");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setRotationTo(F)V");
            safedk_PhotoView_setRotationTo_3329d52d820e801b0c5fdaf9ebfab95a(rotationDegree);
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setRotationTo(F)V");
        }
    }

	/**
	 * Applies the scale through the attacher's one-argument setScale when the SDK check passes;
	 * otherwise the call does nothing.
	 */
	@Override
	public void setScale(float scale) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setScale(F)V");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setScale(F)V");
            safedk_PhotoView_setScale_7c4238f42bc122811926d365d1263f9c(scale);
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setScale(F)V");
        }
    }

	/**
	 * Four-argument scale: the focal point and animate flag go to the attacher unchanged when the
	 * SDK check passes.
	 */
	@Override
	public void setScale(float scale, float focalX, float focalY, boolean animate) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setScale(FFFZ)V");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setScale(FFFZ)V");
            safedk_PhotoView_setScale_b7cda4cb0b14b929ef8b4337d7d1af44(scale, focalX, focalY, animate);
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setScale(FFFZ)V");
        }
    }

	/**
	 * Two-argument scale with an animate flag, applied by the attacher only when the SDK check
	 * passes.
	 */
	@Override
	public void setScale(float scale, boolean animate) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setScale(FZ)V");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setScale(FZ)V");
            safedk_PhotoView_setScale_1659140af5180bbb9e7c0cdceed91498(scale, animate);
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setScale(FZ)V");
        }
    }

	/**
	 * Sets all three scale levels in one attacher call when the SDK check passes; otherwise none
	 * of them change.
	 */
	@Override
	public void setScaleLevels(float minimumScale, float mediumScale, float maximumScale) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setScaleLevels(FFF)V");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setScaleLevels(FFF)V");
            safedk_PhotoView_setScaleLevels_d4156a54fbbb2956b564ba26d97042b4(minimumScale, mediumScale, maximumScale);
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setScaleLevels(FFF)V");
        }
    }

	/**
	 * When the SDK check passes, the body either hands the type to the attacher or parks it in
	 * pendingScaleType. Otherwise ImageView's own setter takes it; for example, FIT_CENTER then
	 * changes how ImageView itself draws the image.
	 */
	@Override
	public void setScaleType(ScaleType scaleType) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setScaleType(Landroid/widget/ImageView$ScaleType;)V");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setScaleType(Landroid/widget/ImageView$ScaleType;)V");
            safedk_PhotoView_setScaleType_0c4ba238f420b2e3ee2ae8fcd0fdd40f(scaleType);
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setScaleType(Landroid/widget/ImageView$ScaleType;)V");
            // Returning here keeps ImageView's setter from also receiving the type; the
            // constructor's MATRIX setting on ImageView stays in effect.
            return;
        }
        super.setScaleType(scaleType);
    }

	/**
	 * Duration in milliseconds, stored by the attacher only when the SDK check passes.
	 */
	@Override
	public void setZoomTransitionDuration(int milliseconds) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setZoomTransitionDuration(I)V");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setZoomTransitionDuration(I)V");
            safedk_PhotoView_setZoomTransitionDuration_0240713128ea8e7e370a03ba25eec6f6(milliseconds);
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setZoomTransitionDuration(I)V");
        }
    }

	/**
	 * Sets the attacher's zoomable flag when the SDK check passes; otherwise the call does nothing
	 * and isZoomable keeps reporting false.
	 */
	@Override
	public void setZoomable(boolean zoomable) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setZoomable(Z)V");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setZoomable(Z)V");
            safedk_PhotoView_setZoomable_1f1d97f5a6ea0f2f2aa653ee4670038b(zoomable);
            startTimeStats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/PhotoView;->setZoomable(Z)V");
        }
    }
}
