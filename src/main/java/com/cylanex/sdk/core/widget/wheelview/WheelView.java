/*
 * Draws a vertical list of adapter texts around a fixed middle row marked by two divider lines,
 * and turns finger drags into a pixel offset plus a current index. drag adds to the offset and
 * steps currentItem each time the offset passes half an item, so currentItem names the item
 * nearest the middle; on release settle animates the leftover offset back to zero and then runs
 * the selection callback. onDraw reads only currentItem and offset, so each change to either ends
 * with invalidate. Row height is text size times the spacing multiplier, and it also sets the
 * measured height.
 */
package com.cylanex.sdk.core.widget.wheelview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.cylanex.sdk.core.widget.wheelview.adapter.ArrayWheelAdapter;

/**
 * 滚轮
 * <p>
 * A vertical picker: the current item sits in the middle row between two divider lines, the
 * others above and below it. Dragging moves the items with the finger; on release the wheel
 * settles on the item nearest the middle.
 */
public class WheelView extends View {
    /**
     * Milliseconds the snap back to the middle row takes after release.
     */
    private static final int SETTLE_DURATION = 150;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayWheelAdapter<?> adapter;
    private float lineSpacingMultiplier = 2f;
    private int textColor = Color.BLACK;
    private int textColorHint = Color.GRAY;
    private int dividerColor = Color.GRAY;
    private int textGravity = Gravity.CENTER;
    private int itemsVisibleCount = 5;
    private boolean cycle;
    private String label = "";
    private int currentItem;
    /**
     * How far the items are dragged from their rest position, less than half an item.
     */
    private float offset;
    /**
     * Finger y from the previous touch event; each move is applied as the difference from it.
     */
    private float lastY;
    /**
     * Most recent settle animation, kept so a new touch can cancel it.
     */
    private ValueAnimator animator;
    /**
     * Run with no arguments each time a settle animation ends.
     */
    private Runnable onItemSelected;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default 16sp, converted to pixels through the screen density.
        setTextSize(16);
    }

    public WheelView setTextSize(int sp) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
        // Text size changes the item height, and so the measured height, which needs a new layout
        // pass rather than only a redraw.
        requestLayout();
        return this;
    }

    public WheelView setLineSpacingMultiplier(float multiplier) {
        lineSpacingMultiplier = multiplier;
        requestLayout();
        return this;
    }

    /**
     * Colour of the selected item.
     */
    public WheelView setTextColor(int color) {
        textColor = color;
        invalidate();
        return this;
    }

    /**
     * Colour of the items around the selected one.
     */
    public WheelView setTextColorHint(int color) {
        textColorHint = color;
        invalidate();
        return this;
    }

    public WheelView setDividerColor(int color) {
        dividerColor = color;
        invalidate();
        return this;
    }

    /**
     * onDraw reads only the horizontal part of this gravity.
     */
    void setTextGravity(int gravity) {
        textGravity = gravity;
        invalidate();
    }

    void setItemsVisibleCount(int count) {
        itemsVisibleCount = count;
        // The visible count scales the measured height, hence requestLayout instead of invalidate.
        requestLayout();
    }

    /**
     * A cyclic wheel goes on from its last item to its first one and back.
     */
    void setCycle(boolean cycle) {
        this.cycle = cycle;
        invalidate();
    }

    /**
     * Text drawn after every item, such as a unit.
     */
    void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    void setOnItemSelected(Runnable onItemSelected) {
        this.onItemSelected = onItemSelected;
    }

    void setWheelAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        // Re-clamps the current index to the new adapter's range and drops any drag offset.
        setCurrentItem(currentItem);
    }

    ArrayWheelAdapter<?> getWheelAdapter() {
        return adapter;
    }

    public void setCurrentItem(int index) {
        // Clamps into 0..count-1: index 12 with 10 items gives 9, and with no items min gives -1,
        // which max lifts to 0.
        currentItem = Math.max(0, Math.min(index, getItemsCount() - 1));
        offset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float getItemHeight() {
        // For example 16sp at density 2 is 32px, and times 2 gives a 64px row.
        return paint.getTextSize() * lineSpacingMultiplier;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for exactly itemsVisibleCount rows: 5 rows of 64px want 320px, which resolveSize
        // caps under an AT_MOST bound or replaces with an EXACTLY size.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (getItemHeight() * itemsVisibleCount), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        paint.setColor(dividerColor);
        // The two dividers bound the middle row, half an item above and below the centre.
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);

        int horizontalGravity = textGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        // LEFT and RIGHT anchor text at the padded edge; any other horizontal gravity centres it.
        float x = horizontalGravity == Gravity.LEFT ? getPaddingLeft()
                : horizontalGravity == Gravity.RIGHT ? getWidth() - getPaddingRight() : getWidth() / 2f;
        paint.setTextAlign(horizontalGravity == Gravity.LEFT ? Paint.Align.LEFT
                : horizontalGravity == Gravity.RIGHT ? Paint.Align.RIGHT : Paint.Align.CENTER);
        int count = getItemsCount();
        // One row more than half the visible count on each side, so 5 visible rows draw rows
        // -3..3; the outer rows are the ones partly dragged into view.
        int halfRows = itemsVisibleCount / 2 + 1;
        // The count check ends the loop at once for an empty adapter, which also keeps floorMod
        // from getting a zero divisor.
        for (int row = -halfRows; row <= halfRows && count > 0; row++) {
            // Cyclic wheels wrap with floorMod: current 0, row -1 and 10 items give 9; otherwise
            // indexes past either end are skipped. When cycling with fewer items than drawn rows,
            // one item can appear in several rows.
            int index = cycle ? Math.floorMod(currentItem + row, count) : currentItem + row;
            if (index < 0 || index >= count) {
                continue;
            }
            // The drag offset shifts every row by the same amount.
            float y = centerY + row * itemHeight + offset;
            // The row lying within half an item of the centre gets the selected colour, so during
            // a drag the highlight moves to whichever row has entered the middle band.
            paint.setColor(Math.abs(y - centerY) < itemHeight / 2 ? textColor : textColorHint);
            // ascent is negative, so subtracting half of ascent plus descent moves the baseline
            // until the glyphs are centred on y.
            canvas.drawText(adapter.getItemText(index) + label, x, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Cancelling an Animator also reports onAnimationEnd, so a touch during settling
                // zeroes the offset and runs the selection callback before the new drag begins.
                if (animator != null) {
                    animator.cancel();
                }
                lastY = event.getY();
                // Keeps scrolling parents from taking over the vertical gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                drag(event.getY() - lastY);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle();
                break;
        }
        // Consuming every event, DOWN included, is what brings the following MOVE and UP events to
        // this view.
        return true;
    }

    /**
     * Moves the items by dy; each time an item passes the middle it becomes the current one.
     */
    private void drag(float dy) {
        int count = getItemsCount();
        float itemHeight = getItemHeight();
        // With 64px rows, offset 0 and dy 40 give 40, above 32, so the previous item becomes
        // current and offset drops to -24: the new middle item sits 24px above its rest place.
        offset += dy;
        // A positive offset means the items moved down, bringing earlier items to the middle;
        // non-cyclic wheels stop stepping at index 0, and count above 0 keeps floorMod off a zero
        // divisor.
        while (offset > itemHeight / 2 && (cycle || currentItem > 0) && count > 0) {
            currentItem = Math.floorMod(currentItem - 1, count);
            offset -= itemHeight;
        }
        // Mirror case for upward drags, which stop at the last item unless the wheel cycles.
        while (offset < -itemHeight / 2 && (cycle || currentItem < count - 1) && count > 0) {
            currentItem = Math.floorMod(currentItem + 1, count);
            offset += itemHeight;
        }
        // At either end of a non-cyclic wheel the items stop half an item past the middle.
        offset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, offset));
        invalidate();
    }

    private void settle() {
        // Starts from wherever the drag left the offset and animates it to 0; currentItem is not
        // touched here because drag has already stepped it.
        animator = ValueAnimator.ofFloat(offset, 0).setDuration(SETTLE_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Sets the rest value also when the animation was cancelled partway.
                offset = 0;
                if (onItemSelected != null) {
                    onItemSelected.run();
                }
            }
        });
        animator.start();
    }
}
