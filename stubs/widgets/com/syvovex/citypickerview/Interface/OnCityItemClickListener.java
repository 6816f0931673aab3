// Stand-in for com.syvovex.citypickerview.Interface.OnCityItemClickListener (the widget library's city
// picker module; the first commit holds no file of it): told what CityPickerView's user chose.
package com.syvovex.citypickerview.Interface;

import com.syvovex.citypickerview.bean.CityBean;
import com.syvovex.citypickerview.bean.DistrictBean;
import com.syvovex.citypickerview.bean.ProvinceBean;

public abstract class OnCityItemClickListener {

    /** The user confirmed this province, city and district. */
    public abstract void onSelected(ProvinceBean province, CityBean city, DistrictBean district);

    /** The user closed the picker without choosing. */
    public abstract void onCancel();
}
