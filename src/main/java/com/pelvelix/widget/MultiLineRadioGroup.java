/*
 * Keeps a list of CheckBox children that mirrors its child views, lays them out in rows that wrap
 * at the content width, and applies single or multiple choice on taps. items must stay in step
 * with the children: addAll appends to both, removeAll empties both, and onClick takes the tapped
 * item's position from its index in items. onMeasure and onLayout use the same wrapping rule and
 * the same spacing, so the measured height covers the rows that are laid out.
 */
package com.pelvelix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

/**
 * Checkable text items laid out left to right, wrapping onto as many lines as needed.
 * Single choice (the default, setChoiceMode(true)) keeps one item checked; setChoiceMode(false)
 * lets each item toggle on its own. Only a user tap reports onItemChecked, once, for the tapped
 * item (in single choice a tap on the checked item reports it again as checked);
 * setItemChecked does not report.
 */
public class MultiLineRadioGroup extends ViewGroup implements View.OnClickListener {

    public interface OnCheckedChangedListener {
        void onItemChecked(MultiLineRadioGroup group, int position, boolean checked);
    }

    /**
     * The positions used by setItemChecked, getCheckedItems and the listener are indexes into this
     * list.
     */
    private final List<CheckBox> items = new ArrayList<CheckBox>();
    private boolean singleChoice = true;
    private OnCheckedChangedListener listener;
    /**
     * The gap between items on a line and between lines: 8 dp converted to pixels once, for
     * example 16 px at a density of 2.
     */
    private int spacing;

    public MultiLineRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Appends after any existing items, so new positions continue from the current count; call
     * removeAll first to replace the items.
     */
    public void addAll(List<String> texts) {
        for (String text : texts) {
            CheckBox item = new CheckBox(getContext());
            item.setText(text);
            item.setOnClickListener(this);
            items.add(item);
            addView(item);
        }
    }

    public void removeAll() {
        items.clear();
        removeAllViews();
    }

    /**
     * true: single choice; false: multiple choice.
     */
    public void setChoiceMode(boolean singleChoice) {
        this.singleChoice = singleChoice;
    }

    /**
     * Checks the item at position (in single choice, unchecking the others). A position with no
     * item is ignored.
     */
    public void setItemChecked(int position) {
        // Out-of-range positions do nothing, and so does any position while the group is empty.
        if (position < 0 || position >= items.size()) {
            return;
        }
        if (singleChoice) {
            // Every item is unchecked first, the target included, so exactly one is checked
            // afterwards.
            for (CheckBox item : items) {
                item.setChecked(false);
            }
        }
        items.get(position).setChecked(true);
    }

    public int[] getCheckedItems() {
        // Two passes: the first counts to size the array, the second fills it with positions in
        // ascending order. With nothing checked the result is an empty array.
        int count = 0;
        for (CheckBox item : items) {
            if (item.isChecked()) {
                count++;
            }
        }
        int[] checked = new int[count];
        int j = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isChecked()) {
                checked[j++] = i;
            }
        }
        return checked;
    }

    public void setOnCheckChangedListener(OnCheckedChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int position = items.indexOf(v);
        if (position < 0) {
            return;
        }
        // The CheckBox has already toggled itself.
        if (singleChoice) {
            // Re-checks the tapped item even when its own toggle just unchecked it, and unchecks
            // the rest. In multiple choice the toggled state stands as it is.
            setItemChecked(position);
        }
        if (listener != null) {
            listener.onItemChecked(this, position, items.get(position).isChecked());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An UNSPECIFIED width puts no bound on a line, so every item goes on one line.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // measureChild takes the group's padding off the parent spec before sizing the item.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // A new line starts only when the current one already holds an item, so an item wider
            // than maxWidth gets a line of its own rather than an empty line before it. Example:
            // with maxWidth 300, spacing 16 and widths 120, 120, 120, the first line holds 120,
            // then 120+16+120 = 256 fits, then 256+16+120 = 392 does not, so the third item opens
            // line two.
            if (lineWidth > 0 && lineWidth + spacing + w > maxWidth) {
                height += lineHeight + spacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += (lineWidth > 0 ? spacing : 0) + w;
            lineHeight = Math.max(lineHeight, h);
            // usedWidth is the widest line, which becomes the wrap-content width.
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        // The height is the sum of the line heights with one spacing between lines, plus vertical
        // padding; with no visible child it is just the padding.
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        // EXACTLY keeps the given width; AT_MOST uses the widest line but never more than the
        // limit.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : usedWidth + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // This is the same rule as in onMeasure. x holds paddingLeft plus the line width plus
            // one spacing, so x + w > maxRight matches lineWidth + spacing + w > maxWidth whenever
            // the laid-out width is the measured one. Changing one rule without the other would
            // wrap lines differently from the height that was measured.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            // The spacing is added after every item, so the next item's x already includes its
            // gap.
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
