// Stand-in for Android-PickerView's wheel module (com.contrarywind.interfaces, not served here):
// an option item that supplies its own label.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
