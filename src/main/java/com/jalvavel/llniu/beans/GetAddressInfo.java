/*
 * Holds one region's id and name as strings; AddressAdapter shows only the name.
 */
package com.jalvavel.llniu.beans;

/**
 * 省市区
 */
public class GetAddressInfo {

    private String region_id;
    private String region_name;

    public String getRegion_id() {
        return region_id;
    }

    public String getRegion_name() {
        return region_name;
    }
}
