// Stand-in for Android-PickerView 4 (com.bigkoo.pickerview.view.OptionsPickerView, not served here):
// a two-level option picker under a cancel / title / submit bar. Labels come from
// IPickerViewData.getPickerViewText() or toString(); changing the first level refills the second;
// submit reports the selected indices (third level always 0) and dismisses.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * setPicker keeps the second-level lists for later refills and selects row 0 in both wheels; a
 * null or empty list, or a first-level index past the end of the second-level lists, leaves a
 * wheel with one blank row. Unlike the library, this stub has no three-list setPicker and no
 * setSelectOptions.
 */
public class OptionsPickerView<T> extends BasePickerView {
    private final NumberPicker mOptions1;
    private final NumberPicker mOptions2;
    private List<List<T>> mOptions2Items;

    public OptionsPickerView(PickerOptions pickerOptions) {
        super(pickerOptions);
        addTopBar(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPickerOptions.optionsSelectListener != null) {
                    mPickerOptions.optionsSelectListener.onOptionsSelect(mOptions1.getValue(), mOptions2.getValue(), 0, v);
                }
                dismiss();
            }
        });
        LinearLayout wheels = new LinearLayout(context);
        mOptions1 = new NumberPicker(context);
        mOptions2 = new NumberPicker(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        wheels.addView(mOptions1, params);
        wheels.addView(mOptions2, new LinearLayout.LayoutParams(params));
        contentContainer.addView(wheels);
        mOptions1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillSecond(newVal);
            }
        });
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        mOptions2Items = options2Items;
        fill(mOptions1, options1Items);
        fillSecond(0);
    }

    private void fillSecond(int options1) {
        fill(mOptions2, mOptions2Items != null && options1 < mOptions2Items.size() ? mOptions2Items.get(options1) : null);
    }

    private static void fill(NumberPicker picker, List<?> items) {
        int count = items == null ? 0 : items.size();
        String[] labels = new String[Math.max(1, count)];
        labels[0] = "";
        for (int i = 0; i < count; i++) {
            Object item = items.get(i);
            labels[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(labels.length - 1);
        picker.setDisplayedValues(labels);
        picker.setValue(0);
    }
}
