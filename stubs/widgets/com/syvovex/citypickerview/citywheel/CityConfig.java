// Stand-in for com.syvovex.citypickerview.citywheel.CityConfig (the widget library's city picker
// module; the first commit holds no file of it): settings of CityPickerView, made by its Builder.
package com.syvovex.citypickerview.citywheel;

public class CityConfig {
    // Whether each wheel wraps around from its last entry to its first.
    private boolean provinceCyclic = true;
    private boolean cityCyclic = true;
    private boolean districtCyclic = true;

    private CityConfig() {
    }

    public boolean isProvinceCyclic() {
        return provinceCyclic;
    }

    public void setProvinceCyclic(boolean provinceCyclic) {
        this.provinceCyclic = provinceCyclic;
    }

    public boolean isCityCyclic() {
        return cityCyclic;
    }

    public void setCityCyclic(boolean cityCyclic) {
        this.cityCyclic = cityCyclic;
    }

    public boolean isDistrictCyclic() {
        return districtCyclic;
    }

    public void setDistrictCyclic(boolean districtCyclic) {
        this.districtCyclic = districtCyclic;
    }

    public static class Builder {
        public CityConfig build() {
            return new CityConfig();
        }
    }
}
