/*
 * Lays a caller-supplied view over an Activity's content frame and moves it with the finger by
 * changing its translation, clamped inside that frame. Builder gathers the view, gravity, edge
 * mode and two alpha values; build() only constructs, create() attaches the view hidden and
 * installs the touch handler, and setVisible then shows or hides it. A touch that never passes the
 * system touch slop counts as a click, and a real drag may end with a horizontal snap to the
 * nearer side.
 */
package com.cylanex.sdk.core.window;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 悬浮窗：内容视图加在 Activity 的内容之上，可拖动，点击交给内容视图自己的点击监听。
 * 松手后按 sidePattern 贴边，停下后透明度为 idleAlpha，触摸时为 alpha。
 */
public class FloatWindow implements IFloatWindowProvider {
    /**
     * 松手后贴靠较近的左边或右边
     */
    public static final int SIDE_NEAREST = 3;

    private final Activity activity;
    private final View contentView;
    private final int sidePattern;
    private final int gravity;
    private final float alpha;
    private final float idleAlpha;

    private FloatWindow(Builder builder) {
        // The builder's context must be an Activity; any other Context fails this cast.
        this.activity = (Activity) builder.context;
        this.contentView = builder.contentView;
        this.sidePattern = builder.sidePattern;
        this.gravity = builder.gravity;
        this.alpha = builder.alpha;
        this.idleAlpha = builder.idleAlpha;
    }

    @Override
    public IFloatWindowProvider create() {
        // android.R.id.content is the frame holding the Activity's own layout, so a child added
        // last draws over it.
        ViewGroup content = activity.findViewById(android.R.id.content);
        contentView.setVisibility(View.GONE);
        contentView.setAlpha(alpha);
        contentView.setOnTouchListener(new DragListener());
        // Gravity fixes the layout position and dragging only adds translation on top of it; a
        // view can have one parent, so create runs once per content view.
        content.addView(contentView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        return this;
    }

    @Override
    public boolean isShowing() {
        // Both checks matter: a view that is VISIBLE but not attached does not count as showing.
        return contentView.getParent() != null && contentView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setVisible(boolean visible) {
        contentView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private class DragListener implements View.OnTouchListener {
        /**
         * Pixels the finger must travel on either axis before the gesture becomes a drag.
         */
        private final int touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        private float downX;
        private float downY;
        private float startTranslationX;
        private float startTranslationY;
        private boolean dragging;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates stay steady while the view itself moves under the
                    // finger, which view-local coordinates would not.
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startTranslationX = v.getTranslationX();
                    startTranslationY = v.getTranslationY();
                    // Each gesture starts out as a possible click.
                    dragging = false;
                    v.setAlpha(alpha);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    // Once dragging has begun it continues even if the finger returns inside the
                    // slop.
                    if (dragging || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                        dragging = true;
                        View parent = (View) v.getParent();
                        // The limits keep the view inside its parent: with left 100, right 200 and
                        // a 1080px parent, translation stays within -100..880.
                        v.setTranslationX(clamp(startTranslationX + dx, -v.getLeft(), parent.getWidth() - v.getRight()));
                        v.setTranslationY(clamp(startTranslationY + dy, -v.getTop(), parent.getHeight() - v.getBottom()));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (!dragging) {
                        // A tap without a drag runs the content view's own click listener.
                        v.performClick();
                    } else if (sidePattern == SIDE_NEAREST) {
                        View parent = (View) v.getParent();
                        // Compares the view's current centre, translation included, with the
                        // parent's middle: left 0, width 100 and translation 600 give 650, past
                        // 540, so it slides to 1080-100=980.
                        float centerX = v.getLeft() + v.getTranslationX() + v.getWidth() / 2f;
                        v.animate().translationX(centerX < parent.getWidth() / 2f ? -v.getLeft() : parent.getWidth() - v.getRight()).start();
                    }
                    v.setAlpha(idleAlpha);
                    break;
                // A cancelled gesture only restores the idle alpha, with no click and no snap.
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(idleAlpha);
                    break;
                default:
                    break;
            }
            // Consuming every event keeps the move and up events coming to this listener.
            return true;
        }

        private float clamp(float value, float min, float max) {
            return Math.max(min, Math.min(max, value));
        }
    }

    public static class Builder {
        private final Context context;
        private View contentView;
        /**
         * Any value other than SIDE_NEAREST, the default 0 included, leaves the view where the
         * drag ended.
         */
        private int sidePattern;
        private int gravity;
        private float alpha = 1f;
        private float idleAlpha = 1f;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public Builder setSidePattern(int pattern) {
            this.sidePattern = pattern;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * @param alpha     触摸时的透明度
         * @param idleAlpha 停下后的透明度
         */
        public Builder setAlpha(float alpha, float idleAlpha) {
            this.alpha = alpha;
            this.idleAlpha = idleAlpha;
            return this;
        }

        public IFloatWindowProvider build() {
            // The window is not attached yet; call create() on the result.
            return new FloatWindow(this);
        }
    }
}
