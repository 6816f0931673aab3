// Stand-in for com.syvovex.citypickerview.bean.DistrictBean (the widget library's city picker module;
// the first commit holds no file of it): a district (区/县) of a city.
package com.syvovex.citypickerview.bean;

public class DistrictBean {
    private final String name;

    public DistrictBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
