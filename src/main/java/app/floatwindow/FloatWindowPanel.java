/*
 * Builds and drives a floating window that hosts a game view. The window can be dragged, pinched
 * to resize, and docked at or tucked behind the left or right screen edge, with indicator strips.
 * The constructor inflates the layout, wires listeners and derives size limits from the screen and
 * orientation; onConfigurationChanged redoes those limits and rescales the position. After a drag
 * or pinch, snapToEdge picks a dock state and target x and starts a shared animator. That
 * animator's end listener shows an indicator or calls hideAdhesion, which undoes a hidden dock.
 * The state lives in public fields shared with the listener classes.
 */
package app.floatwindow;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.FloatRef;
import app.listener.ExpandClickListener;
import _sg.log.Logger;
import app.pip.ScreenUtils;
import kotlin.ranges.RangesKt;
import app.res.ResourceHelper;
import _sg.floatwindow.FloatWindowBase;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ssy185.sdk.feature.floatview.GmFloatWindow;
import com.ssy185.sdk.feature.view.GmSpaceGameFloatWindowContainerView;

@SuppressLint("ViewConstructor")
public final class FloatWindowPanel extends FloatWindowBase
{
    public float lastTouchX;
    public float lastTouchY;
    public ScaleGestureDetector scaleDetector;
    public ValueAnimator adhesionAnimator;
    public boolean isScaling;
    /**
     * startX and targetX are set together just before the snap animator starts. startX is the x
     * the move begins at, and targetX is the x chosen by snapToEdge or hideAdhesion.
     */
    public int targetX;
    public int startX;
    /**
     * Cleared on touch down and set once a drag moves the window; hideAdhesion also sets it when
     * it starts its own move.
     */
    public boolean dragged;
    public final Function0<Unit> callback;
    public float scale;
    public final int mode;
    public final Lazy<Application> applicationLazy;
    public FrameLayout operateLayout;
    public ImageView leftAdhesionIv;
    public ImageView rightAdhesionIv;
    public GmSpaceGameFloatWindowContainerView containerFl;
    public int orientation;
    /**
     * Indicator strip width, 25 dp in px. It is added to each width limit and taken off again
     * before heights are derived, so the aspect rule covers only the content part.
     */
    public int adhesionWidth;
    public float minWidth;
    public float minHeight;
    public float maxWidth;
    public float maxHeight;
    public Handler handler;
    /**
     * Set by snapToEdge: -1 free, 0 mostly past the left edge, 1 at the left edge, 2 mostly past
     * the right edge, 3 at the right edge.
     */
    public int dockState;
    /**
     * The state as of the last settled animation or hideAdhesion call, used to tell entering a
     * state from staying in it.
     */
    public int lastDockState;
    public final Lazy<ValueAnimator> animatorLazy;
    public ViewGroup.LayoutParams contentLayoutParams;
    
    public FloatWindowPanel()
    {
        this(null);
    }
    
    public FloatWindowPanel(Function0<Unit> callback) {
        this.callback = callback;
        this.scale = 1.0f;
        this.mode = 1;
        this.applicationLazy = LazyKt.lazy(ApplicationProvider.INSTANCE);
        this.mContentView = (GmFloatWindow)ResourceHelper.inflate("gamehelper_game_float_window_view", null);
        this.getContentView().configurationChangedListener = this;
        this.operateLayout = (FrameLayout)ResourceHelper.findView(this.getContentView(), "game_float_window_operate_fl");
        ImageView leftIndicator = (ImageView)ResourceHelper.findView(this.getContentView(), "game_float_window_indicate_left");
        // Z values 1, 3 and 2 put the game view parent above the right indicator, and the right
        // indicator above the left one.
        leftIndicator.setTranslationZ(1.0f);
        this.leftAdhesionIv = leftIndicator;
        ResourceHelper.findView(this.getContentView(), "game_view_parent_ll").setTranslationZ(3.0f);
        ImageView rightIndicator = (ImageView)ResourceHelper.findView(this.getContentView(), "game_float_window_indicate_right");
        rightIndicator.setTranslationZ(2.0f);
        this.rightAdhesionIv = rightIndicator;
        GmSpaceGameFloatWindowContainerView gmFloatWindowContainerView = (GmSpaceGameFloatWindowContainerView)ResourceHelper.findView(this.getContentView(), "game_view_container_fl");
        gmFloatWindowContainerView.setOnClickListener(new ClickListener(this, 0));
        this.containerFl = gmFloatWindowContainerView;
        ResourceHelper.findView(this.getContentView(), "game_float_window_close").setOnClickListener(new ClickListener(this, 1));
        ResourceHelper.findView(this.getContentView(), "game_float_window_expand").setOnClickListener(ExpandClickListener.INSTANCE);
        // Orientation is read here and kept up to date by onConfigurationChanged, which sets the
        // size limits below again. Any value other than portrait is sized as landscape.
        this.orientation = this.getApplication().getResources().getConfiguration().orientation;
        this.adhesionWidth = ResourceHelper.INSTANCE.dpToPx(25.0f, this.getApplication());
        // Example on a 1080 × 1920 portrait screen with adhesionWidth 75: min content 270, so
        // minWidth 345 and minHeight 540; maxWidth 615 and maxHeight 1080. Content is 1:2 in
        // portrait and 2.3:1 in landscape.
        float minContentWidth;
        if (this.orientation == Configuration.ORIENTATION_PORTRAIT) {
            minContentWidth = ScreenUtils.INSTANCE.getScreenWidth(this.getApplication())/4.0F;
        }
        else {
            minContentWidth = ScreenUtils.INSTANCE.getScreenHeight(this.getApplication()) / 1.8F;
        }
        this.minWidth = minContentWidth + this.adhesionWidth;
        float minimumHeight;
        if (this.orientation == Configuration.ORIENTATION_PORTRAIT) {
            minimumHeight = (this.minWidth - this.adhesionWidth) * 2.0f;
        }
        else {
            minimumHeight = (this.minWidth - this.adhesionWidth) / 2.3f;
        }
        this.minHeight = minimumHeight;
        // The window opens at its minimum size, rounded up.
        this.layoutParams.width = (int)Math.ceil(this.minWidth);
        this.layoutParams.height = (int)Math.ceil(this.minHeight);
        float maximumWidth;
        if (this.orientation == Configuration.ORIENTATION_PORTRAIT) {
            maximumWidth = ScreenUtils.INSTANCE.getScreenWidth(this.getApplication()) / 2.0F + this.adhesionWidth;
        }
        else {
            maximumWidth = ScreenUtils.INSTANCE.getScreenHeight(this.getApplication()) + this.adhesionWidth;
        }
        this.maxWidth = maximumWidth;
        float maximumHeight;
        if (this.orientation == Configuration.ORIENTATION_PORTRAIT) {
            maximumHeight = (this.maxWidth - this.adhesionWidth) * 2.0f;
        }
        else {
            maximumHeight = (this.maxWidth - this.adhesionWidth) / 2.3f;
        }
        this.maxHeight = maximumHeight;
        Logger.debug("jdoe", new StringBuilder(">>>>>>>>>>>>>>>>>>>>minW ").append(this.orientation).append(' ').append(this.minWidth).append(' ').append(this.minHeight).toString());
        final StringBuilder sb2 = new StringBuilder();
        sb2.append(">>>>>>>>>>>>>>>>>>>>maxW ");
        sb2.append(this.orientation);
        sb2.append(" ");
        sb2.append(this.maxWidth);
        sb2.append(" ");
        sb2.append(this.maxHeight);
        Logger.debug("jdoe", sb2.toString());
        this.getContentView().setTouchListener(new FloatTouchListener(this));
        this.handler = new Handler(Looper.getMainLooper(), new MessageCallback(this));
        // Both states start at -1, so the window starts free with no indicator state to undo.
        this.dockState = -1;
        this.lastDockState = -1;
        // Created on first use and reused for every snap and every hideAdhesion move.
        this.animatorLazy = LazyKt.lazy(() -> {
            // Builds the animator that moves the window to its snap position
            ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
            animator.addUpdateListener(new WindowUpdateListener(this, 0));
            animator.addListener(new AdhesionAnimatorListener(this));
            return animator;
        });
        // Default until addContentView records the added view's own params.
        this.contentLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
    
    /**
     * Keeps the view's own layout params for getOriginalLayoutParams, then adds the view so it
     * fills the container. A view without layout params fails the null check, and one that already
     * has a parent makes addView throw; either way the exception is printed and the view is not
     * added.
     */
    public final void addContentView(final View view) {
        try {
            final ViewGroup.LayoutParams params = view.getLayoutParams();
            Intrinsics.checkNotNullExpressionValue(params, "getLayoutParams(...)");
            this.contentLayoutParams = params;
            this.containerFl.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public final GmSpaceGameFloatWindowContainerView getContainerView() { return this.containerFl; }

    public final ViewGroup.LayoutParams getOriginalLayoutParams() { return this.contentLayoutParams; }

    public final ValueAnimator getAnimator() {
        return this.animatorLazy.getValue();
    }
    
    public final Application getApplication() {
        return this.applicationLazy.getValue();
    }
    
    /**
     * Undoes a hidden dock. If the last state was 0 or 2 and no drag happened, the window moves
     * back: to x = -adhesionWidth on the left, or on the right until its right edge meets the
     * screen's. When the state leaves 0 or 2, an animator is started on the opposite-side
     * indicator from its current translation. Finally lastDockState catches up.
     */
    public final void hideAdhesion() {
        if (!this.dragged && (this.lastDockState == 0 || this.lastDockState == 2)) {
            int target;
            if (this.lastDockState == 0) {
                target = -this.adhesionWidth;
            }
            else {
                target = ScreenUtils.INSTANCE.getScreenWidth(this.getApplication()) - this.getContentView().getMeasuredWidth();
            }
            this.targetX = target;
            this.dragged = true;
            // dockState becomes -1 before the check below, so with lastDockState still 0 or 2 the
            // indicator block runs too.
            this.dockState = -1;
            this.startX = this.layoutParams.x;
            this.getAnimator().start();
        }
        // lastDockState still holds the old state here because it is updated only at the end.
        if ((this.lastDockState == 0 && this.dockState != 0) || (this.lastDockState == 2 && this.dockState != 2)) {
            final ValueAnimator adhesionAnimator = this.adhesionAnimator;
            if (adhesionAnimator != null && adhesionAnimator.isRunning()) {
                // A slide started by the end listener for a hidden-right dock is cancelled first.
                adhesionAnimator.cancel();
            }
            // Held in a FloatRef so the update listener gets the translation captured before the
            // animation starts.
            final FloatRef startTranslation = new FloatRef();
            final ValueAnimator indicatorAnimator;
            if (this.lastDockState == 0) {
                startTranslation.element = this.rightAdhesionIv.getTranslationX();
                (indicatorAnimator = ValueAnimator.ofFloat(0.0f, 1.0f)).addUpdateListener(new AdhesionUpdateListener(indicatorAnimator, this, startTranslation, 0));
                indicatorAnimator.start();
            }
            else {
                startTranslation.element = this.leftAdhesionIv.getTranslationX();
                (indicatorAnimator = ValueAnimator.ofFloat(0.0f, 1.0f)).addUpdateListener(new AdhesionUpdateListener(indicatorAnimator, this, startTranslation, 1));
                indicatorAnimator.start();
            }
            Logger.debug("jdoe", new StringBuilder(">>>>>>>>>>>>>>hideAdhesion ").append(this.dockState).append(' ').append(this.lastDockState).toString());
            // The listener receives the state being left, because lastDockState is overwritten
            // right after.
            indicatorAnimator.addListener(new HideAnimatorListener(this.lastDockState, this));
        }
        this.lastDockState = this.dockState;
    }
    
    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        final ScreenUtils screen = ScreenUtils.INSTANCE;
        int newOrientation;
        // Orientation comes from the screen size.
        if (screen.getScreenWidth(this.getApplication()) > screen.getScreenHeight(this.getApplication())) {
            newOrientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        else {
            newOrientation = Configuration.ORIENTATION_PORTRAIT;
        }
        // Nothing happens unless the computed orientation differs from the stored one. The
        // window's size is not changed here, only the limits that pinch resizing uses.
        if (this.orientation != newOrientation) {
            // The new orientation and the size limits that follow from it, as in the constructor.
            this.orientation = newOrientation;
            final int width = screen.getScreenWidth(this.getApplication());
            final int height = screen.getScreenHeight(this.getApplication());
            final float content = newOrientation == Configuration.ORIENTATION_PORTRAIT ? width / 4.0F : height / 1.8F;
            final float maxContent = newOrientation == Configuration.ORIENTATION_PORTRAIT ? width / 2.0F : height;
            this.minWidth = content + this.adhesionWidth;
            this.minHeight = newOrientation == Configuration.ORIENTATION_PORTRAIT ? (this.minWidth - this.adhesionWidth) * 2.0f : (this.minWidth - this.adhesionWidth) / 2.3f;
            this.maxWidth = maxContent + this.adhesionWidth;
            this.maxHeight = newOrientation == Configuration.ORIENTATION_PORTRAIT ? (this.maxWidth - this.adhesionWidth) * 2.0f : (this.maxWidth - this.adhesionWidth) / 2.3f;
            final StringBuilder sb = new StringBuilder();
            sb.append(">>>>>>>>>>>>>>>>>onConfigurationChanged ");
            sb.append(width);
            sb.append(" ");
            sb.append(height);
            Logger.debug("jdoe", sb.toString());
            // Measured before any docking change below, so these are the window's current size.
            final int measuredWidth = this.getContentView().getMeasuredWidth();
            final int measuredHeight = this.getContentView().getMeasuredHeight();
            final int state = this.dockState;
            // A window hidden at the left is put at x 0, freed and passed to hideAdhesion. One
            // hidden at the right is freed and snapped again from its current x against the new
            // screen width.
            if (state == 0) {
                this.layoutParams.x = 0;
                this.dockState = -1;
                this.hideAdhesion();
            }
            else if (state == 2) {
                this.dockState = -1;
                this.snapToEdge();
            }
            // width and height are the new ones, and the old width is taken as the new height.
            // So x keeps its fraction: a portrait x of 540 on a 1080 wide screen becomes 0.5 ×
            // (1920 - window width) in landscape.
            final double xShare = this.layoutParams.x * 1.0 / height;
            // y is scaled the same way, with the new width standing for the old height: y 960 of
            // 1920 becomes half of (1080 - window height).
            final double yShare = this.layoutParams.y * 1.0 / width;
            this.layoutParams.x = (int)Math.ceil((width - measuredWidth) * xShare);
            this.layoutParams.y = (int)Math.ceil((height - measuredHeight) * yShare);
            this.windowManager.updateViewLayout(this.getContentView(), this.layoutParams);
        }
    }
    
    // Picks the dock state and target x from the window's current position
    public final void snapToEdge() {
        final int measuredWidth = this.getContentView().getMeasuredWidth();
        final int screenWidth = ScreenUtils.INSTANCE.getScreenWidth(this.getApplication());
        final int x = this.layoutParams.x;
        final int adhesion = this.adhesionWidth;
        int state;
        // Example with screenWidth 1080, window width 345 and adhesionWidth 75. Half the content
        // is 135, so x below -210 gives state 0 and -210 to -75 gives state 1. Above 870 gives
        // state 2, 735 to 870 gives state 3, and anything between stays free.
        if (x < -((measuredWidth - adhesion) / 2 + adhesion)) {
            int target;
            // In the example the target is -270 when the window was already hidden left, and -420
            // otherwise.
            if (this.lastDockState == 0) {
                target = -measuredWidth + adhesion;
            }
            else {
                target = -measuredWidth - adhesion;
            }
            this.targetX = target;
            state = 0;
        }
        else if (x <= -adhesion) {
            this.targetX = -adhesion;
            state = 1;
        }
        else if (x > screenWidth - (measuredWidth - adhesion) / 2 - adhesion) {
            // Only adhesionWidth stays on screen: x 1005 in the example.
            this.targetX = screenWidth - adhesion;
            state = 2;
        }
        else if (x >= screenWidth - measuredWidth) {
            this.targetX = screenWidth - measuredWidth;
            state = 3;
        }
        else {
            // A free window keeps its x, so no move is needed.
            this.targetX = x;
            state = -1;
        }
        this.dockState = state;
        this.startX = x;
        // With no move there is no animation end to settle the state, so hideAdhesion is called
        // directly.
        if (x != this.targetX) {
            this.getAnimator().start();
        }
        else {
            this.hideAdhesion();
        }
    }
    
    /**
     * Resizes the window on each pinch step while keeping its centre in place.
     */
    public final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScale(final ScaleGestureDetector detector) {
            final FloatWindowPanel panel = FloatWindowPanel.this;
            // The factor is the change since the last event, clamped to 0.8..1.2, and it multiplies
            // the current width, so the window follows the pinch within minWidth..maxWidth.
            panel.scale = detector.getScaleFactor();
            panel.scale = RangesKt.coerceIn(panel.scale, 0.8f, 1.2f);
            final int width = panel.getContentView().getWidth();
            final int height = panel.getContentView().getHeight();
            final int newWidth = (int)RangesKt.coerceIn(width * panel.scale, panel.minWidth, panel.maxWidth);
            // Height follows from the new width by the same content aspect rule as the limits,
            // then is clamped to minHeight..maxHeight.
            final int newHeight = (int)RangesKt.coerceIn(panel.orientation == Configuration.ORIENTATION_PORTRAIT ? (newWidth - panel.adhesionWidth) * 2.0f : (newWidth - panel.adhesionWidth) / 2.3f, panel.minHeight, panel.maxHeight);
            // Half the growth is taken off x and y so the window grows about its centre. Width 400
            // × 1.2 = 480 moves x left by 40, and portrait height becomes 810.
            final int dx = (newWidth - width) / 2;
            final int dy = (newHeight - height) / 2;
            final WindowManager.LayoutParams layoutParams = panel.layoutParams;
            layoutParams.width = newWidth;
            layoutParams.height = newHeight;
            layoutParams.x -= dx;
            layoutParams.y -= dy;
            panel.windowManager.updateViewLayout(panel.getContentView(), panel.layoutParams);
            // Returning true marks the event handled, so the next factor is measured from this
            // event rather than accumulated.
            return true;
        }
    }
}
