package com.selrifen.v5.model;

/**
 * One entry of the phone country list (JsonUtil.parseCountryCode).
 */
public class CountryCode {

    private String country;
    private String name;
    private String code;

    public void setCountry(String country) {
        this.country = country;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
