/*
 * Plain holder for one payment package; all six fields are strings, so value and amount stay as
 * text and any numeric use must parse them.
 */
package com.selrifen.v5.model;

/**
 * One package of the payment grid, from the payment config (JsonUtil.parsePackages).
 */
public class PackagesModel {

    private String packageId;
    private String value;
    private String currency;
    private String amount;
    private String unit;
    /**
     * Holds the package's "image" key, or an empty string when parsePackages finds none, so that
     * parser never leaves it null.
     */
    private String icon;

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
