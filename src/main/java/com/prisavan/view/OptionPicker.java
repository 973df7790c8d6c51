/*
 * Bottom dialog with a single NumberPicker wheel that lists the items as text and, on confirm,
 * hands the wheel's current index to the listener. createBody copies cyclic and selectedPosition
 * into the wheel when it builds it, so those setters must be called before the body is built.
 */
package com.prisavan.view;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.widget.NumberPicker;

import java.util.List;

/**
 * 单列选项选择器：底部弹出滚轮，点确定后回调所选下标
 */
public class OptionPicker<T> extends ConfirmDialog<NumberPicker> {

    public interface OnOptionSelectedListener<T> {
        void onOptionSelected(int index);
    }

    private final List<T> items;
    private boolean cyclic = true;
    private int selectedPosition;
    private OnOptionSelectedListener<T> listener;
    /**
     * Set only in createBody; onConfirm reads it.
     */
    private NumberPicker picker;

    public OptionPicker(Activity activity, List<T> items) {
        super(activity);
        this.items = items;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    /**
     * Linkage ties several wheels together; a single wheel has nothing to link.
     */
    public void setLinkage(boolean linkage) {
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener<T> listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    protected NumberPicker createBody() {
        picker = new NumberPicker(activity);
        // Each item is shown through String.valueOf, so a null item reads as "null".
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        picker.setDisplayedValues(labels);
        picker.setMinValue(0);
        picker.setMaxValue(labels.length - 1);
        picker.setValue(selectedPosition);
        // With cyclic true, the default, scrolling past the last item wraps round to the first.
        picker.setWrapSelectorWheel(cyclic);
        return picker;
    }

    @Override
    protected void onConfirm() {
        // The index is reported even if the wheel was never moved; with no listener, confirming
        // does nothing here.
        if (listener != null) {
            listener.onOptionSelected(picker.getValue());
        }
    }
}
