// Stand-in for com.syvovex.citypickerview.bean.CityBean (the widget library's city picker module; the
// first commit holds no file of it): a city and its districts.
package com.syvovex.citypickerview.bean;

import java.util.List;

public class CityBean {
    private final String name;
    private final List<DistrictBean> districtList;

    public CityBean(String name, List<DistrictBean> districtList) {
        this.name = name;
        this.districtList = districtList;
    }

    public String getName() {
        return name;
    }

    public List<DistrictBean> getDistrictList() {
        return districtList;
    }

    @Override
    public String toString() {
        return name;
    }
}
