/*
 * Shows a bottom popup of up to three NumberPicker wheels, filled from nested string lists.
 * setPicker stores the lists and fills the wheels in order: first, then second, then third. Each
 * later wheel's rows are looked up by the current values of the wheels above it. setSelectOptions,
 * and onValueChange when linkage is on, repeat that chain after a wheel moves. The stored lists
 * and the linkage flag are the state that every fill reads. Confirm closes the popup and hands the
 * wheel values to the listener; cancel only closes it.
 */
package com.pelvelix.view.pickerView;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.pelvelix.dddd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom popup with one to three option wheels and a confirm button. With linkage the second
 * wheel shows the sub-list of the first wheel's item (and the third that of the second);
 * without it the second and third wheels show the first sub-lists. Confirm reports the three
 * indexes (0 for an unused wheel).
 */
public class OptionsPopupWindow extends PopupWindow implements View.OnClickListener,
        NumberPicker.OnValueChangeListener {

    /**
     * Called after the popup has closed. The values are row indexes into the first list, into the
     * chosen sub-list and into the chosen sub-sub-list.
     */
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private NumberPicker picker1;
    private NumberPicker picker2;
    private NumberPicker picker3;

    /**
     * The list levels from the last setPicker. The second and third levels may be null, and a null
     * level hides its wheel and makes confirm report 0 for it.
     */
    private ArrayList<String> options1Items;
    private ArrayList<ArrayList<String>> options2Items;
    private ArrayList<ArrayList<ArrayList<String>>> options3Items;
    /**
     * When false, onValueChange does nothing, and the second and third wheels always show sub-list
     * 0.
     */
    private boolean linkage;

    private OnOptionsSelectListener optionsSelectListener;

    public OptionsPopupWindow(FragmentActivity context) {
        super(context);
        // Inflated without a parent, so the popup's own width and height below decide its size.
        View view = LayoutInflater.from(context).inflate(R.layout.options_popup_window, null);
        picker1 = (NumberPicker) view.findViewById(R.id.options1);
        picker2 = (NumberPicker) view.findViewById(R.id.options2);
        picker3 = (NumberPicker) view.findViewById(R.id.options3);
        NumberPicker[] pickers = {picker1, picker2, picker3};
        for (NumberPicker picker : pickers) {
            // Wheels only: no keyboard editing of the shown value.
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // Every wheel reports here, but onValueChange only acts on the first two.
            picker.setOnValueChangedListener(this);
        }
        Button submit = (Button) view.findViewById(R.id.btnSubmit);
        submit.setOnClickListener(this);
        Button cancel = (Button) view.findViewById(R.id.btnCancel);
        cancel.setOnClickListener(this);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The background, focusable and outside-touchable settings together let a tap outside the
        // popup, or the back key, close it.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setPicker(ArrayList<String> optionsItems) {
        setPicker(optionsItems, null, null, false);
    }

    public void setPicker(ArrayList<String> options1Items,
                          ArrayList<ArrayList<String>> options2Items, boolean linkage) {
        setPicker(options1Items, options2Items, null, linkage);
    }

    public void setPicker(ArrayList<String> options1Items,
                          ArrayList<ArrayList<String>> options2Items,
                          ArrayList<ArrayList<ArrayList<String>>> options3Items,
                          boolean linkage) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        this.linkage = linkage;
        // Visibility depends only on whether a level was given; the first wheel is always shown.
        picker2.setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
        picker3.setVisibility(options3Items == null ? View.GONE : View.VISIBLE);
        // This order is required. fillSecond reads picker1's value, and fillThird reads picker1
        // and picker2, so each of those wheels must already hold its rows. Values left from an
        // earlier setPicker are clamped by the new ranges, not reset to 0.
        fill(picker1, options1Items);
        fillSecond();
        fillThird();
    }

    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0, 0);
    }

    public void setSelectOptions(int option1, int option2) {
        setSelectOptions(option1, option2, 0);
    }

    /**
     * Out-of-range indexes are clamped to the wheel's range.
     */
    public void setSelectOptions(int option1, int option2, int option3) {
        // setValue does not call onValueChange, so each lower wheel is refilled here right after
        // the wheel it depends on is set. With linkage, setSelectOptions(1, 0, 2) loads sub-list 1
        // before choosing its row 0, then loads row 0's third-level list before choosing its row
        // 2.
        picker1.setValue(option1);
        fillSecond();
        picker2.setValue(option2);
        fillThird();
        picker3.setValue(option3);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
        this.optionsSelectListener = optionsSelectListener;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Without linkage the lower wheels never depend on the upper ones, so a turn needs no
        // refill.
        if (!linkage) {
            return;
        }
        // Moving the first wheel restarts both lower wheels at row 0 of their new lists; moving
        // the second restarts only the third. Example: with [[a1, a2], [b1]] as the second level,
        // turning the first wheel to 1 refills the second wheel with [b1] (max 0) and sets it to
        // 0.
        if (picker == picker1) {
            fillSecond();
            picker2.setValue(0);
            fillThird();
            picker3.setValue(0);
        } else if (picker == picker2) {
            fillThird();
            picker3.setValue(0);
        }
    }

    @Override
    public void onClick(View v) {
        // Either button closes the popup; only submit, with a listener set, reports the values.
        dismiss();
        if (v.getId() == R.id.btnSubmit && optionsSelectListener != null) {
            optionsSelectListener.onOptionsSelect(picker1.getValue(),
                    options2Items == null ? 0 : picker2.getValue(),
                    options3Items == null ? 0 : picker3.getValue());
        }
    }

    private void fillSecond() {
        if (options2Items != null) {
            // With linkage this is the sub-list of the first wheel's row; without it, sub-list 0
            // for every row.
            fill(picker2, subList(options2Items, linkage ? picker1.getValue() : 0));
        }
    }

    private void fillThird() {
        if (options3Items != null) {
            List<ArrayList<String>> lists = subList(options3Items, linkage ? picker1.getValue() : 0);
            // A missing second-level entry yields null, which fill shows as a blank row instead of
            // indexing further.
            fill(picker3, lists == null ? null : subList(lists, linkage ? picker2.getValue() : 0));
        }
    }

    private static <T> T subList(List<T> lists, int index) {
        // An index past the end, such as 3 on a two-entry list, gives null rather than an
        // exception. Wheel values start at min 0, so only the upper bound needs checking.
        return index < lists.size() ? lists.get(index) : null;
    }

    /**
     * Shows the items on the wheel; an empty or missing list shows one blank row.
     */
    private static void fill(NumberPicker picker, List<String> items) {
        // Labels are cleared before the range changes. NumberPicker reads the label for value
        // minus min from this array, and an older array shorter than the new range would be read
        // past its end.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        if (items == null || items.isEmpty()) {
            picker.setMaxValue(0);
            picker.setDisplayedValues(new String[]{""});
        } else {
            picker.setMaxValue(items.size() - 1);
            picker.setDisplayedValues(items.toArray(new String[items.size()]));
        }
        // Not wrapping also makes setValue clamp out-of-range indexes.
        picker.setWrapSelectorWheel(false);
    }
}
