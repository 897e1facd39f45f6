/*
 * Province entry for a cascading address picker: getPickerViewText gives the picker the province
 * name, and each CityBean holds a city with its districts.
 */
package com.belvilor.android.firebull.model;

import java.util.List;

/**
 * 实体类 省-城市-区
 */

public class AreaAddress implements com.contrarywind.interfaces.IPickerViewData {
    public String name;
    public List<CityBean> city;

    @Override
    public String getPickerViewText() {
        return name;
    }

    public static class CityBean{
        public String name;//城市名
        public List<String> area; //该城市下的地区，无数据时为空

    }
}
