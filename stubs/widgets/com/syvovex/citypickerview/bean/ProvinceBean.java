// Stand-in for com.syvovex.citypickerview.bean.ProvinceBean (the widget library's city picker module;
// the first commit holds no file of it): a province and its cities.
package com.syvovex.citypickerview.bean;

import java.util.List;

public class ProvinceBean {
    private final String name;
    private final List<CityBean> cityList;

    public ProvinceBean(String name, List<CityBean> cityList) {
        this.name = name;
        this.cityList = cityList;
    }

    public String getName() {
        return name;
    }

    public List<CityBean> getCityList() {
        return cityList;
    }

    @Override
    public String toString() {
        return name;
    }
}
