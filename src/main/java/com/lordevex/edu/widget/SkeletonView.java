/*
 * Draws a placeholder with a light band that sweeps across it, and through nested classes swaps a
 * RecyclerView's adapter for placeholder rows. SkeletonView runs a looping animator from attach to
 * detach, and the animator's fraction positions a gradient on each redraw. SkeletonScreen, built
 * by wrap, remembers the adapter present at construction; show installs a SkeletonAdapter of six
 * inflated copies of one layout, and hide puts the remembered adapter back. SkeletonAdapter makes
 * every leaf view of each row pulse between two greys with its own colour animator, tied to that
 * view's attach state.
 */
package com.lordevex.edu.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import androidx.recyclerview.widget.RecyclerView;

public class SkeletonView extends View {

    // 骨架屏颜色配置
    public int baseColor = Color.parseColor("#E0E0E0");
    public int highlightColor = Color.parseColor("#F5F5F5");
    public Paint paint;
    public ValueAnimator animator;
    /**
     * Fraction from 0 to 1 of the current sweep, written by the animator and read by drawShimmer.
     */
    public float progress = 0f;
    /**
     * When false, onDraw paints nothing of its own, although the animator keeps invalidating.
     */
    public boolean shimmering = true;

    public SkeletonView(Context context) {
        super(context);
        init();
    }

    public SkeletonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SkeletonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        initAnimator();
    }

    public final void initAnimator() {
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        // Each frame stores the fraction and invalidates, so onDraw moves the band to its new
        // position.
        animator.addUpdateListener(animation -> {
            progress = animation.getAnimatedFraction();
            invalidate();
        });
    }

    public void startShimmer() {
        // The isRunning check keeps a repeated start from restarting the sweep at zero.
        if (animator != null && !animator.isRunning()) {
            animator.start();
        }
    }

    public void stopShimmer() {
        // Cancelling on detach stops an off-screen view from invalidating itself every frame.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        startShimmer();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopShimmer();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (shimmering) {
            drawShimmer(canvas);
        }
    }

    public final void drawShimmer(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        if (width > 0 && height > 0) {
            float highlightWidth = width * 0.3f;
            // The band is 30% of the width and travels from just off the left edge to just off the
            // right: with width 100 it spans -30..0 at progress 0, 35..65 at 0.5 and 100..130 at
            // 1.
            float x = -highlightWidth + (width + highlightWidth) * progress;

            // CLAMP extends the end colours past the band, and both ends are baseColor, so the
            // rest of the rect is plain grey.
            LinearGradient gradient = new LinearGradient(
                    x, 0,
                    x + highlightWidth, 0,
                    new int[]{baseColor, highlightColor, baseColor},
                    new float[]{0, 0.5f, 1},
                    Shader.TileMode.CLAMP
            );

            paint.setShader(gradient);
            canvas.drawRect(new RectF(0, 0, width, height), paint);
        }
    }

    /**
     * 骨架屏适配器
     */
    public static class SkeletonAdapter extends RecyclerView.Adapter<SkeletonViewHolder> {

        /**
         * Fixed number of placeholder rows, all inflated from the same layout.
         */
        public int itemCount = 6;
        public Context context;
        public int layoutId;

        public SkeletonAdapter(Context context, int layoutId) {
            this.context = context;
            this.layoutId = layoutId;
        }

        @Override
        public SkeletonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
            applyShimmer(view);
            return new SkeletonViewHolder(view);
        }

        /**
         * Left empty because placeholder rows carry no data; they show only their pulsing
         * backgrounds.
         */
        @Override
        public void onBindViewHolder(SkeletonViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        /**
         * Recurses through ViewGroups and animates only leaf views, so containers keep their own
         * backgrounds.
         */
        public final void applyShimmer(View view) {
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    applyShimmer(group.getChildAt(i));
                }
            } else {
                // This grey fallback shows only until the first animator frame, which replaces any
                // background with a solid colour anyway.
                if (view.getBackground() == null) {
                    view.setBackgroundColor(Color.parseColor("#E0E0E0"));
                }
                animateView(view);
            }
        }

        /**
         * Pulses E0 to EE and back over 2.5 s, lightest at 1.25 s, repeating while the view is
         * attached: detaching (as when hide() restores the real adapter) cancels it.
         */
        public final void animateView(View view) {
            ValueAnimator animator = ValueAnimator.ofArgb(
                    Color.parseColor("#E0E0E0"),
                    Color.parseColor("#EEEEEE"),
                    Color.parseColor("#E0E0E0")
            );
            animator.setDuration(2500);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(animation -> {
                view.setBackgroundColor((int) animation.getAnimatedValue());
            });
            // Restarts the pulse when the view is attached again and cancels it on detach; each
            // call adds another listener and animator to the view.
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (!animator.isRunning()) {
                        animator.start();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    animator.cancel();
                }
            });
            // Started at once because the freshly inflated row is not yet attached; the attach
            // callback then finds it running and leaves it alone.
            animator.start();
        }
    }

    /**
     * 骨架屏ViewHolder
     */
    public static class SkeletonViewHolder extends RecyclerView.ViewHolder {
        public SkeletonViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 骨架屏加载器
     */
    public static class SkeletonScreen {

        public RecyclerView recyclerView;
        public RecyclerView.Adapter originalAdapter;
        public SkeletonAdapter skeletonAdapter;
        public int layoutId;
        public boolean showing = false;

        public SkeletonScreen(RecyclerView recyclerView, int layoutId) {
            this.recyclerView = recyclerView;
            this.layoutId = layoutId;
            // The adapter is read only here, so one set later is never seen: if none was set yet,
            // hide does nothing and showing stays true.
            this.originalAdapter = recyclerView.getAdapter();
        }

        public void show() {
            if (!showing && recyclerView != null) {
                // Created lazily and reused, so showing again after hide installs the same adapter
                // instance.
                if (skeletonAdapter == null) {
                    skeletonAdapter = new SkeletonAdapter(recyclerView.getContext(), layoutId);
                }
                recyclerView.setAdapter(skeletonAdapter);
                showing = true;
            }
        }

        public void hide() {
            // When nothing is showing, the call has no effect, so repeated hide calls change
            // nothing.
            if (showing && recyclerView != null && originalAdapter != null) {
                recyclerView.setAdapter(originalAdapter);
                showing = false;
            }
        }

        public boolean isShowing() {
            return showing;
        }
    }

    /**
     * 创建骨架屏加载器
     */
    public static SkeletonScreen wrap(RecyclerView recyclerView, int layoutId) {
        // Builds a new SkeletonScreen on each call, capturing whatever adapter the RecyclerView
        // holds at this moment.
        return new SkeletonScreen(recyclerView, layoutId);
    }
}
